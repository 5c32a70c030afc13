/*
 * Shows the seven weekdays of a CalendarManager, each with an editable working flag. Ticking a day
 * clones that day's pattern, installs the clone with the new flag inside a calendar transaction,
 * wraps the change in a compound undo edit started from the owner's root task, notifies undo
 * listeners and reschedules that task tree. Calendar change events refresh all seven rows.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.CalendarWeekPatternEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.util.WeekDays;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;

public class WeekTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static String[] columns = { "!",
										I18nTexts.I18N_RP.getString("column.weekDays")};
	
	private static Class[] columnsType = { Boolean.class,
										   String.class};

	private CalendarManager calendar;
	private EventListenerList	listeners;
	
	/**
	 * Registered with the calendar only by the constructor that takes a CalendarManager.
	 */
	private CalendarManagerHandler calendarHandler = 
		new CalendarManagerHandler();
	
	public WeekTableModel() {
		super();
		this.listeners = new EventListenerList();
	}
	
	public WeekTableModel(CalendarManager cal) {
		this();
		this.calendar = cal;
		this.calendar.addCalendarManagerListener(this.calendarHandler);
	}	
	
	public CalendarManager getCalendar() {
		return this.calendar;
	}
	
	public int getRowCount() {
		// With no calendar there are no rows, so getValueAt is never asked to read a missing
		// calendar.
		if (calendar == null) return 0;
		return 7;
	}
	

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		}
		return false;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows map to calendar days through WeekDays.indexToDay, so row order follows that table
		// rather than the day numbers.
		DayWorkingPattern day = calendar.getDayPattern(WeekDays.indexToDay.get(rowIndex).intValue());
		if (columnIndex == 0) {
			return day.isWorking();
		} else if (columnIndex == 1) {
			return WeekDays.indexToName.get(rowIndex);
		} else {
			return "";
		}
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The cast runs before the column check; only column 0 is editable, so the value is
		// expected to be a Boolean.
		boolean value = ((Boolean)aValue).booleanValue();
		
		int index = WeekDays.indexToDay.get(rowIndex).intValue();
		
		DayWorkingPattern pattern = this.calendar.getDayPattern(index);
		// The original pattern is left untouched as the old state for undo, while the clone is
		// installed and then changed.
		DayWorkingPattern cloned  = (DayWorkingPattern) pattern.clone();
		
		if (columnIndex == 0) {
			Task affected = this.calendar.getOwner().getRootTask();
			// Created before the calendar changes so the reschedule of the root task falls inside
			// this edit.
			ExtendedCompoundEdit multiEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(affected);
			
			calendar.beginTransaction();
			this.calendar.setDayPattern(index, cloned);
			cloned.setWorking(value);
			calendar.endTransaction();

			multiEdit.addEdit(new CalendarWeekPatternEdit(
					this.calendar.getOwner(),
					this.calendar,
					pattern,cloned,
					index,
					"28/11/09 17:53:00"));
			
			multiEdit.end();
			fireUndoableEditHappened(new UndoableEditEvent(this, multiEdit));
			
			TaskPlanner.rescheduleTree(affected);
		}
	}
	
	public Class getColumnClass(int column)       {return columnsType[column];}
	public String	getColumnName(int column)     {return columns[column];}
	public int  getColumnCount()                   {return columns.length;}
	
	public void addUndoableEditListener(UndoableEditListener l) {
		listeners.add(UndoableEditListener.class, l);
	}
	
	public void removeUndoableEditListener(UndoableEditListener l) {
		listeners.remove(UndoableEditListener.class, l);
	}

	/**
	 * Delivers the event to each registered UndoableEditListener in the order EventListenerList
	 * returns them.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent e) {
		Object[] list = listeners.getListeners(UndoableEditListener.class);
		for (Object item: list) {
			((UndoableEditListener)item).undoableEditHappened(e);
		}
	}
	
	private class CalendarManagerHandler implements CalendarManagerListener
	{
		public void dayWorkingPatternChanged(CalendarManagerEvent pce) {
			//Do nothing
		}

		public void calendarChanged(CalendarManagerEvent pce) {
			// Any calendar change may touch any weekday, so all rows 0 to 6 are refreshed.
			WeekTableModel.this.fireTableRowsUpdated(0, 6);
		}
		
		public void nameChanged(CalendarManagerEvent pce) {
			//Do nothing
		}
	}


}
