/*
 * Callbacks a listener implements to hear of calendar manager changes to the name, day working
 * pattern or calendar.
 */
package com.raltalin.jpm.calendar.event;

import java.util.EventListener;

public interface CalendarManagerListener extends EventListener {
    public void nameChanged(CalendarManagerEvent managerEvent);

    public void dayWorkingPatternChanged(CalendarManagerEvent managerEvent);

    public void calendarChanged(CalendarManagerEvent managerEvent);

}
