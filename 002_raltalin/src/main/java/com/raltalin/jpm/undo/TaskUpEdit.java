/*
 * Records moving a task up one place. Undo moves it down and redo moves it up again. Replay
 * follows a fixed order: take the serial form while the task is set, serialize to keep just the
 * id, deserialize to resolve it, then execute to move the task up if the user may change project
 * structure.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskUpEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskUpEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	private long uniqueId;

	private Task task;

	private String actionId;

	private String id;

	public TaskUpEdit(final Task task, final String id) {
		this.task = task;
		this.id = id;
		uniqueId = task.getUniqueId();
		actionId = task.getName();
		LOGGER.log("Action: " + id + " - task up edit - task: " + task.getFullName());
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskUpEdit(task, id);
	}

	public void undo() throws CannotUndoException {
		// super.undo() throws CannotUndoException when undo is not allowed, so the task is moved
		// only after that check passes.
		super.undo();
		task.moveDown();
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.moveUp();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> serializedObjectMap,
			UniqueIdContainer uniqueIdContainer, User user) {
		task = (Task) serializedObjectMap.get(uniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(uniqueId);
			serializedObjectMap.put(uniqueId, task);
		}
	}

	public void serialize() {
		task = null;
	}

	public List<FailedSerializableEdit> execute(final User user) {
		// A null task here means deserialize found no task for the id; only that case returns a
		// failure list, while a permission refusal returns null.
		if (task != null) {
			if(!Permission.canChangeProjectStruct(user, task)) {
				return null;
			}
			task.moveUp();
		} else {
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task work edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}
}
