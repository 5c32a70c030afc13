/*
 * Event object with only a source and no extra payload.
 */
package com.raltalin.jpm.core.event;

import java.util.EventObject;

public class RiskEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  public RiskEvent(Object source) {
    super(source);
  }

}
