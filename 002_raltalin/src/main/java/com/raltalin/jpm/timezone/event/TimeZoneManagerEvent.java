package com.raltalin.jpm.timezone.event;

import com.raltalin.jpm.timezone.TimeZoneManager;

import java.util.EventObject;

public class TimeZoneManagerEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Construct the TimeZoneManagerEvent
	 *
	 * @param manager
	 *            the manager that the event originated from
	 */
	public TimeZoneManagerEvent(TimeZoneManager manager) {
		// The manager becomes the event source, so listeners can cast getSource back to it.
		super(manager);
	}
}
