/*
 * Records moving a task under a new parent, for local undo/redo and for replay. Locally, undo
 * outdents the task and, if the new parent is a leaf again, puts back the duration it had as a
 * leaf. redo indents again. For replay, serialize clears both task references. deserialize
 * resolves them from their ids, and execute indents after a structure-rights check. A missing
 * task, a missing parent or a circular relationship all produce the same failure report.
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
import com.raltalin.jpm.undo.serial.SerialTaskIndentEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskIndentEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator
{
	private static final long serialVersionUID = 1L;

	private Task newParent;
	private long newParentId;
	private Task task;
	private long taskUniqueId;
	/**
	 * Package-private; holds newParent's duration only if newParent was a leaf when the edit was
	 * made, otherwise it stays 0.
	 */
	long saveLeafDuration;
	private String actionId;
   private String id;
	
	public TaskIndentEdit(Task newParent, Task task, String id)
	{
		super();
		
		this.newParent = newParent;
		this.task = task;
      this.id = id;
		if(newParent.isLeaf()) //Keep the leaf duration so undo can restore it
		{
			saveLeafDuration = newParent.getDuration();
		}
		
		taskUniqueId = task.getUniqueId();
		newParentId = newParent.getUniqueId();

		actionId = task.getName();
      
      LOGGER.log("Action: " + id + " - task indent edit - task: " + task.getFullName() + " - new parent: " + newParent.getFullName());
	}

	public SerializableEdit createSerializableEdit()
	{
		SerialTaskIndentEdit undo = new SerialTaskIndentEdit(newParent, task, id);

		return undo;
	}

	public void undo() throws CannotUndoException 
	{
		super.undo();
		
		// Outdent runs first so the leaf test below sees newParent after the task has left it.
		task.outdent();
		
		if(newParent.isLeaf())
		{
			// Example: newParent was a leaf with duration 40 before the indent; once the task is
			// outdented and newParent tests as a leaf, its duration is set back to 40.
			newParent.setDuration(saveLeafDuration);
		}
	}

	public void redo() throws CannotRedoException 
	{
		super.redo();

		try 
		{
			// A circular relationship is only logged here; super.redo() has already run, so the
			// edit still counts as redone.
			task.indent(newParent);
		} 
		catch (CircularRelationshipException exception) 
		{
         LOGGER.logException("Error:", exception);
		}
	}

   public void deserialize(Company company, HashMap<Long, UniqueId> objectsTable, UniqueIdContainer container, User user)
   {
      task = (Task)objectsTable.get(taskUniqueId);
      if(task == null)
      {
         task = company.getTaskForUniqueId(taskUniqueId);
         objectsTable.put(taskUniqueId, task);
      }
      
      newParent = (Task)objectsTable.get(newParentId);
      if(newParent == null)
      {
         newParent = company.getTaskForUniqueId(newParentId);
         objectsTable.put(newParentId, newParent);
      }
   }

   public List<FailedSerializableEdit> execute(User user)
   {
      // Either lookup in deserialize may have produced null, and both cases share one failure
      // message.
      if(task == null || newParent == null)
      {
         Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
         result.add(new FailedSerializableEdit("Indent task", actionId, "Either task or the new parent no longer exists or indenting task would generate a circular relashionship."));
         
         return result;
      }

      try 
      {
         // Missing rights return null, so nothing is reported, whereas a circular relationship
         // falls through to the failure list below.
         if(!Permission.canChangeProjectStruct(user, task))
         {
            return null;
         }
         
         task.indent(newParent);
         
         return null;
      } 
      catch (CircularRelationshipException exception) 
      {
         LOGGER.logException("Error:", exception);
      }
      
      Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit>();
      result.add(new FailedSerializableEdit("Indent task", actionId, "Either task or the new parent no longer exists or indenting task would generate a circular relashionship."));
      
      return result;
   }

   public void serialize()
   {
      // Both ids are kept, so deserialize can find both tasks again.
      newParent = null;
      task = null;
   }
}
