/*
 * Marker interface with no members; CalendarEvent implements it as a tag.
 */
package com.raltalin.jpm.core.event;

public interface GenericEvent {
}
