/*
 * Serializable value holding a date, which may be null as in ASAP and ALAP, and a flag saying
 * whether the constraint concerns a task's start rather than its finish. Each subclass fixes that
 * flag in its constructor.
 */
package com.raltalin.jpm.core.constraint;

import java.io.Serializable;
import java.util.Date;

public class Constraint implements Serializable {

  private static final long serialVersionUID = 1L;

  private Date date;

  private boolean startRelatedConstraint;

  public Constraint(Date date, boolean startRelatedConstraint) {
    this.date = date;
    this.startRelatedConstraint = startRelatedConstraint;
  }

  public Date getDate() {
    return date;
  }

  public boolean isStartRelatedConstraint() {
    return startRelatedConstraint;
  }
}
