package com.raltalin.jpm.core;

import com.raltalin.jpm.i18n.I18nTexts;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the durations used by the program (day, week, month, etc.). Each
 * unit is expressed in working milliseconds, so that the duration of a Task
 * can be split in days, weeks, etc.
 */

public final class DurationManager implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Unit names come from localized texts, so they serve as map keys and also as display strings;
     * they differ per language.
     */
    public static final String DAY = I18nTexts.I18N_RP.getString("duration.unit.day");
    public static final String HOUR = I18nTexts.I18N_RP.getString("duration.unit.hour");
    public static final String WEEK = I18nTexts.I18N_RP.getString("duration.unit.week");
    public static final String MONTH = I18nTexts.I18N_RP.getString("duration.unit.month");
    public static final String YEAR = I18nTexts.I18N_RP.getString("duration.unit.year");
    public static final String MINUTE = I18nTexts.I18N_RP.getString("duration.unit.minute");

    // default: day
    private String defaultUnit = DAY;

    /** Work unit of new tasks. */
    private String defaultWorkUnit = HOUR;

    // unit value in milliseconds
    public static final long DEFAULT_DAY_DURATION = 28800000L;
    public static final long MINUTE_DURATION = 60 * 1000L;
    public static final long HOUR_DURATION = 60 * MINUTE_DURATION;
    public static final long DAY_DURATION = DEFAULT_DAY_DURATION;
    /**
     * Working units: a week is 5 days (144000000 ms) and a month is 4 weeks (576000000 ms).
     */
    public static final long WEEK_DURATION = 5 * DAY_DURATION;
    public static final long MONTH_DURATION = 4 * WEEK_DURATION;
    /**
     * 12 months = 6912000000 ms; the value is already a long, so the cast does not change it.
     */
    public static final long YEAR_DURATION = (long) (12 * MONTH_DURATION);

    // list of units
    private Map unitsMap=new HashMap();

    /**
     * Public constructor with the default durations of the Years, Months,
     * Weeks, Days, Hours and Minutes.
     */

    public DurationManager() {
        unitsMap.put(YEAR,YEAR_DURATION);
        unitsMap.put(MONTH, MONTH_DURATION);
        unitsMap.put(WEEK, WEEK_DURATION);
        unitsMap.put(DAY, DAY_DURATION);
        unitsMap.put(HOUR, HOUR_DURATION);
        unitsMap.put(MINUTE, MINUTE_DURATION);
    }

    /**
     * Returns the duration in milliseconds of a unit.
     *
     * @param name
     *            - A String with the unit name.
     */

    public long getDuration(String name) {
        // An unknown unit name returns null from the map and throws NullPointerException when
        // unboxed.
        return ((Long)unitsMap.get(name)).longValue();
    }

    /**
     * Sets the value of one Duration unit.
     *
     * @param durationName
     *            - A String, one of the following: day, week, month, year.
     * @param duration
     *            - A long with the new value of the unit.
     */

    public void setDuration(String durationName, long duration) {
        // Accepts any name, even one outside getUnits(), and overrides only this instance, not the
        // static constants.
        unitsMap.put(durationName,new Long(duration));
    }

    /**
     * Returns the default duration unit.
     *
     * @return - A String, one of the following: day, week, month, year.
     */

    public String getDefaultUnit() {
        return defaultUnit;
    }

    /**
     * Sets the default duration unit.
     *
     * @param unit
     *            - A String, one of the following: day, week, month, year.
     */

    public void setDefaultUnit(String unit) {
        defaultUnit = unit;
    }

    /**
     * Returns the list of units of durations supported in a String[].
     *
     * @return a String[]
     */

    public String getDefaultWorkUnit() {
        return defaultWorkUnit;
    }

    public void setDefaultWorkUnit(String defaultWorkUnit) {
        this.defaultWorkUnit = defaultWorkUnit;
    }

    public static String[] getUnits() {
        // Listed from largest to smallest; the custom durations of an instance are not reflected.
        return new String[] { YEAR, MONTH, WEEK, DAY, HOUR, MINUTE };
    }

}
