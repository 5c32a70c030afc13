package com.raltalin.jpm.common.gwt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
* Stores all supported duration units and their durations in milliseconds.
*/
public final class DurationManager implements Serializable {
	/**
	 * Time spans are in work time, not calendar time: a day is 8 hours, a week is 5 days, a month
	 * is 4 weeks and a year is 48 weeks.
	 */
	private static final long serialVersionUID = 1L;


    /**
     * Unit keys used in unitsMap. Minute is "m" and month is "mo", so the two can never share a
     * key.
     */
    public static final String DAY = "d";
    public static final String HOUR = "h";
    public static final String WEEK = "w";
    public static final String MONTH = "mo";
    public static final String YEAR = "y";
    public static final String MINUTE = "m";

    private String defaultDurationUnit = DurationManager.DAY;
    private String defaultWorkUnit = DurationManager.HOUR;

    //TODO read this durations from settings
    //1 work day has 8 hours
    public static final long DEFAULT_DAY_DURATION = 1000L * 60 * 60 * 8;

    /**
     * Worked values in ms: hour 3,600,000, day 28,800,000, week 144,000,000, month 576,000,000,
     * year 6,912,000,000.
     */
    public static final long MINUTE_DURATION = 60000L;
    public static final long HOUR_DURATION  = 1000  * 60 * 60;
    public static final long DAY_DURATION   = 1000  * 60 * 60 * 8;
    public static final long WEEK_DURATION  = DAY_DURATION * 5;
    public static final long MONTH_DURATION = WEEK_DURATION * 4;
    public static final long YEAR_DURATION  = WEEK_DURATION * 48;

    /**
     * Raw map from a unit key to its duration, stored as a boxed Long; getDuration relies on that
     * type when it casts.
     */
    private Map unitsMap = new HashMap();

    //TODO read duration durations from settings
    public DurationManager() {
        unitsMap.put(YEAR,  YEAR_DURATION);
        unitsMap.put(MONTH, MONTH_DURATION);
        unitsMap.put(WEEK,  WEEK_DURATION);
        unitsMap.put(DAY,   DAY_DURATION);
        unitsMap.put(HOUR,  HOUR_DURATION);
        unitsMap.put(MINUTE, MINUTE_DURATION);
    }

    /**
     * The unit must be a key in unitsMap. For any other key the lookup gives null, and unboxing it
     * throws NullPointerException.
     */
    public long getDuration(String unit) {
        Long l = (Long)unitsMap.get(unit);
        return l.longValue();
    }

    /**
     * Overrides one unit or adds a new one. Only this instance changes, not the static constants.
     */
    public void setDuration(String unit, long duration) {
        unitsMap.put(unit, duration);
    }

    public String getDefaultDurationUnit() {
        return defaultDurationUnit;
    }
    /**
     * The unit should be like the values declared in this class.
     */
    public void setDefaultDurationUnit(String defaultUnit) {
        this.defaultDurationUnit = defaultUnit;
    }

    public String getDefaultWorkUnit() {
        return defaultWorkUnit;
    }


    /**
     * The unit should be like the values declared in this class.
     */
    public void setDefaultWorkUnit(String defaultWorkUnit) {
        this.defaultWorkUnit = defaultWorkUnit;
    }

}
