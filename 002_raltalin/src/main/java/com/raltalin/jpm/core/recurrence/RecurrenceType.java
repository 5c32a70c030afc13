package com.raltalin.jpm.core.recurrence;

/**
 * The period a recurrence repeats over, one per RecurrenceRule class.
 */
public enum RecurrenceType
{
	/**
	 * Listed from the shortest period to the longest.
	 */
	DAILY, WEEKLY, MONTHLY, YEARLY
}
