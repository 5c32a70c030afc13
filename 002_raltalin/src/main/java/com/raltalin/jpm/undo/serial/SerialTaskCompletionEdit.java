/*
 * Records a change of a task's completion value and replays it. Serialize clears the task
 * reference and keeps only its id. Deserialize looks the task up again, first in the shared id map
 * and then in the company. Execute then calls changeCompletion with the new value.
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

/** edit of completion of task
 */

public class SerialTaskCompletionEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private double oldCompletion;
	private double newCompletion;

	private String id;

	public SerialTaskCompletionEdit (Task task, double oldCompletion, double newCompletion, String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldCompletion = oldCompletion;
		this.newCompletion = newCompletion;

		this.id = id;
	}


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
	 * If the task was not found, nothing changes and null is returned, so no failure is reported
	 * for this edit.
	 */
	public List<FailedSerializableEdit> execute (User currentUser) {
		if( task != null ) {
			task.changeCompletion(newCompletion);
		}
		return null;
	}
}
