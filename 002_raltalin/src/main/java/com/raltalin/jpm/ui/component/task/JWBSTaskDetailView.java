/*
 * Edits the notes of one task in an HTML editor and keeps the editor and the task in step. setTask
 * replaces a task listener so that name or notes changes reload the editor through updateValues.
 * The editor has two listeners: a document listener writes each text change into the task at once,
 * and a focus listener takes a snapshot when focus arrives and, when focus leaves, reports a
 * TaskNotesEdit to the registered UndoableEditListeners. Whenever the code itself sets the editor
 * text, both listeners are detached first so that loading neither writes back nor creates an undo
 * entry.
 */
package com.raltalin.jpm.ui.component.task;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.undo.TaskNotesEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

public class JWBSTaskDetailView extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private UndoHandler undoHandler;
	private EventListenerList listeners = new EventListenerList();
	private Task task;
	private HTMLEditorPane editor;
	private JPanel panel;
	private DocumentListener taskNotesListener;
	private NotesHandler notesHandler;
	private TaskListener taskHandler;
	
	public JWBSTaskDetailView() {
		setLayout(new BorderLayout());
		
		taskHandler = new TaskHandler();
		notesHandler = new NotesHandler();
		
		add(createContents(), BorderLayout.CENTER);
		
		// Built after createContents but only attached through addListeners, which setTask and
		// updateValues call, so no listener is active before the first setTask.
		taskNotesListener = new DocumentListener() {
			private void doIt() {
				// Leaves the task untouched when it already holds the editor text.
				if (!editor.getText().equals(task.getNotes())) {
					task.setNotes(editor.getText());
				}
			}
			
			public void insertUpdate(final DocumentEvent event) {
				doIt();
			}
			
			public void removeUpdate(final DocumentEvent event) {
				doIt();
			}
			
			public void changedUpdate(final DocumentEvent event) {
				doIt();
			}
		};
	}
	
	/**
	 * Any name or notes change on the current task reloads permissions, text and the undo handler.
	 */
	private class TaskHandler extends TaskAdapter {
		@Override
		public void nameChanged(final TaskEvent event) {
			updateValues();
		}
		
		@Override
		public void notesChanged(final TaskEvent event) {
			updateValues();
		}
	}
	
	public void setTask(final Task task) {
		// Detaching from the previous task first stops an earlier task from refreshing this view.
		if (this.task != null) {
			this.task.removeTaskListener(taskHandler);
		}
		// A null task and an empty task are handled the same way: the view shows no task.
		if (task == null || task.isEmpty()) {
			this.task = null;
		} else {
			this.task = task;
		}
		if (this.task == null) {
			// The clear happens with the listeners detached, because the document listener reads
			// task, which is null here.
			removeListeners();
			editor.setText("");
			editor.setEnabled(false);
			addListeners();
		} else {
			updateValues();
		}
		if (this.task != null) {
			// Added after loading so that loading the text does not call back into this view.
			this.task.addTaskListener(taskHandler);
		}
	}
	
	private JComponent createContents() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		final Insets insets = new Insets(1, 1, 1, 1);
		
		editor = new HTMLEditorPane();
		panel.add(editor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
				insets, 0, 0));
		
		return panel;
	}
	
	private void addListeners() {
		editor.addDocumentListener(taskNotesListener);
		editor.addFocusListener(notesHandler);
	}
	
	private void removeListeners() {
		editor.removeDocumentListener(taskNotesListener);
		editor.removeFocusListener(notesHandler);
	}
	
	public void addUndoableEditListener(final UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}
	
	public void removeUndoableEditListener(final UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}
	
	private void fireUndoableEditHappened(final UndoableEditEvent event) {
		Object[] l = listeners.getListeners(UndoableEditListener.class);
		for (int i = 0; i < l.length; i++) {
			((UndoableEditListener) l[i]).undoableEditHappened(event);
		}
	}
	
	/**
	 * Requires a non-null task. Project tasks are governed by the project-info permission in place
	 * of the notes permission, and viewer builds never enable editing.
	 */
	private void updateValues() {
		removeListeners();
		
		User user = SessionManager.getInstance().getUser();
		boolean notesEnabled = Permission.canChangeTaskNotes(user, task);
		if (task.isProject()) {
			notesEnabled = Permission.canChangeProjectInfo(user, task);
		}
		editor.setEnabled(!BuildFlags.VIEWER && notesEnabled);
		// If setText throws IllegalStateException, the exception is dropped and the editor keeps
		// its previous content.
		try {
			editor.setText(task.getNotes());
		} catch (final IllegalStateException exception) {
		}
		
		// Each refresh rebinds undo to the currently selected document's undo manager; the old
		// handler is removed first so only one handler receives edits. On the first call
		// undoHandler is null, which EventListenerList ignores.
		removeUndoableEditListener(undoHandler);
		undoHandler = new UndoHandler(
				((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument())
				.getUndoManager());
		addUndoableEditListener(undoHandler);
		
		addListeners();
	}
	
	private class NotesHandler implements FocusListener {
		private String oldNotes = "";
		
		private void doIt() {
			String newNotes = editor.getText();
			// Only a real change produces an edit: focus gained with "a" and lost with "ab" gives
			// an edit from "a" to "ab". setNotes here repeats what the document listener has
			// already written.
			if (!newNotes.equals(oldNotes)) {
				TaskNotesEdit edit = new TaskNotesEdit(task, oldNotes, newNotes, "05/10/2009 16:56:00");
				task.setNotes(newNotes);
				UndoableEditEvent editEvent = new UndoableEditEvent(this, edit);
				fireUndoableEditHappened(editEvent);
			}
		}
		
		public void focusGained(FocusEvent e) {
			// This snapshot is the "old" side of the undo edit made when focus is lost.
			oldNotes = editor.getText();
		}
		
		public void focusLost(FocusEvent event) {
			doIt();
		}
	}

}
