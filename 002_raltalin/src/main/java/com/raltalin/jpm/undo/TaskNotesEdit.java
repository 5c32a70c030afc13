/*
 * Records a change to a task's notes, keeping the old and new text for local undo/redo. For
 * replay, serialize clears the task reference and deserialize finds the task again by id. execute
 * then writes the new notes if the user has the needed rights. Only a missing task is reported as
 * a failure.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskNotesEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskNotesEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator
{
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private String oldNotes;
	private String newNotes;
	private String actionId;
   private String id;
	
	public TaskNotesEdit(Task task, String oldNotes, String newNotes, String id)
	{
		super();
		
		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.oldNotes = oldNotes;
		this.newNotes = newNotes;
      this.id = id;
		
		// The new notes text doubles as the failure-report label, so a long note makes a long
		// label.
		this.actionId = newNotes;
		
		LOGGER.log("Action: " + id + " - task notes edit - task: " + task.getFullName() + " - old: " + oldNotes + " new: " + newNotes);
	}

	public SerializableEdit createSerializableEdit()
	{
		SerialTaskNotesEdit undo = new SerialTaskNotesEdit(task, oldNotes, newNotes, id);

		return undo;
	}

	public void undo() throws CannotUndoException 
	{
		super.undo();
		
		task.setNotes(oldNotes);
	}

	public void redo() throws CannotRedoException 
	{
		super.redo();
		
		task.setNotes(newNotes);		
	}

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      // Shared table first, then the company; the result is cached even when the task is gone.
      task = (Task)objectsTable.get(taskUniqueId);
      if(task == null)
      {
         task = company.getTaskForUniqueId(taskUniqueId);
         objectsTable.put(taskUniqueId, task);
      }      
   }

   public void serialize()
   {
      // Leaves the id and both texts, so execute needs deserialize to run first.
      task = null;
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      if(task == null)
      {
         Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("task notes edit", actionId, "Task no longer exists."));
         
         return result;
      }
      
      // Projects need project-info rights and plain tasks need notes rights. A denial returns
      // null, so it is never reported as a failure.
      if(task.isProject())
      {
         if(!Permission.canChangeProjectInfo(user, task))
         {
            return null;
         }                  
      }
      else
      {
         if(!Permission.canChangeTaskNotes(user, task))
         {
            return null;
         }
      }
		task.setNotes(newNotes);
      
      return null;
   }
}
