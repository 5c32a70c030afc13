package com.raltalin.jpm.ui.component.renderer;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Date;

/**
 * This class fills a circle or a square behind the selected dates
 */
public class SelectedDateRenderer extends RegularDateRenderer
{
    private static final long serialVersionUID = 1L;

    private boolean isSquare;

    /**
     * Default constructor
     */
    public SelectedDateRenderer()
    {
        this(false);
    }

    /**
     * Constructor
     * @param isSquare true to fill a square instead of a circle
     */
    public SelectedDateRenderer(final boolean isSquare)
    {
        super();
        this.isSquare = isSquare;
    }

    /**
     * This method gets the component which will be used to render the given date
     */
    public Component getDateRendererComponent(final JMonth component, final Date date)
    {
        // Only selected dates are handled; null lets other renderers handle the rest.
        if (component.getDateSelectionModel().isDateSelected(date))
        {
            this.setValue(date, component.getTimeZone());
            this.setBackground(component.getTitleBackground());
            this.setForeground(component.getTitleForeground());
            return this;
        }
        return null;
    }

    /**
     * draw the background using the color and draw the value
     */
    public void paint(final Graphics g)
    {
        g.setColor(this.getBackground());
        if (this.isSquare)
        {
            // Starts at 1,1 so the fill is offset by one pixel from the top and left edges.
            g.fillRect(1, 1, this.getWidth() - 1, this.getHeight() - 1);
        }
        else
        {
            // Oval fills the whole cell, so on a non-square cell it is an ellipse, not a circle.
            g.fillOval(1, 1, this.getWidth() - 1, this.getHeight() - 1);
        }
        // Text is drawn after the fill so it stays on top.
        super.paint(g);
    }

}
