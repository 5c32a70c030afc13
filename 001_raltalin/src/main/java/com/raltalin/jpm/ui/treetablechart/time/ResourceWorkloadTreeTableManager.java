package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.util.TimeUnit;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.ResourceSheetHighlighter;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * ResourceWorkloadTreeTableManager implements an abstract TreeTableManager
 * and represents a special manager for the resource workload view. Render
 * method() provide an opurtunity to draw resources workload and other
 * appropriate arguments in the particular row.
 */
public class ResourceWorkloadTreeTableManager extends TreeTableManager {

	/**
	 * Reference to font metrics of the current font
	 */
	private FontMetrics fm;

	/**
	 * Constructs ResourceWorkloadTreeTableManager with specified parameters.
	 * 
	 * @param resourceTree
	 *            the JResourceTreeTable reference.;
	 * @param scaleManager
	 *            the TimeScaleManager reference.
	 */
	public ResourceWorkloadTreeTableManager(JResourceTreeTable resourceTree,
			TimeScaleManager scaleManager) {
		super(resourceTree, scaleManager);
	}

	/**
	 * This method displays appropriate work value inside X1,Y1,X2,Y2 rectangle.
	 * A think here that is if work val is longer than current bottom unit time
	 * width than it will be truncated so that new one will contain "..." in it
	 * than being positioned inside x1,x2 bounding rectangle.
	 * 
	 * @param workValue
	 *            the work value.
	 * @param x1
	 *            the x1-coord.
	 * @param y1
	 *            the y1-coord.
	 * @param x2
	 *            the x2-coord.
	 * @param y2
	 *            the y2-coord.
	 * @param color
	 *            the text color.
	 * @param font
	 *            the new font that is being set.
	 */
	private void displayWork(long workValue, double x1, double y1, double x2,
			double y2, Color color, Font font) {

		// convert work value to hours using the project's duration settings
		Formatter formatter = new Formatter();
		// Work is divided by the duration of one hour and printed with grouping and two decimals.
		// For example, if an hour is 60 units, a value of 150 prints as "2.50" followed by the
		// hour unit text.
		formatter.format("%,.2f",
				(double) workValue
						/ treeTable.getProject().getDurationManager()
								.getDuration("h"));
		// The unit suffix is added before truncation, so a long value may lose its unit to the
		// "...".
		String val = formatter.toString() + TimeUnit.HOUR.toString();
		formatter.close();

		int width = fm.stringWidth(val);

		// if the text is bigger than current size of bottom unit
		if (width > timeScaleManager.getCurrentBottomUnitSize() - 5) {
			String dots = "...";
			int resultLength = fm.stringWidth(dots);

			// The truncation keeps the widest prefix that still fits alongside "...", measured
			// against the bottom unit width less 5 pixels.
			int i = 0;
			for (i = 0; i < val.length(); i++) {
				resultLength += fm.charWidth(val.charAt(i));
				if (resultLength > timeScaleManager.getCurrentBottomUnitSize() - 5) {
					break;
				}
			}
			val = val.substring(0, i) + dots;
		}
		// determine appropriate position inside x1,y1,x2,y2 rectangle for
		// the text
		double textX = x1 + 3;
		double textY = y2 - 5;

		GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer
				.createText(textX, y1, x2, textY, val);

		text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		text.setForegroundColor(color);
		text.setFont(font);
	}

