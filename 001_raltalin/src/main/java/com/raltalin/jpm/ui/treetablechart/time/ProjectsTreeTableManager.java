package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Date;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * ProjectsTreeTableManager implements an abstract TreeTableManager and
 * represents a special manager for the projects view. Render method() provide
 * an opurtunity to draw project names in the particular row.
 */
public class ProjectsTreeTableManager extends TreeTableManager {

	/**
	 * Reference to font metrics of the current font
	 */
	private FontMetrics fm;

	/**
	 * Constructs ProjectsTreeTableManager with specified parameters.
	 * 
	 * @param resourceTree
	 *            the JResourceTreeTable reference.;
	 * @param scaleManager
	 *            the TimeScaleManager reference.
	 */
	public ProjectsTreeTableManager(JResourceTreeTable resourceTree,
			TimeScaleManager scaleManager) {
		super(resourceTree, scaleManager);
	}

	/**
	 * This method displays appropriate project name inside X1,Y1,X2,Y2
	 * rectangle. A think here that is if project name is longer than current
	 * bottom unit time width than it will be truncated so that new one will
	 * contain "..." in it than being positioned inside x1,x2 bounding
	 * rectangle.
	 * 
	 * @param val
	 *            the string which represents project name.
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
	private void displayProjects(String val, double x1, double y1, double x2,
			double y2, Font font) {
		// The label must fit in the bottom unit width less a 5 pixel margin; anything wider is cut
		// and ends with "...".
		int width = fm.stringWidth(val);

		// if project name is bigger than current size of bottom unit
		if (width > timeScaleManager.getCurrentBottomUnitSize() - 5) {
			String dots = "...";
			int resultLength = fm.stringWidth(dots);

			// The width of "..." is counted first, so the kept prefix plus the dots stays within
			// the limit. If the limit is already below the dots' width, no characters are kept and
			// only "..." is drawn.
			int i = 0;
			for (i = 0; i < val.length(); i++) {
				resultLength += fm.charWidth(val.charAt(i));
				if (resultLength > timeScaleManager.getCurrentBottomUnitSize() - 5) {
					break;
				}
			}
			// The index i is the first character that overflows, or the full length if none did,
			// so substring(0, i) never goes out of range.
			val = val.substring(0, i) + dots;
		}
		// determine appropriate position inside x1,y1,x2,y2 rectangle for
		// project names
		double textX = x1 + 3;
		// The text sits 3 pixels in from the left edge and 5 pixels above the bottom of the row.
		double textY = y2 - 5;

		GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer
				.createText(textX, y1, x2, textY, val);

		text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		text.setFont(font);
	}

	@Override
	protected void render(TimeFrame timeFrame, Graphics g) {
		// Font metrics are taken from the tree table's current graphics on every render, so
		// truncation follows the table font in use at that moment.
		fm = treeTable.getGraphics().getFontMetrics();

		graphicPrimitiveContainer.clear();

		// row height right to set
		int rowHeight = treeTable.getRowHeight();

		// rows range for rendering
		int firstRow = 0;
		// All rows are visited here, not only the rows inside the clip, so the cost of a render
		// grows with the row count.
		int lastRow = treeTable.getRowCount() - 1;

		// date frames for rendering
		List<Date> dates = timeScaleManager.getCurrentScaleCombination()
				.getBottomRenderer().getExtendedTimeUnits(timeFrame);

		Font font = treeTable.getFont();

		// Each pair of neighbouring dates forms one column; n dates give n - 1 columns.
		for (int i = 0; i < dates.size() - 1; i++) {

			// determining cycle parameters
			double x1 = timeScaleManager.getX(dates.get(i).getTime());
			double x2 = timeScaleManager.getX(dates.get(i + 1).getTime());

			int minWidth = timeScaleManager.getCurrentScaleCombination()
					.getBottomRenderer().getMinWidth();
			// The width is always taken from the first interval. Only the first column (i == 0) is
			// skipped when that width is below the renderer's minimum.
			double currentUnitWidth = timeScaleManager
					.convertMilisToPixels(dates.get(1).getTime()
							- dates.get(0).getTime());

			// check the possibility of rendering
			if ((i == 0) && (minWidth > currentUnitWidth)) {
				continue;
			}

			// This is reset for every column. A human resource row sets it, and the later
			// assignment rows in the same column then skip computeIntervalWork.
			boolean humanResourceLoaded = false;
			for (int j = firstRow; j <= lastRow; j++) {
				// get user object
				TreePath path = treeTable.getPathForRow(j);
				Object userObject = path.getLastPathComponent();

				if (userObject instanceof Assignment) {

					// primitive Y1 and Y2 coords
					Assignment as = (Assignment) userObject;
					Task task = as.getTask();
					Resource resource = as.getResource();

					// Row j covers the pixels from j * rowHeight to (j + 1) * rowHeight; with
					// rowHeight 18, row 2 spans 36 to 54.
					int stringY2 = (j + 1) * rowHeight;
					int stringY1 = (j) * rowHeight;

					if (resource instanceof HumanResource) {
						HumanResource hr = (HumanResource) resource;

						if (!humanResourceLoaded) {
							as.computeIntervalWork(dates.get(i),
									dates.get(i + 1), as.getTask()
											.getCompletionDate());
						}

						long intervalOverWork = hr.getIntervalOvertimeWork(as);
						long intervalStandardWork = hr
								.getIntervalStandardWork(as);
						long intervalTotalWork = intervalStandardWork
								+ intervalOverWork;
						if (intervalTotalWork != 0) {

							displayProjects(task.getProjectTask().getName(),
									x1, stringY1, x2, stringY2, font);
						}
					} else {

						double value = task.getWorkingDuration(dates.get(i),
								dates.get(i + 1))
								* as.getUnits();

						// A milestone is labelled only in the column whose half-open interval
						// [start, end) holds its start date.
						if (task.isMilestone()) {
							Date sd = task.getStartDate();
							if (!sd.before(dates.get(i))
									&& sd.before(dates.get(i + 1))) {
								displayProjects(task.getProjectTask().getName(),
										x1, stringY1, x2, stringY2, font);
							}
						} else if (value != 0) {
							// The quotient is never used after this; only a nonzero value decides
							// whether the name is shown.
							value = value / task.getDuration();

							displayProjects(task.getProjectTask().getName(),
									x1, stringY1, x2, stringY2, font);
						}
					}
				} else if (userObject instanceof Resource) {
					Resource resource = (Resource) userObject;
					if (!resource.isEmpty()) {

						// primitive Y1 and Y2 coords
						int stringY2 = (j + 1) * rowHeight;
						int stringY1 = (j) * rowHeight;

						if (resource instanceof HumanResource) {

							humanResourceLoaded = true;
							HumanResource hr = (HumanResource) resource;
							hr.computeWork(dates.get(i), dates.get(i + 1));
							long intervalOvertimeWork = hr.getOvertimeWork(
									dates.get(i), dates.get(i + 1),
									useTaskFilter);

							long intervalStandardWork = hr.getStandardWork(
									dates.get(i), dates.get(i + 1),
									useTaskFilter);
							long work = intervalStandardWork
									+ intervalOvertimeWork;
							// This skips only the current row; the loop moves on to the next row.
							if (work == 0) {
								continue;
							}

							// Labels on resource rows use a bold variant of the table font, while
							// assignment rows use the plain font.
							displayProjects(hr.getProjects(dates.get(i),
									dates.get(i + 1)), x1, stringY1, x2,
									stringY2, font.deriveFont(Font.BOLD));

						} else if (resource instanceof MaterialResource) {
							MaterialResource mr = (MaterialResource) resource;
							displayProjects(mr.getProjects(dates.get(i),
									dates.get(i + 1)), x1, stringY1, x2,
									stringY2, font.deriveFont(Font.BOLD));
						} else if (resource instanceof CostResource) {
							CostResource cr = (CostResource) resource;
							displayProjects(cr.getProjects(dates.get(i),
									dates.get(i + 1)), x1, stringY1, x2,
									stringY2, font.deriveFont(Font.BOLD));
						}
					}
				}
			}
		}
	}
}
