/*
 * Moves a timestamp onto a midnight day boundary when the calendar manager reports no working time
 * between the two, and otherwise returns it unchanged. Both overloads reuse one static Calendar:
 * they set it to the date, move it to day start and read boundaries from it. Because that Calendar
 * is shared, calls use the zone most recently passed to setTimeZone.
 */
package com.raltalin.jpm.common.gwt;

import com.raltalin.jpm.calendar.CalendarManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ConventionalUtil {

	/**
	 * Holds state between steps of a single call; setTimeZone replaces it with a new instance.
	 */
	private static Calendar calendar = Calendar.getInstance();
	
	/**
	 * With start true, the day's own midnight is chosen when no working time lies before the date;
	 * with start false, the next midnight is chosen when none lies after it.
	 */
	public static long getConventionalDate(long date, boolean start, CalendarManager calendarManager) {
		
		calendar.setTimeInMillis(date);
		
		CalendarManager.setToDayStartTime(calendar);
		
		long conventionalDate;
		
		long workingDuration;
		
		if(start) {
		
			conventionalDate = calendar.getTimeInMillis();
			
			workingDuration = calendarManager.getDuration(new Date(conventionalDate), new Date(date), true);
		}
		else {
			
			// Adding a calendar day rather than 24 hours keeps the result at midnight across
			// daylight-saving changes.
			calendar.add(Calendar.DATE, 1);
			
			conventionalDate = calendar.getTimeInMillis();
			
			workingDuration = calendarManager.getDuration(new Date(date), new Date(conventionalDate), true);
		}
			
		
		if(workingDuration == 0)
			return conventionalDate;
		else
			return date;
	}
	
	/**
	 * Tries the earlier boundary first, so a date with no working time on either side maps to its
	 * own day start.
	 */
	public static long getConventionalDate(long date, CalendarManager calendarManager) {
		
		calendar.setTimeInMillis(date);
		
		CalendarManager.setToDayStartTime(calendar);
		
		long conventionalDate = calendar.getTimeInMillis();
		
		// If no working time lies between the day start and the date, use the day start.
		// Otherwise try the start of the next day.
		
		long workingDuration = calendarManager.getDuration(new Date(conventionalDate), new Date(date), true);
			
		if(workingDuration == 0)
			return conventionalDate;
		
		// The calendar still holds the day start, so this yields the following midnight.
		calendar.add(Calendar.DATE, 1);
		
		conventionalDate = calendar.getTimeInMillis();
		
		workingDuration = calendarManager.getDuration(new Date(date), new Date(conventionalDate), true);
			
		if(workingDuration == 0)
			return conventionalDate;
		else
			return date;
	}
	
	public static void setTimeZone(TimeZone timezone) {
				
		calendar = Calendar.getInstance(timezone);		
	}
}
