/*
 * Replays a change of the critical slack unit through a task, as a serialized edit. As in the work
 * unit edit, the constructor turns the new unit into a short code. execute() turns the code back
 * into a DurationManager constant before calling setCriticalSlackUnit, after deserialize() has
 * resolved the task from its unique id. Unlike the plain task edits, execute() also checks the
 * user's right to change project info.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SettingsSlackUnitEdit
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

	public SettingsSlackUnitEdit(Task task, String oldUnit, String newUnit, final String id)
	{
		this.task = task;
		this.taskUniqueId = task.getUniqueId();
		// A unit that matches none of the six constants ends up as "d", so it replays as DAY;
		// newUnit must be non-null because equals is called on it.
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
			// A refused user gets null back, the same result as a success, so no failure entry is
			// produced and the slack unit stays as it was.
			if (!Permission.canChangeProjectInfo(user, task))
			{
				return null;
			}
			// For example, a unit stored as "mo" yields DurationManager.MONTH, while "d" or any
			// unrecognised code yields DAY.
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
			task.setCriticalSlackUnit(newValue);
			return null;
		}
		Vector v = new Vector();
		// The failure names a project slack unit edit and carries the task name as its action id.
		v.add(new FailedSerializableEdit("project slack unit edit", actionId, "Task no longer exists."));
		return v;
	}

}
