/*
 * Records a change of a task's code so it can be undone and redone in the running program, and
 * replayed elsewhere. The constructor captures the task, both values and the task's unique id,
 * then logs the action; undo and redo restore oldCode or newCode. For replay, serialize drops the
 * task reference and leaves only taskUniqueId. deserialize resolves it again through the shared id
 * map or the company, and execute then applies newCode if the user may change project info.
 * execute needs deserialize to have run first, since it reads task.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectCodeEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectCodeEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept separately from task so the edit still names its target after serialize clears the
	 * reference.
	 */
	private long taskUniqueId;
	private Task task;
	private String oldCode;
	private String newCode;
	private String id;
	private String actionId;
	
	
	/**
	 * Costruttore di ProjectCodeEdit
	 *
	 * @param task
	 * @param oldCode
	 * @param newCode
	 * @param id
	 */
	public ProjectCodeEdit (Task task, String oldCode, String newCode, String id) {
	
		this.task = task;
		this.taskUniqueId = task.getUniqueId ();
		this.oldCode = oldCode;
		this.newCode = newCode;
		this.id = id;
		// The new code doubles as the action identifier reported in a failure entry.
		this.actionId = newCode;
		LOGGER.log ("Action: " + id + " - project code edit - project: " + task.getFullName () + " - old: " + oldCode + " new: " + newCode);
	}
	
	public SerializableEdit createSerializableEdit () {
		
		return new SerialProjectCodeEdit (task, oldCode, newCode, id);
	}

	@Override
	public void undo () throws CannotUndoException {
		
		super.undo ();
		task.setCode (oldCode);
	}
	
	@Override
	public void redo () throws CannotRedoException {
		
		super.redo ();
		task.setCode (newCode);
	}


	public void deserialize (Company company, HashMap<Long, UniqueId> map, UniqueIdContainer uniqueIdContainer, User serialId) {
	
		task = (Task) map.get (taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId (taskUniqueId);
			map.put (taskUniqueId, task);
		}
	}

	public void serialize () {
	
		task = null;
	}

	public List<FailedSerializableEdit> execute (User serialId) {
	
		if (task != null) {
			if (!Permission.canChangeProjectInfo (serialId, task)) return null;
			task.setCode (newCode);
		}
		else {
			Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit> ();
			result.add (new FailedSerializableEdit (	"Project project code edit", actionId,
								"Project no longer exists."));
			return result;
		}
		return null;
	}
}
