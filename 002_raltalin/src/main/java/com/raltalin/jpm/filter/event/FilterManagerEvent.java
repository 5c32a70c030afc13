/*
 * Carries the changed filter and its index together with the event source, for delivery to
 * filter-manager listeners.
 */
package com.raltalin.jpm.filter.event;

import com.raltalin.jpm.filter.Filter;

import java.util.EventObject;

public class FilterManagerEvent extends EventObject {
    
    private static final long serialVersionUID = 1L;
    
    private Filter filter;
    private int filterIndex;
    
    public FilterManagerEvent(Object source, Filter filter, int filterIndex) {
        super(source);
        this.filter = filter;
        // The index is stored as given, with no range check.
        this.filterIndex = filterIndex;
    }
    
    public Filter getFilter() {
        return filter;
    }
    
    public int getFilterIndex() {
        return filterIndex;
    }
}
