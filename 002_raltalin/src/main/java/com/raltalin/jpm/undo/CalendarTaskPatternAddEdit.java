/*
 * Records that a day pattern was set on one date in a task's special calendar, so the change can
 * be undone, redone, logged and turned into a serializable form. Undo removes the pattern for the
 * stored date, and redo sets the stored pattern again. Both wrap the calendar change between
 * beginTransaction and endTransaction on the task's special calendar.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialCalendarTaskPatternAddEdit;

import java.util.Calendar;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit corresponding to adding a task square pattern to the
 * multicalendar of the task
 */
public class CalendarTaskPatternAddEdit extends BaseEdit implements
		SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Task task;
	private DayWorkingPattern pattern;
	private Calendar date;

	public CalendarTaskPatternAddEdit(Task task, DayWorkingPattern pattern,
			Calendar date, String id) {
		super(id);
		this.task = task;
		this.pattern = pattern;
		this.date = date;

		LOGGER.log("Action: "
				+ getId()
				+ " - calendar resource special pattern added - resource: "
				+ task.getName() + " date: " + date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		// The serial form gets the task, pattern, date and id, which is everything redo uses.
		return new SerialCalendarTaskPatternAddEdit(task, pattern, date,
				getId());
	}

	@Override
	public void undo() throws CannotUndoException {
		// If super.undo throws, the calendar lines below never run and the pattern stays in place.
		super.undo();

		task.getSpecialCalendar().beginTransaction();
		task.getSpecialCalendar().removeTaskDayPattern(date);
		task.getSpecialCalendar().endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		task.getSpecialCalendar().beginTransaction();
		task.getSpecialCalendar().setTaskDayPattern(date, pattern);
		task.getSpecialCalendar().endTransaction();
	}
}
