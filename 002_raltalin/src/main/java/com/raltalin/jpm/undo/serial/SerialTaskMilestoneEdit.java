package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * <b>SerialTaskMilestoneEdit</b>
 * Class to implement serialization of ChangeMilestoneEdit
 * SerialTaskMilestoneEdit implements SerializableEdit
 */
public class SerialTaskMilestoneEdit implements SerializableEdit
{
   /** Serial id */
	private static final long serialVersionUID = 1L;

   /** Minor version id */
	protected int minorVersionId = 1;

	private long taskUniqueId;

	private Task task;

	private boolean milestone;

	private String id;


	/**
	 * Creates a new SerialTaskMilestoneEdit instance.
	 * @param task
	 * @param milestone
    * @param id
	 */
	public SerialTaskMilestoneEdit(Task task, boolean milestone, String id)
   {
	  init(task.getUniqueId(), milestone, id);
	  this.task = task;
   }


	/**
	 * Creates a new SerialTaskMilestoneEdit instance.
	 * @param taskUniqueId
	 * @param milestone
	 * @param id 
	 */
	public SerialTaskMilestoneEdit(long taskUniqueId, boolean milestone, String id)
  {
	  init(taskUniqueId, milestone, id);  
  }


	/**
	 * Stores the edit data.
	 * @param taskUniqueId
	 * @param milestone
	 * @param id
	 */
	private void init(long taskUniqueId, boolean milestone, String id)
	{
	  this.taskUniqueId = taskUniqueId;
	  this.milestone = milestone;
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
		 LOGGER.log("task id: " + taskUniqueId + " not found");
		 result.setSuccess(false);
		 return result;
	  }

	  //Permission check
	  if(!Permission.canChangeTaskSchedule(user, task))
	  {
		 LOGGER.log("changing duration not allowed for task: " + taskUniqueId);
		 result.setSuccess(false);
		 return result;
	  }

	  if(milestone)
	  {
			task.changeDuration(0L);
	  }
	  else
	  {
			DurationManager durMan = task.getProjectTask().getDurationManager();
			long dur = durMan.getDuration(durMan.getDefaultUnit());
			task.changeDuration(dur);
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
