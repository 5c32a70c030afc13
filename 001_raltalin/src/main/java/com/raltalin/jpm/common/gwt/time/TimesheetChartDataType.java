package com.raltalin.jpm.common.gwt.time;

/**
 * Type of data series for resource chart.
 * 
 */

public enum TimesheetChartDataType {
    
    /**
     * Assigned workload on resource.
     */
    ASSIGNED("Assigned"),
    
    /**
     * Load on resource (assigned/availability)
     */
    LOAD("Load"),
    
    /**
     * Availability: Work hours that are available for allocation.
     */
    AVAILABILITY("Availability"),
    
    
    /**
     * Capacity: Maximum amount of work that a resource can be assigned in a 
     * given time period. Capacity is determined by the availability of a resource.
     */
    CAPACITY("Capacity"),
    
    /**
     * Declaration order fixes ordinal() and values() order, so insert new constants with care
     * where either is used.
     */
    ACTUAL("Actual"), /* Regular workload registered on resource.*/
    
    REMAINING("Remaining"), /*Remaining time*/
    
    STANDARD("Standard"),
    
    OVERTIME("Overtime"),
    
    OVERALLOCATED("Overallocated"),
    
    TOTAL("Total");

    private String name;

    private TimesheetChartDataType(String guiName) {
        name = guiName;
    }
    
    /**
     * Returns the display name given in the constructor, which can differ from the constant name.
     */
    public String getName() {
        return name;
    }
}
