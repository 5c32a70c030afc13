/*
 * Records a change to a project's default fixed-units flag so it can be serialized and replayed:
 * the constructor keeps the project's unique id and the new flag, serialize drops the Task
 * reference, deserialize resolves it again, and execute applies the flag.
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

public class SerialSettingsFixedUnitsEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task project;
	private boolean newValue;
	private String actionId;

	public SerialSettingsFixedUnitsEdit(Task project,
			boolean oldValue,
			boolean newValue,
			String actionId) {
		this.project = project;
		
		// remember the unique id
		taskUniqueId = project.getUniqueId();
		
		this.newValue = newValue;
		// The project's name becomes the label shown when replay fails.
		this.actionId = project.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked before the company lookup, and the lookup result is
		// cached even when null.
		project = (Task)uniqueIdMap.get(taskUniqueId);
		if (project == null) {
			project = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		// After this only taskUniqueId identifies the project, so deserialize must run before
		// execute.
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setDefaultFixedUnits(newValue);
			return null;
		}

		// Reached when deserialize found no task for the id; a one-item list describes the failure
		// instead of an exception.
		Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
		problems.add(new FailedSerializableEdit("project default fixed units edit", actionId, "Task no longer exists."));
		return problems;
	}
}
