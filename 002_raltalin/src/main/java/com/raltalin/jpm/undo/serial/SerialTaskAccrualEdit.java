/*
 * Replays a task accrual change: the task is kept by unique id across serialize and deserialize,
 * and execute sets the stored new accrual string on the resolved task.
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

public class SerialTaskAccrualEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private String oldAccrual;
	private String newAccrual;
	private String id;

	public SerialTaskAccrualEdit(Task task, String oldAccrual, String newAccrual, String id) {
		this.task = task;
		
		// remember the unique id
		taskUniqueId = task.getUniqueId();
		
		this.oldAccrual = oldAccrual;
		this.newAccrual = newAccrual;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked first, then the company lookup, and the result is cached
		// even when null.
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
	}

	public void serialize() {
		// Clears the Task so only taskUniqueId identifies it until deserialize runs.
		task = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			task.setAccrual(newAccrual);
		}
		// Null is returned even when no task was resolved, so a missing task yields no failure
		// entry.
		return null;
	}
}
