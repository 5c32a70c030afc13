package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.undo.serial.SerialCalendarTaskPatternRemoveEdit;

import java.util.Calendar;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit corresponding to removing a task square pattern to the
 * multicalendar of the task
 */
public class CalendarTaskPatternRemoveEdit extends BaseEdit implements
		SerializableEditCreator {
	private static final long serialVersionUID = 1L;
	private Task task;
	private DayWorkingPattern pattern;
	private Calendar date;

	public CalendarTaskPatternRemoveEdit(Task resource,
			DayWorkingPattern pattern, Calendar date, String id) {
		super(id);
		task = resource;
		this.pattern = pattern;
		this.date = date;

		LOGGER.log("Action: "
				+ getId()
				+ " - calendar resource special pattern removed - resource: "
				+ resource.getName() + " date: " + date);
	}

	@Override
	public SerializableEdit createSerializableEdit() {
		// Only the date is serialized, because replaying a removal does not need the pattern.
		return new SerialCalendarTaskPatternRemoveEdit(task, date, getId());
	}

	@Override
	public void undo() throws CannotUndoException {
		super.undo();

		task.getSpecialCalendar().beginTransaction();
		// Undo and redo use the task-specific methods, as the add and change edits do.
		task.getSpecialCalendar().setTaskDayPattern(date, pattern);
		task.getSpecialCalendar().endTransaction();
	}

	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		task.getSpecialCalendar().beginTransaction();
		// Redo removes the task pattern for the stored date inside its own transaction.
		task.getSpecialCalendar().removeTaskDayPattern(date);
		task.getSpecialCalendar().endTransaction();
	}

}
