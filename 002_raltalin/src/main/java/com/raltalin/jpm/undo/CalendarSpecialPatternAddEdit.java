/*
 * Records that a special day pattern was set on one date of a calendar. Undo removes that date's
 * pattern and redo sets it again, each between the calendar's beginTransaction and endTransaction.
 * Serialize drops the calendar, keeping its unique id, and replaces the pattern with its clone.
 * Deserialize finds the calendar through allObjects or the company. Execute sets the pattern when
 * the calendar was found and the user may change calendars.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialCalendarSpecialPatternAddEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarSpecialPatternAddEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private CalendarManager calendar;
	private DayWorkingPattern pattern;
	private Calendar date;
	/**
	 * The calendar's id, the only link to it that survives serialize.
	 */
	private long uniqueId;
	private String id;

	public CalendarSpecialPatternAddEdit(CalendarManager calendar, DayWorkingPattern pattern, Calendar date, String localId) {
		super();
		this.calendar = calendar;
		uniqueId = calendar.getUniqueId();
		this.pattern = pattern;
		this.date = date;
		id = localId;
		LOGGER.log("Action: " + localId + " - calendar special pattern added" + " - calendar: " + calendar.getName() + " date: " + date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarSpecialPatternAddEdit(calendar, pattern, date, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		calendar.beginTransaction();
		calendar.removeDayPattern(date);
		calendar.endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		calendar.beginTransaction();
		calendar.setDayPattern(date, pattern);
		calendar.endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// The cache is tried first. The company is asked only on a miss, and its result is cached
		// under the id.
		calendar = (CalendarManager) allObjects.get(uniqueId);
		if(calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
			allObjects.put(uniqueId, calendar);
		}
	}

	@Override
	public void serialize() {
		calendar = null;
		// The pattern is swapped for its clone before sending; the date is kept as it is.
		pattern = (DayWorkingPattern) pattern.clone();
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		if(calendar != null) {
			// The check uses the general right to change calendars and is not passed the calendar
			// itself. The resource edits, by contrast, pass the resource to their permission
			// check.
			if(!Right.canChangeCalendars(usr)) {
				return null;
			}
			calendar.beginTransaction();
			calendar.setDayPattern(date, pattern);
			calendar.endTransaction();
		}
		return null;
	}

}
