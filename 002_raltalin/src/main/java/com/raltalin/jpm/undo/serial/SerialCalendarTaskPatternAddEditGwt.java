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

/**
 * Edit that sets one day of a task's calendar to that calendar's non-working pattern.
 */
public class SerialCalendarTaskPatternAddEditGwt implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	/**
	 * The task whose calendar is modified.
	 */
	private Task task;

	/**
	 * Unique id of the task to which the edit is made.
	 */
	private long uniqueId;

	/**
	 * The pattern to set.
	 */
	private DayWorkingPattern pattern;

	/**
	 * The date of the time period to change.
	 */
	private Long day;

	/**
	 * An id to describe the action in user information.
	 */
	private String id;

	/**
	 * Constructor.
	 * 
	 * @param userTaskUniqueId
	 *            UniqueId of the task which is modified.
	 * @param userDay
	 *            The day to which the edit is made.
	 */
	public SerialCalendarTaskPatternAddEditGwt(Long userTaskUniqueId, Long userDay, String userId) {
		// Task whose calendar is modified.
		this.uniqueId = userTaskUniqueId;
		// The day to which the edit is made.
		this.day = userDay;
		// An id to describe the action in user information.
		this.id = userId;
	}

	/**
	 * Nothing to clear before serialization.
	 */
	@Override
	public void serialize() {
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newClientObjectsToMerge,
			User user) {
		deserialize(company, clientIdMap, newClientObjectsToMerge, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newClientObjectsToMerge, User user) {
		// Prefers an object already resolved in this batch over a company lookup.
		task = (Task) clientIdMap.get(uniqueId);
		if (task == null) {
			task = (Task) company.getTaskForUniqueId(uniqueId);
		}
		if (task != null) {
			// Stores the task so later edits with the same id share it.
			clientIdMap.put(uniqueId, task);
		}
	}

	/**
	 * Executes the edit.
	 * 
	 * @return An {@code EditResult} with edit process informations.
	 */
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (task == null) {
			// Task could not be found.
			result.setSuccess(false);
			return result;
		}
		// Schedule permission on the task is required before the calendar is touched.
		if (!Permission.canChangeTaskSchedule(user, task)) {
			// Alter user permission is not adequate for this task.
			result.setSuccess(false);
			return result;
		}
		// Set transaction.
		task.getSpecialCalendar().beginTransaction();
		// The pattern is taken from the task calendar itself, so nothing but the day is sent.
		pattern = task.getSpecialCalendar().getNonWorkingPattern();
		// The day is read in the task calendar's time zone; a null day throws when unboxed.
		Calendar cal = Calendar.getInstance(task.getSpecialCalendar().getCachedCalendar().getTimeZone());
		cal.setTimeInMillis(day);
		// Runs inside the transaction opened above.
		task.getSpecialCalendar().setTaskDayPattern(cal, pattern);
		// Unset transaction.
		task.getSpecialCalendar().endTransaction();
		return result;
	}

	/**
	 * Returns the id which describes the action in user information.
	 */
	@Override
	public String getEditId() {
		return id;
	}
}
