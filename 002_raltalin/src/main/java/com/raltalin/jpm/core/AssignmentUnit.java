package com.raltalin.jpm.core;

import java.io.Serializable;

/**
 * Allocation unit of an assignment. Its type tells whose working time the interval is: the
 * resource's only, the task's only (worked only when the task is forced working), or both.
 */
class AssignmentUnit extends AllocationUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set once at construction, so a unit always belongs to the same assignment.
     */
    private final Assignment assignment;
    /**
     * 0, which is AssignmentUnitType.RESOURCE, until setType is called.
     */
    private int type;

    AssignmentUnit(Assignment assignment) {
        this.assignment = assignment;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    /**
     * @return one of the AssignmentUnitType values
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
