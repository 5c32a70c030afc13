/*
 * Replays a change of a task's work completion as a serialized edit. The constructor records the
 * old and new completion values together with the task's unique id and name. After serialize()
 * clears the task, deserialize() finds it again through the shared hash or the company. execute()
 * then passes the new completion to setWorkCompletion with true as the second argument.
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

public class SerialTaskWorkCompletionEdit
		implements SerializableEdit
{

	private static final long	serialVersionUID	= 1L;
	private long				uniqueId;
	private Task				task;
	private double 				oldCompletion;
	private double 				newCompletion;
	private String 				actionId;
	private String 				id;
	
	public SerialTaskWorkCompletionEdit(Task task, double oldCompletion, double newCompletion, final String id)
	{
		this.task = task;
		this.uniqueId = task.getUniqueId();
		this.oldCompletion = oldCompletion;
		this.newCompletion= newCompletion;
		this.id = id;
		this.actionId = task.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> hash, UniqueIdContainer parser, User user)
	{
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
			task.setWorkCompletion(newCompletion, true);
			return null;
		}
		// Reached when deserialize() found no task for the id, or when execute() runs after
		// serialize() without a deserialize() in between; the list holds one failure naming the
		// task.
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task work completion edit", actionId, "Task no longer exists."));
		return v;
	}

	

}
