/*
 * Maps the six duration unit codes (m, h, d, w, mo, y) to constants carrying localized display
 * names, which formatting appends to numbers and parsing matches against. getTimeUnit and
 * getDurationUnit convert between code and constant in opposite directions.
 */
package com.raltalin.jpm.core.util;

import com.raltalin.jpm.i18n.I18nTexts;

public enum TimeUnit {
    /**
     * Each name is looked up once, when the enum is first loaded.
     */
    MINUTE(I18nTexts.I18N_RP.getString("duration.unit.minute")),
    HOUR(I18nTexts.I18N_RP.getString("duration.unit.hour")),
    DAY(I18nTexts.I18N_RP.getString("duration.unit.day")),
    WEEK(I18nTexts.I18N_RP.getString("duration.unit.week")),
    MONTH(I18nTexts.I18N_RP.getString("duration.unit.month")),
    YEAR(I18nTexts.I18N_RP.getString("duration.unit.year"));

    private String unit;

    private TimeUnit(final String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return unit;
    }

    public static TimeUnit getTimeUnit(final String durationUnit) {
        // Codes are case-sensitive; m is minute and mo is month. A null code throws
        // NullPointerException.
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
        }
        // For an unknown value, default to days
        return DAY;
    }

    public static String getDurationUnit(final TimeUnit timeUnit) {
        // Inverse of getTimeUnit for all six constants; a null argument throws
        // NullPointerException in the switch.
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
            
            // Not happening case   
            default:
                return "d";
        }
    }
}
