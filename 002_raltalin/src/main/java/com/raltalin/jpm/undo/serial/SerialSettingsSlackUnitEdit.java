/*
 * Replays a change to a task's critical slack unit, encoding the DurationManager unit as a short
 * code so the edit can be serialized and decoded later. The task is stored by unique id; serialize
 * clears the Task, and deserialize resolves it from the shared id map or the company. execute
 * checks the user's right to change project info before decoding and applying the unit. Without a
 * prior deserialize, execute returns a "Task no longer exists." failure.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialSettingsSlackUnitEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	/**
	 * One of "m", "h", "d", "w", "mo" or "y"; execute decodes from this field, not from newValue.
	 */
	private String serialDurationUnit;
	private String oldValue;
	private String newValue;
	private String actionId;
	/**
	 * Holds the caller's action id, while actionId holds the task name used in failure reports.
	 */
	private String id;

	public SerialSettingsSlackUnitEdit(Task task,
			String oldValue,
			String newValue,
			String actionId) {
		this.task = task;
		
		// remember the unique id
		taskUniqueId = task.getUniqueId();
		
		// Any newValue that matches none of the six units keeps "d" and replays as DAY; newValue
		// must be non-null, since equals is called on it.
		serialDurationUnit = "d";
		
		if (newValue.equals(DurationManager.MINUTE))
			serialDurationUnit = "m";
		else if (newValue.equals(DurationManager.HOUR))
			serialDurationUnit = "h";
		else if (newValue.equals(DurationManager.DAY))
			serialDurationUnit = "d";
		else if (newValue.equals(DurationManager.WEEK))
			serialDurationUnit = "w";
		else if (newValue.equals(DurationManager.MONTH))
			serialDurationUnit = "mo";
		else if (newValue.equals(DurationManager.YEAR))
			serialDurationUnit = "y";
		
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = actionId;
		this.actionId = task.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked first, then the company lookup, and the result is cached
		// even when null.
		task = (Task)uniqueIdMap.get(taskUniqueId);
		if (task == null) {
			task = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, task);
		}
	}

	public void serialize() {
		task = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			// If the user may not change project info, the unit stays as it is and null is
			// returned, just as on success.
			if (!Permission.canChangeProjectInfo(user, task))
				return null;
			// Example: a code of "h" ends as DurationManager.HOUR, and a code that matches no
			// branch stays DAY.
			newValue = DurationManager.DAY;
			
			if (serialDurationUnit.equals("m"))
				newValue = DurationManager.MINUTE;
			else if (serialDurationUnit.equals("h"))
				newValue = DurationManager.HOUR;
			else if (serialDurationUnit.equals("d"))
				newValue = DurationManager.DAY;
			else if (serialDurationUnit.equals("w"))
				newValue = DurationManager.WEEK;
			else if (serialDurationUnit.equals("mo"))
				newValue = DurationManager.MONTH;
			else if (serialDurationUnit.equals("y"))
				newValue = DurationManager.YEAR;
	
			task.setCriticalSlackUnit(newValue);
			return null;
		}

		Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
		problems.add(new FailedSerializableEdit("project slack unit edit", actionId, "Task no longer exists."));
		return problems;
	}
}
