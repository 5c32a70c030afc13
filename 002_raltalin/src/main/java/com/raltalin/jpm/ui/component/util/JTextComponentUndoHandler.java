package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Gives a text component its own undo and redo of typed text (Ctrl+Z, Ctrl+Y, Cmd on Mac),
 * starting from the text it holds now. A new handler replaces the one installed before on the
 * same component.
 */
public class JTextComponentUndoHandler implements UndoableEditListener {

	private static final String KEY = "JTextComponentUndoHandler";

	private final JTextComponent component;
	private final UndoManager undoManager = new UndoManager();

	public JTextComponentUndoHandler(JTextComponent component) {
		this.component = component;
		// The handler is kept as a client property so that a new one can find and unhook the
		// previous listener. Without this, both would record every edit.
		Object old = component.getClientProperty(KEY);
		if (old instanceof JTextComponentUndoHandler)
			component.getDocument().removeUndoableEditListener((JTextComponentUndoHandler) old);
		component.putClientProperty(KEY, this);
		component.getDocument().addUndoableEditListener(this);
		// Meta (Cmd) on Mac, Ctrl elsewhere.
		int mask = SystemUtilities.isOSMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), "textUndo");
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), "textRedo");
		// Shift with the same modifier and Z also redoes, besides the Y key.
		component.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | InputEvent.SHIFT_DOWN_MASK), "textRedo");
		component.getActionMap().put("textUndo", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
					// canUndo is checked first; the catch covers an edit that still refuses to
					// undo.
					if (undoManager.canUndo())
						undoManager.undo();
				} catch (CannotUndoException ex) {
					// nothing left to undo
				}
			}
		});
		component.getActionMap().put("textRedo", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (undoManager.canRedo())
						undoManager.redo();
				} catch (CannotRedoException ex) {
					// nothing left to redo
				}
			}
		});
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		// Every edit of the document is recorded, including edits made by code. Edits made before
		// this handler was installed cannot be undone.
		undoManager.addEdit(e.getEdit());
	}
}
