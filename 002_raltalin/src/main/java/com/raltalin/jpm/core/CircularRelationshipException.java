package com.raltalin.jpm.core;

import com.raltalin.jpm.Common;

import java.util.List;

/**
 * This exception is generated when a circular relationship is detected.
 */
public class CircularRelationshipException extends Exception {
	public CircularRelationshipException(final List<Task> list) {
		// The cycle's tasks are appended to the localized message through the list's toString.
		super(Common.I18N_MESSAGES.getString("task.circularRelationship") + list.toString());
	}
}
