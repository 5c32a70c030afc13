/*
 * Undoable, replayable change of a task's description text. Construction stores the task, its
 * unique id and both texts, and logs the action under the label task description edit. undo
 * restores oldDescription and redo reapplies newDescription on the live task. The type implements
 * SerializableEdit but not SerializableEditCreator, though it still offers createSerializableEdit,
 * which builds a SerialProjectDescriptionEdit from the same task, values and id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectDescriptionEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ProjectDescriptionEdit extends AbstractUndoableEdit implements SerializableEdit {

	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private String oldDescription;
	private String newDescription;
	private String id;
	private String actionId;
	
	
	/**
	 * Costruttore di ProjectDescriptionEdit
	 *
	 * @param task
	 * @param oldDescription
	 * @param newDescription
	 * @param id
	 */
	public ProjectDescriptionEdit (Task task, String oldDescription, String newDescription,
	                               String id) {
	
		this.task = task;
		this.taskUniqueId = task.getUniqueId ();
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
		// The new description is reused as the identifier in the failure entry that execute builds
		// when the task is gone.
		this.actionId = newDescription;
		this.id = id;
		LOGGER.log ("Action: " + id + " - task description edit - task: " + task.getFullName () + " - old: " + oldDescription +
			    " new: " + newDescription);
	}
	
	public SerializableEdit createSerializableEdit () {
		
		return new SerialProjectDescriptionEdit (task, oldDescription, newDescription, id);
	}
	
	@Override
	public void undo () throws CannotUndoException {
		
		super.undo ();
		task.setDescription (oldDescription);
	}
	
	@Override
	public void redo () throws CannotRedoException {
		
		super.redo ();
		task.setDescription (newDescription);
	}
	
	public void deserialize (Company company, HashMap<Long, UniqueId> map,
	                         UniqueIdContainer uniqueIdContainer, User serialId) {
	
		// If neither the map nor the company knows the id, task stays null, which execute treats
		// as a project that no longer exists.
		task = (Task) map.get (taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId (taskUniqueId);
			map.put (taskUniqueId, task);
		}
	}

	public void serialize () {
	
		// Only the task reference is dropped; the texts and taskUniqueId are kept for replay, and
		// undo or redo need deserialize to set task again first.
		task = null;
	}

	public List<FailedSerializableEdit> execute (User serialId) {
	
		if (task != null) {
			if (!Permission.canChangeProjectInfo (serialId, task)) return null;
			task.setDescription (newDescription);
		}
		else {
			Vector<FailedSerializableEdit> result = new Vector<FailedSerializableEdit> ();
			result.add (new FailedSerializableEdit (	"Project description edit",
								actionId, "Project no longer exists."));
			return result;
		}
		return null;
	}
}
