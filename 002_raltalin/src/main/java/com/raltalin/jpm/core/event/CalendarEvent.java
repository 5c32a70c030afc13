/*
 * Carries a CalendarEventType together with its source object, as an EventObject that also
 * implements the GenericEvent marker interface.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.calendar.CalendarManager;

import java.util.EventObject;

/**
 * 
 * evento relacionado ao CalendarManager.
 *
 */
public class CalendarEvent extends EventObject implements GenericEvent{
	private static final long serialVersionUID = 1L;
	private CalendarEventType eventType;
	private CalendarManager calendar;
	
	/**
	 * The type is stored as given, even null; EventObject rejects a null source with
	 * IllegalArgumentException.
	 */
	public CalendarEvent(CalendarEventType eventType, Object source) {
		super(source);
		this.eventType=eventType;
	}


	public CalendarEventType getEventType() {
		return eventType;
	}
	
	public CalendarManager getCalendarManager(){
		return calendar;
	}
	/**
	 * Reads EventObject's protected source field directly.
	 */
	public Object getSource() {
		return super.source;
	}

}
