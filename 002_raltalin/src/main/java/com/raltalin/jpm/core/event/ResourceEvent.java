package com.raltalin.jpm.core.event;

import com.raltalin.jpm.core.Assignment;

import java.util.EventObject;

public class ResourceEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Assignment assignment;

  private int assignmentIndex;

  /**
   * Leaves assignment null and assignmentIndex 0, so listeners must check before use.
   */
  public ResourceEvent(Object source) {
    super(source);
  }

  public ResourceEvent(Object source, Assignment assignment, int assignmentIndex) {
    super(source);
    this.assignment = assignment;
    this.assignmentIndex = assignmentIndex;
  }

  public Assignment getAssignment() {
    return assignment;
  }

  public int getAssignmentIndex() {
    return assignmentIndex;
  }

}
