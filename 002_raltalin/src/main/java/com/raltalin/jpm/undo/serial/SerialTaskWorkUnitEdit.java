/*
 * Replays a change of a task's work unit as a serialized edit, carrying the unit as a short code
 * rather than as the DurationManager value. The constructor maps the new unit to "m", "h", "d",
 * "w", "mo" or "y". execute() maps that code back to the DurationManager constant and passes it to
 * setWorkUnit once deserialize() has resolved the task. createSerializableEdit() builds a settings
 * duration unit edit from the same task, units and id.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SerialTaskWorkUnitEdit
		implements SerializableEdit
{
	private static final long	serialVersionUID	= 1L;
	private long				taskUniqueId;
	private Task				task;
	private String 				serialDurationUnit;
	private String 				oldValue;
	private String 				newValue;
	private String 				actionId;
	private String 				id;
	
	public SerialTaskWorkUnitEdit(Task task, String oldUnit, String newUnit, final String id)
	{
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		// Default code: a unit equal to none of the six constants is also stored as "d". newUnit
		// must not be null, since equals is called on it.
		serialDurationUnit = "d";
		if (newUnit.equals(DurationManager.MINUTE))
		{
			serialDurationUnit = "m";
		}
		else if (newUnit.equals(DurationManager.HOUR))
		{
			serialDurationUnit = "h";
		}
		else if (newUnit.equals(DurationManager.DAY))
		{
			serialDurationUnit = "d";
		}
		else if (newUnit.equals(DurationManager.WEEK))
		{
			serialDurationUnit = "w";
		}
		else if (newUnit.equals(DurationManager.MONTH))
		{
			serialDurationUnit = "mo";
		}
		else if (newUnit.equals(DurationManager.YEAR))
		{
			serialDurationUnit = "y";
		}
		this.oldValue = oldUnit;
		this.newValue = newUnit;
		this.id = id;
		this.actionId = task.getName();
	}
	
	/**
	 * Passes the task field, which is null once serialize() has run.
	 */
	public SerializableEdit createSerializableEdit()
	{
		return new SerialSettingsDurationUnitEdit(task, oldValue, newValue, id);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> hash, UniqueIdContainer parser, User user)
	{
		task = (Task) hash.get(taskUniqueId);
		if (task == null)
		{
			task = company.getTaskForUniqueId(taskUniqueId);
			hash.put(taskUniqueId, task);
		}
	}

	public void serialize()
	{
		task = null;
	}

	/**
	 * @return Vector
	 * @see com.raltalin.jpm.undo.SerializableEdit#execute(User)
	 */
	@SuppressWarnings("unchecked")
	public List<FailedSerializableEdit> execute(final User user)
	{
		if (task != null)
		{
			// newValue is rebuilt from the code, so the code decides the applied unit; for
			// example, a week stored as "w" gives DurationManager.WEEK, and an unknown code falls
			// back to DAY.
			newValue = DurationManager.DAY;
			if (serialDurationUnit.equals("m"))
			{
				newValue = DurationManager.MINUTE;
			}
			else if (serialDurationUnit.equals("h"))
			{
				newValue = DurationManager.HOUR;
			}
			else if (serialDurationUnit.equals("d"))
			{
				newValue = DurationManager.DAY;
			}
			else if (serialDurationUnit.equals("w"))
			{
				newValue = DurationManager.WEEK;
			}
			else if (serialDurationUnit.equals("mo"))
			{
				newValue = DurationManager.MONTH;
			}
			else if (serialDurationUnit.equals("y"))
			{
				newValue = DurationManager.YEAR;
			}
			task.setWorkUnit(newValue);
			return null;
		}
		Vector v = new Vector();
		v.add(new FailedSerializableEdit("task work unit edit", actionId, "Task no longer exists."));
		return v;
	}

	

}
