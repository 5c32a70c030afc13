/*
 * Records a change to one duration setting as an edit that can be shipped and replayed. The
 * constructor turns the DurationManager unit into a short code such as "h". serialize drops the
 * Task reference. deserialize finds the task again by unique id through the shared map or the
 * company. execute turns the code back into the unit and sets the new value on the task's duration
 * manager, or returns one failure entry when the task is missing.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialSettingsDurationEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	private Task project;
	private long taskUniqueId;
	/**
	 * Holds the unit passed at construction; execute overwrites it with the unit decoded from
	 * serialDurationUnit.
	 */
	private String durationUnit;
	/**
	 * Short unit code that execute decodes. Each of the six units maps to its own code; "m" is
	 * minutes and "mo" is months.
	 */
	private String serialDurationUnit;
	private long oldValue;
	private long newValue;
	private String actionId;

	/**
	 * @param durationUnit should be the string representation of Duration Manager units
	 */
	public SerialSettingsDurationEdit(Task project, String durationUnit, long oldValue, long newValue, String id) {
		super();
		this.project = project;
		this.durationUnit = durationUnit;
		this.taskUniqueId = project.getUniqueId();
		// Fallback code: a unit matching none of the six constants is recorded as days.
		this.serialDurationUnit = "d";
		// Example: DurationManager.HOUR gives "h", and execute turns "h" back into HOUR.
		// String.equals means the argument must not be null.
		if (durationUnit.equals(DurationManager.MINUTE)){
			serialDurationUnit = "m";
		} else if (durationUnit.equals(DurationManager.HOUR)){
			serialDurationUnit = "h";
		} else if (durationUnit.equals(DurationManager.DAY)){
			serialDurationUnit = "d";
		} else if (durationUnit.equals(DurationManager.WEEK)){
			serialDurationUnit = "w";
		} else if (durationUnit.equals(DurationManager.MONTH)){
			serialDurationUnit = "mo";
		} else if (durationUnit.equals(DurationManager.YEAR)){
			serialDurationUnit = "y";
		}
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.actionId = project.getName();
	}

	public void deserialize(Company topLevelConstruct,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer idContainer, User user) {
		project = (Task) uniqueIdMap.get(taskUniqueId);
		// On a map miss the company is searched and the result cached, even when it is null.
		if (project == null) {
			project = topLevelConstruct.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			// The duration manager comes from the resolved task, so the value goes to that task's
			// settings.
			DurationManager durMgr = project.getDurationManager();
			// Default before decoding; a code that matches no branch ends up as DAY, the same
			// fallback the constructor uses.
			durationUnit = DurationManager.DAY;
			// The comparison is exact, so "m" and "mo" do not collide: "mo" fails the "m" test and
			// reaches the months branch.
			if (serialDurationUnit.equals("m")){
				durationUnit = DurationManager.MINUTE;
			} else if (serialDurationUnit.equals("h")){
				durationUnit = DurationManager.HOUR;
			} else if (serialDurationUnit.equals("d")){
				durationUnit = DurationManager.DAY;
			} else if (serialDurationUnit.equals("w")){
				durationUnit = DurationManager.WEEK;
			} else if (serialDurationUnit.equals("mo")){
				durationUnit = DurationManager.MONTH;
			} else if (serialDurationUnit.equals("y")){
				durationUnit = DurationManager.YEAR;
			}
			// Only the new value is applied; oldValue stays with the edit unused by execute.
			durMgr.setDuration(durationUnit, newValue);
		} else {
			List<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			// The label is the project name captured at construction, since the task could not be
			// resolved.
			failedList.add(new FailedSerializableEdit("project duration schedule edit", actionId, "Task no longer exists."));
			return failedList;
		}
		return null;
	}


}
