/*
 * Records moving a task down and replays it. Serialize drops the task reference, and deserialize
 * resolves the task by its stored id through the shared map or the company. Execute calls moveDown
 * once and returns null, or returns a one-item failure list naming the task when it no longer
 * exists.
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

/** edit of moving task down
 */
public class SerialTaskDownEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private String actionId;
	private Task task;
	private String id;


	public SerialTaskDownEdit (Task task, String id) {

		this.task = task;
		this.id = id;

		taskUniqueId = task.getUniqueId();
		// The name is captured now because the task reference is gone after serialize, and the
		// failure message still needs it.
		actionId = task.getName();
	}

	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		task = (Task) idHashMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idHashMap.put(taskUniqueId, task);
		}
	}

	public void serialize () {
		this.task = null;
	}

	public List<FailedSerializableEdit> execute (User currentUser) {
		if(task != null) {
			task.moveDown();
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("Task move down", actionId, "Task no longer exists."));
			return results;
		}
	}
}
