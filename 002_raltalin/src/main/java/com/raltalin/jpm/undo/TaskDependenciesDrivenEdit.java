/*
 * Records a Swing undoable edit for switching a task's dependencies-driven flag, and logs the
 * change when it is created. Undo sets the opposite flag and, if the edit turned the flag on,
 * restores the saved duration. Redo sets the flag alone. The serial form keeps the task, flag and
 * id, but not the old duration.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialTaskDependenciesDrivenEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskDependenciesDrivenEdit  extends AbstractUndoableEdit implements SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Task task;
	private boolean dependenciesDriven;
	/**
	 * Read only when undoing an edit that turned the flag on.
	 */
	private long oldDuration;
	private String id;

	public TaskDependenciesDrivenEdit(Task task, boolean dependenciesDriven, long oldDuration, String id) {
		super();
		
		this.task = task;
		this.dependenciesDriven = dependenciesDriven;
		this.oldDuration = oldDuration;
		this.id = id;
		
		// The old value is logged as the negation of the new one.
		LOGGER.log("Action: " + id + " - " + "task dependencies driven edit - " + "task: " + task.getFullName() + " - old: " + !dependenciesDriven + " new: " + dependenciesDriven);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
	    return new SerialTaskDependenciesDrivenEdit(task, dependenciesDriven, id);
	}

	public void undo() throws CannotUndoException {
		// The superclass throws CannotUndoException before the task is touched.
		super.undo();
		
		task.setDependenciesDriven(!dependenciesDriven);	// only indicator changed but not yet duration
		
		// Only undoing a switch-on restores the saved duration. Undoing a switch-off changes just
		// the flag.
		if (dependenciesDriven == true) {
			task.changeDuration(oldDuration);
		}
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		
		// Redo sets no duration.
		task.setDependenciesDriven(dependenciesDriven);
	}

}
