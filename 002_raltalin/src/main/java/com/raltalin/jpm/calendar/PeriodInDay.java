package com.raltalin.jpm.calendar;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.core.InvalidOperationException;

import java.io.Serializable;

/**
 * This class represents a period of time in a day.
 * A day has 86400000 milliseconds. This class is a helper for the DayWorkingPattern class.
 * The DayWorkingPattern uses periods in a day to determine if a period of time is worked or not.
 */

public class PeriodInDay implements Serializable, Cloneable {

  boolean working;
  long startPeriod;
  long endPeriod;

  /**
   * Bounds are start inclusive and end exclusive within a single day, 0 to 86400000, with a
   * duration always greater than zero.
   */
  public PeriodInDay(boolean workType, long sPeriod, long endP) throws InvalidOperationException {
    working = workType;

    if (sPeriod < 0) {
      throw new InvalidOperationException(I18nTexts.I18N_MESSAGES.getString("periodInDay.startLessThanZero"));
    }

    if (endP <= sPeriod) {
      throw new InvalidOperationException(I18nTexts.I18N_MESSAGES.getString("periodInDay.startGreaterEqualEnd"));
    }

    if (endP > 86400000L) {
      throw new InvalidOperationException(I18nTexts.I18N_MESSAGES.getString("periodInDay.endExceedsDay"));
    }

    startPeriod = sPeriod;
    endPeriod = endP;
  }

  public boolean isWorking() {
    return working;
  }

  public long getDuration() {
    return endPeriod - startPeriod;
  }

  public long getEndPeriod() {
    return endPeriod;
  }

  public long getStartPeriod() {
    return startPeriod;
  }

  public boolean equals(Object obj) {
    if (null == obj) {
      return false;
    }

    if (this == obj) {
      return true;
    }

    // An object of another type falls through and compares equal.
    if(obj instanceof PeriodInDay){
      PeriodInDay p = (PeriodInDay)obj;

      if(startPeriod != p.getStartPeriod()) return false;
      if(endPeriod != p.getEndPeriod()) return false;
      if(working != p.isWorking()) return false;
    }

    return true;
  }


  /**
   * Returns null only if the constructor rejects the values, which cannot occur for an existing
   * valid instance.
   */
  public Object clone() {
    try {
      return new PeriodInDay(working, startPeriod, endPeriod);
    }
    catch (InvalidOperationException ex) {
      return null;
    }
  }
}
