/*
 * Records a change of a task's day pattern on one date, keeping both the old and the new pattern.
 * Undo sets the old pattern back and redo sets the new one, each after the base-class call. Each
 * wraps the change in a begin/end transaction on the task's special calendar. Unlike the add edit,
 * undo sets a pattern instead of removing one.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialCalendarTaskPatternEdit;

import java.util.Calendar;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * undoable edit corresponding to a change in a task square pattern of the
 * multicalendar of the task
 */
public class CalendarTaskPatternEdit extends BaseEdit implements
		SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private Task task;
	/**
	 * Only undo uses oldPattern. Redo and the serial form use newPattern.
	 */
	private DayWorkingPattern oldPattern, newPattern;
	private Calendar date;

	public CalendarTaskPatternEdit(Task task, DayWorkingPattern oldPattern,
			DayWorkingPattern newPattern, Calendar date, String id) {
		super(id);
		this.task = task;
		this.newPattern = newPattern;
		this.oldPattern = oldPattern;
		this.date = date;

		LOGGER.log("Action: "
				+ getId()
				+ " - calendar resource special pattern changed - resource: "
				+ task.getName() + " date: " + date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		// Only the new pattern goes into the serial form, so replaying it sets the date to
		// newPattern and does not carry oldPattern.
		return new SerialCalendarTaskPatternEdit(task, newPattern, date, getId());
	}

	@Override
	public void undo() throws CannotUndoException {
		// If super.undo throws, the calendar is never touched.
		super.undo();
		task.getSpecialCalendar().beginTransaction();
		task.getSpecialCalendar().setTaskDayPattern(date, oldPattern);
		task.getSpecialCalendar().endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		task.getSpecialCalendar().beginTransaction();
		task.getSpecialCalendar().setTaskDayPattern(date, newPattern);
		task.getSpecialCalendar().endTransaction();
	}
}
