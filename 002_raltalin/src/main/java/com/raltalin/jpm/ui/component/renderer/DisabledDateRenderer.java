package com.raltalin.jpm.ui.component.renderer;

import com.standbysoft.component.date.swing.JMonth;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Date;

/**
 * This class renders the dates that cannot be selected, because the month is disabled or the
 * date is outside the allowed dates, in the trailing color
 */
public class DisabledDateRenderer extends RegularDateRenderer
{

    private static final long serialVersionUID = 1L;

    /**
     * Returns null for an enabled month and an allowed date, so the layers below show. Otherwise
     * the date is drawn in the trailing color on the month background.
     */
    public Component getDateRendererComponent(final JMonth component, final Date date)
    {
        if (component.isEnabled() && component.getDateSelectionModel().isDateAllowed(date))
        {
            return null;
        }
        this.setValue(date, component.getTimeZone());
        this.setFont(component.getFont());
        this.setBackground(component.getMonthBackground());
        this.setForeground(component.getTrailingForeground());
        return this;
    }

    /**
     * cover the layers below with the month background and draw the value
     */
    public void paint(final Graphics g)
    {
        // The full fill hides what the lower layers painted in the shared area.
        g.setColor(this.getBackground());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        super.paint(g);
    }
}
