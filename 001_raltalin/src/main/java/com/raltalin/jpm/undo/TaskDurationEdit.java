/*
 * Undoable change of a task's duration. The caller supplies both the old and the new duration, and
 * the constructor records the task's completion date and logs the change. Undo restores the
 * completion date and then the old duration; redo reapplies only the new duration.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskDurationEdit;

import java.util.Date;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Represents a change of task duration.
 */
public class TaskDurationEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;
    private Task task;
    private long oldDuration;
    private long newDuration;
    private Date oldCompletionDate;

    public TaskDurationEdit(Task task, long oldDuration, long newDuration, String id) {
        super(id);
        this.task = task;
        this.oldDuration = oldDuration;
        this.newDuration = newDuration;
        oldCompletionDate = task.getCompletionDate();

        // A new duration outside 0 to 72,576,000,000 ms throws, so no edit is created for it;
        // oldDuration is not checked.
        if ((newDuration < 0) || (newDuration > 72576000000L)) {
            throw new RuntimeException("Invalid duration: " + newDuration);
        }
        LOGGER.log("Action: " + getId() + " - task duration edit " + "- task: " + task.getFullName() + " - old: " + oldDuration + " new: " + newDuration);
    }

    protected SerializableEdit createSerializableEdit() {
        // Only the new duration is serialized.
        return new SerialTaskDurationEdit(task, newDuration, getId());
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        task.setCompletionDate(oldCompletionDate);
        task.changeDuration(oldDuration);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        task.changeDuration(newDuration);
    }
}
