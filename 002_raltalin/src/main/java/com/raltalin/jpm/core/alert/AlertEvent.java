package com.raltalin.jpm.core.alert;

import java.util.EventObject;

/**
 * The source is the Alert whose content changed.
 */
public class AlertEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * @param source the alert which changed.
	 */
	public AlertEvent(Object source) {
		super(source);
	}
}
