/*
 * Records setting whether a task is work driven. Only the new flag is stored; the prior value is
 * taken to be its opposite, which is what the log line prints and what undo restores. For replay,
 * serialize clears the task, deserialize looks it up again by id, and execute sets the flag if the
 * user may change the task schedule.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskWorkDrivenEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskWorkDrivenEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	private Task task;

	private long taskUniqueId;

	private boolean workDriven;

	private String actionId;

	private String id;

	public TaskWorkDrivenEdit(final Task task, final boolean workDriven, final String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.workDriven = workDriven;
		this.id = id;
		actionId = task.getName();
		LOGGER.log("Action: " + id + " - task work driven edit - task: " + task.getFullName()
				+ " - old: " + !workDriven + " new: " + workDriven);
	}

	public SerializableEdit createSerializableEdit() {
		// Reads the task field, so this has to run before serialize() sets it to null.
		return new SerialTaskWorkDrivenEdit(task, workDriven, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// For example, an edit built with workDriven true sets false on undo and true again on
		// redo.
		task.setWorkDriven(!workDriven);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setWorkDriven(workDriven);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> serializedObjectMap,
			UniqueIdContainer uniqueIdContainer, User user) {
		task = (Task) serializedObjectMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			serializedObjectMap.put(taskUniqueId, task);
		}
	}

	public List<FailedSerializableEdit> execute(final User user) {
		if (task != null) {
			if (!Permission.canChangeTaskSchedule(user, task)) {
				return null;
			}
			task.setWorkDriven(workDriven);
		} else {
			// Reached when deserialize resolved no task for taskUniqueId; the single entry names
			// the edit kind and the task name.
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task work-driven edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}

	public void serialize() {
		task = null;
	}
}
