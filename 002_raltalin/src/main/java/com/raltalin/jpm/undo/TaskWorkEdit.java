/*
 * Records a change of a task's work amount. The old amount and work-driven flag are read from the
 * task when the edit is built, so it must be constructed before the task's work is changed. Undo
 * and redo call changeWork with the old or new amount; a replayed edit resolves its task by id in
 * deserialize and applies the new amount in execute when the user may change the schedule.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskWorkEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskWorkEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	private long taskUniqueId;

	private Task task;

	private long newWork;

	private long oldWork;

	boolean oldWorkDriven;

	private String actionId;

	private String id;

	public TaskWorkEdit(final Task task, final long newWork, final String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		// This snapshot is the only source of the amount that undo restores.
		this.oldWork = task.getWork();
		this.oldWorkDriven = task.isWorkDriven();
		this.newWork = newWork;
		this.id = id;
		actionId = task.getName();
		// getWork() still returns the old amount at this point, so the log shows the same value as
		// oldWork.
		LOGGER.log("Action: " + id + " - task work edit - task: " + task.getFullName() + " - old: "
				+ task.getWork() + " new: " + newWork);
	}

	public SerializableEdit createSerializableEdit() {
		// Only the new amount is handed to the serial form; the old amount stays with this object.
		return new SerialTaskWorkEdit(task, newWork, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.changeWork(oldWork, true);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.changeWork(newWork, true);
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
			task.changeWork(newWork, true);
		} else {
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task work edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}

	public void serialize() {
		task = null;
	}
}
