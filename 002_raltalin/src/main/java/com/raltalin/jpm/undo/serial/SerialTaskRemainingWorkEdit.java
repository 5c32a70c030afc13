package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.ActualWorkingData;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * <b>SerialTaskRemainingWorkEdit</b>
 * Class to implement serialization of ChangeRemainingWorkEdit
 * SerialTaskRemainingWorkEdit implements SerializableEdit
 */
public class SerialTaskRemainingWorkEdit implements SerializableEdit
{
   /** Serial id */
	private static final long serialVersionUID = 1L;
   
	/** Minor version id */
	protected int minorVersionId = 1;

	private long taskUniqueId;

	private Task task;

	private long newWork;

	private String id;


	/**
	 * Creates a new SerialTaskRemainingWorkEdit instance.
	 * @param task
	 * @param newWork
	 * @param id 
	 */
	public SerialTaskRemainingWorkEdit(Task task, long newWork, String id)
   {
	  init(task.getUniqueId(), newWork, id);
	  this.task = task;
   }


	/**
	 *  Creates a new SerialTaskRemainingWorkEdit instance.
	 * @param taskUniqueId
	 * @param newWork 
	 * @param id
	 */
	public SerialTaskRemainingWorkEdit(long taskUniqueId, long newWork, String id)
  {
	  init(taskUniqueId, newWork, id);
  }


	/**
	 * init
	 * @param taskUniqueId
	 * @param newWork
	 * @param id
	 */
	private void init(long taskUniqueId, long newWork, String id)
	{
	  this.taskUniqueId = taskUniqueId;
	  this.newWork = newWork;
	  this.id = id;
	}


   /* (non-Javadoc)
   * 
   * @see com.raltalin.jpm.undo.SerializableEdit#serialize() */
   @Override
   public void serialize()
   {
		task = null;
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


	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdsPool, UniqueIdContainer newIds, User user) 
	{
	  task = (Task)uniqueIdsPool.get(taskUniqueId);
	  if(task == null)
	  {
			task = company.getTaskForUniqueId(taskUniqueId);
	  }

	  if(task != null)
	  {
		 uniqueIdsPool.put(taskUniqueId, task);
	  }
   }


	public EditResult execute(User user)
	{
	  EditResult result = new EditResult();
	  result.setFailedEdits(null);
	  result.setSuccess(true);

	  if(task == null)//task is not found in company.
	  {
		 result.setSuccess(false);
		 return result;
	  }

	  //Permission check
	  if(!Permission.canChangeTaskCompletion(user, task))
	  {
		 result.setSuccess(false);
		 return result;
	  }

	  if(task.hasHumanResources())
	  {
		 // With human resources, completion is taken from the duration still needed for newWork up
		 // to the end date. If that needs 2 of 8 units, completion is 100 - 25 = 75.
		 ActualWorkingData awd = TaskPlanner.estimateWorkingDurationForWork(task, task.getEndDate(), newWork, false);
		 // With a task duration of 0 the completion stays 0 and no division is done.
		 double newPercent = 0;
		 if(task.getDuration() != 0)
		 {
				newPercent = 100 - ((awd.getDuration() * 100.0) / (double)task.getDuration());
		 }
		 task.changeCompletion(newPercent);
	  }
	  else
	  {
		 double newWorkCompletion = 0;

		 // With zero work the completion stays 0 and no division is done.
		 if(task.getWork() != 0)
		 {
				// newWork * 100 is computed in long arithmetic, so the fraction is truncated: work
				// 3, remaining 1 gives 100 - 33 = 67.
				newWorkCompletion = 100 - ((newWork * 100) / task.getWork());
		 }

		 task.setWorkCompletion(newWorkCompletion, true);
    }

	  return result;
	}

	/**
	 * getEditId
	 * @return id
	 */
	@Override
	public String getEditId()
  {
	  return id;
  }
}
