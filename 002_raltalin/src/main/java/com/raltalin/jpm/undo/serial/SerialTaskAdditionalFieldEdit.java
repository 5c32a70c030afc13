/*
 * Replays setting one of a task's additional fields: the edit keeps the task's unique id, the
 * field index and the new text, and execute writes that text to the resolved task at that index.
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

public class SerialTaskAdditionalFieldEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private String oldField;
	private String newField;
	/**
	 * Position passed unchanged to setFieldAt; the edit does no range check of its own.
	 */
	private int index;
	private String id;

	public SerialTaskAdditionalFieldEdit(Task task, String oldField, String newField, int index, String id) {
		this.task = task;
		
		// remember the unique id
		taskUniqueId = task.getUniqueId();
		
		this.oldField = oldField;
		this.newField = newField;
		this.index = index;
		this.id = id;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked first so edits share one Task; a miss is filled from the
		// company lookup.
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
	}

	public void serialize() {
		// Only taskUniqueId remains to find the task until deserialize runs.
		task = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			task.setFieldAt(index, newField);
		}
		// No failure is reported when the task was not found; null comes back either way.
		return null;
	}
}
