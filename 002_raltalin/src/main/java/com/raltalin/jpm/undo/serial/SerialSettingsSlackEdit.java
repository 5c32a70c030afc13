/*
 * Records a new critical slack limit for a project as a serializable edit: the constructor keeps
 * the project id and the long value, serialize releases the Task, deserialize finds it again
 * through the id map or the company, and execute sets the limit.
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

public class SerialSettingsSlackEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task project;
	/**
	 * Raw long passed to setCriticalSlackLimit; this edit stores no unit with it.
	 */
	private long newValue;
	private String actionId;

	public SerialSettingsSlackEdit(Task project,
			long oldValue,
			long newValue,
			String actionId) {
		this.project = project;
		
		// remember the unique id
		taskUniqueId = project.getUniqueId();
		
		this.newValue = newValue;
		this.actionId = project.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked first so replayed edits share one Task; a miss is filled
		// from the company lookup.
		project = (Task)uniqueIdMap.get(taskUniqueId);
		if (project == null) {
			project = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		// After this, execute reports a failure until deserialize resolves the project.
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setCriticalSlackLimit(newValue);
			return null;
		}

		// Returned when no project was resolved; the list has one entry labelled with the
		// project's name.
		Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
		problems.add(new FailedSerializableEdit("project slack edit", actionId, "Task no longer exists."));
		return problems;
	}
}
