/*
 * Records a change to a project's default duration unit as a Swing undoable edit that can also be
 * serialized and replayed. Undo and redo set the old or new unit on the project's DurationManager.
 * The constructor stores the new unit as a short code, and execute maps that code back to a
 * DurationManager constant. serialize drops the task reference so that only its unique id remains.
 * deserialize restores the reference before execute applies the change.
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
import com.raltalin.jpm.undo.serial.SerialSettingsDurationUnitEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsDurationUnitEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from project so that the task can be found again after serialize has cleared
	 * project.
	 */
	private long taskUniqueId;
	private Task project;
	/**
	 * Short code for newValue. A value that matches no listed unit stays at the default "d".
	 */
	private String serialDurationUnit;
	private String oldValue;
	private String newValue;
	/**
	 * The task name is captured at construction so that a failure report can name the task even
	 * when it no longer exists.
	 */
	private String actionId;
	
    private String id;
	
	public SettingsDurationUnitEdit(Task task, String oldValue, String newValue, String id) {
		this.project = task;
		taskUniqueId = task.getUniqueId();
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
		this.id = id;
		this.actionId = task.getName();
		LOGGER.log("Action: "+id+" - project default unit edit - task: "+task.getFullName()+" - old: "+oldValue+" new: "+newValue);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsDurationUnitEdit(project, oldValue, newValue, id);
	}
	

	public void undo() throws CannotUndoException{
		// The superclass checks that undo is allowed, throwing CannotUndoException if not, before
		// the unit is changed.
		super.undo();
		project.getDurationManager().setDefaultUnit(oldValue);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		project.getDurationManager().setDefaultUnit(newValue);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer idContainer, User user) {
		// Checks the shared map first so that edits naming the same task resolve to one object. A
		// company lookup is the fallback, and its result is stored in the map.
		project = (Task)uniqueIdMap.get(taskUniqueId);
		if (project == null) {
			project = company.getTaskForUniqueId(taskUniqueId);
			uniqueIdMap.put(taskUniqueId, project);
		}
	}

	public void serialize() {
		// Only taskUniqueId survives, so deserialize must run before execute or execute reports
		// the task as missing.
		project = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (project != null) {
			// Without permission, null is returned and the unit is left unchanged.
			if (!Permission.canChangeProjectInfo(user, project))
				return null;
			DurationManager dm = project.getDurationManager();
			// Rebuilds newValue from the code, so "mo" gives MONTH and an unknown code gives DAY.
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
			dm.setDefaultUnit(newValue);
			return null;
		}
		else {
			// A missing task yields a one-entry failure list instead of null.
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("project default unit edit", actionId, "Task no longer exists."));
			return failedList;
		}
	}

}
