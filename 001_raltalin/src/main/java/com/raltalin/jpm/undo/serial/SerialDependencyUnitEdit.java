package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit that represents a change to the dependency's unit type (day, week, etc.).
 * 
 *
 */
public class SerialDependencyUnitEdit implements SerializableEdit {
	
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	protected int minorVersionId = 1;
	
	private long uniqueId;
	private Dependency dependency;
	private String newValue;
	private String id;
	
	/**
	 * Constructor used for serialization
	 * @param dependency
	 * 		dependency object whose unit type changed
	 * @param newValue
	 * 		new unit type ("s", "m", "h", "d", "w", "mo", "y")
	 * @param id
	 * 		edit id
	 */
	public SerialDependencyUnitEdit(Dependency dependency, String newValue, String id) {
		// The dependency must not be null, since its unique id is read before the field is set.
		init(dependency.getUniqueId(), newValue, id);
		this.dependency = dependency;
	}
	
	/**
	 * Constructor used for deserialization
	 * @param uniqueId
	 * 		dependency unique id
	 * @param newValue
	 * 		new unit type ("s", "m", "h", "d", "w", "mo", "y")
	 * @param id
	 * 		edit id
	 */
	public SerialDependencyUnitEdit (long uniqueId, String newValue, String id) {
		init(uniqueId, newValue, id);
	}
	
	/**
	 * Normalises the unit to one of s, m, h, d, w, mo, y; any other string, e.g. "x", becomes "d".
	 * newValue must not be null, or equals throws.
	 */
	private void init (long uniqueId, String newValue, String id) {
		this.uniqueId = uniqueId;
		// Default used when newValue matches none of the listed units.
		String serialDurationUnit = "d"; // valid values: [s,m,h,d,w,mo,y]
		if (newValue.equals("s")) {
			serialDurationUnit = "s";
		} else if (newValue.equals("m")) {
			serialDurationUnit = "m";
		} else if (newValue.equals("h")) {
			serialDurationUnit = "h";
		} else if (newValue.equals("d")) {
			serialDurationUnit = "d";
		} else if (newValue.equals("w")) {
			serialDurationUnit = "w";
		} else if (newValue.equals("mo")) {
			serialDurationUnit = "mo";
		} else if (newValue.equals("y")) {
			serialDurationUnit = "y";
		}
		// Stores the normalised unit, never the raw argument.
		this.newValue = serialDurationUnit;
		this.id = id;
	}

	public void serialize () {
		// drop the object reference; it is resolved again from the unique id on deserialize
		dependency = null;
	}

	public EditResult deserializeExecute (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, uniqueIdMap, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize (Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user) {
		// The unique id map is checked first so a dependency resolved earlier in the batch is
		// reused.
		dependency = (Dependency)uniqueIdMap.get(uniqueId);
		if (dependency == null) {
			dependency = company.getDependencyForUniqueId(uniqueId);
		}
		// Only a found dependency is recorded; an unknown id leaves it null and execute fails.
		if (dependency != null) {
			uniqueIdMap.put(uniqueId, dependency);
		}
	}

	public EditResult execute (User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (dependency == null) {
			result.setSuccess(false);
			return result;
		}
		// Permission is checked against the successor task, because that is the schedule the unit
		// change affects.
		if (!Permission.canChangeTaskSchedule(user, dependency.getSuccessor())) {
			result.setSuccess(false);
			return result;
		}
		// Normalises the unit again on execute with the same default of "d", so an unrecognised
		// stored value is applied as "d". This overwrites newValue, so repeated executes give the
		// same result.
		String serialDurationUnit = newValue;
		newValue = "d";
		if(serialDurationUnit.equals("s")) {
			newValue = "s";
		} else if (serialDurationUnit.equals("m")) {
			newValue = "m";
		} else if (serialDurationUnit.equals("h")) {
			newValue = "h";
		} else if (serialDurationUnit.equals("d")) {
			newValue = "d";
		} else if (serialDurationUnit.equals("w")) {
			newValue = "w";
		} else if (serialDurationUnit.equals("mo")) {
			newValue = "mo";
		} else if (serialDurationUnit.equals("y")) {
			newValue = "y";
		}
		dependency.setUnit(newValue);
		return result;
	}

	public String getEditId() {
		return id;
	}
}
