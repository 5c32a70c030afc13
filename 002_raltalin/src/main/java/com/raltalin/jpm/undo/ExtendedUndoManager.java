/*
 * A thin UndoManager subclass that logs each undo and redo and exposes the manager's edit vector
 * and the edit next in line to be undone.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;

import java.util.Vector;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class ExtendedUndoManager extends UndoManager {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		return super.addEdit(anEdit);
	}

	@Override
	public void undo() {
		super.undo();
		LOGGER.log("Action:  09/10/09 6:32:00 + UNDO ");
	}

	@Override
	public void redo() {
		// Redo is logged before it runs, whereas undo is logged after it completes.
		LOGGER.log("Action:  09/10/09 6:33:00 + REDO ");
		super.redo();
	}

	public UndoableEdit getEditToBeUndone() {
		return super.editToBeUndone();
	}

	public Vector<UndoableEdit> getEdits() {
		return  edits;
	}

}
