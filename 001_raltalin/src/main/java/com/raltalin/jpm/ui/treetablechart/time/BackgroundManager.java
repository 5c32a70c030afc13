package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer.GraphicPrimitive;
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
 * This class handles the rendering of the background. Background is composed of
 * the horizontal and the vertical lines, nonworking periods, marks for current
 * date, project start, ...
 */
public class BackgroundManager {
	/**
	 * Setting this to true forces exact period shading even at scales of a day or more, and it
	 * also turns off marker snapping.
	 */
	protected boolean calendaristic; // if is true, draw nonworking days independently of time scale
	                                 // else draw them only if time scale is smaller than a day
	protected TimeScaleManager timeScaleManager;
	protected Task project;
	protected GraphicPrimitiveContainer graphicPrimitiveContainer;	
	protected Calendar calendar;
	protected JTreeTable treeTable;

	/**
	 * Creates a BackgroundManager.
	 */
    public BackgroundManager(JTreeTable treeTable, TimeScaleManager scaleManager) {
		this.timeScaleManager = scaleManager;
		this.treeTable = treeTable;
		this.graphicPrimitiveContainer = new GraphicPrimitiveContainer();
		this.calendar = Calendar.getInstance();
	}
	
    /**
     * Sets project.
     * @param project
     */
	public void setProject(Task project) {
		this.project = project;
		// Replaces the calendar with one in the company's time zone. Day boundaries used for
		// snapping follow that zone from here on.
		calendar = Calendar.getInstance(project.getCompany().getTimeZone());
	}
	
