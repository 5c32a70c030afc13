/*
 * Monthly rule with two modes selected by the absolute flag: a fixed day number, or an ordinal
 * plus an MPXJ Day. The constructor starts in absolute mode on day 1, and the relative fields stay
 * 0 and null until they are set.
 */
package com.raltalin.jpm.core.recurrence;

import net.sf.mpxj.Day;

public class RecurrenceRuleMonth extends RecurrenceRule
{
	/**
	 * Only selects which field group applies; switching it keeps the other group's values intact.
	 */
	private boolean	absolute;

	private int		relativeOrdinal;
	private Day		relativeDay;

	private int		absoluteDay;

	public RecurrenceRuleMonth()
	{
		absolute = true;
		absoluteDay = 1;
	}

	public boolean isAbsolute()
	{
		return absolute;
	}

	public void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
	}

	public int getRelativeOrdinal()
	{
		return relativeOrdinal;
	}

	public void setRelativeOrdinal(int ordinal)
	{
		relativeOrdinal = ordinal;
	}

	public Day getRelativeDay()
	{
		return relativeDay;
	}

	public void setRelativeDay(Day day)
	{
		relativeDay = day;
	}

	public int getAbsoluteDay()
	{
		return absoluteDay;
	}

	public void setAbsoluteDay(int day)
	{
		absoluteDay = day;
	}

}
