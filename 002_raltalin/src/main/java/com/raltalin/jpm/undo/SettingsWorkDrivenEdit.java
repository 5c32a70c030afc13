/*
 * Captures a change to a project task's default work-driven flag for undo, redo and replay. The
 * constructor saves the task, its unique id and name, and both flag values, and writes a log line.
 * undo and redo rely on the superclass to reject calls in the wrong state, then set the old or new
 * flag. serialize keeps only the id. deserialize reattaches the task through the map shared by all
 * edits or through the company. execute sets the new flag or returns a failure describing the
 * missing task.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialSettingsWorkDrivenEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsWorkDrivenEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	/**
	 * Persists across serialize so the task can be looked up again.
	 */
	private long taskUniqueId;
	private Task project;
	private boolean oldValue;
	private boolean newValue;
	/**
	 * Lets the failure entry name the task even when only its id remains.
	 */
	private String actionId;
	private String id;

	public SettingsWorkDrivenEdit(Task project, boolean oldValue, boolean newValue, String id) {
		this.project = project;
		taskUniqueId = project.getUniqueId();
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;

		actionId = project.getName();

		LOGGER.log("Action: " + id + " - default work driven edit - task: " + project.getFullName() + " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsWorkDrivenEdit(project, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		project.setDefaultWorkDriven(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();

		project.setDefaultWorkDriven(newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> taskMap, UniqueIdContainer privilegeUniqueIds, User user) {
		// A hit in the map reuses the instance. A miss queries the company and stores whatever
		// comes back, null included.
		project = (Task) taskMap.get(new Long(taskUniqueId));
		if (project == null) {
			project = company.getTaskForUniqueId(taskUniqueId);
			taskMap.put(new Long(taskUniqueId), project);
		}
	}

	public void serialize() {
		project = null;
	}

	/**
	 * A null return signals that the flag was applied. The list is returned only when the task is
	 * null.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setDefaultWorkDriven(newValue);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add(new FailedSerializableEdit("project default work driven edit", actionId, "Task no longer exists."));
			return failedEdits;
		}
		return null;
	}
}
