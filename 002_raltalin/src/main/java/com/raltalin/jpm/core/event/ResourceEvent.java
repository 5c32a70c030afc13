/*
 * Resource event carrying an assignment with its index, a rate with its index, or neither. Fields
 * the chosen constructor skips stay null or 0.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.ResourceRate;

import java.util.EventObject;

public class ResourceEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Assignment assignment;

  private int assignmentIndex;

  private ResourceRate rate;

  private int rateIndex;

  public ResourceEvent(Object source) {
    super(source);
  }

  public ResourceEvent(Object source, Assignment assignment, int assignmentIndex) {
    super(source);
    this.assignment = assignment;
    this.assignmentIndex = assignmentIndex;
  }

  /**
   * Both three-argument constructors take (object, int), and the static type of the second
   * argument chooses between them, so a null there must be cast.
   */
  public ResourceEvent(Object source, ResourceRate rate, int rateIndex) {
    super(source);
    this.rate = rate;
    this.rateIndex = rateIndex;
  }

  public Assignment getAssignment() {
    return assignment;
  }

  public int getAssignmentIndex() {
    return assignmentIndex;
  }

  public ResourceRate getRate() {
    return rate;
  }

  public int getRateIndex() {
    return rateIndex;
  }

}
