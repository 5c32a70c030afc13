/*
 * Fills the inherited graphic primitive container with the cost of each visible task for each
 * bottom time unit of the current scale. render clears the container and finds the rows hit by the
 * clip area. It then walks consecutive pairs of bottom-unit dates and, for each row, asks the task
 * for its cost in that interval. displayCost formats the value with the root task's currency unit
 * and cuts it to fit the unit width. The font metrics are stored by render and read by
 * displayCost, so displayCost needs render to have run first.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.treetablechart.JTaskSheetTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Formatter;

public class TaskCostTreeTableManager extends TreeTableManager {

	/**
	 * Set at the start of each render and null before the first one.
	 */
	private FontMetrics fm;

	public TaskCostTreeTableManager(JTaskSheetTreeTable treeTable, TimeScaleManager timeScaleManager) {
		super(treeTable, timeScaleManager);
	}

	private void displayCost(double cost, double x, double y, double width, double height, Color color) {
		Formatter fmt = new Formatter();
		// The pattern is built at run time: a unit of "$" and 2 fraction digits give "$%.2f",
		// which turns 12.5 into "$12.50".
		fmt.format(treeTable.getProject().getCompany().getRootTask().getCurrencyUnit() + "%."
				+ CurrencyManager.getFractionDigits() + "f", cost);
		String costStr = fmt.toString();
		// Text wider than the unit size minus a 5-pixel margin is cut. Character widths are added
		// to the width of "..." until the limit is passed. With a limit of 40, "..." 9 wide and
		// 8-pixel characters, the sums are 17, 25, 33 and 41, so 3 characters are kept plus "...".
		if (fm.stringWidth(costStr) > (timeScaleManager.getCurrentBottomUnitSize() - 5)) {
			String longText = "...";
			int length = 0;
			int totalWidth = fm.stringWidth(longText);
			for (length = 0; length < costStr.length(); length++) {
				totalWidth = totalWidth + fm.charWidth(costStr.charAt(length));
				if (totalWidth > (timeScaleManager.getCurrentBottomUnitSize() - 5)) {
					break;
				}
			}
			costStr = costStr.substring(0, length) + longText;
		}
		// render passes the unit's right edge and the row's bottom edge as the width and height
		// values.
		GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer.createText(x + 3, y, width, height - 5, costStr);
		text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		text.setForegroundColor(color);
	}

	/**
	 * Fills the {@link GraphicPrimitiveContainer} with the cost of each visible
	 * task per bottom time unit.
	 */
	@Override
	protected void render(TimeFrame timeFrame, Graphics g) {
		fm = treeTable.getGraphics().getFontMetrics();
		Rectangle2D rectangle2D = g.getClip().getBounds2D();
		Rectangle rectangle = new Rectangle((int) rectangle2D.getX(), (int) rectangle2D.getY(),
				(int) rectangle2D.getWidth(), (int) rectangle2D.getHeight());
		double x1, x2;
		graphicPrimitiveContainer.clear();
		int RowHeight = treeTable.getRowHeight();
		// Rows are found by probing x = 1 at the clip's top and bottom. A bottom below the last
		// row gives -1 and is widened to the last row; a top with no row means there is nothing to
		// draw.
		int minPivotRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, rectangle.y));
		int maxPivotRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, rectangle.y + rectangle.height));
		if (maxPivotRow == -1) {
			maxPivotRow = treeTable.getRowCount() - 1;
		}
		if (minPivotRow == -1) {
			return;
		}
		// The dates are column boundaries, so each pair i, i+1 bounds one column and the loop
		// stops one short of the end.
		Date dateUnits[] = timeScaleManager.getCurrentScaleCombination().getBottomRenderer()
				.getExtendedTimeUnits(timeFrame);
		for (int i = 0; i < dateUnits.length - 1; i++) {
			x1 = timeScaleManager.getX(dateUnits[i].getTime());
			x2 = timeScaleManager.getX(dateUnits[i + 1].getTime());
			int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
			// The width is always measured from the first pair, and only that first column is
			// skipped when it is narrower than the renderer's minimum width.
			double width = timeScaleManager.convertMilisToPixels(dateUnits[1].getTime() - dateUnits[0].getTime());
			if (i == 0 && minWidth > width) {
				continue;
			}
			for (int row = minPivotRow; row <= maxPivotRow; row++) {
				Task task = (Task) treeTable.getPathForRow(row).getLastPathComponent();
				// Rows have a uniform height, so at 18 pixels row 5 spans y 90 to 108.
				int y1 = row * RowHeight;
				int y2 = (row + 1) * RowHeight;
				// skip empty and external tasks
				if (task.isEmpty() || task.isExternal())
					continue;
				// A milestone is drawn only in the column whose half-open interval [start, end)
				// contains its start date, so it appears in at most one column.
				if (task.isMilestone()) {
					Date taskEnd = task.getStartDate();
					if (!taskEnd.before(dateUnits[i]) && taskEnd.before(dateUnits[i + 1])) {
						displayCost(task.getCost(dateUnits[i], dateUnits[i + 1]), x1, y1, x2, y2, Color.BLACK);
					}
				} else {
					double cost = task.getCost(dateUnits[i], dateUnits[i + 1]);
					boolean paint = false;
					// A non-milestone is drawn where it has either cost or working time, so a
					// worked column with zero cost still prints a zero value.
					if (cost != 0) {
						paint = true;
					} else {
						if (task.getWorkingDuration(dateUnits[i], dateUnits[i + 1]) != 0) {
							paint = true;
						}
					}
					if (paint) {
						displayCost(cost, x1, y1, x2, y2, Color.BLACK);
					}
				}
			}
		}
	}
}
