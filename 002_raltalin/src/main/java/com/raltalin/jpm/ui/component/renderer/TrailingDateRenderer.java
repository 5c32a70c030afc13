package com.raltalin.jpm.ui.component.renderer;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

/**
 * This class render the date if it is not in the same month
 */
public class TrailingDateRenderer extends RegularDateRenderer
{

    /**
     * The version identifier
     */
    private static final long serialVersionUID = 1L;

    /**
     * This method gets the component which will be used to render the given date
     * 
     * @param grid
     * @param date
     */
    public Component getDateRendererComponent(final JMonth grid, final Date date)
    {
        final Calendar cal = grid.getCalendar();
        cal.setTime(date);
        // Dates in the shown month and year are left to other renderers; only days from
        // neighbouring months are handled.
        if ((cal.get(Calendar.YEAR) == grid.getYear()) && (cal.get(Calendar.MONTH) == grid.getMonth()))
        {
            return null;
        }
        this.setValue(date, grid.getTimeZone());
        this.setFont(grid.getFont());
        // The trailing foreground marks days outside the month.
        this.setForeground(grid.getTrailingForeground());
        return this;
    }
}
