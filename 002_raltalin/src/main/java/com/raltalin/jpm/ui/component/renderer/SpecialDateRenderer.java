package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.calendar.CalendarManager;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

/**
 * this renderer flags the special dates of the calendar
 */
public class SpecialDateRenderer extends RegularDateRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Calendar Manager to be used by this renderer
     */
    private CalendarManager calendarManager;

    /**
     * Creates a new SpecialDateRenderer object.
     * 
     * @param defCalendarManager
     */
    public SpecialDateRenderer(final CalendarManager defCalendarManager)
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
        // The shared calendar of the manager is reset to this date on every call.
        final Calendar cal = this.calendarManager.getCachedCalendar();
        cal.setTime(date);
        // Null means no special day pattern, so another renderer handles the date.
        if (this.calendarManager.getSpecialDayPattern(cal) == null)
        {
            return null;
        }
        this.setValue(date, component.getTimeZone());
        return this;
    }

    /**
     * draw the background using the color and draw the value using the power
     * of superclass
     */
    public void paint(final Graphics g)
    {
        // Fixed yellow fill, with a 2 px gap on the right and bottom as in the resource renderer.
        g.setColor(Color.YELLOW);
        g.fillRect(0, 0, this.getWidth() - 2, this.getHeight() - 2);
        super.paint(g);
    }
}
