package com.raltalin.jpm.calendar;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.InvalidOperationException;

/**
 * This class define a standard calendar manager. The standard manager implements a model on which a working day is organize in 2 alternances separated by a "non working" period. The working periods are 8 to 12 and 13 to 17 o'clock.
 * The period does not make distintion between week and weekend.
 */
public class StandardCalendarManager extends CalendarManager {

	
	private static final DayWorkingPattern workingPattern = createWorkingPattern();
	private static final DayWorkingPattern nonWorkingPattern = createNonWorkingPattern();
	
	

	public StandardCalendarManager(long uniqueCalendarId) {
		super(uniqueCalendarId);
		
	}
		
	
	
	
	
	
	private static final DayWorkingPattern createWorkingPattern() {
		DayWorkingPattern pattern = new DayWorkingPattern();

		try {
			// 8h to 12h and 13h to 17h in milliseconds, e.g. 8 * 3600000 = 28800000; added in
			// order, so no overlap is raised.
			PeriodInDay workingAltMorning = new PeriodInDay(true, 28800000, 43200000);
			PeriodInDay workingAltAfternoon = new PeriodInDay(true, 46800000, 61200000);
			pattern.addAlternance(workingAltMorning);
			pattern.addAlternance(workingAltAfternoon);
			
			// Fills the gaps 0-8h, 12-13h and 17-24h as non working; total working time is
			// 28800000.
			pattern.fillWithNonWorking();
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
		// Returns the shared array itself, not a copy, including the non working gaps, so
		// setWorking also inserts those gaps as alternances.
		return workingPattern.getPeriodsInDay();
	}
	
	public DayWorkingPattern getWorkingPattern() {
		return (DayWorkingPattern)workingPattern.clone();
	}
	
	public DayWorkingPattern getNonWorkingPattern() {
		return (DayWorkingPattern)nonWorkingPattern.clone();
	}

}
