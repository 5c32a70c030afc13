/*
 * Records a change to whether a task uses its bar color on the chart, keeping both values so undo
 * restores the old flag and redo reapplies the new one, and supplies a serial form of the change.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskUseColorOnChartEdit;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskUseColorOnChartEdit extends BaseEdit implements SerializableEditCreator {

    private static final long serialVersionUID = 1L;

    private Task task;

    private boolean oldValue;
    private boolean newValue;

    public TaskUseColorOnChartEdit (Task task, boolean oldValue, boolean newValue, String id) {
        super(id);

        this.task = task;

        this.oldValue = oldValue;
        this.newValue = newValue;

        LOGGER.log("Action: " + getId() + " - task use color on chart edit - task: " + task.getFullName() + " - old: " + oldValue + " new: " + newValue);
    }

    @Override
    public SerializableEdit createSerializableEdit() {
        // Only the new value is passed on, because the serial form replays the change forward,
        // never the undo.
        return new SerialTaskUseColorOnChartEdit (task, newValue, getId());
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();

        // This runs after the base undo, so if that call throws, the task keeps its current flag.
        task.setUseBarColorOnTask(oldValue);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();

        task.setUseBarColorOnTask(newValue);
    }
}
