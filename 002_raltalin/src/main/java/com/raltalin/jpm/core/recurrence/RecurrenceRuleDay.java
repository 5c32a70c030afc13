/*
 * Daily rule variant of RecurrenceRule carrying a single useWorkingDays flag, which stays false
 * until setUseWorkingDays is called.
 */
package com.raltalin.jpm.core.recurrence;

public class RecurrenceRuleDay extends RecurrenceRule
{
	private boolean	useWorkingDays;

	public boolean isUseWorkingDays()
	{
		return useWorkingDays;
	}

	public void setUseWorkingDays(boolean workday)
	{
		useWorkingDays = workday;
	}

}
