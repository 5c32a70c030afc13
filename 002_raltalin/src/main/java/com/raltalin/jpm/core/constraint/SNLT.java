package com.raltalin.jpm.core.constraint;

import java.util.Date;

/**
 * SNLT: Start no later than.
 */
public class SNLT extends Constraint {

  private static final long serialVersionUID = 1L;

  /**
   * True means the date bounds the task start, not its finish.
   */
  public SNLT(Date date) {
    super(date, true);
  }

}
