/*
 * Records that an assignment linking a task and a resource was added, so it can be undone, redone
 * or replayed elsewhere. The constructor keeps the assignment and the unique ids of the
 * assignment, its task and its resource, and logs the action. Undo detaches the assignment from
 * task and resource, and redo attaches it again. For replay, serialize drops the object reference
 * and keeps the ids. deserialize then resolves task and resource and, if the user may change the
 * task's schedule, rebuilds and attaches the assignment. execute does nothing.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialAssignmentAddEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AssignmentAddEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Assignment assignment;

	/**
	 * These ids stay valid after serialize clears the assignment, and deserialize rebuilds from
	 * them.
	 */
	private long assignmentId, taskId, resourceId;

	private String id;

	public AssignmentAddEdit(Assignment assignment, String id) {
		this.assignment = assignment;
		this.id = id;
		assignmentId = assignment.getUniqueId();
		taskId = assignment.getTask().getUniqueId();
		resourceId = assignment.getResource().getUniqueId();
		LOGGER.log("Action: " + id + " - assignment added - "
				+ assignment.getTask().getFullName() + " - "
				+ assignment.getResource());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialAssignmentAddEdit(assignment, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		assignment.getTask().removeAssignment(assignment);
		assignment.getResource().removeAssignment(assignment);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		assignment.getTask().addAssignment(assignment);
		assignment.getResource().addAssignment(assignment);
	}

	public void deserialize(Company comp, HashMap<Long, UniqueId> map,
			UniqueIdContainer container, User user) {
		// Lookups go through the shared map first; a company lookup result is stored in the map,
		// even when null, for later edits in the same batch.
		Task task = (Task) map.get(taskId);

		if (task == null) {
			task = comp.getTaskForUniqueId(taskId);
			map.put(taskId, task);
		}

		Resource resource = (Resource) map.get(resourceId);

		if (resource == null) {
			resource = comp.getResourceForUniqueId(resourceId);
			map.put(resourceId, resource);
		}

		if (task != null && resource != null) {
			if (!Permission.canChangeTaskSchedule(user, task)) {
				return;
			}
			try {
				// The rebuilt assignment keeps the recorded id and is put in the map and
				// container, so later edits referring to this id find it.
				assignment = new Assignment(assignmentId, task, resource);
			} catch (InvalidOperationException e) {
				// If the assignment cannot be created, the failure is logged and nothing is
				// attached.
				LOGGER.logException(e.getMessage(), e);
				return;
			}
			task.addAssignment(assignment);
			resource.addAssignment(assignment);
			map.put(assignmentId, assignment);
			container.newElement(assignment);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		// All effects of this edit happen in deserialize, so nothing is left to run here.
		return null;
	}

	public void serialize() {
		assignment = null;
	}
}
