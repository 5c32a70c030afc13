/*
 * Indexes a list of CalendarManager objects by their Long id so that getCalendarForId can find
 * one, and returns null for an unknown id or after clear. The map is filled once, in the
 * constructor. A RuntimeException is thrown when two different calendar objects share an id, while
 * the same instance listed twice is accepted.
 */
package com.raltalin.jpm.dB;

import com.raltalin.jpm.calendar.CalendarManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CalendarCollection
{
    private Hashtable idToCalendarMap = new Hashtable();

    public CalendarCollection(List calendarManagerList)
    {
        fillIdCalendarMap(calendarManagerList);
    }

    public CalendarManager getCalendarForId(Long id)
    {
        return (CalendarManager) idToCalendarMap.get(id);
    }

    public void clear()
    {
        idToCalendarMap.clear();
    }

    private void fillIdCalendarMap(List calendarList)
    {
        for (Iterator iter = calendarList.iterator(); iter.hasNext(); )
        {
            CalendarManager calendarManager = (CalendarManager) iter.next();
            Long id = calendarManager.getId();
            // Hashtable rejects null keys, so every calendar in the list must have a non-null id
            // or this lookup throws NullPointerException.
            Object getCalendarCheck = idToCalendarMap.get(id);
            if ((getCalendarCheck != null) && (getCalendarCheck != calendarManager))
            {
                throw new RuntimeException("Duplicate calendar id: " + id);
            }
            else
            {
                idToCalendarMap.put(id, calendarManager);
            }
        }
    }

}
