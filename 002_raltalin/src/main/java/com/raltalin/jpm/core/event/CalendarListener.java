package com.raltalin.jpm.core.event;

import com.raltalin.jpm.calendar.event.CalendarManagerListener;

/**
 * 
 * listener de evento para as mudan√ßas em CalendarManager
 *
 */
public interface CalendarListener extends CalendarManagerListener{
	
	/**
	 * Takes a CompanyEvent, not a CalendarEvent, for calendar additions.
	 */
	public void calendarAdded(CompanyEvent event);
	
	public void calendarRemoved(CompanyEvent event);
}
