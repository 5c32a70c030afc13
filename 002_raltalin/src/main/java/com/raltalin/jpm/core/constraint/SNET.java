package com.raltalin.jpm.core.constraint;

import java.util.Date;

/**
 * SNET: Start no earlier than.
 */
public class SNET extends Constraint {

  private static final long serialVersionUID = 1L;

  /**
   * True means the date bounds the task start, not its finish.
   */
  public SNET(Date date) {
    super(date, true);
  }

}
