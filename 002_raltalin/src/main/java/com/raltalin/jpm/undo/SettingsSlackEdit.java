/*
 * Makes a change to a project task's critical slack limit undoable and replayable. The constructor
 * stores the task, its unique id, its name, and the old and new limits as longs, then logs them.
 * undo and redo run the superclass state check and then set the old or new limit. serialize
 * reduces the task to its id. deserialize restores the task through the shared map or the company.
 * execute then applies the new limit, or returns a failure entry naming the task when it cannot be
 * found.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialSettingsSlackEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsSlackEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	/**
	 * Outlives serialize, and is the key used by deserialize in both the map and the company
	 * lookup.
	 */
	private long taskUniqueId;
	private Task project;
	private long oldValue;
	private long newValue;
	/**
	 * Task name saved for the failure message, because the task reference may be null by then.
	 */
	private String actionId;
	private String id;

	public SettingsSlackEdit(Task project, long oldValue, long newValue, String id) {
		this.project = project;
		taskUniqueId = project.getUniqueId();
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;

		actionId = project.getName();

		LOGGER.log("Action: " + id + " - project slack edit - task: " + project.getFullName() + " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsSlackEdit(project, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		project.setCriticalSlackLimit(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();

		project.setCriticalSlackLimit(newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> taskMap, UniqueIdContainer privilegeUniqueIds, User user) {
		// Prefers the instance already cached by an earlier edit. Otherwise it fetches from the
		// company and caches the result, including null.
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
	 * Returns null when the limit is set. Returns a single-item list when the task did not
	 * resolve.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setCriticalSlackLimit(newValue);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add(new FailedSerializableEdit("project slack edit", actionId, "Task no longer exists."));
			return failedEdits;
		}
		return null;
	}
}
