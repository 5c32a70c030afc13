/*
 * Records moving a task up one level out of its parent. Locally, undo indents it back under the
 * saved old parent, and redo outdents it again. For replay, only the task id is needed: execute
 * outdents the task found by deserialize after a structure-rights check. The old parent is a live
 * reference with no stored id, so it serves only local undo and createSerializableEdit.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskOutdentEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskOutdentEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator
{
	private static final long serialVersionUID = 1L;

	/**
	 * Parent before the outdent; it has no id field, so after serialize clears it, it cannot be
	 * recovered from the edit.
	 */
	private Task oldParent;
	private long taskUniqueId;
	private Task task;
	private String actionId;
   private String id;
	
	public TaskOutdentEdit(Task oldParent, Task task, String id)
	{
		super();
		
		this.oldParent = oldParent;
		this.task = task;
      this.id = id;
		
		taskUniqueId = task.getUniqueId();
		
		this.actionId = task.getName();
      
      LOGGER.log("Action: " + id + " - task outdent edit - task: " + task.getFullName() + " - old parent: " + oldParent.getFullName());
	}
	
	public SerializableEdit createSerializableEdit()
	{
		SerialTaskOutdentEdit undo = new SerialTaskOutdentEdit(oldParent, task, id);

		return undo;		
	}

	public void undo() throws CannotUndoException 
	{
		super.undo();
		
		try 
		{
			// A circular relationship is only logged; super.undo() has already run, so the edit
			// still counts as undone.
			task.indent(oldParent);
		} 
		catch (CircularRelationshipException exception) 
		{
         LOGGER.logException("Error:", exception);
		}
	}

	public void redo() throws CannotRedoException 
	{
		super.redo();		
		
		task.outdent();
	}

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      task = (Task)objectsTable.get(taskUniqueId);
      if(task == null)
      {
         task = company.getTaskForUniqueId(taskUniqueId);
         objectsTable.put(taskUniqueId, task);
      }
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      if(task == null)
      {
         Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("Outdent task", actionId, "The task no longer exists."));
         
         return result;
      }
      
      // Missing structure rights return null, so the outdent is skipped without a failure report.
      if(!Permission.canChangeProjectStruct(user, task))
      {
         return null;
      }

      task.outdent();
      
      return null;
   }

   public void serialize()
   {
      // Only taskUniqueId is left, which is all the replay path uses.
      oldParent = null;
      task = null;
   }
}
