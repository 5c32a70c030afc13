package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.calendar.CalendarManager;

import java.util.List;

/**
 * Pairs a calendar with a raw list of special patterns; neither field is checked or copied, so
 * callers share the list they pass.
 */
class MSCalendar
{
	private CalendarManager calendar;

	private List specialPatternList;

	/**
	 * @return Returns the calendar
	 */
	public CalendarManager getCalendar()
	{
		return calendar;
	}

	/**
	 * @param calendar
	 *            The calendar to set.
	 */
	public void setCalendar(CalendarManager calendar)
	{
		this.calendar = calendar;
	}

	/**
	 * @return Returns the specialPatternList.
	 */
	public List getSpecialPatternList()
	{
		return specialPatternList;
	}

	/**
	 * @param specialPatternList
	 *            The specialPatternList to set.
	 */
	public void setSpecialPatternList(List specialPatternList)
	{
		this.specialPatternList = specialPatternList;
	}
}
