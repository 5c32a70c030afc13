/*
 * Replaces one day's pattern in a calendar with working periods rebuilt from two parallel lists of
 * bounds. Like the other serial edits, it keeps only ids until deserialize resolves the
 * CalendarManager from the unique id map or the company and stores it back in the map. execute
 * requires that manager and the calendar right. It then opens a transaction, turns each start/end
 * pair into a PeriodInDay and adds it to a new DayWorkingPattern. Next it calls fillWithNonWorking
 * and installs the result for the day, closing the transaction on both the success and the failure
 * path.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SerialCalendarSpecialPatternEditGwt implements SerializableEdit {
	private static final long serialVersionUID = 1L;
	protected int minorVersionId = 1;

	private CalendarManager calendarManager;
	private DayWorkingPattern dayPattern;
	private Long day;
	private Long calendarUniqueId;

	/**
	 * Read by index together with endingPeriods: entry i of each list gives the start and end of
	 * one period.
	 */
	private List<Long> startingPeriods;
	private List<Long> endingPeriods;
	private String id;

	public SerialCalendarSpecialPatternEditGwt(Long calendarUniqueId,
			Long day, List<Long> startingPeriods, List<Long> endingPeriods,
			String id) {
		this.calendarUniqueId = calendarUniqueId;
		this.day = day;
		this.startingPeriods = startingPeriods;
		this.endingPeriods = endingPeriods;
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
		calendarManager = (CalendarManager) uniqueIdMap.get(calendarUniqueId);
		if (calendarManager == null) {
			calendarManager = company.getCalendarForUniqueId(calendarUniqueId);
		}
		if (calendarManager != null) {
			uniqueIdMap.put(calendarUniqueId, calendarManager);
		}
	}

	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (calendarManager == null) {
			result.setSuccess(false);
			return result;
		}
		if (!Right.canChangeCalendars(user)) {
			result.setSuccess(false);
			return result;
		}

		// The day is converted before the transaction opens, using the calendar's cached time
		// zone.
		Calendar cal = Calendar
				.getInstance(calendarManager.getCachedCalendar().getTimeZone());
		cal.setTimeInMillis(day);
		calendarManager.beginTransaction();
		// A fresh pattern is filled first and installed only once it is complete.
		dayPattern = new DayWorkingPattern();
		PeriodInDay newPeriodInDay = null;
		// Every period is built with true as its first argument. With empty lists, no period is
		// added and the pattern holds only what fillWithNonWorking puts in it.
		for (int i = 0; i < startingPeriods.size(); i++) {
			Long start = startingPeriods.get(i);
			Long end = endingPeriods.get(i);
			try {
				// The PeriodInDay constructor throws InvalidOperationException for a start/end
				// pair it rejects.
				newPeriodInDay = new PeriodInDay(true, start, end);
			} catch (InvalidOperationException e) {
				e.printStackTrace();
				// On an invalid period the transaction is closed and the existing pattern is kept.
				calendarManager.endTransaction();
				result.setSuccess(false);
				return result;
			}
			dayPattern.addAlternance(newPeriodInDay);
		}
		// This call runs only after every pair has been added, so it acts on the complete set of
		// periods.
		dayPattern.fillWithNonWorking();
		calendarManager.setDayPattern(cal, dayPattern);
		calendarManager.endTransaction();
		return result;
	}

	@Override
	public String getEditId() {
		return id;
	}

}