	/**
	 * This method displays appropriate work even inside X1,Y1,X2,Y2 rectangle.
	 * A think here that is if work unit val is longer than current bottom unit
	 * time width than it will be truncated so that new one will contain "..."
	 * in it than being positioned inside x1,x2 bounding rectangle.
	 * 
	 * @param units
	 *            the work unit value.
	 * @param x1
	 *            the x1-coord.
	 * @param y1
	 *            the y1-coord.
	 * @param x2
	 *            the x2-coord.
	 * @param y2
	 *            the y2-coord.
	 * @param font
	 *            the new font that is being set.
	 */
	private void displayUnits(double units, double x1, double y1, double x2,
			double y2, Font font) {

		Formatter formatter = new Formatter();
		formatter.format("%,.2f", units);
		String val = formatter.toString();
		formatter.close();

		int width = fm.stringWidth(val);

		// if the text is bigger than current size of bottom unit
		if (width > timeScaleManager.getCurrentBottomUnitSize() - 5) {
			String dots = "...";
			int resultLength = fm.stringWidth(dots);

			int i = 0;
			for (i = 0; i < val.length(); i++) {
				resultLength += fm.charWidth(val.charAt(i));
				if (resultLength > timeScaleManager.getCurrentBottomUnitSize() - 5) {
					break;
				}
			}
			val = val.substring(0, i) + dots;
		}
		// determine appropriate position inside x1,y1,x2,y2 rectangle for
		// the text
		double textX = x1 + 3;
		double textY = y2 - 5;

		GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer
				.createText(textX, y1, x2, textY, val);

		text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		text.setFont(font);
	}

