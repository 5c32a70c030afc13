package com.raltalin.jpm.core;

import com.raltalin.jpm.i18n.I18nTexts;

import java.util.List;

/**
 * This exception is generated when a circular relationship is detected.
 */
public class CircularRelationshipException extends Exception {
	public CircularRelationshipException(final List<Task> list) {
		// The cycle's tasks are appended to the localized message through the list's toString.
		super(I18nTexts.I18N_MESSAGES.getString("task.circularRelationship") + list.toString());
	}
}
