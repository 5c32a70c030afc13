package com.raltalin.jpm.ui.component.renderer;

import com.standbysoft.component.date.swing.DateRenderer;
import com.standbysoft.component.date.swing.JMonth;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

/**
 * Renders the day of month of a date, centered.
 */
public class RegularDateRenderer extends JLabel implements DateRenderer
{

    /**
     * The version identifier
     */
    private static final long serialVersionUID = 1L;

    /**
     * Set the value of the renderer
     *
     * @param date     date to be rendered
     * @param timeZone time zone to use
     */
    protected void setValue(Date date, TimeZone timeZone)
    {
        // The time zone comes from the month component, so the day number matches what that
        // component shows.
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.setTime(date);
        // Day of month only, e.g. a date on the 7th shows "7".
        this.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
    }

    /**
     * This method gets the component which will be used to render the given date
     *
     * @param component the month component being rendered
     * @param date      the date to be rendered
     *
     * @return the date renderer
     */
    public Component getDateRendererComponent(JMonth component, Date date)
    {
        this.setForeground(component.getForeground());
        this.setBackground(component.getMonthBackground());
        this.setFont(component.getFont());
        this.setValue(date, component.getTimeZone());
        return this;
    }

    /**
     * draw the text centered
     */
    @Override
    public void paint(Graphics g)
    {
        Color old = g.getColor();
        g.setColor(this.getForeground());
        FontMetrics fm = g.getFontMetrics(g.getFont());
        // Horizontal centering: a 40 px wide cell and a 10 px string start drawing at x = 15.
        int messageWidth = fm.stringWidth(this.getText());
        // The baseline is placed so the font height is vertically centered, e.g. height 20, font
        // height 12, ascent 10 gives y = 14.
        g.drawString(this.getText(), (this.getWidth() - messageWidth) / 2,
                (this.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        g.setColor(old);
    }
}
