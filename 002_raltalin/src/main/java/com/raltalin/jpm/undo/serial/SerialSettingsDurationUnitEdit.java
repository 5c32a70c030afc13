/*
 * Records a change to a project's default duration unit as a serializable edit that can be
 * replayed later. The constructor stores the project's unique id and encodes the new
 * DurationManager unit as a short code. serialize drops the live Task, and deserialize resolves it
 * again from the id through the shared id map or the company. execute turns the code back into a
 * unit and applies it, and reports a failure if no project has been resolved.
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

public class SerialSettingsDurationUnitEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task project;
	/**
	 * Short code for the unit ("m", "h", "d", "w", "mo" or "y"); execute rebuilds the unit from
	 * this field.
	 */
	private String serialDurationUnit;
	private String newValue;
	private String actionId;

	public SerialSettingsDurationUnitEdit(Task project,
			String oldValue,
			String newValue,
			String actionId) {
		this.project = project;
		
		// remember the unique id
		taskUniqueId = project.getUniqueId();
		
		// Any newValue that matches none of the six DurationManager units keeps this default, so
		// it replays as a day.
		serialDurationUnit = "d";
		
		// newValue must not be null, since equals is called on it; for example
		// DurationManager.MONTH is stored as "mo".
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
		
		this.newValue = newValue;
		
		// The label used in failure reports is the project's name, not the actionId argument.
		this.actionId = project.getName();
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// The unique id map is checked first so edits replayed in one batch share the same Task
		// instance; a miss is looked up in the company and cached, even when that lookup gives
		// null.
		project = (Task)uniqueIdMap.get(taskUniqueId);
		if (project == null) {
			project = (Task)company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			// Without permission the unit is left unchanged and null is returned, the same result
			// as on success.
			if (!Permission.canChangeProjectInfo(user, project))
				return null;
			DurationManager tdm = project.getDurationManager();
			// Rebuilt from serialDurationUnit on each run: "w" gives DurationManager.WEEK, and a
			// code that matches no branch stays DAY.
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
	
			tdm.setDefaultUnit(newValue);
			return null;
		}

		Vector<FailedSerializableEdit> problems = new Vector<FailedSerializableEdit>();
		problems.add(new FailedSerializableEdit("project duration schedule edit", actionId, "Task no longer exists."));
		return problems;
	}
}
