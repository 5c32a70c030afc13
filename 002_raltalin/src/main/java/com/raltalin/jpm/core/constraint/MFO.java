/*
 * Dated constraint whose start flag is false, marking it finish-related.
 */
package com.raltalin.jpm.core.constraint;

import java.util.Date;

/**
 * MFO: Must finish on.
 */
public class MFO extends Constraint {

  private static final long serialVersionUID = 1L;

  public MFO(Date date) {
    super(date, false);
  }

}
