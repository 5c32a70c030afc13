/*
 * A serializable holder of package-visible fields: start and end, a long value and fractional
 * units.
 */
package com.raltalin.jpm.core;

import java.io.Serializable;

/**
 * Represents one allocation unit.
 */
class AllocationUnit implements Serializable {

    private static final long serialVersionUID = 1;
    
    long startDate;
    long endDate;
    long value;
    double units;

}
