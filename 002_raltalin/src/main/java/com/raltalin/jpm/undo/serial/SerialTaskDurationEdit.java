/*
 * Records a change of a task's duration and replays it after storage. Only the task id and the
 * values outlive serialize. Deserialize finds the task again through the shared id map or the
 * company, and execute passes the new duration to changeDuration.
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

/** class for changing duration of a task
 */

public class SerialTaskDurationEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private long oldDuration, newDuration;

	private String id, actionId;

	public SerialTaskDurationEdit (Task task, long oldDuration, long newDuration, String id) {

		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldDuration = oldDuration;
		this.newDuration = newDuration;

		this.id = id;
		this.actionId = task.getName();
	}


	/**
	 * A task found through the company is added to the map for reuse by other edits on the same
	 * id.
	 */
	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		task = (Task) idHashMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idHashMap.put(taskUniqueId, task);
		}
	}

	public void serialize () {
		task = null;
	}

	/**
	 * Returns null on success; when the task cannot be found, it returns a list with one failure
	 * labelled by the task name taken at construction.
	 */
	public List<FailedSerializableEdit> execute (User currentUser) {
		if(task != null ) {
			task.changeDuration(newDuration);
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("Task duration edit", actionId, "Task no longer exists."));
			return results;
		}
	}
}
