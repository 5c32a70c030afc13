/*
 * Records a change of a task's accrual string for undo, redo and replay. The constructor keeps the
 * task, its unique id and both accrual values, and logs them. undo and redo apply the old or new
 * value after the superclass state check. serialize reduces the task to its id, and deserialize
 * resolves it through the shared map or the company. execute applies the new accrual only when the
 * task exists and the user may change the task's fixed costs.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskAccrualEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskAccrualEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private String oldAccrual;
	private String newAccrual;
	private String id;

	public TaskAccrualEdit(Task task, String oldAccrual, String newAccrual, String id) {
		this.task = task;
		taskUniqueId = task.getUniqueId();
		this.oldAccrual = oldAccrual;
		this.newAccrual = newAccrual;
		this.id = id;

		LOGGER.log("Action: " + id + " - task accrual edit - task: " + task.getFullName() + " - old: " + oldAccrual + " new: " + newAccrual);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskAccrualEdit(task, oldAccrual, newAccrual, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		task.setAccrual(oldAccrual);
	}

	public void redo() throws CannotRedoException {
		super.redo();

		task.setAccrual(newAccrual);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> taskMap, UniqueIdContainer privilegeUniqueIds, User user) {
		// The map lets edits on the same task share one resolved instance, and a miss is filled
		// from the company.
		task = (Task) taskMap.get(new Long(taskUniqueId));
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			taskMap.put(new Long(taskUniqueId), task);
		}
	}

	public void serialize() {
		task = null;
	}

	/**
	 * Always returns null: a missing task and a denied permission are both skipped without a
	 * failure entry, unlike most of the sibling edits.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			if (!Permission.canChangeTaskFixedCosts(user, task)) {
				return null;
			}
			task.setAccrual(newAccrual);
		}
		return null;
	}
}
