/*
 * Records one calendar day as non-working so the change can be replayed later. The constructor
 * stores only ids: the calendar's unique id, the day as epoch milliseconds and the edit id.
 * deserialize resolves the CalendarManager and shares it through the unique id map. execute then
 * checks the calendar right and installs the calendar's non-working pattern on that day inside a
 * transaction. deserializeExecute runs the two in that order; calling execute alone on a fresh
 * instance fails, because calendarManager is still null.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;

public class SerialCalendarSpecialPatternAddEditGwt implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;
	/**
	 * Set only by deserialize; it stays null when neither the map nor the company knows
	 * calendarUniqueId.
	 */
	private CalendarManager calendarManager;

	private DayWorkingPattern dayPattern;
	/**
	 * Epoch milliseconds, read in the time zone of the calendar's cached Calendar.
	 */
	private Long day;
	private Long calendarUniqueId;
	private String id;

	public SerialCalendarSpecialPatternAddEditGwt(Long calendarId, Long day,
			String id) {
		this.calendarUniqueId = calendarId;
		this.day = day;
		this.id = id;
	}

	@Override
	public void serialize() {
	}

	@Override
	public EditResult deserializeExecute(Company company,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer dataToLoadIds, User user) {
		deserialize(company, uniqueIdMap, dataToLoadIds, user);
		return execute(user);
	}

	public void deserialize(Company company,
			HashMap<Long, UniqueId> uniqueIdMap,
			UniqueIdContainer dataToLoadIds, User user) {
		// Checking the shared map first lets several edits replayed with the same map work on one
		// manager instance.
		calendarManager = (CalendarManager) uniqueIdMap.get(calendarUniqueId);
		if (calendarManager == null) {
			calendarManager = company.getCalendarForUniqueId(calendarUniqueId);
		}
		if (calendarManager != null) {
			uniqueIdMap.put(calendarUniqueId, calendarManager);
		}

	}

	/**
	 * The result starts as a success with null failed edits, and each early exit only flips
	 * success to false.
	 */
	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (calendarManager == null) {
			result.setSuccess(false);
			return result;
		}
		// Without the calendar right the edit returns with success false, like the sibling
		// edits.
		if (!Right.canChangeCalendars(user)) {
			result.setSuccess(false);
			return result;
		}
		calendarManager.beginTransaction();
		dayPattern = calendarManager.getNonWorkingPattern();
		// The instant is placed in the calendar's own zone so it lands on that zone's day; for
		// example, 23:30 UTC is already the next day in a UTC+1 zone.
		Calendar caltodayPAttern = Calendar
				.getInstance(calendarManager.getCachedCalendar().getTimeZone());
		caltodayPAttern.setTimeInMillis(day);
		calendarManager.setDayPattern(caltodayPAttern, dayPattern);
		calendarManager.endTransaction();
		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
