/*
 * Records a change of a task's deadline date and replays it. The task id survives storage while
 * serialize clears the task reference. Deserialize resolves the task again from the shared id map
 * or the company, and execute sets the new deadline.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** edit of task deadline
 */

public class SerialTaskDeadlineEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private Date oldDeadline;
	private Date newDeadline;

	private String id;

	public SerialTaskDeadlineEdit (Task task, Date oldDeadline, Date newDeadline, String id) {

		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldDeadline = oldDeadline;
		this.newDeadline = newDeadline;

		this.id = id;

	}


	/**
	 * A task found in the company is put in the shared map, so later edits on the same id reuse it
	 * without another company lookup.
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

	public List<FailedSerializableEdit> execute (User currentUser) {
		if(task != null) {
			task.setDeadlineDate(newDeadline);
		}
		return null;
	}
}
