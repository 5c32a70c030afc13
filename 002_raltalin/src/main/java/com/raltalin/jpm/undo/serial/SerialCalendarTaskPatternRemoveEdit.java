package com.raltalin.jpm.undo.serial;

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
 * Edit that removes the day pattern at one date from a task's own calendar, built from a live task
 * or a task id and a raw UTC millisecond time.
 */
public class SerialCalendarTaskPatternRemoveEdit implements SerializableEdit {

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
	 * The date of the pattern to remove.
	 */
	private Calendar date;

	/**
	 * The gwt date (UTC long) of the pattern to remove.
	 */
	private Long gwtDate;

	/**
	 * An id to describe the action in user information.
	 */
	private String id;

	/**
	 * Constructor.
	 * 
	 * @param userTask
	 *            The task which is modified.
	 * @param userDate
	 *            The date of the pattern to remove.
	 */
	public SerialCalendarTaskPatternRemoveEdit(Task userTask, Calendar userDate, String userId) {
		this.task = userTask;
		// Reads the id from the task, so a null task throws here.
		uniqueId = task.getUniqueId();
		this.date = userDate;
		this.id = userId;
	}

	/**
	 * Constructor.
	 * 
	 * @param userTaskUniqueId
	 *            UniqueId of the task which is modified.
	 * @param userGwtDate
	 *            The date of the pattern to remove.
	 */
	public SerialCalendarTaskPatternRemoveEdit(Long userTaskUniqueId, Long userGwtDate, String userId) {
		// Unboxing a null id throws here.
		this.uniqueId = userTaskUniqueId;
		this.gwtDate = userGwtDate;
		this.id = userId;
	}

	/**
	 * Does not serializes important data like the task.
	 */
	@Override
	public void serialize() {
		// Only the task reference is dropped; uniqueId, date and gwtDate stay for lookup and
		// replay.
		task = null;
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newClientObjectsToMerge,
			User user) {
		deserialize(company, clientIdMap, newClientObjectsToMerge, user);
		return execute(user);
	}

	/**
	 * Map first, then company; a hit is recorded in the map for later edits of the batch.
	 */
	public void deserialize(Company company, HashMap<Long, UniqueId> clientIdMap, UniqueIdContainer newClientObjectsToMerge, User user) {
		// Task reference.
		task = (Task) clientIdMap.get(uniqueId);
		if (task == null) {
			task = (Task) company.getTaskForUniqueId(uniqueId);
		}
		if (task != null) {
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
		if (!Permission.canChangeTaskSchedule(user, task)) {
			// Alter user permission is not adequate for this task.
			result.setSuccess(false);
			return result;
		}
		// Build the date from the GWT time in the task calendar time zone.
		if (date == null) {
			// The millisecond time is read in the task calendar's time zone, which decides the day
			// removed.
			Calendar cal = Calendar.getInstance(task.getSpecialCalendar().getCachedCalendar().getTimeZone());
			// Unboxing gwtDate throws if both date and gwtDate are null.
			cal.setTimeInMillis(gwtDate);
			date = cal;
		}

		// Set transaction.
		task.getSpecialCalendar().beginTransaction();
		// Removal runs inside the calendar transaction.
		task.getSpecialCalendar().removeTaskDayPattern(date);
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
