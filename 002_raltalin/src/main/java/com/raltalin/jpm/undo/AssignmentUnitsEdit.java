/*
 * Records a change of an assignment's units from an old value to a new one. Undo sets the old
 * units, and redo sets the new ones. For replay, serialize drops the reference, deserialize
 * resolves the assignment by unique id through the shared map or the company and caches it, and
 * execute applies the new units. execute applies them only when the assignment was found and the
 * user may change its task's schedule; otherwise nothing changes. execute returns null in every
 * case.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialAssignmentUnitsEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class AssignmentUnitsEdit extends AbstractUndoableEdit implements
		SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long uniqueId;

	private Assignment assignment;

	/**
	 * Both values are kept so the edit can move either way without reading the assignment's
	 * current units.
	 */
	private double oldUnits, newUnits;

	private String id;

	public AssignmentUnitsEdit(Assignment assignment, double oldUnits,
			double newUnits, String id) {
		this.assignment = assignment;
		uniqueId = assignment.getUniqueId();
		this.oldUnits = oldUnits;
		this.newUnits = newUnits;
		this.id = id;
		LOGGER.log("Action: " + id + " - assignment units changed - "
				+ assignment.getTask().getFullName() + " - "
				+ assignment.getResource() + " old units: " + oldUnits
				+ " new units: " + newUnits);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialAssignmentUnitsEdit(assignment, oldUnits, newUnits, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		assignment.setUnits(oldUnits);
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		assignment.setUnits(newUnits);
	}

	public void serialize() {
		assignment = null;
	}

	public void deserialize(Company comp, HashMap<Long, UniqueId> map,
			UniqueIdContainer idMapping, User user) {
		assignment = (Assignment) map.get(uniqueId);

		if (assignment == null) {
			assignment = comp.getAssignmentForUniqueId(uniqueId);
			map.put(uniqueId, assignment);
		}
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (assignment != null) {
			if (!Permission.canChangeTaskSchedule(user, assignment.getTask())) {
				return null;
			}
			// Only the new value is applied on replay; the old value serves undo.
			assignment.setUnits(newUnits);
		}
		return null;
	}
}
