/*
 * Records a change of a task's status as a serialized edit and replays it against a company's
 * tasks. The constructor captures the live task and its unique id. serialize() drops the task
 * reference, so only the id and the status strings travel. deserialize() then resolves the id back
 * to a task, and execute() applies the new status or reports the task as missing.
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

public class SerialTaskStatusEdit
		implements SerializableEdit
{

	private static final long	serialVersionUID	= 1L;
	/**
	 * Only this id, not the task, survives serialize(), so deserialize() needs it to find the task
	 * again.
	 */
	private long				taskUniqueId;
	private Task				task;
	private String 				oldStatus;
	private String 				newStatus;
	private String 				actionId;
	private String 				id;
	
	public SerialTaskStatusEdit(Task task, String oldStatus, String newStatus, final String id)
	{
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldStatus = oldStatus;
		this.newStatus= newStatus;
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
		// A null return means success; a task that could not be resolved yields a one-element
		// failure list naming the task.
		if (task != null)
		{
			task.setStatus(newStatus);
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task status edit", actionId, "Task no longer exists."));
		return v;
	}

	

}