	/**
	 * Creates graphic elements for background.
	 */
	protected void render(TimeFrame currentTimeFrame, Graphics g, int height) {
		// The container is rebuilt on every paint. Hit testing through getSelectablePrimitive
		// therefore sees only what the most recent paint produced.
		graphicPrimitiveContainer.clear();
		TimeScaleRendererCombination rendererCombination = timeScaleManager.getCurrentScaleCombination();
		long approximateUnitDuration = rendererCombination.getApproximateUnitDuration();
		UIManager uiManager = UIManager.getInstance();
		
		renderHorizontalLines(currentTimeFrame, g);
		// Daily precision is needed to draw non-working. 
		if (uiManager.isShowNonWorking()) {
			if (calendaristic) {
				renderCalendaristic(currentTimeFrame, g, height);
			}
			else {
				// Scales finer than a day, such as hours, always get exact period shading,
				// whatever the calendaristic flag says.
				if (approximateUnitDuration < 24 * 60 * 60 * 1000) {
					renderCalendaristic(currentTimeFrame, g, height);
				}
				else {
					renderConventional(currentTimeFrame, g, height);
				}
			}
		}
		// Draw unit delimiter for bottom units.
		if (rendererCombination.getNextBottomRenderer() != null) {
			List<Date> dateList = rendererCombination.getNextBottomRenderer().getTimeUnits(currentTimeFrame);	
			// Skips the first and the last date, so that no delimiter is drawn at the very edges
			// of the frame.
			for (int i = 1; i < dateList.size() - 1; i++) {
				double leftBarOffset = timeScaleManager.getX(dateList.get(i).getTime());
				GraphicPrimitiveContainer.Line delimiter = graphicPrimitiveContainer.createLine(leftBarOffset, 0, leftBarOffset, height);
				delimiter.setStyle(PrimitiveStyle.UNIT_DELIMITER);
			}
		}
		// Draw vertical lines.
		renderVerticalLines(currentTimeFrame, height);
		// Draw selection.
		if (uiManager.isShowSelection()) {
			renderSelection(currentTimeFrame);
		}

		// Markers.
		CalendarManager calendarManager = null;
		if (project != null) {
			calendarManager = project.getSpecialCalendar();
		}
		// Markers are snapped to day boundaries when the time scale is at least a day.
		boolean conventional = !calendaristic && (approximateUnitDuration >= 24 * 60 * 60 * 1000);

		// Draw line for display current date and time.
		if (uiManager.isShowCurrentDate()) {
			calendar.setTimeInMillis(System.currentTimeMillis());
			long barStartTime = System.currentTimeMillis();
			double leftBarOffset = timeScaleManager.getX(barStartTime);
			GraphicPrimitiveContainer.Line currentDateDelimiter = graphicPrimitiveContainer.createLine(leftBarOffset, 0, leftBarOffset, height);
			currentDateDelimiter.setStyle(PrimitiveStyle.CURRENT_DATE);
		}

		// Draw project start, finish and rescheduled date.
		if (project != null) {
			if (uiManager.isShowProjectEstimatedStart()) {
				// Draw entire project's estimated start date.
				calendar.setTime(project.getConstraint().getDate());
				long barStartTime = project.getConstraint().getDate().getTime();
				if (conventional) {
					// Moves the shared calendar to the first working time at or after the marker.
					// The marker is snapped only when that time is not earlier than the marker
					// itself, so a date already inside working time keeps its exact position.
					calendarManager.getFirstTime(calendar, true, true, Long.valueOf(Long.MAX_VALUE));
					if (calendar.getTimeInMillis() >= barStartTime) {
						barStartTime = getConventionalDate(barStartTime, true, calendarManager);
					}
				}

				double leftBarOffset = timeScaleManager.getX(barStartTime);
				// Project markers are created as selectable, so getSelectablePrimitive can find
				// them. Grid lines go through createLine with false and cannot be picked.
				GraphicPrimitiveContainer.Line projectEstimatedStartDelimiter = graphicPrimitiveContainer.createLine(leftBarOffset, 0, leftBarOffset, height, true);
				projectEstimatedStartDelimiter.setStyle(PrimitiveStyle.PROJECT_ESTIMATED_START_DATE);
			}

			if (uiManager.isShowProjectStart()) {
				// Draw entire project's start date.
				calendar.setTime(project.getStartDate());
				long barStartTime = project.getStartDate().getTime();
				if (conventional) {
					calendarManager.getFirstTime(calendar, true, true, Long.valueOf(Long.MAX_VALUE));
					if (calendar.getTimeInMillis() >= barStartTime) {
						barStartTime = getConventionalDate(barStartTime, true, calendarManager);
					}
				}

				double leftBarOffset = timeScaleManager.getX(barStartTime);
				GraphicPrimitiveContainer.Line projectStartDelimiter = graphicPrimitiveContainer.createLine(leftBarOffset, 0, leftBarOffset, height, true);
				projectStartDelimiter.setStyle(PrimitiveStyle.PROJECT_START_DATE);
			}

			if (uiManager.isShowProjectFinish()) {
				// Draw entire project's finish date.
				long barStartTime = project.getEndDate().getTime();
				if (conventional) {
					barStartTime = getConventionalDate(barStartTime, false, calendarManager);
				}

				double leftBarOffset = timeScaleManager.getX(barStartTime);
				GraphicPrimitiveContainer.Line projectEndDelimiter = graphicPrimitiveContainer.createLine(leftBarOffset, 0, leftBarOffset, height, true);
				projectEndDelimiter.setStyle(PrimitiveStyle.PROJECT_END_DATE);
			}

			// The reschedule date is optional, so its marker is skipped when the date is null.
			if (uiManager.isShowRescheduleDate() && project.getRescheduleDate() != null) {
				// Draw entire project's rescheduled date.
				calendar.setTime(project.getRescheduleDate());
				long barStartTime = project.getRescheduleDate().getTime();
				if (conventional) {
					calendarManager.getFirstTime(calendar, true, true, Long.valueOf(Long.MAX_VALUE));
					if (calendar.getTimeInMillis() >= barStartTime) {
						barStartTime = getConventionalDate(barStartTime, true, calendarManager);
					}
				}

				double leftBarOffset = timeScaleManager.getX(barStartTime);
				GraphicPrimitiveContainer.Line projectRescheduleDelimiter = graphicPrimitiveContainer.createLine(leftBarOffset, 0, leftBarOffset, height, true);
				projectRescheduleDelimiter.setStyle(PrimitiveStyle.PROJECT_RESCHEDULE_DATE);
			}
		}
	}
	
