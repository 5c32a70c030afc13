package com.raltalin.jpm.ui.component.renderer;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Date;

/**
 * This class draw a circle surrounding the date for the actual date
 */
public class TodayDateRenderer extends RegularDateRenderer
{
    /**
     * the version identifier
     */
    private static final long serialVersionUID = 1L;

    private Color color;

    /**
     * Default constructor
     */
    public TodayDateRenderer()
    {
        // Red is the default circle color.
        this(Color.red);
    }

    /**
     * Constructor
     * @param color the color of the circle
     */
    public TodayDateRenderer(final Color color)
    {
        super();
        this.color = color;
    }

    /**
     * This method gets the component which will be used to render the given date
     * 
     * @param grid
     * @param date
     */
    public Component getDateRendererComponent(final JMonth grid, final Date date)
    {
        grid.getCalendar().setTime(date);
        // Returns null for every date except today.
        if (grid.getMonthModel().isToday(date))
        {
            this.setValue(date, grid.getTimeZone());
            return this;
        }
        return null;
    }

    /**
     * draw around the value a circle
     */
    public void paint(final Graphics g)
    {
        g.setColor(this.color);
        // Only the circle is drawn; the day number is not painted because super.paint is not
        // called.
        g.drawOval(1, 1, this.getWidth() - 2, this.getHeight() - 2);
    }
}
