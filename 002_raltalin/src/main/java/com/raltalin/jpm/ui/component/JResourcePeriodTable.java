package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.ui.component.model.ResourcePeriodTableModel;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.UndoHandler;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

/**
 * EN: This class creates the table of the period of the resource.
 * 
 * CA: Esta clase crea la tabla de los periodos del recurso.
 */
public class JResourcePeriodTable extends JAbstractPeriodTable {

	private static final long serialVersionUID = 1L;

	/** Root task of the resource project. */
	private Task rootTask;

	/**
	 * EN: This method allows to get undoable edit.
	 * 
	 * CA: Este metodos permite obtener un undoable edit.
	 */
	protected ExtendedCompoundEdit createUndoableEdit() {
		// The root task is stored here so fireUndoableEdit can reschedule the same tree; that
		// method depends on this one running first.
		rootTask = ((ResourcePeriodTableModel) getModel()).getResource().getOwner().getRootTask();

		return ExtendedCompoundEdit.createRescheduleMultipleEdit(rootTask);
	}

	/**
	 * EN: This method allows fire undoable edit.
	 * 
	 * CA: Este metodo permite disparar el undoable edit.
	 */
	protected void fireUndoableEdit(CompoundEdit compoundEdit) {
		// The edit is ended before it is fired, so the undo handler gets a closed edit.
		compoundEdit.end();
		fireUndoableEditHappened(new UndoableEditEvent(this, compoundEdit));

		// The tree is rescheduled after the edit has been published, so the reschedule is not
		// recorded inside that compound edit.
		TaskPlanner.rescheduleTree(rootTask);
	}

	/**
	 * EN: This method allows create the undo handler.
	 * 
	 * CA: Este metodo permite crear el undo handler.
	 */
	protected void createUndoHandler() {
		// The cast assumes the selected document is a CompanyDocument, and the handler uses that
		// document's undo manager.
		undoHandler = new UndoHandler(((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getUndoManager());
	}

}
