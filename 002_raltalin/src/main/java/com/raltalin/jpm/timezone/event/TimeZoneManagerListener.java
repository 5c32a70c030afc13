/*
 * Callback run by TimeZoneManager after its time zone has been set.
 */
package com.raltalin.jpm.timezone.event;

import java.util.EventListener;

public interface TimeZoneManagerListener extends EventListener {

	public void timeZoneChanged(TimeZoneManagerEvent evt);
}
