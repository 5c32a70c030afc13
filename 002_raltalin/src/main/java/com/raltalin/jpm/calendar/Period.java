/*
 * Stores a fixed time span with a boolean type flag; the constructor rejects negative starts and
 * non-increasing bounds with a localized RuntimeException.
 */
package com.raltalin.jpm.calendar;

import com.raltalin.jpm.i18n.I18nTexts;

/**
 * This class represents a generic period of time (start and end time).
 */

public class Period{

  private boolean periodType;
  private long startPeriod;
  private long endPeriod;

  /**
   * The third argument is stored as the absolute end, not a length: Period(true, 100, 250) ends at
   * 250 with duration 150.
   */
  public Period(boolean type, long sPeriod, long periodLenght) {
    periodType = type;

    if (sPeriod < 0) {
        throw new RuntimeException(I18nTexts.I18N_MESSAGES.getString("period.startLessThanZero"));
      }

      // Equal bounds fail here too, so every duration is at least one.
      if (periodLenght <= sPeriod) {
        throw new RuntimeException(I18nTexts.I18N_MESSAGES.getString("period.startGreaterEqualEnd"));
      }

      startPeriod = sPeriod;
      endPeriod = periodLenght;
  }

  public boolean getType() {
    return periodType;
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
}
