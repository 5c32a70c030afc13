package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.undo.ExtendedCompoundEdit;

import javax.swing.undo.CompoundEdit;

public class JPeriodTable extends JAbstractPeriodTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Edits are still collected into compound edits, but the two hooks below are empty, so nothing
	 * reaches an undo manager.
	 */
	protected ExtendedCompoundEdit createUndoableEdit() {
		return new ExtendedCompoundEdit();
	}

	protected void createUndoHandler() {
		// not undoable: no undo handler
	}

	protected void fireUndoableEdit(CompoundEdit edit) {
		// not undoable: edits are not fired
	}
}
