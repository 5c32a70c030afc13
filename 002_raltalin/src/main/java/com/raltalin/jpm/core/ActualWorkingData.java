package com.raltalin.jpm.core;

import java.io.Serializable;
import java.util.Date;

/**
 * Snapshot of the scheduled values of a task: dates, work, working duration and whether the task
 * is work driven. Task.getData and Task.setData copy them, the planner fills one when it estimates
 * the duration needed for a given amount of work.
 */
public class ActualWorkingData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Package-private, so core classes read and write these fields directly. Not every field has
   * accessors.
   */
  Date startDate;
  Date endDate;
  Date completionDate;
  long work;
  long duration;
  boolean workDriven;

  public Date getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  public Date getEndDate()
  {
    return endDate;
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }

  public Date getCompletionDate()
  {
    return completionDate;
  }

  public long getDuration()
  {
    return duration;
  }

  public void setWorkDriven(boolean workDriven)
  {
    this.workDriven = workDriven;
  }
}
