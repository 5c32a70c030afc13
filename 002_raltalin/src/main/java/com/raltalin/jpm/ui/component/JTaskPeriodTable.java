/*
 * Groups period edits on a task tree into one reschedule compound edit rooted at the model's task,
 * fires it to undo listeners, then reschedules the tree; createUndoableEdit must run first because
 * it sets rootTask.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.ui.component.model.TaskPeriodTableModel;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.UndoHandler;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

public class JTaskPeriodTable extends JAbstractPeriodTable {

	private static final long serialVersionUID = 1L;

	private Task rootTask;

	@Override
	protected ExtendedCompoundEdit createUndoableEdit() {
		rootTask = ((TaskPeriodTableModel) getModel()).getTask();
		ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
		return compoundEdit;
	}

	@Override
	protected void fireUndoableEdit(CompoundEdit compoundEdit) {
		// Ending the edit first means listeners receive a closed, finished edit.
		compoundEdit.end();
		fireUndoableEditHappened(new UndoableEditEvent(this,
				compoundEdit));
		TaskPlanner.rescheduleTree(rootTask);
	}
	
	@Override
	protected void createUndoHandler(){
		// Undo history goes to the undo manager of the currently selected CompanyDocument.
		undoHandler = new UndoHandler(((CompanyDocument) SwingCommon
				.getProjectDocumentManager().getSelectedDocument())
				.getUndoManager());
	}
}
