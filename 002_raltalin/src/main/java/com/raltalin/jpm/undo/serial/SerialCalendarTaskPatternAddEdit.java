/*
 * Applies a given DayWorkingPattern to one date in a task's special calendar. It is built from a
 * live Task, and serialize then drops that reference, keeping the task's unique id captured in the
 * constructor, and swaps the pattern for a clone. deserialize finds the task again through the
 * unique id map or the company and records it in the map. execute needs that task and schedule
 * permission on it, then sets the pattern inside a begin/end transaction pair.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;

public class SerialCalendarTaskPatternAddEdit implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	private Task task;
	/**
	 * Copied in the constructor, so the task can still be looked up after serialize has cleared
	 * the task field.
	 */
	private long uniqueId;
	private DayWorkingPattern pattern;
	/**
	 * Kept as the caller's instance; serialize clones the pattern but not this Calendar.
	 */
	private Calendar date;
	private String id;

	public SerialCalendarTaskPatternAddEdit(Task task, DayWorkingPattern pattern, Calendar date, String id) {
		this.task = task;
		this.uniqueId = task.getUniqueId();
		this.pattern = pattern;
		this.date = date;
		this.id = id;
	}

	@Override
	public void serialize() {
		// can be replaced by a persistant id
		task = null;
		// The field now holds the object clone returns instead of the reference passed to the
		// constructor.
		pattern = (DayWorkingPattern) pattern.clone();
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer dataToLoadIds, User user) {
		deserialize(company, uniqueIdMap, dataToLoadIds, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer dataToLoadIds, User user) {
		// A task already in the unique id map is preferred, so edits in one
		// chain share an instance.
		task = (Task) uniqueIdMap.get(uniqueId);
		if (task == null)
			task = company.getTaskForUniqueId(uniqueId);
		if (task != null) {
			uniqueIdMap.put(uniqueId, task);
		}
	}

	/**
	 * A task is present either from the constructor, before serialize runs, or from a successful
	 * deserialize.
	 */
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);

		if (task == null) {
			result.setSuccess(false);
			return result;
		}

		if (!Permission.canChangeTaskSchedule(user, task)) {
			result.setSuccess(false);
			return result;
		}

		// The special calendar is fetched again for each of the three calls, and the single
		// setTaskDayPattern call sits between begin and end.
		task.getSpecialCalendar().beginTransaction();
		task.getSpecialCalendar().setTaskDayPattern(date, pattern);
		task.getSpecialCalendar().endTransaction();

		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
