package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit that represents the deletion of an entire baseline (all baseline values from the project).
 * 
 *
 */
public class SerialProjectBaselineDeleteEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long taskUniqueId;
	private Task task;
	private int baselineIndex;
	private String id;

	/**
	 * Constructor used for deserialization
	 * @param oldTaskUniqueId
	 * 		old project task unique id
	 * @param baselineIndex
	 * 		index of the respective baseline set to delete
	 * @param id
	 * 		edit id
	 */
	public SerialProjectBaselineDeleteEdit (long oldTaskUniqueId, int baselineIndex, String id) {
		this.taskUniqueId = oldTaskUniqueId;
		this.baselineIndex = baselineIndex;
		this.id = id;
	}

	/**
	 * Constructor used for serialization
	 * @param task
	 * 		task to with which the baseline is associated
	 * @param baselineIndex
	 * 		index of the respective baseline set to delete
	 * @param id
	 * 		edit id
	 */
	public SerialProjectBaselineDeleteEdit (Task task, int baselineIndex, String id) {
		// The task must not be null, as its unique id is read before assignment.
		this(task.getUniqueId(), baselineIndex, id);
		this.task = task;
	}
	
	/**
	 * The baseline index is kept, but the task reference must be resolved again before execute.
	 */
	public void serialize () {
		// drop the task reference; it is resolved again from the unique id on deserialize
		task = null;
	}

	public EditResult deserializeExecute (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		// The unique id map is checked first so a task already resolved in the batch is reused.
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		// Only a found task is recorded; an unknown id leaves task null and execute fails.
		if (task != null) {
			uniqueIdMap.put(taskUniqueId, task);
		}
	}

	/**
	 * Fails with no change when the task is unresolved or the user may not change project info.
	 */
	public EditResult execute (User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (task == null) {
			result.setSuccess(false);
			return result;
		}
		if (!Permission.canChangeProjectInfo(user, task)) {
			result.setSuccess(false);
			return result;
		}
		// Clears the project-level baseline entry first, then the per-task baseline values at the
		// same index.
		task.setProjectBaselineAt(baselineIndex, null);
		task.clearBaselineAt(baselineIndex);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