	/**
	 * Creates a line, selectable or not.
	 */
	protected GraphicPrimitiveContainer.Line createLine(double startx, double starty, double finishx, double finishy, boolean selectable) {
		GraphicPrimitiveContainer.Line delimiter = graphicPrimitiveContainer.createLine(startx, starty, finishx, finishy, selectable);
		return delimiter;
	}
	
	/**
	 * Draws selection when the task tree table has some selected rows.
	 */
	protected void renderSelection(TimeFrame currentTimeFrame) {
		// Draw selection.
		int[] selectedRows = treeTable.getSelectedRows();
		int rowHeight = treeTable.getRowHeight();
		
		// Calculate start,finish
		long visibleStartTime = currentTimeFrame.getStartDate().getTime();
		long visibleEndTime = currentTimeFrame.getEndDate().getTime();
		double startX = timeScaleManager.getX(visibleStartTime);
		double endX = timeScaleManager.getX(visibleEndTime); 
		
		for (int i = 0; i < selectedRows.length; i++) {
			// Row indices become y positions by assuming a uniform row height.
			int y = selectedRows[i] * rowHeight;
			GraphicPrimitiveContainer.Rectangle rectangle = graphicPrimitiveContainer.createRectangle(startX, y, endX - startX, rowHeight);
			// The alpha of 125 makes the selection band translucent, so the grid and non-working
			// shading stay visible beneath it.
			rectangle.setBackgroundColor(new Color(226, 229, 237, 125));		
		}

	}
	
