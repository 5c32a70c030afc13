/*
 * Records a change of a project's assumptions text. Undo and redo write the old or new text on the
 * live project. execute applies the new text when the user may change project info, and reports a
 * failure when the project cannot be found. serialize clears the task reference and the old text,
 * so deserialize must resolve the project by taskUniqueId before execute runs.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectAssumptionsEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Project assumptions edit.
 */
public class ProjectAssumptionsEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long taskUniqueId;
	private Task task;
	private String oldAssumptions;
	private String newAssumptions;
	private String actionId;
	private String id;

	public ProjectAssumptionsEdit(Task project, String oldAssumptions, String newAssumptions, String actionId) {
		task = project;
		taskUniqueId = task.getUniqueId();
		this.oldAssumptions = oldAssumptions;
		this.newAssumptions = newAssumptions;
		this.id = actionId;
		// actionId holds the new assumptions text and is the label in execute's failure report.
		// The log line below uses the actionId parameter instead.
		this.actionId = newAssumptions;
		LOGGER.log("Action: " + actionId + " - project assumtions edit - task: " + project.getFullName() + " - old: " + oldAssumptions + " new: " + newAssumptions);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialProjectAssumptionsEdit(task, oldAssumptions, newAssumptions, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		task.setAssumptions(oldAssumptions);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		task.setAssumptions(newAssumptions);
	}

	/**
	 * null covers both success and a denied permission; only a missing project produces a
	 * one-element list.
	 */
	public List<FailedSerializableEdit> execute(User user) {
		if (task != null) {
			if (!Permission.canChangeProjectInfo(user, task)) return null;
			task.setAssumptions(newAssumptions);
			return null;
		} else {
			List<FailedSerializableEdit> errors = new Vector<FailedSerializableEdit>();
			errors.add(new FailedSerializableEdit("Project assumption edit", actionId, "Project no longer exists."));
			return errors;
		}
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		task = (Task) idMap.get(taskUniqueId);
		if (task == null) {
			task = company.getTaskForUniqueId(taskUniqueId);
			idMap.put(taskUniqueId, task);
		}
	}
	
	public void serialize() {
		task = null;
		// execute uses only the new text, so clearing the old one does not affect replay.
		oldAssumptions = null;
	}
}
