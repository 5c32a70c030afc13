/*
 * Holds the single application-wide time zone and notifies registered listeners whenever it is
 * replaced. setTimeZone updates both this field and the JVM default zone before firing, so
 * listeners see the new zone either way.
 */
package com.raltalin.jpm.timezone;

import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;

import java.util.TimeZone;

import javax.swing.event.EventListenerList;

/** singleton class */
public class TimeZoneManager {
	private static TimeZoneManager instance = new TimeZoneManager();
	private TimeZone timeZone = TimeZone.getDefault();
	private java.util.Calendar calendar;

	protected EventListenerList listeners = new EventListenerList();

	public java.util.Calendar getCalendar() {
		// Builds a new Calendar in the current zone on every call, so a zone change is picked up
		// by the next call.
		calendar = java.util.Calendar.getInstance(timeZone);
		return calendar;
	}

	private TimeZoneManager() {

	}

	public final static TimeZoneManager getInstance() {
		return instance;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone zone) {
		this.timeZone = zone;
		TimeZone.setDefault(zone);
		fireTimeZoneChanged();
	}

	public void fireTimeZoneChanged() {
		TimeZoneManagerEvent evt = new TimeZoneManagerEvent(this);
		// Listeners are called synchronously on the caller's thread, and each receives the same
		// event object.
		Object[] listenerArray = listeners
				.getListeners(TimeZoneManagerListener.class);
		for (Object listener : listenerArray) {
			((TimeZoneManagerListener) listener).timeZoneChanged(evt);
		}
	}

	public void addTimeZoneManagerListener(TimeZoneManagerListener listener) {
		listeners.add(TimeZoneManagerListener.class, listener);
	}

	public void removeTimeZoneManagerListener(TimeZoneManagerListener listener) {
		listeners.remove(TimeZoneManagerListener.class, listener);
	}
}
