package com.raltalin.jpm.ui.treetablechart.time.renderer;

import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.TextFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This class produces a time scale layer, eg. one layer for hour units and another for day units.
 * The units of a layer are multiplied by its multiplier.
 */

public abstract class AbstractTimeScaleRenderer implements TimeScaleRenderer {

    /**
     * Set by each subclass constructor. setTimeZone, getPrefferedWidth and getMinWidth dereference
     * it, so it must not be null when they run.
     */
    protected TextFormatter currentTextFormatter;

    /**
     * The Multiplier of the current time unit.
     * For example the hour level can be 1,2,3...12
     */
    protected final int multiplier;

    /** The height of one raw in pixels */
    protected int height;

    protected int[] widthBounderies;

    /** The human readable name for this layer */
    protected String friendlyName;

    /**
     * An instance of Calendar used for date calculation.
     */
    protected Calendar calendar;

    protected AbstractTimeScaleRenderer() {
        this(1);
    }

    /**
     * The multiplier is stored unchecked. HourScaleRenderer divides by it, so it must be at least
     * 1.
     */
    protected AbstractTimeScaleRenderer(int multiplier) {
        this.multiplier = multiplier;
        calendar = Calendar.getInstance();
        // Row height is 20 px times the font scale, truncated. A scale of 1.5 gives 30 px.
        height = (int)(20 * UIManager.getInstance().getFontScale());
    }

    public void setTimeZone(TimeZone timeZone) {
        // A new Calendar replaces the old one instead of changing its zone. The formatter gets the
        // same zone.
        calendar = Calendar.getInstance(timeZone);
        currentTextFormatter.setTimeZone(timeZone);
    }

    public String setName(String friendlyName) {
        this.friendlyName = friendlyName;
        return friendlyName;
    }

    public String getName() {
        return friendlyName;
    }

    public Date[] getTimeUnits(TimeFrame timeFrame) {
        List dayScale = getTimeUnits(timeFrame, false);
        Date[] timeUnits;
        timeUnits = new Date[dayScale.size()];
        dayScale.toArray(timeUnits);
        return timeUnits;
    }
    /**
     * Same units as getTimeUnits, but the subclass snaps the first and last entries outward to
     * whole unit boundaries.
     */
    public Date[] getExtendedTimeUnits(TimeFrame timeFrame) {
        List dayScale = getTimeUnits(timeFrame, true);
        Date[] timeUnits;
        timeUnits = new Date[dayScale.size()];
        dayScale.toArray(timeUnits);
        return timeUnits;
    }

    /**
     * Returns the list of time unit boundaries covering the given TimeFrame.
     * @return List. List with the dates of the time units
     */
    protected abstract List getTimeUnits(TimeFrame timeFrame, boolean extended);

    public int getMultiplier() {
        return multiplier;
    }

    /**
     * The real implementation of rendering vector.
     * Handles rendering independent on source.
     * Should be called from implement render method
     */
    private void render(TextFormatter textFormatter,
        TimeScaleManager scaleManager, TimeFrame timeFrame,
        Date[] frames, GraphicPrimitiveContainer graphicPrimitiveContainer, int x, int y, int height) {
        // widthList[i] is the pixel offset of frames[i + 1], so it has one entry fewer than
        // frames. Each pass draws a delimiter at widthList[i] and labels the span from widthList[i
        // - 1] to widthList[i] with frames[i]. The span starting at frames[0] gets no label,
        // because its start offset is never computed.
        double width = scaleManager.getWidth(timeFrame);
        double[] widthList = computeFramesWidth(timeFrame, scaleManager, frames);
        // Rectangle for displaying timescale
        GraphicPrimitiveContainer.Rectangle timescaleBackground = graphicPrimitiveContainer.createRectangle(
            x, y, width, height);
        timescaleBackground.setStyle(PrimitiveStyle.TIMESCALE_BACKGROUND);
        for (int i = 0; i < widthList.length ; i++) {
            GraphicPrimitiveContainer.Line line = graphicPrimitiveContainer.createLine(
                x + widthList[i], y, x + widthList[i], y + height, true);
            line.setStyle(PrimitiveStyle.TIMESCALE_UNIT_DELIMITER);

            String text = textFormatter.getText(frames[i]);
            // The label starts 3 px right of its delimiter, and its box ends 5 px above the row
            // bottom.
            final int startX = x + 3;
            final int finishY = y + height - 5;

            if (i != 0) {
                graphicPrimitiveContainer.createText(
                    startX + widthList[i - 1],
                    y,
                    startX + widthList[i],
                    finishY,
                    text
                );
            }

        }

        // Bottom border of the row, drawn one pixel inside its height.
        GraphicPrimitiveContainer.Line line = graphicPrimitiveContainer.createLine(x, y + height - 1, width, y + height - 1);
        line.setStyle(PrimitiveStyle.TIMESCALE_UNIT_DELIMITER);
    }

    /**
     * Offsets are measured from timeFrame's start, not from frames[0], so frames earlier than the
     * start get negative offsets. Values are truncated to whole pixels: with 60000 ms per pixel, a
     * boundary 90.5 minutes after the start lands at 90. frames needs at least one entry,
     * otherwise the array size is negative.
     */
    private double[] computeFramesWidth(TimeFrame timeFrame, TimeScaleManager scaleManager, Date[] frames) {
        double pixelDuration = scaleManager.getPixelDuration();
        long currentMilisec;
        double[] widthList = new double[frames.length - 1];
        for (int i = 1; i < frames.length; i++) {
            currentMilisec = frames[i].getTime() - timeFrame.getStartDate().getTime();
            widthList[i - 1] = (int)(currentMilisec / pixelDuration);
        }
        return widthList;
    }


    public void render(TimeFrame timeFrame,
        TimeScaleManager scaleManager, GraphicPrimitiveContainer graphicPrimitiveContainer, int x, int y) {
        // The query frame is widened by one approximate unit on each side, so units cut by the
        // visible edges still get a boundary and a label. Pixel offsets stay relative to the
        // unwidened start. With a two-hour unit, 10:00–14:00 is queried as 08:00–16:00.
        TimeFrame tf = new TimeFrame( new Date(timeFrame.getStartDate().getTime() - getApproximateUnitDuration()), new Date(timeFrame.getEndDate().getTime() + getApproximateUnitDuration()));
        render( currentTextFormatter, scaleManager, timeFrame, getTimeUnits(tf), graphicPrimitiveContainer, x, y, height);
    }

    public void setTextFormatter(TextFormatter textFormatter) {
        currentTextFormatter = textFormatter;
    }


    public TextFormatter getTextFormatter() {
        return currentTextFormatter;
    }
    public int getHeight() {
        return height;
    }

    public int getPrefferedWidth() {
        return currentTextFormatter.getPrefferedWidth();
    }

    public int getMinWidth() {
        return currentTextFormatter.getMinWidth();
    }

}
