/*
 * Records a change to the currency unit for local undo and redo and for replay on another copy of
 * the model. Although the edit is built from a task, every apply goes to the root task of that
 * task's company, so the task only serves to reach the company. For replay, serialize drops the
 * task, deserialize finds it again by unique id, and execute sets the new unit.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialSettingsCurrencyEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class SettingsCurrencyEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator{

    private static final long serialVersionUID = 1L;

	private long taskUniqueId;
	private Task project;
	private String oldValue;
	private String newValue;
	private String actionId;
	
    private String id;
	
	public SettingsCurrencyEdit(Task task, String oldValue, String newValue, String id) {
		this.project = task;
		taskUniqueId = task.getUniqueId();
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;
		// The task name is kept so a failure report can name the task after its reference is lost.
		this.actionId = task.getName();
		LOGGER.log("Action: "+id+" - currency edit - task: "+task.getFullName()+" - old: "+oldValue+" new: "+newValue);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialSettingsCurrencyEdit(project, oldValue, newValue, id);
	}
	
	public void undo() throws CannotUndoException{
		super.undo();
		project.getCompany().getRootTask().setCurrencyUnit(oldValue);
	}
	
	public void redo() throws CannotRedoException{
		super.redo();
		project.getCompany().getRootTask().setCurrencyUnit(newValue);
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
			// Applies the change to the company's root task, matching undo and redo.
			project.getCompany().getRootTask().setCurrencyUnit(newValue);
			return null;
		}
		else {
			// A task that could not be found yields one failure entry.
			Vector<FailedSerializableEdit> failedList = new Vector<FailedSerializableEdit>();
			failedList.add(new FailedSerializableEdit("project currency edit", actionId, "Task no longer exists."));
			return failedList;
		}
	}

}
