/*
 * Declares an undoable edit that adds nothing to AbstractUndoableEdit's default behaviour.
 */
package com.raltalin.jpm.undo;

import javax.swing.undo.AbstractUndoableEdit;

public class CalendarManagerEdit extends AbstractUndoableEdit {
	private static final long serialVersionUID = 1L;
}
