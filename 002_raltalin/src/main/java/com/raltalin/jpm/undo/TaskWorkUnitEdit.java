/*
 * Records a change of the unit in which a task's work is measured. Besides the old and new unit
 * strings, the constructor stores a short code for the new unit, and execute turns that code back
 * into a DurationManager constant before applying it, so a replayed edit sets the unit named by
 * the code. Undo and redo use the stored strings directly. Replay needs a fixed order:
 * createSerializableEdit while the task is set, serialize, deserialize to resolve the id, then
 * execute.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskWorkUnitEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class TaskWorkUnitEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1;

	private long taskUniqueId;

	private Task task;

	private String serialDurationUnit;

	private String oldValue;

	private String newValue;

	private String actionId;

	private String id;

	public TaskWorkUnitEdit(final Task task, final String oldValue, final String newValue,
			final String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		// A newValue equal to none of the six constants is coded as "d". newValue must not be
		// null, because equals is called on it.
		serialDurationUnit = "d";
		if (newValue.equals(DurationManager.MINUTE)) {
			serialDurationUnit = "m";
		} else if (newValue.equals(DurationManager.HOUR)) {
			// For example, a newValue equal to DurationManager.HOUR gives the code "h".
			serialDurationUnit = "h";
		} else if (newValue.equals(DurationManager.DAY)) {
			serialDurationUnit = "d";
		} else if (newValue.equals(DurationManager.WEEK)) {
			serialDurationUnit = "w";
		} else if (newValue.equals(DurationManager.MONTH)) {
			serialDurationUnit = "mo";
		} else if (newValue.equals(DurationManager.YEAR)) {
			serialDurationUnit = "y";
		}

		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;
		actionId = task.getName();
		LOGGER.log("Action: " + id + " - task work unit edit - task: " + task.getFullName()
				+ " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskWorkUnitEdit(task, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.setWorkUnit(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setWorkUnit(newValue);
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
				// Returns null and leaves the unit as it was.
				return null;
			}
			// Starting from DAY means a code matching no branch still yields a unit; newValue is
			// overwritten here, and redo later uses the overwritten value.
			newValue = com.raltalin.jpm.core.DurationManager.DAY;
			if (serialDurationUnit.equals("m")) {
				newValue = com.raltalin.jpm.core.DurationManager.MINUTE;
			} else if (serialDurationUnit.equals("h")) {
				newValue = com.raltalin.jpm.core.DurationManager.HOUR;
			} else if (serialDurationUnit.equals("d")) {
				newValue = com.raltalin.jpm.core.DurationManager.DAY;
			} else if (serialDurationUnit.equals("w")) {
				newValue = com.raltalin.jpm.core.DurationManager.WEEK;
			} else if (serialDurationUnit.equals("mo")) {
				// The code "mo" keeps months apart from "m" for minutes; equals compares whole
				// strings, so the order of the tests does not matter.
				newValue = com.raltalin.jpm.core.DurationManager.MONTH;
			} else if (serialDurationUnit.equals("y")) {
				newValue = com.raltalin.jpm.core.DurationManager.YEAR;
			}
			task.setWorkUnit(newValue);
		} else {
			Vector<FailedSerializableEdit> failedEditActions = new Vector<FailedSerializableEdit>();
			failedEditActions.add(new FailedSerializableEdit("task work unit edit", actionId,
					"Task no longer exists."));
			return failedEditActions;
		}
		return null;
	}

	public void serialize() {
		task = null;
	}
}
