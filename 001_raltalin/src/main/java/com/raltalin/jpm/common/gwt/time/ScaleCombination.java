/*
 * Names pairs of timeline scales, each with display text, and offers seven of them as an ordered
 * map from constant name to constant for lookup.
 */
package com.raltalin.jpm.common.gwt.time;

import java.util.LinkedHashMap;

/**
 * Different combinations of scale bundles for Timelines object.
 * 
 */
public enum ScaleCombination {
    MINUTES_SECONDS("Minutes/Seconds"),

    MINUTES_15SECONDS("Minutes/15 Seconds"),

    HOURS_MINUTES("Hours/Minutes"),
    
    HOURS_15MIN("Hours/15 minutes"),
    
    DAYS_HOURS("Days/Hours"),
    
    DAYS_6HOURS("Days/6 hours"),
    
    WEEKS_DAYS("Week/Days"),
    
    MONTHS_3DAYS("Months/3 days"),
    
    MONTHS_WEEKS("Months/Weeks"),
    
    YEARS_MONTHS("Years/Months"),
    
    YEARS_MONTHS_SHORT("Years/Months short"),

    YEARS_3MONTHS("Years/3 months");
    
    private String text;

    ScaleCombination(String text) {
        this.text = text;
    }

    /**
     * Builds a new map on every call, holding DAYS_HOURS through YEARS_3MONTHS in declaration
     * order, which LinkedHashMap keeps. Keys come from the default enum toString, so they are
     * constant names such as "DAYS_HOURS", not the display text.
     */
    public static LinkedHashMap<String, ScaleCombination> getScaleCombinations() {
        LinkedHashMap<String, ScaleCombination> valueMap = new LinkedHashMap<String, ScaleCombination>();
        valueMap.put(ScaleCombination.DAYS_HOURS.toString(), ScaleCombination.DAYS_HOURS);
        valueMap.put(ScaleCombination.WEEKS_DAYS.toString(), ScaleCombination.WEEKS_DAYS);
        valueMap.put(ScaleCombination.MONTHS_3DAYS.toString(), ScaleCombination.MONTHS_3DAYS);
        valueMap.put(ScaleCombination.MONTHS_WEEKS.toString(), ScaleCombination.MONTHS_WEEKS);
        valueMap.put(ScaleCombination.YEARS_MONTHS.toString(), ScaleCombination.YEARS_MONTHS);
        valueMap.put(ScaleCombination.YEARS_MONTHS_SHORT.toString(), ScaleCombination.YEARS_MONTHS_SHORT);
        valueMap.put(ScaleCombination.YEARS_3MONTHS.toString(), ScaleCombination.YEARS_3MONTHS);
        return valueMap;
    }
    
    /**
     * Looks the name up in a freshly built map. "WEEKS_DAYS" gives WEEKS_DAYS, while
     * "MINUTES_SECONDS", which is not in the map, gives null, and so does display text such as
     * "Week/Days".
     */
    public static ScaleCombination getScaleCombination(String uniqueId) {
        return getScaleCombinations().get(uniqueId);
    }

    public String getText() {
        return text;
    }
}
