/*
 * Records a change of a project's manager, stored as manager name strings, for undo, redo and
 * replay. The second constructor also stores the previous manager as a User, which undo prefers:
 * it reassigns that user, otherwise it sets the old name. redo and a replayed execute both set
 * newManager as a name. Replay follows serialize, deserialize, execute, with deserialize resolving
 * the task from the shared map or the company.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectManagerEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectManagerEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private String oldManager;
	private String newManager;
	/**
	 * Null when the four-argument constructor is used; it is not passed to the serial form, so
	 * only live undo can use it.
	 */
	private User oldUserManager;
	private String id;
	private String actionId;
	
	
	/**
	 * Costruttore di ProjectManagerEdit
	 *
	 * @param task
	 * @param oldManager
	 * @param newManager
	 * @param id
	 */
	public ProjectManagerEdit (Task task, String oldManager, String newManager, String id) {
		
		this.task = task;
		this.taskUniqueId = task.getUniqueId ();
		this.oldManager = oldManager;
		this.newManager = newManager;
		this.id = id;
		// The new manager name identifies the action in both failure entries execute can produce.
		this.actionId = newManager;
		LOGGER.log ("Action: " + id + " - project manager edit - project: " + task.getFullName () + " - old: " + oldManager + " new: " + newManager);
	}
	
	/**
	 * Costruttore di ProjectManagerEdit
	 *
	 * @param task
	 * @param oldManager
	 * @param oldUserManager
	 * @param newManager
	 * @param id
	 */
	public ProjectManagerEdit (Task task, String oldManager, User oldUserManager,
				String newManager, String id) {
		
		// Delegating first keeps the logging and field setup in one place; oldUserManager is set
		// afterwards.
		this (task, oldManager, newManager, id);
		this.oldUserManager = oldUserManager;
	}
	
	public SerializableEdit createSerializableEdit () {
		
		return new SerialProjectManagerEdit (task, oldManager, newManager, id);
	}
	
	@Override
	public void undo () throws CannotUndoException {
	
		super.undo ();
		if (oldUserManager != null) task.assignProjectManager (oldUserManager);
		else task.setManager (oldManager);
	}

	@Override
	public void redo () throws CannotRedoException {
	
		super.redo ();
		task.setManager (newManager);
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
			// Checks the manager-assignment permission, not the project-info one. On denial it
			// returns a failure entry.
			if (!Permission.canAssignProjectManagers (serialId, task)) {
				Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit> ();
				result.add (new FailedSerializableEdit ("task project manager edit", actionId,
						"Permission denied."));
				return result;
			}
			task.setManager (newManager);
		}
		else {
			// A task that was not found yields the same failure label with a different reason, so
			// the two cases differ only by message.
			Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit> ();
			result.add (new FailedSerializableEdit ("task project manager edit", actionId,
					"Project no longer exists."));
			return result;
		}
		// Reached only after newManager was applied; null means no failures.
		return null;
	}
}
