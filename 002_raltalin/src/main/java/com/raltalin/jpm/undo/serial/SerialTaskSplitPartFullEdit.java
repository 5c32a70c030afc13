/*
 * Splits off a part of one task as a serializable edit. deserialize resolves the task by unique
 * id, builds split-part working components and registers every new part, each part's assignments
 * and the split's dependencies as server-id elements. execute applies them only after the schedule
 * permission check. serialize clears the task reference but keeps its id and the split, so a fresh
 * deserialize is needed before execute; deserializeExecute runs the two in sequence.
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

public class SerialTaskSplitPartFullEdit implements SerializableEdit
{
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	private Task task;
	/**
	 * Filled by unboxing taskUID in the constructor; a null id throws NullPointerException there.
	 */
	private long taskUniqueId;
	private SplitComponents split;
	private String id;
	

	public SerialTaskSplitPartFullEdit(Long taskUID, String id)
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
		// A task already placed in the id map by an earlier edit takes priority over the company
		// lookup, and the result is put back under the same id.
		task = (Task) newUniqueIds.get(taskUniqueId);
		if(task == null)
		{
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		
		if (task != null)
		{
			newUniqueIds.put(taskUniqueId, task);
			// An already split task gets no components, so split remains null and execute later
			// returns success as a no-op.
			if (!task.isSplitted())
			{
				split = task.createSplitPartWorkingComponents();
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
				{
					newObjectsContainer.addServerIdElement(dep, newUniqueIds);
				}
			}
		}
	}
	public EditResult execute(User user)
	{
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		// Failure for an unresolved task, plain success when there is nothing to split, failure
		// when the user may not change the schedule.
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
		
		task.executeSplitPart(split);

		return result;
	}
//--------------------------------------------------------------------------------------

	public String getEditId()
	{
		return id;
	}

}
