package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Edit that replaces one day of a task's calendar with working periods given as paired start and
 * end lists.
 */
public class SerialCalendarTaskPatternEditGwt implements SerializableEdit {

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
	private DayWorkingPattern newPattern;

	/**
	 * Contains starting time periods.
	 */
	private List<Long> startingPeriods;

	/**
	 * Contains ending time periods.
	 */
	private List<Long> endingPeriods;

	/**
	 * The day to edit.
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
	 * @param userStartingPeriods
	 *            All starting time periods.
	 * @param userEndingPeriods
	 *            All ending time periods.
	 */
	public SerialCalendarTaskPatternEditGwt(Long userTaskUniqueId, Long userDay, List<Long> userStartingPeriods, List<Long> userEndingPeriods,
			String userId) {
		// Task whose calendar is modified.
		this.uniqueId = userTaskUniqueId;
		// The day to which the edit is made.
		this.day = userDay;
		// Both lists are kept as given; entry i of each forms one period, so endingPeriods must be
		// at least as long as startingPeriods.
		this.startingPeriods = userStartingPeriods;
		this.endingPeriods = userEndingPeriods;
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
		// The day is read in the task calendar's time zone; a null day throws when unboxed.
		Calendar cal = Calendar.getInstance(task.getSpecialCalendar().getCachedCalendar().getTimeZone());
		cal.setTimeInMillis(day);

		// Set transaction.
		task.getSpecialCalendar().beginTransaction();
		// A new pattern is built on every execute, so a second run does not add to earlier
		// periods.
		this.newPattern = new DayWorkingPattern();
		// Set periods to new pattern.
		PeriodInDay newPeriodInDay = null;
		// Periods are added in list order.
		for (int i = 0; i < startingPeriods.size(); i++) {
			Long start = startingPeriods.get(i);
			Long end = endingPeriods.get(i);
			try {
				// Every period is created as working, the first constructor argument being true.
				newPeriodInDay = new PeriodInDay(true, start, end);
			} catch (InvalidOperationException ioe) {
				ioe.printStackTrace();
				// On an invalid period the transaction is closed before returning failure, so no
				// calendar stays open and the day keeps its old pattern.
				task.getSpecialCalendar().endTransaction();
				result.setSuccess(false);
				return result;
			}
			newPattern.addAlternance(newPeriodInDay);
		}
		// If day is not full, add not working periods.
		newPattern.fillWithNonWorking();
		task.getSpecialCalendar().setTaskDayPattern(cal, newPattern);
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
