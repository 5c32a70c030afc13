/*
 * Records a change of a project's cost budget. Undo and redo set the old or new budget on the live
 * project. execute does nothing; instead, deserialize applies the new budget once the project is
 * resolved and the user may change project info. serialize clears the project reference, so only
 * uniqueId and the two amounts carry over.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialProjectBudgetEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Project budget edit.
 */
public class ProjectBudgetEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private long uniqueId;
	private Task project;
	private double oldBudget;
	private double newBudget;
	private String id;
	
	public ProjectBudgetEdit(Task project, double oldBudget, double newBudget, String actionId) {
		this.project = project;
		uniqueId = project.getUniqueId();
		this.oldBudget = oldBudget;
		this.newBudget = newBudget;
		this.id = actionId;
		LOGGER.log("Action: " + actionId + " - project budget edit - project: " + project.getName() + " - old: " + oldBudget + " new: " + newBudget);
	}
	
	public SerializableEdit createSerializableEdit() {
		return new SerialProjectBudgetEdit(project, oldBudget, newBudget, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		project.setCostBudget(oldBudget);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		project.setCostBudget(newBudget);
	}

	public List<FailedSerializableEdit> execute(User user) {
		return null;
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> idMap, UniqueIdContainer uidContainer, User user) {
		project = (Task) idMap.get(uniqueId);
		if (project == null) {
			project = company.getTaskForUniqueId(uniqueId);
			// A failed company lookup is not stored in idMap. A missing project leaves the map
			// unchanged, and the method returns without effect.
			if (project != null) {
				idMap.put(uniqueId, project);
			}
		}
		if (project == null) return;
		// Without the project-info right the project is resolved but its budget stays as it is.
		if (!Permission.canChangeProjectInfo(user, project)) return;
		project.setCostBudget(newBudget);
	}

	public void serialize() {
		project = null;
	}
}
