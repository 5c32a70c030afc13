/*
 * Records a change to a project task's critical slack unit. Because the unit is a string, the new
 * value is also reduced at construction to a short code. undo and redo run the superclass state
 * check and then set the old or new unit string. serialize drops the task, and deserialize finds
 * it again by unique id. execute checks the user's right to change project info, rebuilds the unit
 * from the short code as a DurationManager constant, and applies it.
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
import com.raltalin.jpm.undo.serial.SerialSettingsSlackUnitEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsSlackUnitEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	/**
	 * Short code for the new unit, one of m, h, d, w, mo or y. execute maps it back to a constant.
	 */
	private String serialDurationUnit;
	private String oldValue;
	private String newValue;
	private String actionId;
	private String id;

	public SettingsSlackUnitEdit(Task task, String oldValue, String newValue, String id) {
		this.task = task;
		taskUniqueId = task.getUniqueId();
		// Any new value that matches none of the six constants falls through to "d", so it is
		// replayed as DurationManager.DAY. newValue must be non-null, because equals is called on
		// it.
		serialDurationUnit = "d";
		// For example, a newValue equal to DurationManager.HOUR is stored as "h", and execute
		// turns "h" back into DurationManager.HOUR. The old value is never coded.
		if (newValue.equals(DurationManager.MINUTE)) {
			serialDurationUnit = "m";
		} else if (newValue.equals(DurationManager.HOUR)) {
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

		LOGGER.log("Action: " + id + " - project slack unit edit - task: " + task.getFullName() + " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsSlackUnitEdit(task, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();

		task.setCriticalSlackUnit(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();

		task.setCriticalSlackUnit(newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> taskMap, UniqueIdContainer privilegeUniqueIds, User user) {
		// Takes the task from the shared map when an earlier edit already resolved it. Otherwise
		// it takes it from the company and records it in the map.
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
	 * A user without permission gets null, the same result as success, and the unit is left
	 * unchanged with no failure entry.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			if (!Permission.canChangeProjectInfo(user, task)) {
				return null;
			}
			// Overwrites newValue with the constant decoded from the code, so a later redo on this
			// object also uses the constant. An unrecognised code yields DAY.
			newValue = DurationManager.DAY;
			if (serialDurationUnit.equals("m")) {
				newValue = DurationManager.MINUTE;
			} else if (serialDurationUnit.equals("h")) {
				newValue = DurationManager.HOUR;
			} else if (serialDurationUnit.equals("d")) {
				newValue = DurationManager.DAY;
			} else if (serialDurationUnit.equals("w")) {
				newValue = DurationManager.WEEK;
			} else if (serialDurationUnit.equals("mo")) {
				newValue = DurationManager.MONTH;
			} else if (serialDurationUnit.equals("y")) {
				newValue = DurationManager.YEAR;
			}

			task.setCriticalSlackUnit(newValue);
		} else {
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			failedEdits.add(new FailedSerializableEdit("project slack unit edit", actionId, "Task no longer exists."));
			return failedEdits;
		}
		return null;
	}
}
