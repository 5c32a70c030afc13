/*
 * Declares callbacks for task filters being added, removed or updated, and timesheet filters being
 * added or removed; timesheet filters have no update callback.
 */
package com.raltalin.jpm.filter.event;

import java.util.EventListener;

public interface FilterManagerListener extends EventListener {
    void taskFilterAdded(FilterManagerEvent event);
    void taskFilterRemoved(FilterManagerEvent event);
    void taskFilterUpdated(FilterManagerEvent event);

    void timesheetFilterAdded(FilterManagerEvent event);
    void timesheetFilterRemoved(FilterManagerEvent event);
}
