package com.raltalin.jpm.core.recurrence;

/**
 * Base of the recurrence rules: the rule repeats every frequency periods (days, weeks, months or
 * years, by subclass). A new rule repeats every period.
 */
public abstract class RecurrenceRule
{
	/**
	 * Starts at 1, meaning every period. 2 means every other period.
	 */
	private int	frequency	= 1;

	public int getFrequency()
	{
		return frequency;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}

}
