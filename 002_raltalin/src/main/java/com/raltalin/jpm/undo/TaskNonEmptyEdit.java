/*
 * Records that a task stopped being empty, for local undo/redo only, with no replay support. Undo
 * first notes the task's position under its parent, then reverts it to empty. Redo puts the task
 * back at that position, but only if the parent no longer lists it (index -1).
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class TaskNonEmptyEdit extends AbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;

	private Task task;
	/**
	 * Valid only after undo has run, since redo reads it.
	 */
	private int oldChildIndex;
	
	public TaskNonEmptyEdit(Task task, String actionId)
	{
		super();
		
		this.task = task;
      
      LOGGER.log("Action: " + actionId + " - task non empty edit - task: " + task.getFullName());		
	}
	
	public void undo() throws CannotUndoException 
	{
		super.undo();

		oldChildIndex = task.getParent().getChildIndex(task);
		task.revertToEmpty();
	}

	public void redo() throws CannotUndoException 
	{
		super.redo();

		if(task.getParent().getChildIndex(task) == -1)
		{
			task.getParent().addChild(oldChildIndex, task);
		}
	}
}
