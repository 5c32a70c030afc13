/*
 * Shows one task's name and notes in a panel and writes edits to the notes back into that task.
 * setTask moves the task listener to the new task and either clears and disables the fields or
 * fills them through updateValues, which also runs when the task reports a name or notes change.
 * While attached, a document listener copies each insert or removal in the notes area into the
 * task. A focus listener records the text when the area gains focus; when focus is lost, it turns
 * any difference into a TaskNotesEdit and passes it to the registered undoable edit listeners.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.ui.component.util.JTextComponentUndoHandler;
import com.raltalin.jpm.undo.TaskNotesEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Task detail view
 */
public class WBSTaskDetailView extends JPanel {
    /**
     * Handler for the current task's company undo manager. updateValues replaces it on each
     * refresh, so only one is registered.
     */
    private UndoHandler undoHandler;
    private EventListenerList listeners = new EventListenerList();
    private Task task;
    private JLabel taskNameLabel;
    private JLabel taskNotesLabel;
    private JTextArea taskNotesArea;
    private JPanel panel;
    /**
     * Copies typed text into the task; it is detached whenever the area's text is set from code.
     */
    private DocumentListener taskNotesListener;
    private NotesHandler notesHandler;
    private TaskListener taskHandler;

    /**
     * Constructor
     */
    public WBSTaskDetailView() {
        setLayout(new BorderLayout());
        taskHandler = new TaskHandler();
        notesHandler = new NotesHandler();
        add(createContents(), BorderLayout.CENTER);

        taskNotesListener =
            new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    // The equality check skips the write when the area already holds the task's
                    // notes, so unchanged text is not stored again.
                    if (!taskNotesArea.getText().equals(task.getNotes())) {
                        task.setNotes(taskNotesArea.getText());
                    }
                }

                public void removeUpdate(DocumentEvent e) {
                    if (!taskNotesArea.getText().equals(task.getNotes())) {
                        task.setNotes(taskNotesArea.getText());
                    }
                }

