/*
 * Makes a change of a task's status date undoable by holding the date before and after it. Undo
 * restores the old date and redo sets the new one, each after the base class call. The serialized
 * form built by createSerializableEdit carries only the task, the new date and the edit id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialProjectStatusDateEdit;

import java.util.Date;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectStatusDateEdit extends BaseEdit implements SerializableEditCreator {
	
	private static final long serialVersionUID = 1L;
	
	private Task task;
	/**
	 * Either date may be null; the constructor stores it, logs it and later passes it to
	 * setStatusDate unchanged.
	 */
	private Date oldDate;
	private Date newDate;
	
	/**
	 * @param task
	 * @param id
	 */
	public ProjectStatusDateEdit(Task task, Date oldDate, Date newDate, String id){
	    super(id);
		this.task = task;
		this.oldDate = oldDate;
		this.newDate = newDate;
		LOGGER.log("Action: " + getId() + " - project status date edit "+ "- task: " + task.getFullName() + " - old: " + oldDate + " new: " + newDate);
	}

    @Override
    public SerializableEdit createSerializableEdit() {
        return new SerialProjectStatusDateEdit(task, newDate, getId());
    }
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException {
		super.undo();
    	
		task.setStatusDate(oldDate);;
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException {
		super.redo();
    	
		task.setStatusDate(newDate);
	}

}
