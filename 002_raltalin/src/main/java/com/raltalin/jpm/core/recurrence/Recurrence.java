/*
 * Bundles a recurrence's start and end dates, a useEndDate flag, an occurrence count, a
 * per-occurrence duration in milliseconds and the rule object. recurrenceType has no setter:
 * setRecurrenceRule derives it from the rule's class, so the type and the rule stay paired.
 */
package com.raltalin.jpm.core.recurrence;

import java.util.Date;

public class Recurrence
{
	private Date			startDate;
	private Date			endDate;
	private boolean			useEndDate;
	private long			duration;

	/**
	 * Defaults to 0; setOccurrences(null) throws NullPointerException when the Integer is unboxed
	 * into this int.
	 */
	private int				occurrences;
	private RecurrenceType	recurrenceType;

	private RecurrenceRule	recurrenceRule;

	public Recurrence(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
		useEndDate = true;
		// 8 hours
		duration = 8 * 60 * 60 * 1000;
		recurrenceType = RecurrenceType.WEEKLY;
		// The defaults are a 28,800,000 ms duration, the end date in use, and WEEKLY paired with a
		// RecurrenceRuleWeek, which is what setRecurrenceRule would derive for that rule.
		recurrenceRule = new RecurrenceRuleWeek();
	}

	public RecurrenceRule getRecurrenceRule()
	{
		return recurrenceRule;
	}

	public void setRecurrenceRule(RecurrenceRule recurrenceRule)
	{
		this.recurrenceRule = recurrenceRule;
		// A rule of any other class, or null, matches no branch and leaves recurrenceType
		// unchanged: setRecurrenceRule(null) right after construction keeps WEEKLY.
		if (recurrenceRule instanceof RecurrenceRuleDay)
			this.recurrenceType = RecurrenceType.DAILY;
		else if (recurrenceRule instanceof RecurrenceRuleWeek)
			this.recurrenceType = RecurrenceType.WEEKLY;
		else if (recurrenceRule instanceof RecurrenceRuleMonth)
			this.recurrenceType = RecurrenceType.MONTHLY;
		else if (recurrenceRule instanceof RecurrenceRuleYear)
			this.recurrenceType = RecurrenceType.YEARLY;

	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date val)
	{
		startDate = val;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date val)
	{
		endDate = val;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public Integer getOccurrences()
	{
		return occurrences;
	}

	public void setOccurrences(Integer occurrences)
	{
		this.occurrences = occurrences;
	}

	public RecurrenceType getRecurrenceType()
	{
		return recurrenceType;
	}

	public boolean isUseEndDate()
	{
		return useEndDate;
	}

	public void setUseEndDate(boolean useEndDate)
	{
		this.useEndDate = useEndDate;
	}

}