	@Override
	protected void render(TimeFrame timeFrame, Graphics g) {
		fm = treeTable.getGraphics().getFontMetrics();

		// The clip bounds limit the rows that get rendered; fractional parts are dropped by the
		// int casts.
		Rectangle2D rt = g.getClip().getBounds2D();
		Rectangle rect = new Rectangle((int) rt.getX(), (int) rt.getY(),
				(int) rt.getWidth(), (int) rt.getHeight());

		graphicPrimitiveContainer.clear();

		// row height
		int rowHeight = treeTable.getRowHeight();
		List<Integer> list = ((JResourceChart) treeTable.getTreeTableChart())
				.getResourceSheetData().getWorkloadDataList();
		int listSize = list.size();
		// Each table row is split into one band per selected workload field. With 18 if nothing is
		// selected, or rowHeight / listSize otherwise, a rowHeight of 54 with 3 fields gives bands
		// of 18 pixels.
		int heightOfRow = 18;
		if (listSize != 0) {
			heightOfRow = rowHeight / listSize;
		}

		// rows range for rendering
		int firstRow = treeTable.getRowForPath(treeTable.getPathForLocation(1,
				rect.y));
		int lastRow = treeTable.getRowForPath(treeTable.getPathForLocation(1,
				rect.y + rect.height));
		// If the bottom of the clip lies below the last row, every row to the end is drawn.
		if (lastRow == -1) {
			lastRow = treeTable.getRowCount() - 1;
		}
		// If the top of the clip hits no row, nothing is drawn for any column.
		if (firstRow == -1) {
			return;
		}

		// date frames for rendering
		List<Date> dates = timeScaleManager.getCurrentScaleCombination()
				.getBottomRenderer().getExtendedTimeUnits(timeFrame);

		Font font = treeTable.getFont();

		for (int i = 0; i < dates.size() - 1; i++) {

			// determining cycle parameters
			double x1 = timeScaleManager.getX(dates.get(i).getTime());
			double x2 = timeScaleManager.getX(dates.get(i + 1).getTime());

			int minWidth = timeScaleManager.getCurrentScaleCombination()
					.getBottomRenderer().getMinWidth();
			// This is always the width of the first interval; it decides only whether column 0 is
			// skipped.
			double currentUnitWidth = timeScaleManager
					.convertMilisToPixels(dates.get(1).getTime()
							- dates.get(0).getTime());

			// check the possibility of rendering
			if ((i == 0) && (minWidth > currentUnitWidth)) {
				continue;
			}

			// A human resource row sets this flag, and the later assignment rows in the same
			// column then reuse its computed work instead of calling computeIntervalWork.
			boolean humanResourceLoaded = false;
			for (int j = firstRow; j <= lastRow; j++) {
				// get user object
				TreePath path = treeTable.getPathForRow(j);
				Object userObject = path.getLastPathComponent();

				if (userObject instanceof Assignment) {

					// primitive Y1 and Y2 coords
					Assignment as = (Assignment) userObject;
					Resource resource = as.getResource();

					// height line should be equal to row y coordinate

					int j1 = j * rowHeight;
					int stringY2 = j1;
					// The band starts one step above the row, because each loop pass below adds
					// heightOfRow before drawing; band k spans j*rowHeight + k*heightOfRow to that
					// plus heightOfRow.
					int stringY1 = j1 - heightOfRow;

					for (int k = 0; k < listSize; k++) {
						stringY1 += heightOfRow;
						stringY2 += heightOfRow;
						if (resource instanceof HumanResource) {

							HumanResource hr = (HumanResource) resource;
							if (!humanResourceLoaded) {
								as.computeIntervalWork(dates.get(i),
										dates.get(i + 1),
										as.getTask().getCompletionDate());
							}
							long intervalOverWork = hr.getIntervalOvertimeWork(as);
							long intervalStandardWork = hr.getIntervalStandardWork(as);
							long intervalTotalWork = intervalStandardWork
									+ intervalOverWork;
							long intervalActualWork = hr
									.getIntervalActualWork(as);
							long intervalRemainingWork = hr
									.getIntervalRemainingWork(as);

							long intervalStandardCapacityTotal = hr
									.getIntervalStandardCapacityWork(useTaskFilter);

							// Colour priority: overallocated first, then overtime, then black.
							boolean filterOverallocated = hr
									.isOverallocated(as, dates.get(i),
											dates.get(i + 1));
							boolean filterOvertime = (intervalOverWork != 0);
							// The codes pick the value shown in a band: 0 is actual, 1 remaining,
							// 2 total, 3 standard, 4 overtime, and 14 draws the load against
							// standard capacity. Any other code leaves its band empty.
							switch (list.get(k)) {
							// Each case draws nothing when its value is zero, so the band stays
							// blank.
							case 0:
								if (intervalActualWork != 0)
									if (filterOverallocated) {
										displayWork(
												intervalActualWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR,
												font);
									} else if (filterOvertime) {
										displayWork(
												intervalActualWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERTIME_COLOR,
												font);
									} else {
										displayWork(intervalActualWork, x1,
												stringY1, x2, stringY2,
												Color.BLACK, font);
									}
								break;
							case 1:
								if (intervalRemainingWork != 0)
									if (filterOverallocated) {
										displayWork(
												intervalRemainingWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR,
												font);
									} else if (filterOvertime) {
										displayWork(
												intervalRemainingWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERTIME_COLOR,
												font);
									} else {
										displayWork(intervalRemainingWork, x1,
												stringY1, x2, stringY2,
												Color.BLACK, font);
									}
								break;
							case 2:
								if (intervalTotalWork != 0)
									if (filterOverallocated) {
										displayWork(
												intervalTotalWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR,
												font);
									} else if (filterOvertime) {
										displayWork(
												intervalTotalWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERTIME_COLOR,
												font);
									} else {
										displayWork(intervalTotalWork, x1,
												stringY1, x2, stringY2,
												Color.BLACK, font);
									}
								break;
							case 3:
								if (intervalStandardWork != 0)
									if (filterOverallocated) {
										displayWork(
												intervalStandardWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR,
												font);
									} else if (filterOvertime) {
										displayWork(
												intervalStandardWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERTIME_COLOR,
												font);
									} else {
										displayWork(intervalStandardWork, x1,
												stringY1, x2, stringY2,
												Color.BLACK, font);
									}
								break;
							case 4:
								if (intervalOverWork != 0)
									if (filterOverallocated) {
										displayWork(
												intervalOverWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR,
												font);
									} else if (filterOvertime) {
										displayWork(
												intervalOverWork,
												x1,
												stringY1,
												x2,
												stringY2,
												ResourceSheetHighlighter.OVERTIME_COLOR,
												font);
									} else {
										displayWork(intervalOverWork, x1,
												stringY1, x2, stringY2,
												Color.BLACK, font);
									}
								break;
							case 14:
								if (intervalTotalWork != 0) {
									displayLoad(intervalStandardCapacityTotal,
											intervalTotalWork, x1, stringY1,
											x2, stringY2, false, filterOvertime, fm,
											graphicPrimitiveContainer);
								}
								break;
							}
						} else if (resource instanceof MaterialResource) {
							MaterialResource mr = (MaterialResource) resource;
							switch (list.get(k)) {
							case 0:
								double intervalActualUnits = mr
										.getActualUnits(as, dates.get(i), dates
												.get(i + 1));
								// A material value of -1 is never drawn.
								if (intervalActualUnits != -1) {
									displayUnits(intervalActualUnits, x1,
											stringY1, x2, stringY2, font);
								}
								break;
							case 1:
								double intervalRemainingUnits = mr
										.getRemainingUnits(as, dates.get(i),
												dates.get(i + 1));
								if (intervalRemainingUnits != -1) {
									displayUnits(intervalRemainingUnits, x1,
											stringY1, x2, stringY2, font);
								}
								break;
							case 2:
								double intervalUnits = mr.getUnits(as, dates
										.get(i), dates.get(i + 1));
								if (intervalUnits != -1) {
									displayUnits(intervalUnits, x1, stringY1,
											x2, stringY2, font);
								}
								break;
							}
						} else if (resource instanceof CostResource) {

						}
					}
				} else if (userObject instanceof Resource) {
					Resource resource = (Resource) userObject;
					if (!resource.isEmpty()) {

						int j1 = j * rowHeight;
						int stringY2 = j1;
						// Because stringY1 is never advanced in this branch, the upper bound stays
						// fixed at the band above the row. Only the lower bound moves down with k.
						int stringY1 = j1 - heightOfRow;

						if (resource instanceof HumanResource) {
							humanResourceLoaded = true;
							HumanResource hr = (HumanResource) resource;
							hr.computeWork(dates.get(i), dates.get(i + 1));
							long overtimeWork = hr.getOvertimeWork(dates.get(i),
									dates.get(i + 1), useTaskFilter);
							long standardWork = hr.getStandardWork(dates.get(i),
									dates.get(i + 1), useTaskFilter);

							long standardCapacity = hr
									.getIntervalStandardCapacityWork(useTaskFilter);
							long work = standardWork + overtimeWork;

							boolean busy = hr.isOverallocated(dates.get(i), dates
									.get(i + 1));
							boolean overtime = (overtimeWork != 0);

							for (int k = 0; k < listSize; k++) {
								stringY1 += heightOfRow;
								stringY2 += heightOfRow;
								switch (list.get(k)) {
								// Only code 14 is drawn for a human resource row. The bar is
								// coloured from the resource-wide busy flag rather than from a
								// single assignment.
								case 14:
									if (work != 0) {
										displayLoad(standardCapacity, work, x1,
												stringY1, x2, stringY2, busy, overtime, fm,
												graphicPrimitiveContainer);
									}
									break;
								}
							}
						} else if (resource instanceof MaterialResource) {
							for (int k = 0; k < listSize; k++) {
								stringY2 += heightOfRow;
								MaterialResource mr = (MaterialResource) resource;
								switch (list.get(k)) {
								// For a material resource row, only code 2 (the total units over
								// the interval, after the task filter) is shown.
								case 2:
									double totalUnits = mr
											.getTotalUnits(dates.get(i), dates
													.get(i + 1), useTaskFilter);
									if (totalUnits != -1) {
										displayUnits(totalUnits, x1, stringY1,
												x2, stringY2, font);
									}
									break;
								}
							}
						} else if (resource instanceof CostResource) {

						}
					}
				}
			}
		}
	}
}
