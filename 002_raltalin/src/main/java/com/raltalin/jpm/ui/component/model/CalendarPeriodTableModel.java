/*
 * Table model for a list of day working patterns that adds only constructors to
 * AbstractPeriodTableModel. The no-argument form starts with an empty list and no calendar
 * manager.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;

import java.util.LinkedList;
import java.util.List;

public class CalendarPeriodTableModel extends AbstractPeriodTableModel{
	private static final long serialVersionUID = 1L;

	public CalendarPeriodTableModel() {
		this(new LinkedList<DayWorkingPattern>(), null);
	}

	public CalendarPeriodTableModel(List<DayWorkingPattern> periods, CalendarManager calendarManager) {
		super(periods, calendarManager);
	}	
}
