/*
 * Abstract base panel for project views: the constructor sets a gray-bordered BorderLayout, puts
 * the subclass's createContents() panel in the center, then builds a non-floating toolbar.
 * setProject stores the project and undo manager and re-registers the undo listener, which
 * fireUndoableEditHappened then notifies. updateToolbar hands off to the subclass unless the
 * shared BLOCK_UPDATE flag is set.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public abstract class JProjectView extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so setting it to true silences updateToolbar in every view at once.
	 */
	public static boolean BLOCK_UPDATE = false;

	protected Task project = null;

	protected JToolBar toolBar;

	protected EventListenerList listeners = new EventListenerList();

	protected UndoHandler undoHandler;

	protected UndoManager undoManager;

	protected abstract JPanel createContents();

	protected abstract void updateDetailsAndToolbar();

	public JProjectView() {
		setLayout(new BorderLayout());
		setBorder(new LineBorder(Color.GRAY));
		// createContents runs before subclass field initializers and before createToolBar, so it
		// cannot rely on those fields or on toolBar.
		this.add(createContents(), BorderLayout.CENTER);
		createToolBar();
	}

	protected void createToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);

		// OSX - No rollover on toolbars
		if (SystemUtilities.isOSMac()) {
			toolBar.setRollover(false);
		} else {
			toolBar.setRollover(true);
		}
	}

	public JToolBar getToolBar() {
		return toolBar;
	}

	public void setProject(Task project, boolean keepSelected,
			UndoManager undoManager) {
		this.project = project;
		this.undoManager = undoManager;
		removeUndoableEditListener(this.undoHandler);
		if (this.project != null) {
			this.undoHandler = new UndoHandler(undoManager);
		}
		addUndoableEditListener(this.undoHandler);
	}

	public void updateToolbar() {
		if (BLOCK_UPDATE) {
			return;
		}

		updateDetailsAndToolbar();
	}

	public Task getProject() {
		return project;
	}

	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}

	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}

	public void fireUndoableEditHappened(UndoableEditEvent e) {
		// Guaranteed to return a non-null array
		Object[] listenerList = listeners.getListeners(UndoableEditListener.class);
		// Loops over the array getListeners returns, not the live list.
		for (Object listener : listenerList) {
			((UndoableEditListener) listener).undoableEditHappened(e);
		}
	}
}
