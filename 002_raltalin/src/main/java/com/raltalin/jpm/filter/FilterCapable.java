package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;

/**
 * this interface defines methods which must be implemented by any class willing to make use of a <code>Filter</code>
 */
public interface FilterCapable {
    /**
     * @return the project this object uses
     */
    Task getProject();

    /**
     * this method is used to reset the filter
     */
    void resetFilter();

    /**
     * the given filter should be used in implementing object
     * 
     * @param filter
     *            to be applied
     */
    void applyFilter(Filter filter);

    /**
     * this method returns the filter which is currently used by the implementing object
     * 
     * @return filter which is currently in use
     */
    Filter getFilter();
}
