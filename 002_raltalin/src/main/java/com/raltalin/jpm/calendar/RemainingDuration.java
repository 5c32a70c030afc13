package com.raltalin.jpm.calendar;

/**
 * This class contains the remaining duration to be advanced into the time in milliseconds for a specific day but not performed in this day. It also contains the endMilis in the day where the advance has ended.
 */
public class RemainingDuration {

	// time that has not been advanced for the current day.
	private long remainingDuration;

	/**
	 * The ending milis in the day where the advance has ended. 
	 */
	private long endMilis;

	/**
	 * A negative duration asks DayWorkingPattern.advanceWorking to move backward; endMilis stays 0
	 * until an advance completes.
	 */
	public RemainingDuration(long duration) {
		this.remainingDuration = duration;
	}

	/**
	 * The time in milliseconds in the day where the advance has ended.
	 */
	public long getEndMilis() {
		return endMilis;
	}
	
	public void setEndMilis(long endMilis) {
		this.endMilis = endMilis;
	}

	/**
	 * The time in milliseconds that has not been performed in the day that is processed.
	 */
	public long getRemainingDuration() {
		return remainingDuration;
	}

	public void setRemainingDuration(long duration) {
		this.remainingDuration = duration;
	}
	
}
