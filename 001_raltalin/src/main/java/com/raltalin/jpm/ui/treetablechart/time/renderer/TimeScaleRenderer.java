package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.TextFormatter;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The time scale renderer
 */

public interface TimeScaleRenderer {

    /**
     * for a given time frame creates a list of the values representing time units. In the list, the given time unit
     * starts at this date and ends at the next one.
     * @param timeFrame
     *        the timeframe
     * @return the list of positions for units
     */
    public List<Date> getTimeUnits(TimeFrame timeFrame);

    /**
     * for a given time frame creates a list of the values representing time units. In the list, the given time unit
     * starts at this date and ends at the next one. However in this version of the method, the first and the last elements
     * have an extended date (the border of shown time frame does not necessary represent a real time frame).
     * @param timeFrame the timeFrame
     * @return the extended list of positions for units
     */
    public List<Date> getExtendedTimeUnits(TimeFrame timeFrame);

    /**
     * Creates the graphic primitives rewpresenting the timescale scale.
     * @param timeFrame       the timeFrame
     * @param scaleManager
     *        the scalemanager
     * @param graphicPrimitiveContainer the graphic primitive container for text formatters
     * @param x   the x coordinate of the left top corner
     * @param y   the y coordinate of the left top corner
     */
    public void render(TimeFrame timeFrame, TimeScaleManager scaleManager, GraphicPrimitiveContainer graphicPrimitiveContainer, int x, int y);

    /**
     * @return the height of the timescale renderer
     */
    public int getHeight();

    /**
     * Returns the name of scale.
     * @return the name of scale
     */
    public String getName();

    /**
     * Sets the name of scale and returns it.
     */
    public String setName(String friendlyName);

    /**
     * Returns the scale multiplier.
     * @return the multiplier integer
     */
    public int getMultiplier();

    /**
     * Returns the width of the timescale unit that should be used, when computing project bounderies.
     * @return the width
     */
    public int getPrefferedWidth();


    /**
     * Returns the minimal with, that a timescale unit can have to be readable.
     * @return the width
     */
    public int getMinWidth();


    /**
     * Returns the approximate duration of a timescale unit, that should be used, when computing project bounderies and
     * extend the current timeframe in the project view.
     * @return the duration in milliseconds
     */
    public long getApproximateUnitDuration();

    /**
     * Sets the time zone for the displayed times.
     * @param timeZone
     *          the time zone to be displayed in timescale
     */
    public void setTimeZone(TimeZone timeZone);

    /**
     * Replaces the formatter used for labels and for the min and preferred widths.
     */
    public void setTextFormatter(TextFormatter textFormatter);

    /**
     * Returns the formatter the renderer uses for labels and widths.
     */
    public TextFormatter getTextFormatter();

}
