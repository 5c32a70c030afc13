/*
 * Records that an assignment's resource was replaced by another resource. Undo and redo are empty,
 * so this edit has effect only when replayed. serialize drops both references, and deserialize
 * resolves them by id, first from the shared map and then from the company, caching each result.
 * execute replaces the resource only if both were found and the user may change the task's
 * schedule. If either is missing, execute returns one failed edit. A refused permission returns
 * null instead, so it is not reported as a failure.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialAssignmentReplaceResourceEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 *
 * if assignment or resource no longer exists, then this change cannot be done
 * and a failed edit is returned.
 *
 */
public class AssignmentReplaceResourceEdit extends AbstractUndoableEdit
		implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	/**
	 * Ids used to resolve the assignment and the new resource again after serialize clears them.
	 */
	private long assignmentId, resourceId;

	private Assignment assignment;

	private Resource resource;

	private String actionId;

	private String id;

	public AssignmentReplaceResourceEdit(Assignment assignment,
			Resource resource, String id) {
		this.assignment = assignment;
		this.resource = resource;
		this.id = id;
		assignmentId = assignment.getUniqueId();
		resourceId = resource.getUniqueId();
		// The task name is captured now because the assignment may not be resolvable when the
		// failure has to be reported.
		actionId = assignment.getTask().getName();
		// The logged resource is the one currently assigned, before any replacement.
		LOGGER.log("Action: " + id + " - assignment resource replaced - "
				+ assignment.getTask().getFullName() + " - "
				+ assignment.getResource());
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialAssignmentReplaceResourceEdit(assignment, resource, id);
	}

	@Override
	public void undo() throws CannotUndoException {
	}

	@Override
	public void redo() throws CannotRedoException {
	}

	public void serialize() {
		assignment = null;
		resource = null;
	}

	public void deserialize(Company comp, HashMap<Long, UniqueId> map,
			UniqueIdContainer idMapping, User user) {

		assignment = (Assignment) map.get(assignmentId);

		if (assignment == null) {
			assignment = comp.getAssignmentForUniqueId(assignmentId);
			map.put(assignmentId, assignment);
		}

		resource = (Resource) map.get(resourceId);

		if (resource == null) {
			resource = comp.getResourceForUniqueId(resourceId);
			map.put(resourceId, resource);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (assignment != null && resource != null) {
			if (!Permission.canChangeTaskSchedule(user, assignment.getTask())) {
				return null;
			}
			// The replacement is made here, not in deserialize, so it passes the permission check
			// first.
			assignment.replaceResource(resource, false);
			return null;
		} else {
			// The failure message names the task through actionId, since the assignment itself may
			// be null here.
			Vector<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add(new FailedSerializableEdit(
					"assignment resource replaced edit", actionId,
					"Assignment or resource no longer exists."));
			return failed;
		}
	}
}
