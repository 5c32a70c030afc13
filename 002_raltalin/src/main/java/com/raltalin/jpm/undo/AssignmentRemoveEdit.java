/*
 * Records that an assignment was removed, together with its former positions in the task's and
 * resource's assignment lists. Undo reinserts it at those positions, and redo removes it again.
 * For replay, serialize drops the reference and deserialize finds the assignment by id in the
 * shared map or the company. execute then removes it from both sides if it was found and the user
 * may change its task's schedule. execute returns null in every case, so a missing assignment or a
 * refused permission is skipped without a failed edit.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialAssignmentRemoveEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AssignmentRemoveEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private Assignment assignment;

	private long assignmentId;

	/**
	 * The positions let undo restore the original order in both lists.
	 */
	private int taskIndex, resourceIndex;

	private String id;

	public AssignmentRemoveEdit(Assignment assignment, int taskIndex,
			int resourceIndex, String id) {
		this.assignment = assignment;
		this.taskIndex = taskIndex;
		this.resourceIndex = resourceIndex;
		this.id = id;
		assignmentId = assignment.getUniqueId();
		LOGGER.log("Action: " + id + " - assignment removed - "
				+ assignment.getTask().getFullName() + " - "
				+ assignment.getResource());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialAssignmentRemoveEdit(assignment, taskIndex,
				resourceIndex, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		assignment.getTask().addAssignment(assignment, taskIndex);
		assignment.getResource().addAssignment(assignment, resourceIndex);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		assignment.getTask().removeAssignment(assignment);
		assignment.getResource().removeAssignment(assignment);
	}

	public void deserialize(Company comp, HashMap<Long, UniqueId> map,
			UniqueIdContainer idMapping, User user) {
		// Unlike the other edits here, a company lookup result is not stored back into the map.
		assignment = (Assignment) map.get(assignmentId);

		if (assignment == null) {
			assignment = comp.getAssignmentForUniqueId(assignmentId);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (assignment != null) {
			if (!Permission.canChangeTaskSchedule(user, assignment.getTask())) {
				return null;
			}
			assignment.getTask().removeAssignment(assignment);
			assignment.getResource().removeAssignment(assignment);
		}
		return null;
	}

	public void serialize() {
		assignment = null;
	}
}
