/*
 * Replays a request to copy a calendar under a new name. deserialize looks up the source calendar
 * by unique id, first in the shared id map and then in the company, and clones it with its owner's
 * id generator. execute then renames the clone and adds it to the company, so deserialize must run
 * first; deserializeExecute calls the two in that order. The source and the clone are both
 * registered in the shared map so that later edits in the same batch can resolve them. Failures
 * are reported as success false in the EditResult rather than thrown.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * Edit that adds a copy of an existing calendar, under a new name, to the
 * company.
 */
public class SerialCalendarInsertEditGwt implements SerializableEdit {

	private static final long serialVersionUID = 1L;

	protected int minorVersionId = 1;
	private String id; //edit id
	private long oldCalendarUniqueId;
	private Company company;
	private CalendarManager oldCalendar;
	private CalendarManager newCalendar;
	private String calendarName;

	public SerialCalendarInsertEditGwt(Long calendarUniqueId, String calendarName, String id) {
		this.id = id;
		this.oldCalendarUniqueId = calendarUniqueId;
		this.calendarName = calendarName;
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
		this.company = company;
		
		oldCalendar = (CalendarManager) map.get(oldCalendarUniqueId);
		if (oldCalendar == null) {
			// Falling back to the company resolves a calendar that no earlier edit in this batch
			// has put in the map.
			oldCalendar = company.getCalendarForUniqueId(oldCalendarUniqueId);
		}
		if (oldCalendar != null) {
			// Caching the found calendar spares later edits the company lookup.
			map.put(oldCalendarUniqueId, oldCalendar);
		}

		newCalendar = oldCalendar == null ? null : (CalendarManager) oldCalendar.clone(oldCalendar.getOwner().getIdGenerator(), true);
		if (newCalendar != null) {
			// The clone is registered under its new unique id, which differs from the source id,
			// so both entries can sit in the map together.
			map.put(newCalendar.getUniqueId(), newCalendar);
		}
	}

	public EditResult execute(User user) {
		EditResult result = new EditResult();
		result.setFailedEdits(null);
		result.setSuccess(true);
		// A null clone means the source id resolved to nothing, and the edit fails before anything
		// is logged or changed.
		if (newCalendar == null) {
			result.setSuccess(false);
			return result;
		}
		LOGGER.log("Action: " + id + " - calendar insert edit gwt - : " + newCalendar.getUniqueId() + "; " + newCalendar.getName());
		
		// The rights check runs after logging, so a refused attempt still shows in the log, but
		// nothing is renamed or added to the company.
		if (!Right.canChangeCalendars(user)) {
			result.setSuccess(false);
			return result;
		}
		
		newCalendar.justSetName(calendarName);

		company.addCalendarManager(newCalendar);
		return result;
	}

	@Override
	public String getEditId() {
		return this.id;
	}
	
}
