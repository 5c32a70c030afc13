/*
 * Records moving a child task under a new parent at a given index, so the move can be stored and
 * replayed later. The task-based constructor captures live tasks and their ids, while serialize
 * drops the task references so only ids remain. On replay, deserializeExecute resolves each id
 * from the shared pool or else the company, then execute checks the result and calls
 * TaskPlanner.moveTask. Resolved tasks go back into the pool so later edits in the same batch
 * reuse the same instances, and every execute call writes one summary log line.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * <b>SerialTaskMoveSerializableEdit</b>
 * Class to implement serialization of AddRemoveTaskSerializableEdit
 * SerialTaskMoveSerializableEdit implements SerializableEdit
 */
public class SerialTaskMoveSerializableEdit implements SerializableEdit
{
   private static final long serialVersionUID = 1L;
   protected int   minorVersionId   = 1;

	private Task    oldParent;

	private long    oldParentId;

	private Task    newParent;

	private long    newParentId;

	private Task    child;

	private long    childId;

	private int     index;

	private String  id;

	private final String  actionId = "TaskMoveSerializableEdit";

	private String fullPath;

	private String childName;

	/**
	 * Set only by deserialize, and only when all three tasks resolve; otherwise it stays false and
	 * execute reports a denied permission.
	 */
	private boolean canAdd = false;


	/**
	 * Creates a new SerialTaskMoveSerializableEdit instance.
	 * @param oldParent
	 * @param newParent
	 * @param child
	 * @param index
	 * @param id
	 */
	public SerialTaskMoveSerializableEdit(Task oldParent, Task newParent, Task child, int index, String id)
	{
		this.oldParent = oldParent;
		oldParentId = oldParent.getUniqueId();

		this.newParent = newParent;
		newParentId = newParent.getUniqueId();

		this.child = child;
		fullPath = child.getFullName();
		childName = child.getName();

		this.index = index;

		this.id = id;
	}

	/**
	 * Creates a new SerialTaskMoveSerializableEdit instance.
	 * @param oldParentUniqueId
	 * @param newParentUniqueId
	 * @param childUniqueId
	 * @param index
	 * @param id
	 */
	public SerialTaskMoveSerializableEdit(Long oldParentUniqueId, Long newParentUniqueId, Long childUniqueId, Long index, String id)

	{
		// Each Long argument is unboxed here, so passing null for the index or any id throws a
		// NullPointerException.
		this.index = index.intValue();
		oldParentId = oldParentUniqueId;
		newParentId = newParentUniqueId;
		childId = childUniqueId;
		this.id = id;
	}


	/* (non-Javadoc)
   * 
   * @see com.raltalin.jpm.undo.SerializableEdit#serialize() */
   @Override
   public void serialize()
   {
		// After this, the edit holds only ids, so deserialize must run before execute or execute
		// fails with "InvalidObject".
		oldParent = null;
		newParent = null;
		child = null;
   }


   /* (non-Javadoc)
   * 
   * @see com.raltalin.jpm.undo.SerializableEdit#deserializeExecute(com.raltalin.jpm.core
   * .Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer,
   * com.raltalin.jpm.common.gwt.User) */
   @Override
   public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdsPool, UniqueIdContainer newIds, User user)
   {
	   deserialize(company, uniqueIdsPool, newIds, user);
	   return execute(user);
   }


	/**
	 * Each id is looked up first in uniqueIdsPool, which earlier edits in the batch may have
	 * filled, and only then in the company.
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdsPool, UniqueIdContainer newIds, User user) 
	{
	  oldParent = (Task)uniqueIdsPool.get(oldParentId);
	  if(oldParent == null)
	  {
			oldParent = company.getTaskForUniqueId(oldParentId);
	  }

	  newParent = (Task)uniqueIdsPool.get(newParentId);
	  if(newParent == null)
	  {
			newParent = company.getTaskForUniqueId(newParentId);
	  }

	  child = (Task)uniqueIdsPool.get(childId);
	  if(child == null)
	  {
			child = company.getTaskForUniqueId(childId);
	  }

	  // The pool is updated only when all three tasks are found, so a partly resolved move leaves
	  // the pool unchanged.
	  if(oldParent != null && newParent != null && child != null)
	  {
		 uniqueIdsPool.put(oldParentId, oldParent);
		 uniqueIdsPool.put(newParentId, newParent);
		 uniqueIdsPool.put(childId, child);

		 // Permission is checked here against the new parent only, once, not again when execute
		 // runs.
		 canAdd = Permission.canChangeProjectStruct(user, newParent);
	  }
   }


	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
	  result.setFailedEdits(null);
	  result.setSuccess(true);

	  // The finally block logs the outcome on every path, including the early failure returns.
	  try
	  {
		 Object[] actionDetailsParams = new Object[]{childName, fullPath};
		 
		 if(oldParent == null || newParent == null || child == null)//tasks are not found in company.
		 {
			result.setSuccess(false);
			result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "InvalidObject", actionDetailsParams));
			return result;
		 }
	
		 //Permission check
		 if(!canAdd)
		 {
			result.setSuccess(false);
			result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "PermisionDenied", actionDetailsParams));
			return result;
		 }
	
		 try
		 {
			TaskPlanner.moveTask(newParent, child, index);
		 }
		 catch(CircularRelationshipException ioe)
		 {
			// A move that would make a task its own ancestor is reported as "NotAllowed" with the
			// exception message as its detail.
			result.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), "TaskIndentEdit", "NotAllowed", new Object[]{ioe.getMessage()}));
			result.setSuccess(false);
			LOGGER.logException("Error:", ioe);
		 }
	
		 return result;
	  }
		finally
		{
			// Failed edits were set to null at the start, so a non-null list means a failure was
			// added and its first entry gives the logged code.
			String reason = result.getFailedEdits() != null ? ((FailedSerializableEdit)result.getFailedEdits().get(0)).getFailureReasonId() : null;
			
			// This local shadows the field: a resolved child is logged as id and current name,
			// otherwise the name stored at creation is used.
			String childName = child != null ? (child.getUniqueId() + ";" + child.getName()) : this.childName;
			
			String message = "Action: " + id + "; " + this.getClass().getName() + "; task (" + oldParentId + ";" + childName + "): " + fullPath + (reason == null ? "; success " : "; failure code: " + reason);
			
			LOGGER.log(message);
		}
	}


	/* (non-Javadoc)
   * 
   * @see com.raltalin.jpm.undo.SerializableEdit#getEditId() */
   @Override
   public String getEditId()
   {
	  return id;
   }
}
