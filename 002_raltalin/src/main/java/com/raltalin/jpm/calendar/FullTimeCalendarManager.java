/*
 * Provides a calendar in which every hour of every day is working time. Two shared day patterns
 * are built once when the class loads: a working one with a single working period over the whole
 * day, and a non-working one over the same span. The pattern getters hand out clones of these.
 */
package com.raltalin.jpm.calendar;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.InvalidOperationException;

/**
 * This class define a full time calendar manager. It  means all the 24 hours a day are working hours.
 * The period does not make distintion between week and weekend.
 */
public class FullTimeCalendarManager extends CalendarManager {

	
	private static final DayWorkingPattern workingPattern = createWorkingPattern();
	private static final DayWorkingPattern nonWorkingPattern = createNonWorkingPattern();
	
	

	public FullTimeCalendarManager(long uniqueCalendarId) {
		super(uniqueCalendarId);
	}
		
	
	
	
	
	
	private static final DayWorkingPattern createWorkingPattern() {
		DayWorkingPattern pattern = new DayWorkingPattern();

		try {
			// 86400000 ms is 24 × 60 × 60 × 1000, so the period runs from midnight to the end of
			// the day.
			PeriodInDay workingAlt = new PeriodInDay(true, 0, 86400000);
			pattern.addAlternance(workingAlt);
			pattern.fillWithWorking();
		} catch (InvalidOperationException ioe) {
			LOGGER.logException("Error:", ioe);
		}
		return pattern;
	}
	private static final DayWorkingPattern createNonWorkingPattern() {
		DayWorkingPattern pattern = new DayWorkingPattern();

		try {
			PeriodInDay nonWorkingAlt = new PeriodInDay(false, 0, 86400000);
			pattern.addAlternance(nonWorkingAlt);
			pattern.fillWithNonWorking();
		} catch (InvalidOperationException ioe){
			LOGGER.logException("Error:", ioe);
		}
		return pattern;
	}



	public PeriodInDay[] getWorkingPeriods(){
		return workingPattern.getPeriodsInDay();
	}
	
	public DayWorkingPattern getWorkingPattern() {
		// Each caller gets a clone, not the shared static pattern itself.
		return (DayWorkingPattern)workingPattern.clone();
	}
	
	public DayWorkingPattern getNonWorkingPattern() {
		return (DayWorkingPattern)nonWorkingPattern.clone();
	}

}
