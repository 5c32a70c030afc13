/*
 * Records switching whether a task's bar colour is used, keeping both the previous and the new
 * flag. Undo writes the old flag and redo the new one through setUseBarColorOnTask. After
 * serialize has cleared the task and deserialize has resolved it again by id, execute sets the new
 * flag if the user may change the task's other data.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskUseColorEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskUseColorEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	private long taskUniqueId;

	private Task task;

	private boolean oldValue;

	private boolean newValue;

	private String actionId;

	private String id;

	public TaskUseColorEdit(final Task task, final boolean oldValue, final boolean newValue,
			final String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;
		// Here actionId holds the new flag as text, for example "true", rather than the task name;
		// execute puts this text in its failure report.
		actionId = newValue + "";
		LOGGER.log("Action: " + id + " - task use color edit - task: " + task.getFullName()
				+ " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		// Reads the task field, so this must be called before serialize() clears it.
		return new SerialTaskUseColorEdit(task, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.setUseBarColorOnTask(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setUseBarColorOnTask(newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> serializedObjectMap,
			UniqueIdContainer uniqueIdContainer, User user) {
		task = (Task) serializedObjectMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			serializedObjectMap.put(taskUniqueId, task);
		}
	}

	public void serialize() {
		task = null;
	}

	public List<FailedSerializableEdit> execute(final User user) {
		if (task != null) {
			// When the check fails the method returns null with the flag unchanged.
			if(!Permission.canChangeTaskOtherData(user, task)) {
				return null;
			}
			task.setUseBarColorOnTask(newValue);
		} else {
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task use color edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}
}
