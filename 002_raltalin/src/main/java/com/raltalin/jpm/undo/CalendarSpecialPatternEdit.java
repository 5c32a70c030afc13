/*
 * Records a change of a calendar's special day pattern on one date from an old pattern to a new
 * one. Undo sets the old pattern and redo the new one, each inside the calendar's
 * beginTransaction/endTransaction pair. Serialize keeps only the calendar id, the date and a clone
 * of the new pattern. Deserialize resolves the calendar again, and execute applies the new pattern
 * if the calendar exists and the user may change calendars.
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
import com.raltalin.jpm.undo.serial.SerialCalendarSpecialPatternEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class CalendarSpecialPatternEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private CalendarManager calendar;
	/**
	 * Needed only for local undo; serialize clears it.
	 */
	private DayWorkingPattern oldPattern;
	private DayWorkingPattern newPattern;
	private Calendar date;
	private long uniqueId;
	private String id;

	public CalendarSpecialPatternEdit(CalendarManager calendar, DayWorkingPattern oldPattern, DayWorkingPattern newPattern, Calendar date,
			String localId) {
		super();
		this.calendar = calendar;
		uniqueId = calendar.getUniqueId();
		this.newPattern = newPattern;
		this.oldPattern = oldPattern;
		this.date = date;
		id = localId;
		LOGGER.log("Action: " + localId + " - calendar special pattern changed" + " - calendar: " + calendar.getName() + " date: " + date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarSpecialPatternEdit(calendar, oldPattern, newPattern, date, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		calendar.beginTransaction();
		// Undo sets the earlier pattern on the date instead of removing the date's entry.
		calendar.setDayPattern(date, oldPattern);
		calendar.endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		calendar.beginTransaction();
		calendar.setDayPattern(date, newPattern);
		calendar.endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> allObjects, UniqueIdContainer container, User usr) {
		// Lookup order is allObjects, then the company. A company result is cached for later edits
		// with the same id.
		calendar = (CalendarManager) allObjects.get(uniqueId);
		if(calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
			allObjects.put(uniqueId, calendar);
		}
	}

	@Override
	public void serialize() {
		calendar = null;
		oldPattern = null;
		// Only the new pattern is sent, as its clone, since execute applies nothing else.
		newPattern = (DayWorkingPattern) newPattern.clone();
	}

	@Override
	public List<FailedSerializableEdit> execute(User usr) {
		// An unresolved calendar or a missing right both leave the calendar untouched and return
		// null.
		if(calendar != null) {
			if(!Right.canChangeCalendars(usr)) {
				return null;
			}
			calendar.beginTransaction();
			calendar.setDayPattern(date, newPattern);
			calendar.endTransaction();
		}
		return null;
	}

}
