/*
 * Kinds of change a CalendarEvent reports through its event type.
 */
package com.raltalin.jpm.core.event;

import java.io.Serializable;

public enum CalendarEventType implements Serializable{
	sessionExpired,
	nameChanged,
	calendarAdded,
	calendarRemoved,
	calendarChanged;
}
