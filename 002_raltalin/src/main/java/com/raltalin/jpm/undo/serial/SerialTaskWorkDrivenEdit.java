/*
 * Replays setting whether a task is work driven, as a serialized edit. Only the unique id, the
 * flag and the task name survive serialize(), which clears the task. deserialize() must run before
 * execute() to resolve the id; otherwise execute() reports the task as missing.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskWorkDrivenEdit
		implements SerializableEdit
{
	private static final long	serialVersionUID	= 1L;
	private Task				task;
	private long				taskUniqueId;
	private boolean				workDriven;
	private String 				actionId;
	private String 				id;
	
	public SerialTaskWorkDrivenEdit(Task task, boolean workDriven, final String id)
	{
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.workDriven = workDriven;
		this.id = id;
		this.actionId = task.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> hash, UniqueIdContainer parser, User user)
	{
		task = (Task) hash.get(taskUniqueId);
		if (task == null)
		{
			task = company.getTaskForUniqueId(taskUniqueId);
			hash.put(taskUniqueId, task);
		}
	}

	/**
	 * @return Vector
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(User)
	 */
	@SuppressWarnings("unchecked")
	public List<FailedSerializableEdit> execute(final User user)
	{
		if (task != null)
		{
			// The flag is applied exactly as stored, so true and false replay the same way; a null
			// return tells the caller the edit succeeded.
			task.setWorkDriven(this.workDriven);
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task work-driven edit", actionId, "Task no longer exists."));
		return v;
	}

	public void serialize()
	{
		task = null;
	}
}
