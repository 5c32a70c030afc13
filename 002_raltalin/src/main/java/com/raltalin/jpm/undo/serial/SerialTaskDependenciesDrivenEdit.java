/*
 * Records a change to a task's dependencies-driven flag as an edit that can be stored and replayed
 * against a company. The edit keeps both the task reference and its unique id; serialize() drops
 * the reference and deserialize() resolves the id again, first from the shared map, then from the
 * company. execute() sets the flag only when the task was found and the user may change its
 * schedule. deserializeExecute() runs both steps in that order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialTaskDependenciesDrivenEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * Cleared by serialize(); resolved again from taskUniqueId on deserialize.
	 */
	private Task task;
	private long taskUniqueId;
	private boolean dependencyDriven;
	private String id;

	/**
	 * Keeps the live task, so execute() works straight away without a deserialize() step.
	 */
	public SerialTaskDependenciesDrivenEdit(Task task, boolean dependencyDriven, String id) {
		init(task.getUniqueId(), dependencyDriven, id);
		this.task = task;
	}

	/**
	 * Leaves task null, so deserialize() must run before execute(); otherwise execute() reports
	 * failure.
	 */
	public SerialTaskDependenciesDrivenEdit(long taskUniqueId, boolean dependencyDriven, String id) {
		init(taskUniqueId, dependencyDriven, id);
	}

	private void init(long taskUniqueId, boolean dependencyDriven, String id) {
		this.taskUniqueId = taskUniqueId;
		this.dependencyDriven = dependencyDriven;
		this.id = id;
	}

	@Override
	public void serialize() {
		task = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map,
			UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, map, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map,
			UniqueIdContainer newObjectsContainer, User user) {

		// The map is shared by the edits of one replay; the cast assumes any entry under this id
		// is a Task.
		task = (Task) map.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
		}
		if (task != null) {
			// Caches the resolved task so later edits in the same replay find it in the map;
			// nothing is stored when the lookup fails.
			map.put(taskUniqueId, task);
		}
	}

	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// Both a missing task and a denied permission give success false, with no failed-edit
		// detail and no log entry.
		if (task == null) {
			result.setSuccess(false);
			return result;
		}
		if (!Permission.canChangeTaskSchedule(user, task)) {
			result.setSuccess(false);
			return result;
		}

		LOGGER.log("setDependenciesDriven " + " for task id: " + taskUniqueId + ", " + task.getName() + " set to "
				+ dependencyDriven);

		task.setDependenciesDriven(dependencyDriven);

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}
}
