package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialProjectRescheduleDateEdit;

import java.util.Date;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undo edit of a task reschedule date change.
 */
public class ProjectRescheduleDateEdit extends BaseEdit implements SerializableEditCreator {
    private static final long serialVersionUID = 1L;

    private Task task;

    private Date oldDate;

    private Date newDate;

    /**
     * Constructor.
     * @param project the project, must not be <code>null</code>.
     * @param oldDate old reschedule date
     * @param newDate new reschedule date
     * @param id a unique identifier
     */
    public ProjectRescheduleDateEdit(
            Task project,
            Date oldDate,
            Date newDate,
            String id) {
        super(id);

        task = project;
        this.oldDate = oldDate;
        this.newDate = newDate;

        // Logging dereferences project, so a null task fails here rather than later during undo.
        LOGGER.log("Action: " + getId() + " - task reschedule date edit - task: " + project.getFullName() +
                " - old: " + oldDate + " new: " + newDate);
    }

    /**
     * {@inheritDoc}
     */
    public SerializableEdit createSerializableEdit() {
        // Only the new date and the id are serialized; the old date stays in memory for undo.
        return new SerialProjectRescheduleDateEdit(task, newDate, getId());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        // The base call runs first so that its state check can throw CannotUndoException before
        // the task is touched.
        super.undo();
        task.setRescheduleDate(oldDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        task.setRescheduleDate(newDate);
    }
}
