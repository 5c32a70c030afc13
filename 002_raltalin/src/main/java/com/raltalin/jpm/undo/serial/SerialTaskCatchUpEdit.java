/*
 * Replays a catch-up of a task to a given completion date. Before serialization the edit also
 * holds a snapshot of the completion of the leaf tasks reached through non-empty children,
 * gathered by storeOldCompletion. serialize discards that snapshot and the Task, and deserialize
 * resolves the task again by unique id. execute calls catchUp with the stored date on the resolved
 * task.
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
import java.util.LinkedList;
import java.util.List;

public class SerialTaskCatchUpEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private List<OldCompletion> oldCompletionList;
	private Date newCompletionDate;
	private String id;

	public SerialTaskCatchUpEdit(Task task, Date newCompletionDate, String id) {
		this.task = task;
		this.newCompletionDate = newCompletionDate;
		this.id = id;
		
		// save the unique id of the task
		taskUniqueId = task.getUniqueId();
		oldCompletionList = new LinkedList<OldCompletion>();
		storeOldCompletion(task);
	}

	/**
	 * Depth-first walk: a leaf adds its current completion, and each child that is not empty is
	 * visited in turn; for example a summary task with two non-empty leaf children yields two
	 * entries.
	 */
	private void storeOldCompletion(Task task) {
		if (task.isLeaf())
			oldCompletionList.add(new OldCompletion(task, task.getCompletion()));
		
		for (Task child : task.getChildList())
			if (!child.isEmpty())
				storeOldCompletion(child);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			task.catchUp(newCompletionDate);
		}
		return null;
	}

	public void serialize() {
		task = null;
		// deserialize does not rebuild the snapshot, so it stays null after this.
		oldCompletionList = null;
	}

	/**
	 * Pairs a task with the completion it had when the edit was built.
	 */
	private class OldCompletion {
		private Task task;
		private double completion;
		
		public OldCompletion(Task task, double completion) {
			this.task = task;
			this.completion = completion;
		}
	}
}
