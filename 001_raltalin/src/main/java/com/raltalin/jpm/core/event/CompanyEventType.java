/*
 * Payload kinds a CompanyEvent can carry, read through getEventType.
 */
package com.raltalin.jpm.core.event;

import java.io.Serializable;

public enum CompanyEventType implements Serializable {
	sessionExpired,
	dataChanged,
	calendarChanged,
	resource,
	client,
	calendar,
	task;

}
