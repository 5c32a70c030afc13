/*
 * Replaces one human resource's working pattern for one day with working periods built from two
 * parallel lists of start and end values. deserialize resolves the resource by unique id from the
 * shared id map or the company and registers it in the map. execute checks the user's permission
 * on that resource's calendar. Inside a transaction on the resource's special calendar it then
 * adds a working PeriodInDay for each start/end pair, fills the rest of the day with non-working
 * time, and stores the pattern for the day. A pair that PeriodInDay rejects aborts the edit with
 * success false before anything is stored.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Change the working pattern for one resource on one day, built from the
 * given working periods.
 */
public class SerialCalendarResourcePatternEditGwt implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private HumanResource resource;
	private long uniqueId;
	private DayWorkingPattern newPattern;
	/**
	 * Paired with endingPeriods by index, so endingPeriods must be at least as long, or get(i)
	 * throws.
	 */
	private List<Long> startingPeriods;
	private List<Long> endingPeriods;
	/**
	 * A millisecond instant, read in the time zone of the resource's cached calendar so that it
	 * lands on the intended date there.
	 */
	private Long day;
	private String id;

	/**
	 * Create the edit
	 */
	public SerialCalendarResourcePatternEditGwt(Long resourceUniqueId, Long day, List<Long> startingPeriods, List<Long> endingPeriods, String id) {
		this.uniqueId = resourceUniqueId;
		this.day = day;
		this.startingPeriods = startingPeriods;
		this.endingPeriods = endingPeriods;
		this.id = id;
	}

	@Override
	public void serialize() {
	}

	@Override
	public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {
		deserialize(company, map, newObjectsContainer, user);
		return execute(user);
	}

	public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer, User user) {

		// Same lookup as the other calendar edits: map first, then company, then cache the
		// resource in the map for later edits.
		resource = (HumanResource) map.get(uniqueId);
		if (resource == null) {
			resource = company.getHumanResourceForUniqueId(uniqueId);
		}
		if (resource != null) {
			map.put(uniqueId, resource);
		}

	}

	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		if (resource == null) {
			result.setSuccess(false);
			return result;
		}
		
		if (!Permission.canChangeHumanResourcesCalendar(user, resource)) {
			result.setSuccess(false);
			return result;
		}

		Calendar cal = Calendar.getInstance(resource.getSpecialCalendar().getCachedCalendar().getTimeZone());
		cal.setTimeInMillis(day);

		// Every return after this point, including the failure return inside the loop,
		// calls endTransaction.
		resource.getSpecialCalendar().beginTransaction();
		
		// A fresh pattern is built on each execute, so nothing from the day's previous pattern
		// carries over.
		newPattern = new DayWorkingPattern();

		PeriodInDay newPeriodInDay = null;
		// With empty lists the loop adds no working periods, and the day's pattern is built from
		// fillWithNonWorking alone.
		for (int i = 0; i < startingPeriods.size(); i++) {
			Long start = startingPeriods.get(i);
			Long end = endingPeriods.get(i);
			try {
				newPeriodInDay = new PeriodInDay(true, start, end);
			} catch (InvalidOperationException e) {
				e.printStackTrace();
				resource.getSpecialCalendar().endTransaction();
				result.setSuccess(false);
				return result;
			}
			// Periods are added in list order, e.g. starts [a, c] and ends [b, d] give the working
			// periods a–b and then c–d.
			newPattern.addAlternance(newPeriodInDay);
		}

		// Runs only after every working period is in place, so the non-working time is filled in
		// around all of them.
		newPattern.fillWithNonWorking();
		resource.getSpecialCalendar().setResourceDayPattern(cal, newPattern);
		
		resource.getSpecialCalendar().endTransaction();

		return result;
	}
	
	@Override
	public String getEditId() {
		return this.id;
	}
}
