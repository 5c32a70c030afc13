/*
 * Replays changing a task's work to a new amount as a serialized edit. The constructor reads the
 * task's current work and work-driven flag, so those fields describe the state before the edit.
 * execute() does no lookup of its own and relies on deserialize() having found the task by its
 * unique id.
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

public class SerialTaskWorkEdit
		implements SerializableEdit
{
	private static final long	serialVersionUID	= 1L;
	private long				taskUniqueId;
	private Task				task;
	private long 				newWork;
	private long 				oldWork;
	boolean 					oldWorkDriven;
	private String 				actionId;
	private String 				id;
	
	public SerialTaskWorkEdit(Task task, long newWork, final String id)
	{
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldWork = task.getWork();
		this.oldWorkDriven = task.isWorkDriven();
		this.newWork= newWork;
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
		if (task != null)
		{
			// The new work is passed with true as the second argument; on success null is returned
			// and no failure is reported.
			task.changeWork(newWork, true);
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task work edit", actionId, "Task no longer exists."));
		return v;
	}

	

}
