/*
 * Yearly rule with an absolute mode holding a single Date, and a relative mode holding an ordinal,
 * an MPXJ Day and a month number. A new rule starts in absolute mode, and its relative fields
 * start at 0 and null.
 */
package com.raltalin.jpm.core.recurrence;

import java.util.Date;

import net.sf.mpxj.Day;

public class RecurrenceRuleYear extends RecurrenceRule
{
	private boolean	absolute;

	private int		relativeOrdinal;
	private Day		relativeDay;
	private int		relativeMonth;

	private Date	absoluteDate;

	public RecurrenceRuleYear()
	{
		absolute = true;
		// new Date() captures the moment of construction, so the default absolute date depends on
		// when the rule is built.
		absoluteDate = new Date();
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

	public int getRelativeMonth()
	{
		return relativeMonth;
	}

	public void setRelativeMonth(int month)
	{
		relativeMonth = month;
	}

	public Date getAbsoluteDate()
	{
		return absoluteDate;
	}

	public void setAbsoluteDate(Date date)
	{
		absoluteDate = date;
	}

}
