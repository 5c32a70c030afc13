/*
 * Event sent to conflict manager listeners, carrying the affected conflict and its list position
 * at the time of the change.
 */
package com.raltalin.jpm.core.conflict;

import java.util.EventObject;

public class ConflictManagerEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Conflict conflict;

  private int conflictIndex;

  public ConflictManagerEvent(Object source, Conflict conflict, int conflictIndex) {
    super(source);
    this.conflict = conflict;
    this.conflictIndex = conflictIndex;
  }

  public Conflict getConflict() {
    return conflict;
  }

  public int getConflictIndex() {
    return conflictIndex;
  }

}