	/**
	 * Creates lines for each row.
	 */
	protected void renderHorizontalLines(TimeFrame currentTimeFrame, Graphics g) {
		Rectangle2D r2d = g.getClip().getBounds2D();	
		Rectangle clip =
			new Rectangle((int) r2d.getX(), (int) r2d.getY(),
				(int) r2d.getWidth(), (int) r2d.getHeight());
		int firstRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y));
		int lastRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y + clip.height));
		// A clip bottom that falls below the last row maps to no row, so drawing continues through
		// the last existing row.
		if (lastRow == -1) {
			lastRow = treeTable.getRowCount() - 1;
		}
		// When the clip top hits no row, there are no rows to draw.
		if (firstRow == -1) {
			return;
		}

		int rowHeight = treeTable.getRowHeight();
		// Calculate start,finish
		long visibleStartTime = currentTimeFrame.getStartDate().getTime();
		long visibleEndTime = currentTimeFrame.getEndDate().getTime();
		double startX = timeScaleManager.getX(visibleStartTime);
		double endX = timeScaleManager.getX(visibleEndTime);

		// The stripe colour is looked up from the Swing look-and-feel defaults, with white used
		// when the key is absent.
		Color color = javax.swing.UIManager.getColor("UIColorHighlighter.stripingBackground");
		if (color == null) {
			color = Color.WHITE;
		}
		for (int i = firstRow; i <= lastRow; i++) {
			// The line sits one pixel above the next row's top. For example, with a row height of
			// 20, row 3 gives y = 59.
			int y = i * rowHeight - 1;
			if (SystemUtilities.isOSMac() ) {
				// On macOS rows are striped with alternating fills instead of separated by lines.
				// Each rectangle spans the row that ends at y.
				GraphicPrimitiveContainer.Rectangle rect = graphicPrimitiveContainer.createRectangle(startX, y - rowHeight, endX - startX, rowHeight);
				rect.setBackgroundColor((i - 1) % 2 == 0 ? color : Color.WHITE);
			}
			else {
				createLine(startX, y, endX, y, false);
			}
		}
	}

	/**
	 * Creates vertical lines for each time unit of the bottom renderer.
	 */
	protected void renderVerticalLines(TimeFrame currentTimeFrame, int height) {
		// Draw Vertical Lines
		int rowsNo = treeTable.getRowCount();
		int rowHeight = treeTable.getRowHeight();
		
		// Use extended units, not for rectangle.width to slightly exceed beyond the left- and the right- edge, but just for drawing.
		List<Date> dateList = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(currentTimeFrame);	
		// Extended units reach past the frame, so the lines at the edges are drawn as well. Each
		// unit's start gets a line, and the last date only closes the final unit.
		for (int i = 0; i < dateList.size() - 1; i++) {
			long barStartTime = dateList.get(i).getTime();
			double leftBarOffset = timeScaleManager.getX(barStartTime);
			createLine(leftBarOffset, 0, leftBarOffset, rowsNo * rowHeight, false);		
		}
	}

	/**
	 * Snaps the date to the start of its day (or the start of the next day when
	 * <code>start</code> is false) if no working time lies in between.
	 * @return the snapped date, or <code>date</code> unchanged
	 */
	private long getConventionalDate(long date, boolean start, CalendarManager calendarManager) {
		long conventionalDate;
		calendar.setTimeInMillis(date);
		// Snapping is measured from local midnight in the project's time zone, because setProject
		// builds the calendar from the company's zone.
		CalendarManager.setToDayStartTime(calendar);
		long workingDuration;
		if (start) {
			conventionalDate = calendar.getTimeInMillis();
			// A start date keeps its own time unless there is no working time between midnight and
			// that date. For example, a start at 08:00 on a day whose work begins at 08:00 snaps
			// to 00:00 of that day.
			workingDuration = calendarManager.getDuration(new Date(conventionalDate), new Date(date), true);
		}
		else {
			// An end date snaps forward to the next midnight, but only if no working time lies
			// between it and that midnight. For example, 17:00 on a day whose work ends at 17:00
			// becomes 00:00 of the next day.
			calendar.add(Calendar.DATE, 1);
			conventionalDate = calendar.getTimeInMillis();
			workingDuration = calendarManager.getDuration(new Date(date), new Date(conventionalDate), true);
		}
		if (workingDuration == 0) {
			// This is a non-working duration.
			return conventionalDate;
		}
		else {
			return date;
		}
	}

	/**
	 * Creates color rectangle for non-working units.
	 */
	protected void renderConventional(TimeFrame currentTimeFrame, Graphics g, int height) {
		CalendarManager calendarManager = project == null ? CalendarManager.STANDARD_CALENDAR : project.getSpecialCalendar();
		TimeScaleRendererCombination rendererCombination = timeScaleManager.getCurrentScaleCombination();
		List<Date> extendedDateList = rendererCombination.getBottomRenderer().getExtendedTimeUnits(currentTimeFrame);	

		// A unit is non-working if its first working time is not before the start of the next unit.
		for (int i = 0; i < extendedDateList.size() - 1; i++) {
			calendar.setTime(extendedDateList.get(i));
			// The calendar is left at the first working time at or after the unit start. If that
			// time is at or past the next unit's start, the whole unit is non-working and is
			// shaded.
			calendarManager.getFirstTime(calendar, true, Long.MAX_VALUE);
			if (calendar.getTime().before(extendedDateList.get(i + 1))) {
				// If it is working unit.
				continue;
			}

			double leftBarOffset = timeScaleManager.getX(extendedDateList.get(i).getTime());
			double rightBarOffset = timeScaleManager.getX(extendedDateList.get(i + 1).getTime());
			GraphicPrimitiveContainer.Rectangle periodRectangle = graphicPrimitiveContainer.createRectangle(leftBarOffset, 0, rightBarOffset - leftBarOffset, height);
			periodRectangle.setStyle(PrimitiveStyle.PERIOD);
		}
	}

	/**
	 * Creates color rectangle for non-working periods.
	 */
	protected void renderCalendaristic(TimeFrame currentTimeFrame, Graphics g, int height) {
		TimeScaleRendererCombination rendererCombination = timeScaleManager.getCurrentScaleCombination();
		CalendarManager calendarManager = project == null ? CalendarManager.STANDARD_CALENDAR : project.getSpecialCalendar();

		long unitDuration = rendererCombination.getApproximateUnitDuration();
		// Periods shorter than a third of a unit are not shaded, so that slivers too thin to see
		// are left out. For example, a 1-hour unit gives 3,600,000 / 3 = 1,200,000 ms, which is 20
		// minutes.
		long minimumDuration = unitDuration / 3;

		// The query range is widened by one unit on each side, so that periods that start or end
		// just outside the visible frame are still shaded up to the edge.
		Date startDate = new Date(currentTimeFrame.getStartDate().getTime() - unitDuration);
		Date endDate = new Date(currentTimeFrame.getEndDate().getTime() + unitDuration);
		List periods = calendarManager.getPeriods(startDate, endDate, minimumDuration, false);
		for (Iterator i = periods.iterator(); i.hasNext();) {
			Period p = (Period) i.next();
			double leftBarOffset = timeScaleManager.getX(p.getStartPeriod());
			double rightBarOffset = timeScaleManager.getX(p.getEndPeriod());
			GraphicPrimitiveContainer.Rectangle periodRectangle = graphicPrimitiveContainer.createRectangle(leftBarOffset, 0, rightBarOffset - leftBarOffset, height);
			periodRectangle.setStyle(PrimitiveStyle.PERIOD);
		}
	}

	/**
	 * Paints the background
	 * @param painter
	 * @param g
	 */
	public void paint(Painter painter, Graphics g, int height) {	
		Rectangle2D r = g.getClip().getBounds2D();
		Rectangle clip =
			new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());
				
		// The frame reaches 10 pixels beyond each side of the clip, so that shapes crossing the
		// clip edges are still created and painted.
		TimeFrame timeFrame = new TimeFrame(new Date(timeScaleManager.getMilis(clip.x - 10)), 
					new Date(timeScaleManager.getMilis(clip.x + clip.width + 10)));
		render(timeFrame, g, height);		
		graphicPrimitiveContainer.paint(painter, g);
	}

	/**
	 * Set to true if drawing nonworking days independently of time scale, 
	 * or set to false if it is done only at time scales smaller than a day. 
	 */
	public void setCalendaristic(boolean calendaristic) {
		this.calendaristic = calendaristic;
	}
	
	public boolean isCalendaristic() {
		return calendaristic;
	}
	
	/**
	 * Set time scale manager to <code>timeScaleManager</code>.
	 * @param timeScaleManager
	 */
	public void setTimeScaleManager(TimeScaleManager timeScaleManager) {
		this.timeScaleManager = timeScaleManager;
	}
	
	/**
	 * Gets <code>GraphicPrimitive</code> which coordinates are (x, y).  
	 * @param x The x-coordinate
	 * @param xThreshold
	 * @param y The y-coordinate
	 * @param yThreshold
	 * @return
	 */
	public GraphicPrimitive getSelectablePrimitive(int x, int xThreshold, int y, int yThreshold) {
		GraphicPrimitive primitive = graphicPrimitiveContainer.getSelectablePrimitive(x, xThreshold, y, yThreshold);
		return primitive;
	}
	
	/**
	 * Gets <code>GraphicPrimitive</code> has the style <code>style</code>
	 * <code>GraphicPrimitive</code> which coordinates are (x, y).  
	 * @param x The x-coordinate
	 * @param xThreshold
	 * @param y The y-coordinate
	 * @param yThreshold
	 * @param style
	 * @return
	 */
	public GraphicPrimitive getSelectablePrimitive(int x, int xThreshold, int y, int yThreshold, PrimitiveStyle style) {
		GraphicPrimitive primitive = graphicPrimitiveContainer.getSelectablePrimitive(x, xThreshold, y, yThreshold, style);
		return primitive;
	}
}
