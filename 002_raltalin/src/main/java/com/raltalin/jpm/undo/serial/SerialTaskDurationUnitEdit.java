/*
 * Records a change of a task's duration unit and replays it. The constructor turns the new unit
 * into a short code, and serialize clears the task reference. Deserialize resolves the task by id
 * through the shared map or the company. Execute turns the code back into a DurationManager unit
 * and sets it on the task. createSerializableEdit builds a SerialSettingsDurationUnitEdit from the
 * same task, values and id.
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

/** edit of duration unit parameter
 */

public class SerialTaskDurationUnitEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task task;
	private String oldValue;
	private String newValue;
	private String serialDurationUnit;

	private String id, actionId;

	public SerialTaskDurationUnitEdit (Task task, String oldUnit, String newUnit, String id) {
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		// The codes are MINUTE "m", HOUR "h", DAY "d", WEEK "w", MONTH "mo" and YEAR "y"; any
		// other unit keeps the default "d". newUnit must not be null, because equals is called on
		// it.
		this.serialDurationUnit = "d";
		if(newUnit.equals(DurationManager.MINUTE))
			this.serialDurationUnit = "m";
		else if (newUnit.equals(DurationManager.HOUR))
			this.serialDurationUnit = "h";
		else if (newUnit.equals(DurationManager.DAY))
			this.serialDurationUnit = "d";
		else if(newUnit.equals(DurationManager.WEEK))
			this.serialDurationUnit = "w";
		else if(newUnit.equals(DurationManager.MONTH))
			this.serialDurationUnit = "mo";
		else if(newUnit.equals(DurationManager.YEAR))
			this.serialDurationUnit  = "y";

		this.oldValue = oldUnit;
		this.newValue = newUnit;


		this.id = id;
		this.actionId = task.getName();
	}


	public SerializableEdit createSerializableEdit () {
		return new SerialSettingsDurationUnitEdit(task, oldValue,newValue, id);
	}


	public void deserialize ( Company company, HashMap<Long, UniqueId> idHashMap, UniqueIdContainer uniqueIdContainer, User currentUser) {
		task = (Task) idHashMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idHashMap.put(taskUniqueId, task);
		}
	}

	public void serialize () {
		task = null;
	}


	public List<FailedSerializableEdit> execute (User currentUser) {
		if(task != null) {
			// newValue is rebuilt from the code, so a unit outside the six comes back as DAY; WEEK
			// gives "w" and then WEEK again.
			newValue = DurationManager.DAY;
			if(serialDurationUnit.equals("m")) {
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

			// Only this branch changes the task; with no task, the unit stays as it was and a
			// one-item failure list is returned.
			task.setDurationUnit(newValue);
			return null;
		} else {
			Vector<FailedSerializableEdit> results = new Vector<FailedSerializableEdit>();
			results.add(new FailedSerializableEdit("task duration unit edit", actionId, "Task no longer exists."));
			return results;
		}
	}
}
