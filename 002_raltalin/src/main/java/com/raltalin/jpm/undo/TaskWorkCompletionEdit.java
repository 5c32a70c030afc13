/*
 * Records a change of a task's work completion as a pair of doubles. Undo and redo pass the old or
 * new value to setWorkCompletion, always with true as the second argument, and execute does the
 * same for a replayed edit once deserialize has found the task again; the replay is skipped
 * without a failure entry when the user may not change task completion.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskWorkCompletionEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskWorkCompletionEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	/**
	 * Kept through serialize(), which clears only the task; deserialize uses it as the key both in
	 * the shared map and in the company lookup.
	 */
	private long uniqueId;

	private Task task;

	private double oldCompletion;

	private double newCompletion;

	private String actionId;

	private String id;

	public TaskWorkCompletionEdit(final Task task, final double oldCompletion,
			final double newCompletion, final String id) {
		this.task = task;
		this.uniqueId = task.getUniqueId();
		this.oldCompletion = oldCompletion;
		this.newCompletion = newCompletion;
		this.id = id;
		// The task name is kept for the failure message that execute builds when no task could be
		// found for uniqueId.
		actionId = task.getName();
		LOGGER.log("Action: " + id + " - task work completion edit - task: " + task.getFullName()
				+ " - old: " + oldCompletion + " new: " + newCompletion);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskWorkCompletionEdit(task, oldCompletion, newCompletion, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		// The check in super.undo() comes first, so a failed check throws before the completion is
		// touched.
		task.setWorkCompletion(oldCompletion, true);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setWorkCompletion(newCompletion, true);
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
		if (task != null) {
			if(!Permission.canChangeTaskCompletion(user, task)) {
				return null;
			}
			task.setWorkCompletion(newCompletion, true);
		} else {
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task work completion edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}
}
