/*
 * Records a change of a task's constraints text for undo, redo and replay. undo and redo call
 * super first, so AbstractUndoableEdit rejects an undo of an already undone edit with
 * CannotUndoException before setConstraints is touched. Replay runs serialize, which keeps only
 * taskUniqueId, then deserialize, which looks the task up in the shared map before asking the
 * company and caches what it found, then execute. execute sets newConstraints when a task was
 * found and the user passes the project-info check; a missing task yields a one-entry failure
 * list, and every other path returns null.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectConstraintsEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectConstraintsEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private String oldConstraints;
	private String newConstraints;
	private String id;
	private String actionId;
	
	
	/**
	 * Costruttore di ProjectConstraintsEdit
	 *
	 * @param task
	 * @param oldConstraints
	 * @param newConstraints
	 * @param id
	 */
	public ProjectConstraintsEdit (Task task, String oldConstraints, String newConstraints,
	                               String id) {
	
		this.task = task;
		this.taskUniqueId = task.getUniqueId ();
		this.oldConstraints = oldConstraints;
		this.newConstraints = newConstraints;
		this.id = id;
		this.actionId = newConstraints;
		LOGGER.log ("Action: " + id + " - project constraints edit - task: " + task.getFullName () + " - old: " + oldConstraints +
			    " new: " + newConstraints);
	}
	
	public SerializableEdit createSerializableEdit () {
		
		return new SerialProjectConstraintsEdit (task, oldConstraints, newConstraints, id);
	}

	@Override
	public void undo () throws CannotUndoException {
		
		super.undo ();
		task.setConstraints (oldConstraints);
	}
	
	@Override
	public void redo () throws CannotRedoException {
		
		super.redo ();
		task.setConstraints (newConstraints);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> map, UniqueIdContainer uniqueIdContainer, User serialId) {
	
		// Checking the map first makes several edits in one replay share a single Task object for
		// the same id.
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
			// A denied permission returns null just like success, so nothing is reported and the
			// constraints stay unchanged.
			if (!Permission.canChangeProjectInfo (serialId, task)) return null;
			task.setConstraints (newConstraints);
		}
		else {
			Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit> ();
			result.add (new FailedSerializableEdit ("project constraints edit",
								actionId, "Project no longer exists."));
			return result;
		}
		return null;
	}
}
