/*
 * Records setting a task's fixed-units flag and replays it. The flag and the task id outlive
 * serialize, which clears the task reference. Deserialize resolves the task through the shared id
 * map or the company, and execute applies the flag. Execute returns null on success, or one
 * failure naming the task when it no longer exists.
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

/**
 * edit of fixed units for task
 */

public class SerialTaskFixedUnitsEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private Task task;
	private long taskUniqueId;
	/**
	 * Only the new flag is kept; no previous value is stored.
	 */
	private boolean fixedUnits;

	private String id, actionId;

	public SerialTaskFixedUnitsEdit (Task task, boolean fixedUnits, String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.fixedUnits = fixedUnits;

		this.id = id;
		// The name is taken now because serialize removes the task reference that the failure
		// message would otherwise need.
		this.actionId = task.getName();
	}

	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		task = (Task) idHashMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idHashMap.put(taskUniqueId, task);
		}
	}

	public List<FailedSerializableEdit> execute (User currentUser) {
		if(task != null ) {
			task.setFixedUnits(fixedUnits);
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("Task set fixed units", actionId, "Task no longer exists."));
			return results;
		}
	}


	public void serialize () {
		task = null;
	}
}
