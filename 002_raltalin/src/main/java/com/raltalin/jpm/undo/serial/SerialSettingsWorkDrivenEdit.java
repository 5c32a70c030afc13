/*
 * Stores a change to a project's default work-driven flag so it can be serialized and replayed;
 * the project is held by unique id between serialize and deserialize, and execute sets the flag on
 * whatever Task deserialize resolved.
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

public class SerialSettingsWorkDrivenEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task project;
	private boolean newValue;
	private String actionId;

	public SerialSettingsWorkDrivenEdit(Task project,
			boolean oldValue,
			boolean newValue,
			String actionId) {
		this.project = project;
		
		// remember the unique id
		taskUniqueId = project.getUniqueId();
		
		this.newValue = newValue;
		// The project's name, used to label a failure.
		this.actionId = project.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked before the company lookup so one Task instance is
		// shared.
		project = (Task)uniqueIdMap.get(taskUniqueId);
		if (project == null) {
			project = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		// Leaves only taskUniqueId, so deserialize has to run before execute can apply the flag.
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setDefaultWorkDriven(newValue);
			return null;
		}

		// Reached only when no project was resolved; the caller gets one failure entry, not an
		// exception.
		Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
		problems.add(new FailedSerializableEdit("project default work driven edit", actionId, "Task no longer exists."));
		return problems;
	}
}
