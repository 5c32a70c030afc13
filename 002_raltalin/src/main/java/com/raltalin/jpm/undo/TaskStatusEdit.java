/*
 * Records one change of a task's status so it can be undone, redone and replayed later. Undo and
 * redo write the old or new status back to the task. For replay, createSerializableEdit needs the
 * live task, serialize then clears it leaving only the id, deserialize resolves the id again, and
 * execute applies the new status when the user may change project info.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskStatusEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskStatusEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	private long taskUniqueId;

	private Task task;

	private String oldStatus;

	private String newStatus;

	private String actionId;

	private String id;

	public TaskStatusEdit(final Task task, final String oldStatus, final String newStatus, final String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
		this.id = id;
		// The task name is stored as text so that execute can still report it when no task could
		// be resolved.
		actionId = task.getName();
		LOGGER.log("Action: " + id + " - task status edit - task: " + task.getFullName()
				+ " - old: " + oldStatus + " new: " + newStatus);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskStatusEdit(task, oldStatus, newStatus, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.setStatus(oldStatus);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setStatus(newStatus);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> serializedObjectMap,
			UniqueIdContainer uniqueIdContainer, User user) {
		// The shared map is checked first, so edits naming the same id get one object; on a miss
		// the company is searched and the result, even null, is cached under the id.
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
			if(!Permission.canChangeProjectInfo(user, task)) {
				return null;
			}
			task.setStatus(newStatus);
		} else {
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task status edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}
}
