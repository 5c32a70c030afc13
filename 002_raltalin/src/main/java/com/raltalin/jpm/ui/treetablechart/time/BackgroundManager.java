/*
 * Rebuilds the chart background as a container of graphic primitives on every paint. paint turns
 * the clip rectangle into a time frame and calls render, which clears the container and adds row
 * lines or stripes, non-working shading, unit delimiters, vertical unit lines, the selection and
 * marker lines for today and for the project's estimated start, start and finish; the container
 * then paints itself. UIManager flags decide which parts appear. A single Calendar is shared as
 * scratch by render and getConventionalDate, and the primitives from the last render serve the
 * getSelectablePrimitive lookups.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.Painter;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Class used for manipulation of a geometrical primitives container which
 * represents the time scale notches and the chart's background like
 * non-working periods, row lines and the selection.
 * </p>
 */
public class BackgroundManager {

	// the primitive container to be manipulated
	protected GraphicPrimitiveContainer graphicPrimitiveContainer;

	/**
	 * Scratch calendar shared by the render methods and getConventionalDate; each use sets its
	 * time first, so no value survives between calls.
	 */
	protected Calendar calendar;

	/**
	 * Null until setProject; while null the standard calendar is used and no project markers are
	 * drawn.
	 */
	protected Task project;

	protected JTreeTable treeTable;

	// timescale properties
	protected TimeScaleManager timeScaleManager;

	/**
	 * When true, non-working time is always drawn as exact periods, whatever the scale's unit
	 * length.
	 */
	protected boolean calendaristic;

	public BackgroundManager(JTreeTable treeTable, TimeScaleManager timeScaleManager) {
		this.timeScaleManager = timeScaleManager;
		this.treeTable = treeTable;
		graphicPrimitiveContainer = new GraphicPrimitiveContainer();
		calendar = Calendar.getInstance();
	}

	public void setProject(Task project) {
		this.project = project;
		// Rebuilding the calendar in the company's time zone makes day boundaries in
		// getConventionalDate follow that zone.
		calendar = Calendar.getInstance(project.getCompany().getTimeZone());
	}

	/**
	 * Fills the primitive container with geometrical primitives making a canvas
	 * from time properties.
	 * 
	 * @param timeFrame
	 *            <code>TimeFrame</code> to be displayed on a canvas
	 * @param g2D
	 *            <code>Graphics</code> to draw on
	 * @param height
	 *            the height of the chart canvas
	 */

