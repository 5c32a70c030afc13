/*
 * Single callback for listeners told of day working pattern changes.
 */
package com.raltalin.jpm.calendar.event;

import java.util.EventListener;

public interface DayWorkingPatternListener extends EventListener {
    public void dayWorkingPatternChanged(DayWorkingPatternEvent dayWorkingPatternEvent);
}
