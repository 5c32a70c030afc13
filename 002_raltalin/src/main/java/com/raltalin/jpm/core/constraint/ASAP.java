/*
 * Dateless constraint whose start flag is true, so it counts as start-related.
 */
package com.raltalin.jpm.core.constraint;

public class ASAP extends Constraint {

  private static final long serialVersionUID = 1L;

  public ASAP() {
    super(null, true);
  }

}
