/*
 * Defines the duration units shown to users, each labelled with a localized name from a resource
 * bundle. It also converts between these constants and the unit strings that DurationManager uses,
 * in both directions, and falls back to DAY for unknown input.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.i18n.I18nTexts;

public enum TimeUnit {

    MINUTE(I18nTexts.I18N_RP.getString("duration.unit.minute")),
    HOUR(I18nTexts.I18N_RP.getString("duration.unit.hour")),
    DAY(I18nTexts.I18N_RP.getString("duration.unit.day")),
    WEEK(I18nTexts.I18N_RP.getString("duration.unit.week")),
    MONTH(I18nTexts.I18N_RP.getString("duration.unit.month")),
    YEAR(I18nTexts.I18N_RP.getString("duration.unit.year"));

    /**
     * Localized label, looked up once when the enum class is initialized; toString returns it, so
     * the display text follows the bundle in effect at that time.
     */
    private String unit;

    private TimeUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return unit;
    }

    public static TimeUnit getTimeUnit(String durationUnit) {

        // The match uses equals on the argument, so a null durationUnit throws
        // NullPointerException.
        if (durationUnit.equals(DurationManager.DAY)) {
            return TimeUnit.DAY;
        }
        if (durationUnit.equals(DurationManager.YEAR)) {
            return TimeUnit.YEAR;
        }
        if (durationUnit.equals(DurationManager.MONTH)) {
            return TimeUnit.MONTH;
        }
        if (durationUnit.equals(DurationManager.WEEK)) {
            return TimeUnit.WEEK;
        }
        if (durationUnit.equals(DurationManager.HOUR)) {
            return TimeUnit.HOUR;

        }
        if (durationUnit.equals(DurationManager.MINUTE)) {
            return TimeUnit.MINUTE;
        }

        // Any string that matches none of the six units yields DAY.
        return TimeUnit.DAY;
    }

    /**
     * Inverse of getTimeUnit; switching on a null timeUnit throws NullPointerException.
     */
    public static String getDurationUnit(TimeUnit timeUnit) {
        switch (timeUnit) {
            case MINUTE:
                return DurationManager.MINUTE;
            case HOUR:
                return DurationManager.HOUR;
            case DAY:
                return DurationManager.DAY;
            case WEEK:
                return DurationManager.WEEK;
            case MONTH:
                return DurationManager.MONTH;
            case YEAR:
                return DurationManager.YEAR;
            default:
                return DurationManager.DAY;
        }
    }
}
