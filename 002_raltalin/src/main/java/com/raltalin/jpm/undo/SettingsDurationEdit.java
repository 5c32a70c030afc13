/*
 * Records a change to one duration setting, selected by a unit constant from DurationManager, on a
 * task's duration manager, for local undo and redo and for replay on another copy of the model.
 * Undo and redo pass the unit and the stored old or new value to setDuration. For replay, the unit
 * is also stored as a short code. Execute turns that code back into a DurationManager constant
 * after deserialize has found the task again by its unique id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialSettingsDurationEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsDurationEdit  extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task project;
	private String durationUnit;
	/**
	 * The constructor builds this short code for durationUnit; execute reads it to rebuild the
	 * unit.
	 */
	private String serialDurationUnit;
	private long oldValue;
	private long newValue;
	private String actionId;
	
    private String id;
	
	public SettingsDurationEdit(Task task, String durationUnit, long oldValue, long newValue, String id) {
		this.project = task;
		this.durationUnit = durationUnit;
		taskUniqueId = task.getUniqueId();
		// Defaults to the day code, so a unit matching none of the six constants is recorded as
		// days; for example, HOUR gives "h" and MONTH gives "mo".
		serialDurationUnit = "d";
		if (durationUnit.equals(DurationManager.MINUTE))
			serialDurationUnit = "m";
		else if (durationUnit.equals(DurationManager.HOUR))
			serialDurationUnit = "h";
		else if (durationUnit.equals(DurationManager.DAY))
			serialDurationUnit = "d";
		else if (durationUnit.equals(DurationManager.WEEK))
			serialDurationUnit = "w";
		else if (durationUnit.equals(DurationManager.MONTH))
			serialDurationUnit = "mo";
		else if (durationUnit.equals(DurationManager.YEAR))
			serialDurationUnit = "y";
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;
		this.actionId = task.getName();
		LOGGER.log("Action: "+id+" - project duration schedule edit - task: "+task.getFullName()+" - old: "+oldValue+" new: "+newValue);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsDurationEdit(project, durationUnit, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException{
		super.undo();
		project.getDurationManager().setDuration(durationUnit ,oldValue);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		project.getDurationManager().setDuration(durationUnit, newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		project = (Task)uniqueIdMap.get(taskUniqueId);
		if (project == null) {
			project = company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			DurationManager dm = project.getDurationManager();
			// Overwrites the field with the constant for the stored code, falling back to DAY when
			// the code matches none; "mo" maps back to MONTH and "m" to MINUTE.
			durationUnit = DurationManager.DAY;
			if (serialDurationUnit.equals("m"))
				durationUnit = DurationManager.MINUTE;
			else if (serialDurationUnit.equals("h"))
				durationUnit = DurationManager.HOUR;
			else if (serialDurationUnit.equals("d"))
				durationUnit = DurationManager.DAY;
			else if (serialDurationUnit.equals("w"))
				durationUnit = DurationManager.WEEK;
			else if (serialDurationUnit.equals("mo"))
				durationUnit = DurationManager.MONTH;
			else if (serialDurationUnit.equals("y"))
				durationUnit = DurationManager.YEAR;
			// Only the new value is applied here; the old value is used by undo alone.
			dm.setDuration(durationUnit, newValue);
			return null;
		}
		else {
			// If no task is found, the edit returns one failure entry and makes no change.
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("project duration schedule edit", actionId, "Task no longer exists."));
			return failedList;
		}
	}

}
