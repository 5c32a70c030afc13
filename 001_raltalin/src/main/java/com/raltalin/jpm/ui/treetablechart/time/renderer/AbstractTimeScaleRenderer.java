/*
 * Builds the time-scale strip of the chart. A subclass supplies the unit boundary dates through
 * getTimeUnits(TimeFrame, boolean) and getApproximateUnitDuration, and this class draws them into
 * a GraphicPrimitiveContainer: a background rectangle, a vertical delimiter per boundary, a label
 * per unit and a bottom line. The public render widens the frame by one approximate unit on each
 * side before asking for units, then places each boundary by its pixel offset from the start of
 * the unwidened frame. A subclass must assign currentTextFormatter before setTimeZone, render or
 * the width getters run, since each of them dereferences it.
 */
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
 * the abstract super class for timescale renderers.
 */
public abstract class AbstractTimeScaleRenderer implements TimeScaleRenderer {

    /**
     * scale multiplier
     */
    protected final int multiplier;
    /**
     * Turns each unit's start date into its label; stays null until a subclass or setTextFormatter
     * assigns it.
     */
    protected TextFormatter currentTextFormatter;
    protected int height;
    protected int[] widthBounderies;


    /**
     * Reused by subclasses to step through units; setTimeZone replaces it instead of changing its
     * zone.
     */
    protected Calendar calendar;
    protected String friendlyName;

    /**
     * the constructor
     */
    protected AbstractTimeScaleRenderer() {
        this(1);
    }

    /**
     * the constructor
     * 
     * @param multiplier
     *            the scale multiplier
     */
    protected AbstractTimeScaleRenderer(int multiplier) {
        this.multiplier = multiplier;
        calendar = Calendar.getInstance();
        // The strip height follows the font scale, so a scale of 1.5 gives 30 pixels; the cast
        // drops any fraction.
        height = (int) (20.f * UIManager.getInstance().getFontScale());
    }

    public void setTimeZone(TimeZone timezone) {
        // The calendar and the formatter both get the zone, so boundaries and labels agree.
        calendar = Calendar.getInstance(timezone);
        currentTextFormatter.setTimeZone(timezone);
    }

    public String setName(String friendlyName) {
        return this.friendlyName = friendlyName;
    }

    public String getName() {
        return friendlyName;
    }

    public List<Date> getTimeUnits(TimeFrame timeFrame) {
        List<Date> dayScale = getTimeUnits(timeFrame, false);
        return dayScale;
    }

    public List<Date> getExtendedTimeUnits(TimeFrame timeFrame) {
        List<Date> dayScale = getTimeUnits(timeFrame, true);
        return dayScale;
    }

    /**
     * With extended set to true, the first and last entries are moved out to unit borders instead
     * of the frame's own start and end.
     */
    protected abstract List<Date> getTimeUnits(TimeFrame timeFrame, boolean extended);

    public int getMultiplier() {
        return multiplier;
    }

    private void render(TextFormatter textFormatter, TimeScaleManager scaleManager, TimeFrame timeFrame, List<Date> frames,GraphicPrimitiveContainer graphicPrimitiveContainer, int x, int y, int height) {
        double width = scaleManager.getWidth(timeFrame);
        // Each entry is the pixel offset of boundary i+1 from the frame start, not a unit width.
        double widthList[] = computeFramesWidth(timeFrame, scaleManager, frames);
        GraphicPrimitiveContainer.Rectangle timescaleBackground = graphicPrimitiveContainer.createRectangle(x, y, width,height);
        timescaleBackground.setStyle(PrimitiveStyle.TIMESCALE_BACKGROUND);
        /*
         * draw the background
         */
        /*
         * draw the vertical and horizontal delimiters
         * 
         */
        for (int i = 0; i < widthList.length; i++) {
        	GraphicPrimitiveContainer.Line line = graphicPrimitiveContainer.createLine(
                x + widthList[i],
                y,
                x + widthList[i],
                y + height, true);
            line.setStyle(PrimitiveStyle.TIMESCALE_UNIT_DELIMITER);
            /**
             * create text primitve
             */
            String text = textFormatter.getText(frames.get(i),scaleManager.getProject());
            int startX = x + 3;
            int finishY = y + height - 5;
            // The label for frames[i] spans from that unit's start offset (widthList[i-1]) to its
            // end offset (widthList[i]). frames[0] has no start offset, so the first unit gets no
            // label.
            if (i != 0) {
                graphicPrimitiveContainer.createText(
                    startX + widthList[i - 1], y, // HINT: small offset to see
                    // the vertical bar
                    startX + widthList[i], finishY,
                    text);
            }
            
        }        
        /**
         * print the horizontal lines
         */
        GraphicPrimitiveContainer.Line line = graphicPrimitiveContainer.createLine(x, y + height - 1, width, y + height - 1);			
        line.setStyle(PrimitiveStyle.TIMESCALE_UNIT_DELIMITER);
    }

	private double[] computeFramesWidth(TimeFrame timeFrame, TimeScaleManager scaleManager,List<Date> frames) {
		 double pixelDuration = scaleManager.getPixelDuration();
	     // Offsets are computed from the second boundary on, so the array has one entry fewer than
	     // frames; an empty list would give a negative size and throw.
	     double[] widthList = new double[frames.size() - 1];
	     for(int i = 1; i < frames.size(); i++){
	    	 long currentMilisec = frames.get(i).getTime() - timeFrame.getStartDate().getTime();
	    	 // Example: with pixelDuration at 100 ms, a boundary 2,550 ms after the frame start
	    	 // gives 25.5, truncated to 25 px. Boundaries before the start give negative offsets.
	    	 widthList[i - 1] = (int)(currentMilisec / pixelDuration);
	     }
		return widthList;
	}

    public void render(TimeFrame timeFrame, TimeScaleManager scaleManager,GraphicPrimitiveContainer graphicPrimitiveContainer, int x, int y) {
        /*
         * create extended timeframe
         */
        TimeFrame tf = new TimeFrame(new Date(timeFrame.getStartDate().getTime() - getApproximateUnitDuration()), new Date(timeFrame.getEndDate().getTime() + getApproximateUnitDuration()));
        // Units come from the widened frame, but offsets are measured from the original timeFrame,
        // so boundaries left of x come out negative.
        render(currentTextFormatter, scaleManager,timeFrame, getTimeUnits(tf),graphicPrimitiveContainer, x, y, height);
    }

    public void setTextFormatter(TextFormatter textFormatter) {
        this.currentTextFormatter = textFormatter;
    }

    public TextFormatter getTextFormatter() {
        return currentTextFormatter;
    }

    
    /**
     * @return the height
     */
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
