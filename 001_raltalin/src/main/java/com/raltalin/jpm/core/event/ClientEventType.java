/*
 * Kinds of change a ClientEvent can report, read through getEventType.
 */
package com.raltalin.jpm.core.event;

import java.io.Serializable;

public enum ClientEventType implements Serializable {
	sessionExpired,
	dataChanged,
	contactAdded,
	contactRemoved,
	notesChanged,
	clientAdded,
	clientRemoved,
	positionChanged;

}
