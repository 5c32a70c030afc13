/*
 * Event whose source is a DayWorkingPattern and which carries no further data.
 */
package com.raltalin.jpm.calendar.event;

import com.raltalin.jpm.calendar.DayWorkingPattern;

import java.util.EventObject;

public class DayWorkingPatternEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	public DayWorkingPatternEvent(DayWorkingPattern source) {
		super(source);
	}
}
