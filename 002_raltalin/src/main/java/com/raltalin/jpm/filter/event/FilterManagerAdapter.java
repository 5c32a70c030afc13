/*
 * Gives every filter-manager callback an empty body, so a listener can extend this and override
 * only the events it cares about.
 */
package com.raltalin.jpm.filter.event;

public class FilterManagerAdapter implements FilterManagerListener {

    @Override
    public void taskFilterAdded(FilterManagerEvent event) {
    }

    @Override
    public void taskFilterRemoved(FilterManagerEvent event) {
    }
    
    @Override
    public void taskFilterUpdated(FilterManagerEvent event) {
    }
    
    @Override
    public void timesheetFilterAdded(FilterManagerEvent event) {
    }

    @Override
    public void timesheetFilterRemoved(FilterManagerEvent event) {
    }

}
