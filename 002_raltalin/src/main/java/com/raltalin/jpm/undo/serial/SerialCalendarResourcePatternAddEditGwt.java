/*
 * Marks one day as non-working for one human resource. deserialize resolves the resource by unique
 * id, from the shared id map first and then from the company, and caches it in the map. execute
 * checks that the user may change that resource's calendar, then sets the resource's special
 * calendar pattern for the day to that calendar's own non-working pattern, inside a
 * begin/endTransaction pair. deserialize must run before execute, as deserializeExecute does,
 * because execute reads the resource it stores. A missing resource or a refused permission returns
 * success false and leaves the calendar untouched.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Set the non-working pattern for one resource on one day.
 */
public class SerialCalendarResourcePatternAddEditGwt implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;

	private HumanResource resource;
	/**
	 * Kept as a primitive long, so the constructor's Long argument is unboxed and must not be
	 * null.
	 */
	private long uniqueId;
	private DayWorkingPattern pattern;
	/**
	 * The day is an instant in milliseconds, turned into a date in execute.
	 */
	private Long day;
	private String id;

	/**
	 * Create the edit
	 */
	public SerialCalendarResourcePatternAddEditGwt(Long resourceUniqueId, Long day, String id) {
		this.uniqueId = resourceUniqueId;
		this.day = day;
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
		resource = (HumanResource) map.get(uniqueId);
		if (resource == null) {
			resource = company.getHumanResourceForUniqueId(uniqueId);
		}
		if (resource != null) {
			// Caching the resolved resource lets later edits in the same batch find it without
			// asking the company.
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

		// The transaction opens only after both early returns, so every path that reaches
		// beginTransaction also reaches endTransaction.
		resource.getSpecialCalendar().beginTransaction();
		
		// remove the working period in day  
		pattern = resource.getSpecialCalendar().getNonWorkingPattern();
		// Building the Calendar in the time zone of the resource's cached calendar makes the
		// millisecond instant fall on the intended date there; the JVM's default zone could map
		// the same instant to the neighbouring day.
		Calendar calendar = Calendar.getInstance(resource.getSpecialCalendar().getCachedCalendar().getTimeZone());
		calendar.setTimeInMillis(day);
		resource.getSpecialCalendar().setResourceDayPattern(calendar, pattern);
		resource.getSpecialCalendar().endTransaction();


		return result;
	}
	
	@Override
	public String getEditId() {
		return this.id;
	}
}
