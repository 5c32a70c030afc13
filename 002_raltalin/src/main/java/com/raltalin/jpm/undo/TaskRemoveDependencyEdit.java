/*
 * Records the removal of one dependency so it can be undone, redone and replayed later. The
 * constructor keeps both the dependency object and its unique id. Undo adds the dependency back
 * with Task.addDependency, and redo removes it again. For replay, serialize drops the object
 * reference and deserialize finds it again by dependencyID. Then execute removes it if the user
 * may change the successor's schedule.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.CircularRelationshipException;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialTaskRemoveDependencyEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Task edit, remove a dependency between two tasks
 * 
 */
public class TaskRemoveDependencyEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	// Remove parameters
	private Dependency dependency;
	/**
	 * Kept so the dependency can be found again after serialize clears the reference.
	 */
	private long dependencyID;

	// ID related to edit timestamp
	private String id;

	/**
	 * Default constructor
	 * 
	 * @param dependency
	 *            the dependency to remove
	 * @param id
	 *            id to avoid duplicate actions when replaying
	 */
	public TaskRemoveDependencyEdit(Dependency dependency, String id) {
		// Manage data
		this.dependency = dependency;
		this.id = id;

		dependencyID = dependency.getUniqueId();

		LOGGER.log("Action: " + id + " - task remove dependency edit"
				+ " - predecessor: " + dependency.getPredecessor().getFullName()
				+ " - successor: " + dependency.getSuccessor().getFullName());
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialTaskRemoveDependencyEdit(dependency, id);
	}

	/**
	 * Puts a reschedule edit for the successor and this removal into one compound edit; end()
	 * closes it so later edits are not merged in.
	 */
	public static ExtendedCompoundEdit createRescheduleEdit(Dependency dep){
		TaskRemoveDependencyEdit e = new TaskRemoveDependencyEdit(dep,
				"01-10-2009 19:26:06");
		ExtendedCompoundEdit c = ExtendedCompoundEdit
				.createRescheduleMultipleEdit(dep.getSuccessor());
		c.addEdit(e);
		c.end();

		return c;
	}

	// ##################################################################
	// ####################### UNDO-REDO METHODS ################################
	// ##################################################################

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		try {
			// A CircularRelationshipException is only logged, and super.undo() has already marked
			// the edit as undone.
			Task.addDependency(dependency, false);
		} catch (CircularRelationshipException e) {
			LOGGER.logException("Error:", e);
		}
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		Task.removeDependency(dependency);
	}

	@Override
	public void deserialize(Company c, HashMap<Long, UniqueId> ids,
			UniqueIdContainer idContainer, User u) {
		// Looks in the replay id map first, then asks the company; if neither knows the id, the
		// field stays null and execute does nothing.
		dependency = (Dependency) ids.get(dependencyID);
		if (dependency == null)
			dependency = c.getDependencyForUniqueId(dependencyID);
	}

	@Override
	public List<FailedSerializableEdit> execute(User u) {
		if (dependency != null) {
			// Permission is checked on the successor task; without it the dependency stays and no
			// failed edit is reported.
			if (!Permission.canChangeTaskSchedule(u, dependency.getSuccessor()))
				return null;

			Task.removeDependency(dependency);
		}

		return null;
	}

	@Override
	public void serialize() {
		// Only the live reference is dropped; dependencyID and id stay for deserialize.
		dependency = null;
	}

}
