/*
 * Event object with only a source and no payload beyond EventObject's.
 */
package com.raltalin.jpm.core.baseline;

import java.util.EventObject;

public class BaselineManagerEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  public BaselineManagerEvent(Object source) {
    super(source);
  }

}
