package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.calendar.CalendarManager;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

/**
 * this renderer paints the dates of non working week days in red
 */
public class WeekDateRenderer extends RegularDateRenderer
{

    private static final long serialVersionUID = 1L;

    /**
     * Calendar Manager to use by this renderer
     */
    private CalendarManager calendarManager;

    /**
     * Creates a new WeekDateRenderer object.
     * 
     * @param defCalendarManager
     */
    public WeekDateRenderer(final CalendarManager defCalendarManager)
    {
        this.calendarManager = defCalendarManager;
    }

    /**
     * This method gets the component which will be used to render the given date
     * 
     * @param component
     * @param date
     */
    public Component getDateRendererComponent(final JMonth component, final Date date)
    {
        final Calendar cal = this.calendarManager.getCachedCalendar();
        cal.setTime(date);
        // Picks the weekday pattern; a non-working day is shown in red, others in the component
        // foreground.
        if (!this.calendarManager.getDayPattern(cal.get(Calendar.DAY_OF_WEEK)).isWorking())
        {
            this.setForeground(Color.RED);
        }
        else
        {
            this.setForeground(component.getForeground());
        }
        this.setFont(component.getFont());
        this.setValue(date, component.getTimeZone());
        // Always returns this, so every date gets a weekday color.
        return this;
    }
}
