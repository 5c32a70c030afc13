/*
 * Records a change to a project task's default fixed-units flag so it can be undone, redone, or
 * replayed on another copy of the data. The constructor captures the task, its unique id, both
 * flag values and the task name, then logs the action. undo and redo call the superclass first,
 * which throws when the edit is not in an undoable or redoable state, and then apply the old or
 * new flag. serialize drops the live task and keeps its id. deserialize resolves the id back to a
 * task, and execute then applies the new flag or reports the task as missing.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialSettingsFixedUnitsEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsFixedUnitsEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	/**
	 * Survives serialize, so deserialize can find the task again after the object reference is
	 * dropped.
	 */
	private long taskUniqueId;
	private Task project;
	private boolean oldValue;
	private boolean newValue;
	/**
	 * Task name taken at construction, so the failure report in execute can still name the task
	 * when it can no longer be resolved.
	 */
	private String actionId;
	private String id;

	public SettingsFixedUnitsEdit(Task project, boolean oldValue, boolean newValue, String id) {
		this.project = project;
		taskUniqueId = project.getUniqueId();
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;

		actionId = project.getName();

		LOGGER.log("Action: " + id + " - default fixed units edit - task: " + project.getFullName() + " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsFixedUnitsEdit(project, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		project.setDefaultFixedUnits(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();

		project.setDefaultFixedUnits(newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> taskMap, UniqueIdContainer privilegeUniqueIds, User user) {
		// Checks the shared map first so that several edits on the same task resolve to one
		// instance. On a miss it asks the company and caches the answer, even if that answer is
		// null, in which case execute reports a failure.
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
	 * Returns null on success, or a one-entry list when deserialize could not resolve the task.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			project.setDefaultFixedUnits(newValue);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add(new FailedSerializableEdit("project default fixed units edit", actionId, "Task no longer exists."));
			return failedEdits;
		}
		return null;
	}
}
