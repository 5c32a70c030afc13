/*
 * Event whose source is a CalendarManager and which may carry a day pattern index; the
 * one-argument constructor leaves that index at zero.
 */
package com.raltalin.jpm.calendar.event;

import com.raltalin.jpm.calendar.CalendarManager;

import java.util.EventObject;

public class CalendarManagerEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private int dayPatternIndex;
	
	public CalendarManagerEvent(CalendarManager source) {
		super(source);
	}

	public CalendarManagerEvent(CalendarManager source, int week) {
		super(source);
		this.dayPatternIndex=week;
	}
	
	public int getDayPatternIndex(){
		return dayPatternIndex;
	}
}
