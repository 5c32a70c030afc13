/*
 * Records removal of a calendar's special day pattern for one date. Redo removes it again and undo
 * sets the removed pattern back, each inside the calendar's beginTransaction/endTransaction pair.
 * Serialize clears both the calendar and the pattern, because execute removes by date alone.
 * Deserialize resolves the calendar from allObjects or the company. Execute removes the date's
 * pattern if the calendar was found and the user has the right to change calendars.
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
import com.raltalin.jpm.undo.serial.SerialCalendarSpecialPatternRemoveEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarSpecialPatternRemoveEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private CalendarManager calendar;
	/**
	 * The removed pattern, held so that undo can set it back on the date.
	 */
	private DayWorkingPattern pattern;
	private Calendar date;
	private long uniqueId;
	private String id;

	public CalendarSpecialPatternRemoveEdit(CalendarManager calendar, DayWorkingPattern pattern, Calendar date, String localId) {
		super();
		this.calendar = calendar;
		uniqueId = calendar.getUniqueId();
		this.pattern = pattern;
		this.date = date;
		id = localId;
		LOGGER.log("Action: " + localId + " - calendar special pattern removed" + " - calendar: " + calendar.getName() + " date: " + date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarSpecialPatternRemoveEdit(calendar, pattern, date, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		calendar.beginTransaction();
		// Restoring relies on the pattern field, which serialize sets to null.
		calendar.setDayPattern(date, pattern);
		calendar.endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		calendar.beginTransaction();
		calendar.removeDayPattern(date);
		calendar.endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// allObjects is tried first. On a miss the company is asked and the result is cached under
		// the id.
		calendar = (CalendarManager) allObjects.get(uniqueId);
		if(calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
			allObjects.put(uniqueId, calendar);
		}
	}

	@Override
	public void serialize() {
		calendar = null;
		pattern = null;
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		// With no resolved calendar, or without the right to change calendars, nothing is removed
		// and null is returned.
		if(calendar != null) {
			if(!Right.canChangeCalendars(usr)) {
				return null;
			}
			calendar.beginTransaction();
			calendar.removeDayPattern(date);
			calendar.endTransaction();
		}
		return null;
	}

}
