/*
 * Event carrying either an int type or a long task delay. The field the chosen constructor skips
 * stays 0.
 */
package com.raltalin.jpm.core.event;

import java.util.EventObject;

public class DependencyEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private int type;

  private long taskDelay;

  public DependencyEvent(Object source, int type) {
    super(source);
    this.type = type;
  }

  /**
   * An int argument binds to the type constructor, so a delay must be passed as a long, for
   * example 5L.
   */
  public DependencyEvent(Object source, long taskDelay) {
    super(source);
    this.taskDelay = taskDelay;
  }

  public int getType() {
    return type;
  }

  public long getTaskDelay() {
    return taskDelay;
  }
}
