package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the resources a task assignment filter can match: a check box and the resource name
 * on each row; the checked rows are the selected resources.
 */
public class AssignmentFilterTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private List<Resource> resources;

	private List<Resource> selectedResources;

	/**
	 * The selection is copied, so the caller's list changes only when it takes
	 * getSelectedResources.
	 */
	public AssignmentFilterTableModel(List<Resource> resources, List<Resource> selectedResources) {
		super();
		// Kept by reference, so the rows follow the caller's list.
		this.resources = resources;
		this.selectedResources = new LinkedList<Resource>();
		if (selectedResources != null) {
			for (Resource resource : selectedResources) {
				// Selected resources that are not in the table are dropped.
				if (resources.contains(resource)) {
					this.selectedResources.add(resource);
				}
			}
		}
	}

	/**
	 * Returns the checked resources, in the order of the table rows.
	 */
	public List<Resource> getSelectedResources() {
		// Filters the table's list instead of copying the selection, so the result follows row
		// order rather than the order of checking.
		List<Resource> selected = new LinkedList<Resource>();
		for (Resource resource : resources) {
			if (selectedResources.contains(resource)) {
				selected.add(resource);
			}
		}
		return selected;
	}

	public int getRowCount() {
		return resources.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		// "!" heads the check box column.
		return column == 0 ? "!" : I18nTexts.I18N_RP.getString("column.resource");
	}

	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 0 ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Resource resource = resources.get(rowIndex);
		if (columnIndex == 0) {
			// Boxed to Boolean, matching getColumnClass, so the table draws a check box.
			return selectedResources.contains(resource);
		}
		return resource.getName();
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			Resource resource = resources.get(rowIndex);
			if (Boolean.TRUE.equals(aValue)) {
				// Prevents duplicates. List.remove drops only the first copy, so a duplicate would
				// leave the row checked after unchecking.
				if (!selectedResources.contains(resource)) {
					selectedResources.add(resource);
				}
			} else {
				selectedResources.remove(resource);
			}
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
}
