/*
 * Records a change to a task's reschedule date as an edit that can be stored and replayed later.
 * The constructor keeps both the live task and its unique id. serialize drops the task, so only
 * the id, the new date and the edit id remain. deserializeExecute then finds the task again, first
 * in the uniqueIds map passed in and otherwise in the company. It adds the task to that map so
 * later lookups with the same map reuse it, and applies the date only if the user may change the
 * task's schedule.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Date;
import java.util.HashMap;

public class SerialProjectRescheduleDateEdit implements SerializableEdit
{
	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;
	
	private Task task;
	private long taskUniqueId;
	private Date newRescheduleDate;
	private String id;
	
	
	public SerialProjectRescheduleDateEdit(Task task, Date newRescheduleDate, String id)
	{
		super();
		this.task = task;
		// The id is what survives serialize, so the task can be found again; a null task throws
		// NullPointerException here.
		taskUniqueId = task.getUniqueId();
		this.newRescheduleDate = newRescheduleDate;
		this.id = id;
	}

	@Override
	public void serialize()
	{
		// After this, execute fails until deserialize has looked the task up again by id.
		task = null;
	}
	
	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIds, 
		UniqueIdContainer newObjectsContainer, User user)
	{
		deserialize(company, uniqueIds, newObjectsContainer, user);
		return execute(user);
	}
	
	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIds, 
            UniqueIdContainer newObjectsContainer, User user)
	{
		// check if a modified object exists in the uniqueIds collection
		task = (Task) uniqueIds.get(taskUniqueId);
		
		// If not, look it up in the company
		if (task == null)
		{
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		
		// add to the hashmap of unique ids
		if (task != null)
		{
			uniqueIds.put(taskUniqueId, task);
		}
	}
	
	/**
	 * This method executes the edit. 
	 */
	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
		
		result.setFailedEdits(null);
		result.setSuccess(true);

		// Both failure paths leave the task unchanged and return success false with failed edits
		// null.
		if (task == null)
		{
		    result.setSuccess(false);
			return result;
		}

		// validate permissions and other conditions for executing the edit
		if (!Permission.canChangeTaskSchedule(user, task))
		{
		    result.setSuccess(false);
			return result;
		}


		task.setRescheduleDate(newRescheduleDate);

		return result;
	}

	@Override
	public String getEditId() 
	{
		return id;
	}
}
