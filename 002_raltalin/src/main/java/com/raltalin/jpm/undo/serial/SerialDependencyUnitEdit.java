package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 *	serializable edit to undo / redo a dependency unit change
 */
public class SerialDependencyUnitEdit implements SerializableEdit
{

	private static final long serialVersionUID = 1L;

	private Dependency dependency;

	// the dependency unique id
	private long uniqueId;

	private String newValue;

	private String oldValue;

	private String id;

	// the edited dependency description
	private String actionId;

	// unit serialized value (m,h,d,w,mo,y)
	private String serialDurationUnit;

	public SerialDependencyUnitEdit(Dependency dependency, String oldValue, String newValue, String id)
	{
		super();

		this.dependency = dependency;

		// get the unique id
		this.uniqueId = dependency.getUniqueId();

		// store the new unit as its serialized value
		this.serialDurationUnit = "d";
		// newValue must not be null; a value matching no unit keeps the "d" default, so it is
		// stored as days.
		if (newValue.equals(DurationManager.MINUTE))
			this.serialDurationUnit = "m";
		else
			if (newValue.equals(DurationManager.HOUR))
				this.serialDurationUnit = "h";
			else
				if (newValue.equals(DurationManager.DAY))
					this.serialDurationUnit = "d";
				else
					if (newValue.equals(DurationManager.WEEK))
						this.serialDurationUnit = "w";
					else
						if (newValue.equals(DurationManager.MONTH))
							this.serialDurationUnit = "mo";
						else
							if (newValue.equals(DurationManager.YEAR))
								this.serialDurationUnit = "y";

		// set the old and new values
		this.oldValue = oldValue;
		this.newValue = newValue;

		// set the action id
		this.id = id;

		// get the edited dependency full name
		this.actionId = dependency.getPredecessor().getFullName() + "->" + dependency.getSuccessor().getFullName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#deserialize(com.raltalin.jpm.core.Company, java.util.HashMap, com.raltalin.jpm.core.UniqueIdContainer, com.raltalin.jpm.common.gwt.User)
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> deserializedObjects, UniqueIdContainer uniqueIdContainer, User currentUser)
	{
		// get the dependency
		this.dependency = (Dependency) deserializedObjects.get(this.uniqueId);
		// Not in the shared map yet, so it is looked up in the company and cached, even as null.
		if (this.dependency == null)
		{
			this.dependency = company.getDependencyForUniqueId(this.uniqueId);
			deserializedObjects.put(this.uniqueId, this.dependency);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#serialize()
	 */
	public void serialize()
	{
		this.dependency = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(com.raltalin.jpm.common.gwt.User)
	 */
	public List<FailedSerializableEdit> execute(User currentUser)
	{
		// set the unit
		if (this.dependency != null)
		{

			// restore the dependency duration unit
			this.newValue = DurationManager.DAY;
			if (this.serialDurationUnit.equals("m"))
				this.newValue = DurationManager.MINUTE;
			else
				if (this.serialDurationUnit.equals("h"))
					this.newValue = DurationManager.HOUR;
				else
					if (this.serialDurationUnit.equals("d"))
						this.newValue = DurationManager.DAY;
					else
						if (this.serialDurationUnit.equals("w"))
							this.newValue = DurationManager.WEEK;
						else
							if (this.serialDurationUnit.equals("mo"))
								this.newValue = DurationManager.MONTH;
							else
								if (this.serialDurationUnit.equals("y"))
									this.newValue = DurationManager.YEAR;
			this.dependency.setUnit(this.newValue);
		}
		else
		{
			// build the failed edit list
			List<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
			// The failure names the dependency as "predecessor->successor" from construction time.
			failedEdits.add(new FailedSerializableEdit("dependency unit edit", this.actionId, "Dependency no longer exists."));
			return failedEdits;
		}

		return null;
	}
}
