/*
 * Records a change to a dependency's duration unit for undo, redo and replay. Besides the unit
 * names it keeps a short code for the new unit, and execute decodes that code back into a unit
 * before applying it, once deserialize has found the dependency again by unique id. Unlike the lag
 * and type edits, a dependency that cannot be found on replay is reported as a failed edit.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialDependencyUnitEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class DependencyUnitEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private long                             uniqueId;
	private Dependency                       dependency;
	/**
	 * Short code for the new unit; on replay this code, not the stored name, decides which unit is
	 * applied.
	 */
	private String                           serialDurationUnit;
	private String                           oldValue;
	private String                           newValue;
	private String actionId;
	private String id;

	public DependencyUnitEdit(Dependency dependency, String oldValue,
			String newValue, String id) {
		super();
		this.dependency = dependency;
		uniqueId = dependency.getUniqueId();
		// Short unit code kept with the edit, mapped back to a unit when executed
		String serialDurationUnit = "d";
		if (newValue.equals(DurationManager.MINUTE))
			serialDurationUnit = "m";
		else if (newValue.equals(DurationManager.HOUR))
			serialDurationUnit = "h";
		else if (newValue.equals(DurationManager.DAY))
			serialDurationUnit = "d";
		else if (newValue.equals(DurationManager.WEEK))
			serialDurationUnit = "w";
		else if (newValue.equals(DurationManager.MONTH))
			serialDurationUnit = "mo";
		else if (newValue.equals(DurationManager.YEAR))
			serialDurationUnit = "y";
		this.serialDurationUnit = serialDurationUnit;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.id = id;
		// A label of the form "A->B" built from both tasks' full names, used in the log and in the
		// failure entry; both tasks must be present at construction.
		actionId = dependency.getPredecessor().getFullName() + "->" +
		dependency.getSuccessor().getFullName();
		/* DEBUG LOG */
		LOGGER.log("Action: " + id + " - dependency unit edit - dependency: " + actionId + " - old: " + oldValue + " new: " + newValue);
	}

	public SerializableEdit createSerializableEdit() {
		return new SerialDependencyUnitEdit(dependency, oldValue, newValue, id);
	}

	public void undo() throws CannotUndoException {
		super.undo();
		dependency.setUnit(oldValue);
	}

	public void redo() throws CannotRedoException {
		super.redo();
		dependency.setUnit(newValue);
	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> deserialized,
			UniqueIdContainer companyContainer, User user) {
		dependency = (Dependency) deserialized.get(uniqueId);
		if (dependency == null) {
			dependency = company.getDependencyForUniqueId(uniqueId);
			deserialized.put(uniqueId, dependency);
		}
	}

	public void serialize() {
		dependency = null;
	}

	public List<FailedSerializableEdit> execute(User user) {
		if (dependency != null) {
			if (!Permission.canChangeTaskSchedule(user, dependency
					.getSuccessor()))
				return null;
			// Decoding starts from DAY, so an unknown code still yields a unit; "w" maps back to
			// WEEK and "mo" to MONTH. The result also overwrites newValue, so a later redo applies
			// the decoded unit.
			newValue = DurationManager.DAY;
			if (serialDurationUnit.equals("m"))
				newValue = DurationManager.MINUTE;
			else if (serialDurationUnit.equals("h"))
				newValue = DurationManager.HOUR;
			else if (serialDurationUnit.equals("d"))
				newValue = DurationManager.DAY;
			else if (serialDurationUnit.equals("w"))
				newValue = DurationManager.WEEK;
			else if (serialDurationUnit.equals("mo"))
				newValue = DurationManager.MONTH;
			else if (serialDurationUnit.equals("y"))
				newValue = DurationManager.YEAR;
			dependency.setUnit(newValue);
		} else {
			List<FailedSerializableEdit> failed = new Vector<FailedSerializableEdit>();
			failed.add(new FailedSerializableEdit("dependency unit edit", actionId, "Dependency no longer exists."));
			return failed;
		}
		return null;
	}
}