	protected void render(TimeFrame timeFrame, Graphics g2D, int height) {
		// The container is rebuilt on every paint; without clearing it, primitives from earlier
		// paints would pile up.
		graphicPrimitiveContainer.clear();

		final TimeScaleRendererCombination scaleCombo = timeScaleManager.getCurrentScaleCombination();
		final long pixelUnitDuration = scaleCombo.getApproximateUnitDuration();
		final UIManager plusChartProperties = UIManager.getInstance();
		renderHorizontalLines(timeFrame);
        if (plusChartProperties.isShowNonWorking()) {
    		// Exact periods are used when forced or when a unit is shorter than a day (86,400,000
    		// ms): an hourly scale shades precise non-working hours, while a weekly scale shades
    		// only units that contain no working time at all.
    		if (calendaristic) {
    			renderCalendaristic(timeFrame, g2D, height);
    		} else if (pixelUnitDuration < 86400000L) {
    			renderCalendaristic(timeFrame, g2D, height);
    		} else {
    			renderConventional(timeFrame, g2D, height);
    		}
        }
		// draw the unit delimiters
		long startMilis = timeFrame.getStartDate().getTime();
		double imageChangeRatio = timeScaleManager.getPixelDuration();
		if (scaleCombo.getNextBottomRenderer() != null) {
			Date[] baseUnits = scaleCombo.getNextBottomRenderer().getTimeUnits(timeFrame);
			// Skips the first and last dates, so delimiters mark only interior boundaries of the
			// next renderer's units; five dates give lines at indices 1 to 3.
			for (int i = 1; i < baseUnits.length - 1; i++) {
				final double x = timeScaleManager.getX(baseUnits[i].getTime());
				graphicPrimitiveContainer.createLine(x, 0, x, height).setStyle(
						PrimitiveStyle.UNIT_DELIMITER);
			}
		}
		renderVerticalLines(timeFrame, height);
        if (plusChartProperties.isShowSelection()) {
            renderSelection(timeFrame);
        }
        final CalendarManager calendarManager = project == null ? CalendarManager.STANDARD_CALENDAR : project.getUsedCalendar();
        // Matches the condition that selects renderConventional, so marker lines snap to day
        // boundaries in the same mode that shades whole units.
        final boolean conventionalTime = calendaristic == false && pixelUnitDuration >= 86400000L;
        // current date
        if (plusChartProperties.isShowCurrentDate()) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            final double x = timeScaleManager.getX(System.currentTimeMillis());
            graphicPrimitiveContainer.createLine(x, 0, x, height).setStyle(
                    PrimitiveStyle.CURRENT_DATE);
        }
        // project estimated start, project start, project finish
        if (project != null) {
            if (plusChartProperties.isShowProjectEstimatedStart()) {
                calendar.setTime(project.getConstraint().getDate());
                long estimatedStartMilis = project.getConstraint().getDate().getTime();
                if (conventionalTime) {
                    // if date is on non-working time adjust to the first valid time
                    calendarManager.getFirstTime(calendar, true, true, Long.MAX_VALUE);
                    // Snapping is attempted only when the first working time does not come before
                    // the estimated start. For a start on Saturday 10:00 with no weekend work, no
                    // working time lies between Saturday 00:00 and 10:00, so the line is drawn at
                    // Saturday midnight.
                    if (calendar.getTimeInMillis() >= estimatedStartMilis) {
                        estimatedStartMilis = getConventionalDate(estimatedStartMilis, true, calendarManager);
                    }
                }
                final double x = timeScaleManager.getX(estimatedStartMilis);
                graphicPrimitiveContainer.createLine(x, 0, x, height).setStyle(
                        PrimitiveStyle.PROJECT_ESTIMATED_START_DATE);
            }
            if (plusChartProperties.isShowProjectStart()) {
                calendar.setTime(project.getStartDate());
                long startMilis1 = project.getStartDate().getTime();
                if (conventionalTime) {
                    // if date is on non-working time adjust to the first valid time
                    calendarManager.getFirstTime(calendar, true, true, Long.MAX_VALUE);
                    if (calendar.getTimeInMillis() >= startMilis1) {
                        startMilis1 = getConventionalDate(startMilis1, true, calendarManager);
                    }
                }
                final double x = timeScaleManager.getX(startMilis1);
                graphicPrimitiveContainer.createLine(x, 0, x, height).setStyle(
                        PrimitiveStyle.PROJECT_START_DATE);
            }
            if (plusChartProperties.isShowProjectFinish()) {
                // With start false, getConventionalDate moves the finish to the next midnight when
                // the rest of its day has no working time; a finish at Friday 17:00 after work
                // ending at 17:00 is drawn at Saturday 00:00.
                long endMilis = project.getEndDate().getTime();
                if (conventionalTime) {
                    // if the rest of the day is non-working, move to the start of the next day
                    endMilis = getConventionalDate(endMilis, false, calendarManager);
                }
                // Unlike the other markers, this X is truncated to a whole pixel before the line
                // is created.
                final double x = (int) timeScaleManager.getX(endMilis);
                graphicPrimitiveContainer.createLine(x, 0, x, height).setStyle(
                        PrimitiveStyle.PROJECT_END_DATE);
            }
        }
    }

    /**
     * Shared by the horizontal and vertical line renderers, which always pass a solid (non-dashed)
     * style.
     */
    protected GraphicPrimitiveContainer.Line createLine(double x0, double y0, double x1, double y1, boolean dashed) {
        return graphicPrimitiveContainer.createLine(x0, y0, x1, y1, dashed);
    }

    protected void renderSelection(TimeFrame timeFrame) {
        // Each selected row gets a translucent rectangle across the frame at y equal to row index
        // times row height; row 3 with 20-pixel rows starts at y 60.
        final int[] selectedRows = treeTable.getSelectedRows();
        final int rowHeight = treeTable.getRowHeight();
        final long startMilis = timeFrame.getStartDate().getTime();
        final long endMilis = timeFrame.getEndDate().getTime();
        final double startX = timeScaleManager.getX(startMilis);
        final double endX = timeScaleManager.getX(endMilis);
        for (int i = 0; i < selectedRows.length; i++) {
            final int y = selectedRows[i] * rowHeight;
            graphicPrimitiveContainer.createRectangle(startX, y, endX - startX, rowHeight).setBackgroundColor(new Color(226, 229, 237, 125));
        }
    }

    protected void renderHorizontalLines(TimeFrame timeFrame) {
        final int rowCount = treeTable.getRowCount();
        final int rowHeight = treeTable.getRowHeight();
        final long startMilis = timeFrame.getStartDate().getTime();
        final long endMilis = timeFrame.getEndDate().getTime();
        final double startX = timeScaleManager.getX(startMilis);
        final double endX = timeScaleManager.getX(endMilis);
        // Stripe colour comes from the Swing look-and-feel defaults, with white when that key is
        // not defined.
        Color stripingBackground = javax.swing.UIManager.getColor("UIColorHighlighter.stripingBackground");
        if (stripingBackground == null) {
            stripingBackground = Color.WHITE;
        }
        // Rows run from 1, and y is the last pixel of row i (i = 1, height 20 gives 19). On macOS
        // each row is filled instead, alternating the stripe colour (rows with even i - 1) and
        // white.
        for (int i = 1; i <= rowCount; i++) {
            final int y = i * rowHeight - 1;
            if (SystemUtilities.isOSMac()) {
                graphicPrimitiveContainer.createRectangle(startX, y - rowHeight, endX - startX, rowHeight).setBackgroundColor((i - 1) % 2 == 0 ? stripingBackground : Color.WHITE);
            } else {
                createLine(startX, y, endX, y, false);
            }
        }
    }

    protected void renderVerticalLines(TimeFrame timeFrame, int height) {
        final int rowCount = treeTable.getRowCount();
        final int rowHeight = treeTable.getRowHeight();
        final Date[] units = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(timeFrame);
        // Stops before the last date, so there is one line per unit start; each line spans the
        // rows' total height rather than the canvas height.
        for (int i = 0; i < units.length - 1; i++) {
            final long startX = units[i].getTime();
            final double x = timeScaleManager.getX(startX);
            createLine(x, 0, x, rowCount * rowHeight, false);
        }
    }
    
    /**
     * Returns the day boundary when no working time lies between it and the given time, else the
     * time itself. For a start, the boundary is the start of the same day and the duration is
     * measured up to millis; for an end, it is the start of the next day and the duration runs
     * from millis. Overwrites the shared calendar.
     */
    private long getConventionalDate(long millis, boolean start, CalendarManager manager) {
        // snaps to a day boundary when there is no working time between it and the given time
        calendar.setTimeInMillis(millis);
        final long castedTime;
        final long ghosWorkingTimeBefore;
        if (start) {
            castedTime = CalendarManager.getDayStartTime(calendar);
            ghosWorkingTimeBefore = manager.getDuration(new Date(castedTime), new Date(millis), true);
        } else {
            // Moving one day forward makes castedTime the start of the following day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            castedTime = CalendarManager.getDayStartTime(calendar);
            ghosWorkingTimeBefore = manager.getDuration(new Date(millis), new Date(castedTime), true);
        }
        if (ghosWorkingTimeBefore == 0) {
            return castedTime;
        }
        return millis;
    }

    /**
     * Shades a unit from its start to the next unit's start over the full height only when the
     * first working time at or after its start is not before the next unit's start; on a daily
     * scale a fully non-working Saturday is shaded whole, while a part-working day is not shaded.
     */
    protected void renderConventional(TimeFrame visibleTimeFrame, Graphics g2D, int height) {
        final CalendarManager calendarManager = project == null ? CalendarManager.STANDARD_CALENDAR : project.getUsedCalendar();
        final Date[] units = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(visibleTimeFrame);
        for (int i = 0; i < units.length - 1; i++) {
            // first valid time
            calendar.setTime(units[i]);
            calendarManager.getFirstTime(calendar, true, Long.MAX_VALUE);
            if (!calendar.getTime().before(units[i + 1])) {
                // no working time - full period
                double startX = timeScaleManager.getX(units[i].getTime());
                double endX = timeScaleManager.getX(units[i + 1].getTime());
                graphicPrimitiveContainer.createRectangle(startX, 0, endX - startX, height).setStyle(PrimitiveStyle.PERIOD);
            }
        }

    }

    /**
     * Render the non-working periods.
     */
    protected void renderCalendaristic(TimeFrame timeFrame, Graphics g2D, int height) {
        final TimeScaleRendererCombination scaleCombo = timeScaleManager.getCurrentScaleCombination();
        final CalendarManager calendarManager = project == null ? CalendarManager.STANDARD_CALENDAR : project.getUsedCalendar();
        final long durationPixel = scaleCombo.getApproximateUnitDuration();
        final long quantizingDuration = durationPixel / 3;
        // Asks for periods over the frame widened by one unit on each side, so periods crossing
        // the edges are still drawn, with quantizing at a third of a unit (one hour gives 20
        // minutes).
        final List<Period> periods = (List<Period>) calendarManager.getPeriods(new Date(timeFrame.getStartDate().getTime() - durationPixel),
                new Date(timeFrame.getEndDate().getTime() + durationPixel), quantizingDuration, false);
        // and render them
        for (final Iterator<Period> iterator = periods.iterator(); iterator.hasNext();) {
            Period period = iterator.next();
            final double startX = timeScaleManager.getX(period.getStartPeriod());
            final double endX = timeScaleManager.getX(period.getEndPeriod());
            graphicPrimitiveContainer.createRectangle(startX, 0, endX - startX, height).setStyle(PrimitiveStyle.PERIOD);
        }
    }

    /**
     * Renders the background image upon the painter.
     * 
     * @param painter
     *            the painter to paint on
     * @param g2D
     *            <code>Graphics</code> to render on
     * @param height
     *            the height of the chart canvas
     */
    public void paint(Painter painter, Graphics g2D, int height) {
        // Only the clip region is rendered: a clip from x 100 with width 200 yields the frame from
        // getMilis(100) to getMilis(300), bounds truncated to whole pixels.
        final Rectangle2D clipBox = g2D.getClip().getBounds2D();
        final Rectangle clipRectangle = new Rectangle((int) clipBox.getX(), (int) clipBox.getY(), (int) clipBox.getWidth(),
                (int) clipBox.getHeight());
        final Date startDate = new Date(timeScaleManager.getMilis(clipRectangle.x));
        final Date endDate = new Date(timeScaleManager.getMilis(clipRectangle.x + clipRectangle.width));
        render(new TimeFrame(startDate, endDate), g2D, height);
        graphicPrimitiveContainer.paint(painter, g2D);
    }

    public void setCalendaristic(boolean calendaristic) {
        this.calendaristic = calendaristic;
    }

    public boolean isCalendaristic() {
        return calendaristic;
    }

    public void setTimeScaleManager(TimeScaleManager timeScaleManager) {
        this.timeScaleManager = timeScaleManager;
    }

    /**
     * Hit-tests against the primitives built by the most recent render.
     */
    public GraphicPrimitiveContainer.GraphicPrimitive getSelectablePrimitive(int x, int horizontalTolerance, int y,
            int verticalTolerance) {
        return graphicPrimitiveContainer.getSelectablePrimitive(x, horizontalTolerance, y,
                verticalTolerance);
    }

    /**
     * Same lookup, but restricted to primitives carrying the given style.
     */
    public GraphicPrimitiveContainer.GraphicPrimitive getSelectablePrimitive(int x, int horizontalTolerance, int y,
            int verticalTolerance, PrimitiveStyle style) {
        return graphicPrimitiveContainer.getSelectablePrimitive(x, horizontalTolerance, y,
                verticalTolerance, style);
    }
}
