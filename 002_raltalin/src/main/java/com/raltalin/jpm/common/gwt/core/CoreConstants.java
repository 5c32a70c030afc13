package com.raltalin.jpm.common.gwt.core;

import java.util.LinkedHashMap;

/**
 * Class containing constants that are common to projects and tasks.
 * 
 */
public class CoreConstants {
	
	public static final String PLANNING = "Planning";
	public static final String IN_PROGRESS = "In progress";
	public static final String ON_HOLD = "On hold";
	public static final String CLOSED = "Closed";
	public static final String AWAITING_APPROVAL = "Awaiting Approval";
	public static final String AWAITING_CLOSURE = "Awaiting Closure";
	
	
	/**
	 * Returns the constants for task and projects statuses to be used in UI
	 */
	public static LinkedHashMap<String, String> getMap() {
		// LinkedHashMap keeps insertion order, so the UI lists statuses in the order written
		// below. Each key maps to itself, and a fresh map is built per call, so callers may modify
		// it.
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		types.put(PLANNING, PLANNING);
		types.put(IN_PROGRESS, IN_PROGRESS);
		types.put(ON_HOLD, ON_HOLD);
		types.put(CLOSED, CLOSED);
		types.put(AWAITING_APPROVAL, AWAITING_APPROVAL);
		types.put(AWAITING_CLOSURE, AWAITING_CLOSURE);
		return types;
	}

}
