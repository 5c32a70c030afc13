package com.raltalin.jpm.core.constraint;

import java.util.Date;

/**
 * FNLT: Finish no later than.
 */
public class FNLT extends Constraint {

  private static final long serialVersionUID = 1L;

  /**
   * False means the date bounds the task finish, not its start.
   */
  public FNLT(Date date) {
    super(date, false);
  }

}
