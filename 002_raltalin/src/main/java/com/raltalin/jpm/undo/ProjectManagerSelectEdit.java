/*
 * Records choosing a project manager as a User, for undo, redo and replay. Unlike the sibling
 * edits, it applies the change during deserialize and keeps any failure in the result field.
 * execute only returns that stored list, which is null when the assignment went through. undo
 * falls back to the old manager name when there was no old User.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectManagerSelectEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectManagerSelectEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private User oldUser;
	private User newUser;
	private String oldManagerName;
	private String actionId;
	/**
	 * Set only by deserialize on failure; no shown code resets it, so a list from an earlier
	 * failing deserialize stays until the next one.
	 */
	private Vector<FailedSerializableEdit> result;
	
	
	/**
	 * Costruttore di ProjectManagerSelectEdit
	 *
	 * @param task
	 * @param oldUser
	 * @param oldManagerName
	 * @param newUser
	 * @param id
	 */
	public ProjectManagerSelectEdit (Task task,  User oldUser, String oldManagerName, User newUser, String id) {
		
		this.task = task;
		this.taskUniqueId = task.getUniqueId ();
		this.oldUser = oldUser;
		this.newUser = newUser;
		this.oldManagerName = oldManagerName;
		// Joins both users with string concatenation, so a null oldUser appears as the text null
		// after the semicolon.
		this.actionId = newUser + ";" + oldUser;
		LOGGER.log ("Action: " + id + " - project client edit - project: " + task.getFullName () + " - old: " + oldUser + " new: " + newUser);
	}
	
	public SerializableEdit createSerializableEdit () {
		
		// Only the task and the two users go to the serial form; the id and oldManagerName are not
		// passed.
		return new SerialProjectManagerSelectEdit (task,  oldUser, newUser);
	}
	
	@Override
	public void undo () throws CannotUndoException {
		
		super.undo();
		if (oldUser != null) task.assignProjectManager(oldUser);
		else if (oldManagerName != null) task.setManager(oldManagerName);
		else task.assignProjectManager(oldUser);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		
		super.redo();
		task.assignProjectManager(newUser);
	}
	
	// The edit is applied here; execute only reports the outcome.
	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer uniqueIdSerializer, User serialId) {
		
		task = (Task) map.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			map.put(taskUniqueId, task);
		}
		
		if (task != null) {
			// A denial stops before assignProjectManager, so the task keeps its manager and
			// execute returns the one-entry list.
			if (!Permission.canAssignProjectManagers (serialId, task)) {
				result = new Vector<FailedSerializableEdit> ();
				result.add (new FailedSerializableEdit ("Project client edit", actionId, "Operation not allowed."));
				return;
			}
			task.assignProjectManager (newUser);
		}
		else {
			// An unresolved task records a failure instead of applying anything.
			result = new Vector<FailedSerializableEdit> ();
			result.add (new FailedSerializableEdit ("Project client edit", actionId, "Project no longer exists."));
		}
	}

	public void serialize() {
		
		task = null;
	}

	public List<FailedSerializableEdit> execute(User serialId) {
		
		return result;
	}
}
