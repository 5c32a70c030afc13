/*
 * Event object with only a source and no payload beyond EventObject's.
 */
package com.raltalin.jpm.core.conflict;

import java.util.EventObject;

public class ConflictEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  public ConflictEvent(Object source) {
    super(source);
  }

}
