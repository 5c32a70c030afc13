/*
 * Applies a full split to one task as a serializable edit. deserialize resolves the task from its
 * stored unique id, asks it for split working components and registers the new parts, their
 * assignments and the split's dependencies in the id container. execute then checks the user's
 * schedule permission and applies the split. serialize drops only the live task reference, so
 * deserialize must run again before execute, and deserializeExecute does both in that order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;
import com.raltalin.jpm.undo.SplitComponents;

import java.util.HashMap;

public class SerialTaskSplitFullEdit implements SerializableEdit
{
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	private Task task;
	/**
	 * The constructor unboxes taskUID into this long, so passing a null id throws
	 * NullPointerException.
	 */
	private long taskUniqueId;
	private SplitComponents split;
	private String id;
	

	public SerialTaskSplitFullEdit(Long taskUID, String id)
	{
		this.taskUniqueId = taskUID;
		this.id = id;
	}
	
//--------------------------------------------------------------------------------------
	public void serialize()
	{
		task = null;
	}
	
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> newUniqueIds, UniqueIdContainer newObjectsContainer, User user)
	{
		deserialize(company, newUniqueIds, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> newUniqueIds, UniqueIdContainer newObjectsContainer, User user)
	{
		// The id map is checked before the company, so a task already mapped under this id wins;
		// the resolved task is then stored back in the map for later edits.
		task = (Task) newUniqueIds.get(taskUniqueId);
		if(task == null)
		{
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		
		if (task != null)
		{
			newUniqueIds.put(taskUniqueId, task);
			// When the parent is already split, split stays null and execute reports success
			// without changing anything.
			if (!task.isParentSplitted())
			{
				split = task.createSplitWorkingComponents();
				if (split == null)
					return;
				for (Task part : split.parts)
				{
					newObjectsContainer.addServerIdElement(part, newUniqueIds);
					for (Assignment assignment : part.getAssignments())
					{
						newObjectsContainer.addServerIdElement(assignment, newUniqueIds);
					}
				}
				for (Dependency dep : split.dependencies)
					newObjectsContainer.addServerIdElement(dep, newUniqueIds);
			}
		}
	}
	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		// A missing task gives failure, a missing split gives success with no change, and a denied
		// schedule permission gives failure.
		if (task == null)
		{
			result.setSuccess(false);
			return result;
		}
		
		if (split == null)
			return result;
		
		if (!Permission.canChangeTaskSchedule(user, task))
		{
			result.setSuccess(false);
			return result;
		}
		
		task.executeSplit(split);

		return result;
	}
//--------------------------------------------------------------------------------------

	public String getEditId()
	{
		return id;
	}

}
