package com.raltalin.jpm.core.constraint;

import java.util.Date;

/**
 * FNET: Finish no earlier than.
 */
public class FNET extends Constraint {

  private static final long serialVersionUID = 1L;

  /**
   * False means the date bounds the task finish, not its start.
   */
  public FNET(Date date) {
    super(date, false);
  }

}
