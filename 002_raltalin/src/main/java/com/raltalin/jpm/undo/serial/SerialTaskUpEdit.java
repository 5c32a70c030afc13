/*
 * Replays moving a task up as a serialized edit. Between serialize() and deserialize() only the
 * unique id and the task name are kept. execute() calls moveUp() once the id has been resolved to
 * a task.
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

public class SerialTaskUpEdit
		implements SerializableEdit
{

	private static final long	serialVersionUID	= 1L;
	private long				uniqueId;
	private Task				task;
	private String 				actionId;
	private String id;

	public SerialTaskUpEdit(Task task, final String id)
	{
		this.task = task;
		this.id = id;
		this.uniqueId = task.getUniqueId();
		this.actionId = task.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> hash, UniqueIdContainer parser, User user)
	{
		// The shared hash is checked first, so a task already resolved by an earlier edit in the
		// same batch is reused; otherwise the company lookup result is stored in the hash.
		task = (Task) hash.get(uniqueId);
		if (task == null)
		{
			task = company.getTaskForUniqueId(uniqueId);
			hash.put(uniqueId, task);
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
			task.moveUp();
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task work edit", actionId, "Task no longer exists."));
		return v;
	}

}
