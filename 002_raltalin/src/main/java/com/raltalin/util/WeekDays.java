/*
 * Keeps two tables keyed by position 0 to 6, counted from the calendar's first day of the week.
 * One maps each position to a Calendar day constant, the other to the upper-cased weekday name. A
 * time zone listener renews the calendar and rebuilds both tables.
 */
package com.raltalin.util;

import com.raltalin.jpm.timezone.TimeZoneManager;
import com.raltalin.jpm.timezone.event.TimeZoneManagerEvent;
import com.raltalin.jpm.timezone.event.TimeZoneManagerListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Days of the week lookup tables, indexed from the first day of the week.
 */
public class WeekDays
{
	public static Map<Integer,Integer> indexToDay = new HashMap<Integer,Integer>();
	public static Map<Integer,String> indexToName = new HashMap<Integer,String>();
	private static  Calendar c = Calendar.getInstance();
	static
	{
		TimeZoneManager.getInstance().addTimeZoneManagerListener(new TimeZoneManagerListener()
		{
			public void timeZoneChanged(TimeZoneManagerEvent e)
			{
				c = Calendar.getInstance();
				updateTables();
			}
		});

		updateTables();
	}

	private static void updateTables()
	{
		final Calendar cal = c;
		// getWeekdays() is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), with
		// index 0 unused.
		String[] weekdays = new DateFormatSymbols().getWeekdays();
		int j = cal.getFirstDayOfWeek();
		for (int i=j; i<weekdays.length; i++)
		{
			indexToDay.put(i-j, i);
			indexToName.put(i-j, weekdays[i].toUpperCase());
		}
		// Wraps the days before the first day to the end; if the week starts on Monday (2), Sunday
		// (1) goes to position 1+7-2=6.
		for (int i=1; i<j; i++)
		{
			indexToDay.put(i+7-j, i);
			indexToName.put(i+7-j,weekdays[i].toUpperCase());
		}
	}
}
