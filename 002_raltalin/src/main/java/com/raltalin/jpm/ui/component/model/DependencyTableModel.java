/*
 * Dependency table whose columns are ID, task, type, lag and date. It fills the base class's
 * titles and columnsType through the createColumns hook. It overrides computeDependencies,
 * setValueAt and the four predecessor and successor handlers with empty bodies, so this class adds
 * no reaction to edits or task events.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskEvent;

import java.util.Date;
import java.util.List;

public class DependencyTableModel extends AbstractDependencyTableModel {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see com.raltalin.jpm.ui.component.model.AbstractDependencyTableModel#createColumns()
	 */
	@Override
	protected void createColumns() {
		// titles and columnsType are matched by index, so both lists must be added to in the same
		// order.
		titles.add(ID);
		titles.add("Task");
		titles.add(TYPE);
		titles.add(LAG);
		titles.add("Date");

		columnsType.add(Long.class);
		columnsType.add(Task.class);
		columnsType.add(String.class);
		columnsType.add(Long.class);
		columnsType.add(Date.class);
	}

	public DependencyTableModel() {

	}

	public DependencyTableModel(List<Task> predecessors, Company company) {
		super(predecessors, company);
	}

	/**
	 * Left empty, so this subclass never computes dependencies itself.
	 */
	@Override
	protected void computeDependencies() {
		// do nothing
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// do nothing
	}

	@Override
	public void predecessorAddedEvent(TaskEvent event) {
		// do nothing
	}

	@Override
	public void predecessorRemovedEvent(TaskEvent event) {
		// do nothing
	}

	@Override
	protected void successorAddedEvent(TaskEvent event) {
		// do nothing		
	}

	@Override
	protected void successorRemovedEvent(TaskEvent event) {
		// do nothing
	}
}
