/*
 * Records a change of a task's fixed cost and replays it. Serialize clears the task reference
 * while its id and the cost values remain. Deserialize finds the task again through the shared id
 * map or the company, and execute sets the new fixed cost. Execute returns null on success, or a
 * one-item failure list labelled with the task name captured at construction when the task is
 * gone.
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

/** edit of fixed costs assigned to task
 */

public class SerialTaskFixedCostEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private double oldFixedCost;
	private double newFixedCost;

	private String id, actionId;

	public SerialTaskFixedCostEdit (Task task, double oldFixedCost, double newFixedCost, String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldFixedCost = oldFixedCost;
		this.newFixedCost = newFixedCost;

		this.id = id;
		this.actionId = task.getName();
	}

	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		// The map is checked first, so a task already resolved for this id is reused.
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
			task.setFixedCost(newFixedCost);
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("Task set fixed costs", actionId, "Task no longer exists."));
			return results;
		}
	}
}
