/*
 * Replays switching a task's use of its bar color as a serialized edit. The new boolean value is
 * kept alongside the task's unique id. deserialize() resolves the id through the shared hash or
 * the company, and execute() applies the value.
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

public class SerialTaskUseColorEdit
		implements SerializableEdit
{

	private static final long	serialVersionUID	= 1L;
	private long				taskUniqueId;
	private Task				task;
	private boolean 			oldValue;
	private boolean 			newValue;
	private String 				actionId;
	private String 				id;
	
	public SerialTaskUseColorEdit(Task task, boolean oldUse, boolean newUse, final String id)
	{
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldValue = oldUse;
		this.newValue = newUse;
		this.id = id;
		// Unlike the task edits that use the task name, the action id here is the new value as
		// text, so newUse false makes a failure report read "false".
		this.actionId = newUse + "";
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

	public void serialize()
	{
		task = null;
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
			task.setUseBarColorOnTask(newValue);
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task use color edit", actionId, "Task no longer exists."));
		return v;
	}

	

}