                // Attribute changes do not alter the text, so there is nothing to copy.
                public void changedUpdate(DocumentEvent e) {
                }
            };
    }

    /**
     * Set the task to display informations
     *
     * @param task the task
     */
    public void setTask(Task task) {
        // The old task must stop notifying this view before the field is replaced, or its changes
        // would keep refreshing the panel.
        if (this.task != null) {
            this.task.removeTaskListener(taskHandler);
        }
        // A task whose isEmpty returns true is displayed the same way as no task at all.
        if (task != null && task.isEmpty()) {
            this.task = null;
        } else {
            this.task = task;
        }
        if (this.task == null) {
            // Listeners are detached while clearing, so emptying the area is not written to any
            // task.
            removeListeners();
            taskNameLabel.setText(" ");
            taskNotesArea.setText("");
            taskNameLabel.setEnabled(false);
            taskNotesLabel.setEnabled(false);
            taskNotesArea.setEnabled(false);
            addListeners();
        } else {
            updateValues();
        }
        // The listener is added only after the fields are filled, so filling them does not fire
        // change events back into this view.
        if (this.task != null) {
            this.task.addTaskListener(taskHandler);
        }
    }

    private JComponent createContents() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        Insets insets = new Insets(1, 1, 1, 1);

        taskNameLabel = new JLabel("");
        taskNotesLabel =
            new JLabel(Common.I18N_RP.getString("task.notes") + ":");
        taskNotesArea = new JTextArea();
        taskNotesArea.setLineWrap(true);
        taskNotesArea.setWrapStyleWord(true);

        panel.add(
            taskNameLabel,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                0,
                0,
                GridBagConstraints.LINE_START,
                GridBagConstraints.NONE,
                insets,
                0,
                0));

        panel.add(
            taskNotesLabel,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                0,
                0,
                GridBagConstraints.LINE_START,
                GridBagConstraints.NONE,
                insets,
                0,
                0));

        // This is the only cell with weight 1 on both axes and fill BOTH, so the notes area takes
        // all extra space while the two labels keep their natural size.
        panel.add(
            new JScrollPane(
                taskNotesArea,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
            new GridBagConstraints(
                0,
                2,
                1,
                1,
                1,
                1,
                GridBagConstraints.LINE_START,
                GridBagConstraints.BOTH,
                insets,
                0,
                0));
        return panel;
    }

    private void addListeners() {
        taskNotesArea.getDocument().addDocumentListener(taskNotesListener);
        taskNotesArea.addFocusListener(notesHandler);
    }

    private void removeListeners() {
        taskNotesArea.getDocument().removeDocumentListener(taskNotesListener);
        taskNotesArea.removeFocusListener(notesHandler);
    }

    /**
     * add an undoable listener
     *
     * @param l the listener
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        listeners.add(UndoableEditListener.class, l);
    }

    /**
     * remove an undoable edit listener
     *
     * @param l the listener
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
        listeners.remove(UndoableEditListener.class, l);
    }

    /**
     * getListeners returns only the listeners registered under UndoableEditListener.class, in
     * registration order.
     */
    private void fireUndoableEditHappened(UndoableEditEvent undoableEditEvent) {
        Object[] listeners_arr =
            listeners.getListeners(UndoableEditListener.class);

        for (int i = 0; i < listeners_arr.length; i++) {
            ((UndoableEditListener) listeners_arr[i]).undoableEditHappened(
                undoableEditEvent);
        }
    }

    private void updateValues() {
        // setText on a JTextArea removes the old text and then inserts the new text. With the
        // document listener attached, the task's notes would briefly be set to an empty string,
        // and the listener would also read this.task while it is being changed.
        removeListeners();

        taskNameLabel.setEnabled(true);
        taskNotesArea.setEnabled(true);
        taskNotesLabel.setEnabled(true);
        taskNotesArea.setEnabled(true);

        // Update name
        taskNameLabel.setText(task.getName());

        // Update notes
        try {
            taskNotesArea.setText(task.getNotes());
        } catch (IllegalStateException e1) {
        }

        // create actions for texts
        new JTextComponentUndoHandler(taskNotesArea);

        // Removing the previous handler first keeps listeners from piling up when the view
        // switches between tasks.
        removeUndoableEditListener(undoHandler);

        // Each refresh binds the handler to the undo manager of the current task's company.
        undoHandler = new UndoHandler(task.getCompany().getUndoManager());
        addUndoableEditListener(undoHandler);
        addListeners();
    }

    /**
     * This listener handle changes of values
     *
     */
    private class TaskHandler extends TaskAdapter {
        /**
         * the name changes
         *
         * @param e the event
         */
        public void nameChanged(TaskEvent e) {
            // A name change only affects the label, but the whole panel is refreshed through the
            // same path.
            updateValues();
        }

        /**
         * the notes change
         *
         * @param e the event
         */
        public void notesChanged(TaskEvent e) {
            updateValues();
        }
    }

    private class NotesHandler implements FocusListener {
        /**
         * Holds the notes text as it was when the area last gained focus; it is the "before" value
         * of the next undoable edit.
         */
        private String oldNotes = "";

        private void doIt() {
            String notes = taskNotesArea.getText();

            // Example: focus is gained with "a" and lost with "ab", so one edit from "a" to "ab"
            // is fired. Losing focus with "a" still in place fires nothing.
            if (!notes.equals(oldNotes)) {
                TaskNotesEdit edit =
                    new TaskNotesEdit(
                        task,
                        oldNotes,
                        notes,
                        "05/10/2009 16:56:00");
                task.setNotes(notes);

                // The NotesHandler is the event source; the edit carries both texts, so an undo
                // can restore oldNotes.
                UndoableEditEvent evt = new UndoableEditEvent(this, edit);
                fireUndoableEditHappened(evt);
            }
        }

        public void focusGained(FocusEvent focusEvent) {
            // The text is captured here so that all typing during one focus period becomes a
            // single undoable edit.
            oldNotes = taskNotesArea.getText();
        }

        public void focusLost(FocusEvent focusEvent) {
            doIt();
        }
    }
}
