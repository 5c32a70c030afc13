/*
 * Time units for durations, each holding a localized label; getTimeUnit and getDurationUnit
 * convert between the units and the short codes y, mo, w, d, h, m and s.
 */
package com.raltalin.jpm.core.util;

import com.raltalin.jpm.i18n.I18nTexts;

public enum TimeUnit {
	SECOND(I18nTexts.I18N_RP
		.getString("duration.unit.second")), MINUTE(I18nTexts.I18N_RP
		.getString("duration.unit.minute")), HOUR(I18nTexts.I18N_RP
		.getString("duration.unit.hour")), DAY(I18nTexts.I18N_RP
		.getString("duration.unit.day")), WEEK(I18nTexts.I18N_RP
		.getString("duration.unit.week")), MONTH(I18nTexts.I18N_RP
		.getString("duration.unit.month")), YEAR(I18nTexts.I18N_RP
		.getString("duration.unit.year"));

	private String unit;

	TimeUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * Returns String representation of this unit.
	 * 
	 * @return String
	 */
	public String toString() {
		// The duration formats append this label after the number, and their parsers match input
		// suffixes against it ignoring case.
		return unit;
	}

	/**
	 * Gets time unit based on duration unit format.
	 * 
	 * @param durationUnit
	 *            duration unit code such as "d" or "w"; unknown codes map to
	 *            days.
	 * @return TimeUnit
	 */
	public static TimeUnit getTimeUnit(String durationUnit) {
		// Uses equals on the argument, so a null code throws NullPointerException, and matching is
		// case-sensitive.
		if (durationUnit.equals("d")) {
			return DAY;
		} else if (durationUnit.equals("y")) {
			return YEAR;
		} else if (durationUnit.equals("mo")) {
			return MONTH;
		} else if (durationUnit.equals("w")) {
			return WEEK;
		} else if (durationUnit.equals("h")) {
			return HOUR;
		} else if (durationUnit.equals("m")) {
			return MINUTE;
		} else if (durationUnit.equals("s")) {
			return SECOND;
		} else {
			return DAY;
		}
	}
	
	/**
	 * Reverses getTimeUnit: getTimeUnit(getDurationUnit(u)) returns u for every constant.
	 */
	public static String getDurationUnit(TimeUnit timeUnit) {
		switch (timeUnit) {
            case YEAR:
            	return "y";
            case MONTH:
            	return "mo";
            case WEEK:
            	return "w";
            case DAY:
            	return "d";
            case HOUR:
            	return "h";
            case MINUTE:
            	return "m";
            case SECOND:
            	return "s";
            // Not reached by any of the seven constants, but the compiler needs a return here.
            default:
            	return "d";
        }
	}
}
