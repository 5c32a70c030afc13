/*
 * Undoable change of a task's work. Unlike the duration edit, the constructor reads the old work
 * from the task itself, along with its completion date and work-driven flag. Undo restores the
 * completion date and then the old work; redo reapplies the new work. Both calls pass true to
 * changeWork.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskWorkEdit;

import java.util.Date;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Represents a change of task work.
 */
public class TaskWorkEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;
    private Task task;
    private long newWork;
    private long oldWork;
    boolean oldWorkDriven;
    private Date oldCompletionDate;

    public TaskWorkEdit(Task task, long newWork, String id) {
        super(id);
        this.task = task;
        // The old work is read here, so the edit must be built while the task still holds its old
        // work.
        this.oldWork = task.getWork();
        this.oldWorkDriven = task.isWorkDriven();
        this.newWork = newWork;
        oldCompletionDate = task.getCompletionDate();
        LOGGER.log("Action: " + getId() + " - task work edit " + "- task: " + task.getFullName() + " - old: " + task.getWork() + " new: " + newWork);
    }

    protected SerializableEdit createSerializableEdit() {
        // Only the new work is serialized.
        return new SerialTaskWorkEdit(task, newWork, getId());
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        task.setCompletionDate(oldCompletionDate);
        task.changeWork(oldWork, true);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        task.changeWork(newWork, true);
    }
}
