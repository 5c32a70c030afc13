package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.core.HumanResource;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

/**
 * this renderer flags the dates that have a day pattern in the resource
 * calendar
 */
public class ResourceDateRenderer extends RegularDateRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * color to use for resource dates
     */
    public final static Color COLOR = new Color(69, 194, 241);

    /**
     * HumanResource using this renderer
     */
    private HumanResource resource;

    /**
     * Creates a new ResourceDateRenderer object.
     * 
     * @param defResource
     */
    public ResourceDateRenderer(final HumanResource defResource)
    {
        this.resource = defResource;
    }

    /**
     * This method gets the component which will be used to render the given date
     * 
     * @param component
     *            the month component being rendered
     * @param date
     *            the date to be rendered
     * @return return the component that have to render the date
     */
    public Component getDateRendererComponent(final JMonth component, final Date date)
    {
        // The calendar of the resource is reused and reset to the date on every call.
        final Calendar cal = this.resource.getSpecialCalendar().getCachedCalendar();
        cal.setTime(date);
        // Null tells the composite that this renderer does not handle the date.
        if (this.resource.getSpecialCalendar().getResourceDayPattern(cal) == null)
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
        g.setColor(COLOR);
        // Leaves a 2 px gap on the right and bottom so neighbouring cells stay apart.
        g.fillRect(0, 0, this.getWidth() - 2, this.getHeight() - 2);
        super.paint(g);
    }
}
