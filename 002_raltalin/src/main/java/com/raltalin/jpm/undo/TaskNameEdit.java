/*
 * Records renaming a task, keeping both names for local undo/redo. For replay, serialize clears
 * the task reference, deserialize finds the task again by id, and execute applies the new name.
 * execute skips the root task and any task the user lacks rights for, reporting a failure only
 * when the task is gone.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskNameEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskNameEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator
{
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private String oldName;
	private String newName;
	private String actionId;
   private String id;

	public TaskNameEdit(Task task, String oldName, String newName, String id)
	{
		super();

		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.oldName = oldName;
		this.newName = newName;
      this.id = id;

		// The new name serves as the label in failure reports, unlike most edits here, which use
		// the task's current name.
		this.actionId = newName;
      
      LOGGER.log("Action: " + id + " - task name edit - task: " + task.getFullName() + " - old: " + oldName + " new: " + newName);		
	}

	public SerializableEdit createSerializableEdit()
	{
		SerialTaskNameEdit undo = new SerialTaskNameEdit(task, oldName, newName, id);

		return undo;
	}

	public void undo() throws CannotUndoException 
	{
		super.undo();

		task.setName(oldName);
	}

	public void redo() throws CannotRedoException 
	{
		super.redo();
		
		task.setName(newName);
	}

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      // Same resolution as the other edits: shared table first, then the company, caching the
      // result even when it is null.
      task = (Task)objectsTable.get(taskUniqueId);
      if(task == null)
      {
         task = company.getTaskForUniqueId(taskUniqueId);
         objectsTable.put(taskUniqueId, task);
      }      
   }

   public void serialize()
   {
      // Leaves only the id and both names, so execute needs deserialize to have run first.
      task = null;
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      if(task == null)
      {
         Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("task name edit", actionId, "Task no longer exists."));
         
         return result;
      }
      
      if(task.getParent() == null) // The root task is not renamed
      {
         return null;
      }
      
      // Projects are checked against project-info rights and plain tasks against task-name rights.
      // Either denial returns null, so no failure is reported.
      if(task.isProject())
      {
         if(!Permission.canChangeProjectInfo(user, task))
         {
            return null;
         }         
      }
      else
      {
         if(!Permission.canChangeTaskName(user, task))
         {
            return null;
         }               
      }
		task.setName(newName);
      
      return null;
   }
}
