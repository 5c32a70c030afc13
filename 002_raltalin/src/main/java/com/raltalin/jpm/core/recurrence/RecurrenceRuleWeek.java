package com.raltalin.jpm.core.recurrence;

/**
 * Weekly recurrence on the selected week days. days is indexed by the Calendar day constants
 * (Calendar.SUNDAY to Calendar.SATURDAY), so it has length 8 and slot 0 is unused.
 */
public class RecurrenceRuleWeek extends RecurrenceRule
{
	private boolean[]	days	= new boolean[8];

	public boolean[] getDays()
	{
		return days;
	}

	public void setDays(boolean[] days)
	{
		// Stores the caller's array, not a copy. It needs length 8 so that index 7,
		// Calendar.SATURDAY, exists.
		this.days = days;
	}

}
