/*
 * Fills the inherited graphic primitive container with the work of each visible task for each
 * bottom time unit. render clears the container, picks the rows hit by the clip, walks pairs of
 * unit boundaries and asks each row's task for its work in that interval. displayWork converts the
 * work to hours and cuts the text to the unit width. The font metrics field is set by render and
 * read by displayWork, so displayWork needs render to have run first.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.DurationManager;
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

public class TaskWorkTreeTableManager extends TreeTableManager {

	private FontMetrics fm;

	public TaskWorkTreeTableManager(JTaskSheetTreeTable treeTable, TimeScaleManager timeScaleManager) {
		super(treeTable, timeScaleManager);
	}

	private void displayWork(long work, double x, double y, double width, double height, Color color) {
		Formatter fmt = new Formatter();
		// Work is divided by the project's duration of one hour: if an hour were 60 units, 90
		// units would print as "1.50" followed by DurationManager.HOUR.
		fmt.format("%.2f", (double) work / treeTable.getProject().getDurationManager().getDuration(DurationManager.HOUR));
		String workStr = fmt.toString() + DurationManager.HOUR;
		// Starting from the width of "...", character widths are added until the unit size minus 5
		// pixels is passed. The characters before the one that passed the limit are kept, followed
		// by "...".
		if (fm.stringWidth(workStr) > (timeScaleManager.getCurrentBottomUnitSize() - 5)) {
			String longText = "...";
			int length = 0;
			int totalWidth = fm.stringWidth(longText);
			for (length = 0; length < workStr.length(); length++) {
				totalWidth = totalWidth + fm.charWidth(workStr.charAt(length));
				if (totalWidth > (timeScaleManager.getCurrentBottomUnitSize() - 5)) {
					break;
				}
			}
			workStr = workStr.substring(0, length) + longText;
		}
		GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer.createText(x + 3, y, width, height - 5, workStr);
		text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		text.setForegroundColor(color);
	}

	/**
	 * Fills the {@link GraphicPrimitiveContainer} with the work of each visible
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
		// Rows are probed at x = 1 on the clip's top and bottom edges. A missing bottom row widens
		// to the last row, and a missing top row ends the render with the container empty.
		int minPivotRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, rectangle.y));
		int maxPivotRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, rectangle.y + rectangle.height));
		if (maxPivotRow == -1) {
			maxPivotRow = treeTable.getRowCount() - 1;
		}
		if (minPivotRow == -1) {
			return;
		}
		Date dateUnits[] = timeScaleManager.getCurrentScaleCombination().getBottomRenderer()
				.getExtendedTimeUnits(timeFrame);
		for (int i = 0; i < dateUnits.length - 1; i++) {
			x1 = timeScaleManager.getX(dateUnits[i].getTime());
			x2 = timeScaleManager.getX(dateUnits[i + 1].getTime());
			int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
			// The width comes from the first boundary pair whatever i is, and it is tested only to
			// skip a too-narrow first column.
			double width = timeScaleManager.convertMilisToPixels(dateUnits[1].getTime() - dateUnits[0].getTime());
			if (i == 0 && minWidth > width) {
				continue;
			}
			for (int row = minPivotRow; row <= maxPivotRow; row++) {
				Task task = (Task) treeTable.getPathForRow(row).getLastPathComponent();
				int y1 = row * RowHeight;
				int y2 = (row + 1) * RowHeight;
				// skip empty and external tasks
				if (task.isEmpty() || task.isExternal())
					continue;
				// A milestone's work is drawn only in the column whose [start, end) interval holds
				// its start date.
				if (task.isMilestone()) {
					Date taskEnd = task.getStartDate();
					if (!taskEnd.before(dateUnits[i]) && taskEnd.before(dateUnits[i + 1])) {
						displayWork(task.getWork(dateUnits[i], dateUnits[i + 1]), x1, y1, x2, y2, Color.BLACK);
					}
				} else {
					// Only working time decides whether a non-milestone cell is drawn, so a cell
					// with working time but no work prints 0.00.
					if (task.getWorkingDuration(dateUnits[i], dateUnits[i + 1]) != 0) {
						displayWork(task.getWork(dateUnits[i], dateUnits[i + 1]), x1, y1, x2, y2, Color.BLACK);
					}
				}
			}
		}
	}
}
