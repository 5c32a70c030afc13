package com.raltalin.jpm.core;

/**
 * Types of an AssignmentUnit, by whose calendar works in its interval.
 */
final class AssignmentUnitType {

    /** Only the resource works: counts for tasks that are not forced working. */
    static final int RESOURCE = 0;
    /** Only the task works: counts for forced working tasks. */
    static final int TASK = 1;
    /** Both the resource and the task work. */
    static final int RESOURCE_TASK = 2;

    /**
     * Holds only constants and is never instantiated.
     */
    private AssignmentUnitType() {
    }
}
