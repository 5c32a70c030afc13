/*
 * Dateless constraint whose start flag is false, so it counts as finish-related.
 */
package com.raltalin.jpm.core.constraint;

public class ALAP extends Constraint {

  private static final long serialVersionUID = 1L;

  public ALAP() {
    super(null, false);
  }

}
