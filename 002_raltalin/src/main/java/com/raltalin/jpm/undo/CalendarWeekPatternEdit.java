/*
 * Records a change to the working pattern of one weekday in a calendar so it can be undone, redone
 * and replayed elsewhere. Locally, undo and redo write the old or new pattern through the live
 * calendar. For transfer, serialize() drops object references and keeps the calendar's uniqueId,
 * deserialize() finds the calendar again, and execute() reapplies the new pattern.
 * createSerializableEdit() reads the live fields, which serialize() clears.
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
import com.raltalin.jpm.undo.serial.SerialCalendarWeekPatternEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Operations set pattern for week day like monday, tuesday etc.
 */
public class CalendarWeekPatternEdit extends AbstractUndoableEdit implements SerializableEdit,
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;

	private CalendarManager calendar;
	/**
	 * Id kept so deserialize can find the calendar again once the reference has been dropped.
	 */
	private long uniqueId;

	private DayWorkingPattern oldPattern;
	private DayWorkingPattern newPattern;

	private int dayOfWeek;

	private String id;

	public CalendarWeekPatternEdit(Company company, CalendarManager calendar, DayWorkingPattern oldPattern,
			DayWorkingPattern newPattern, int dayOfWeek, String id) {
		this.calendar = calendar;
		this.uniqueId = calendar.getUniqueId();
		this.newPattern = newPattern;
		this.oldPattern = oldPattern;
		this.dayOfWeek = dayOfWeek;
		this.id = id;
		LOGGER.log("Action: " + id + " - calendar week pattern changed - calendar: " + calendar.getName()
				+ " day of week: " + dayOfWeek);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		return new SerialCalendarWeekPatternEdit(calendar, oldPattern, newPattern, dayOfWeek, id);
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		// setDayPattern runs inside a begin/end transaction pair each time; undo, redo and execute
		// all use the same bracket.
		calendar.beginTransaction();
		calendar.setDayPattern(dayOfWeek, oldPattern);
		calendar.endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();

		calendar.beginTransaction();
		calendar.setDayPattern(dayOfWeek, newPattern);
		calendar.endTransaction();
	}

	@Override
	public void deserialize(Company company, HashMap<Long, UniqueId> objectIds,
			UniqueIdContainer firstTimeAddedObjects, User user) {

		// objectIds is shared while a batch of edits is deserialized. A hit reuses the calendar
		// already resolved; otherwise it is looked up in the company and stored for later edits.
		calendar = (CalendarManager) objectIds.get(uniqueId);
		if (calendar == null) {
			calendar = company.getCalendarForUniqueId(uniqueId);
			objectIds.put(uniqueId, calendar);
		}

	}

	@Override
	public void serialize() {
		// Only newPattern survives, as its clone. execute needs nothing else, and the calendar is
		// found again from uniqueId.
		calendar = null;
		oldPattern = null;
		newPattern = (DayWorkingPattern) newPattern.clone();
	}

	@Override
	public List<FailedSerializableEdit> execute(User user) {
		// A calendar that could not be resolved, or a user without the calendar right, makes this
		// a silent no-op with no failure reported.
		if (calendar == null) {
			return null;
		}
		if (!Right.canChangeCalendars(user)) {
			return null;
		}
		calendar.beginTransaction();
		calendar.setDayPattern(dayOfWeek, newPattern);
		calendar.endTransaction();
		return null;
	}
}
