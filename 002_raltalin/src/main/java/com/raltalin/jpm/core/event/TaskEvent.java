/*
 * Task event whose constructors each fill one payload: a risk, link, assignment or child task with
 * its index, or a dependency without an index. Fields the chosen constructor skips read as null or
 * 0, so a listener must know which callback delivered the event before using a getter.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;

import java.util.EventObject;

public class TaskEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Task child;

  private Dependency dependency;

  private Assignment assignment;

  private Risk risk;

  private Link link;

  private int riskIndex;

  private int linkIndex;

  private int childIndex;

  private int assignmentIndex;

  public TaskEvent(Object source) {
    super(source);
  }

  /**
   * The constructors for risk, link, assignment and task all take (object, int), and the static
   * type of the second argument picks one, so a null there must be cast.
   */
  public TaskEvent(Object source, Risk risk, int riskIndex) {
    super(source);
    this.risk = risk;
    this.riskIndex = riskIndex;
  }

  public TaskEvent(Object source, Link link, int linkIndex) {
    super(source);
    this.link = link;
    this.linkIndex = linkIndex;
  }

  public TaskEvent(Object source, Dependency dependency) {
    super(source);
    this.dependency = dependency;
  }

  public TaskEvent(Object source, Assignment assignment, int assignmentIndex) {
    super(source);
    this.assignment = assignment;
    this.assignmentIndex = assignmentIndex;
  }

  /**
   * The task given here comes back from getTask and its index from getIndex, which are named
   * differently from the fields.
   */
  public TaskEvent(Object source, Task task, int taskIndex) {
    super(source);
    this.child = task;
    this.childIndex = taskIndex;
  }

  public Task getTask() {
    return child;
  }

  public int getIndex() {
    return childIndex;
  }

  public Dependency getDependency() {
    return dependency;
  }

  public Assignment getAssignment() {
    return assignment;
  }

  public int getAssignmentIndex() {
    return assignmentIndex;
  }

  public Risk getRisk() {
    return risk;
  }

  public int getRiskIndex() {
    return riskIndex;
  }

  public Link getLink() {
    return link;
  }

  public int getLinkIndex() {
    return linkIndex;
  }
}
