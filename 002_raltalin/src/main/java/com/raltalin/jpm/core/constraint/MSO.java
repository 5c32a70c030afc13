/*
 * Dated constraint whose start flag is true, marking it start-related.
 */
package com.raltalin.jpm.core.constraint;

import java.util.Date;

/**
 * MSO: Must start on.
 */

public class MSO extends Constraint {

  private static final long serialVersionUID = 1L;

  public MSO(Date date) {
    super(date, true);
  }

}
