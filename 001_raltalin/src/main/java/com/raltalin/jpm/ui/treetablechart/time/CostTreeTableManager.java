/*
 * Draws per-column cost figures into the resource tree-table chart. For each bottom time-scale
 * column and each visible row, it asks the row's HumanResource or other Resource, or the resource
 * behind an Assignment, for costs over that interval. It queues one text primitive per configured
 * cost kind in the shared graphicPrimitiveContainer, which is cleared at the start of every render
 * pass. render must set fm before displayCost runs, because displayCost measures text with it.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JResourceTreeTable;
import com.raltalin.jpm.ui.treetablechart.ResourceSheetHighlighter;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.util.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.List;

import javax.swing.tree.TreePath;

public class CostTreeTableManager extends TreeTableManager
{
	/**
	 * Font metrics from the tree table's own Graphics, refreshed at the start of each render and
	 * read by displayCost to measure and clip text.
	 */
	private FontMetrics fm;

	public CostTreeTableManager(JResourceTreeTable resourceTree, TimeScaleManager scaleManager)
	{
		super(resourceTree, scaleManager);
	}

	/**
	 * Queues one cost label in the cell bounded by (x1,y1) and (x2,y2); a null cost queues
	 * nothing, so that cell stays blank.
	 */
	private void displayCost(Double cost, double x1, double y1, double x2, double y2, Color color, Font font)
	{
		if (cost == null)
			return;
		String text = Utils.formatCost(cost, treeTable.getProject().getCompany().getRootTask().getCurrencyUnit());
		int stringWidth = fm.stringWidth(text);
		// Text wider than the bottom unit size minus 5 is cut to fit with "..." appended. With a
		// unit size of 40 (limit 35), "..." 9 px wide and 7 px per character, the running width
		// goes 16, 23, 30, then 37 > 35 at nChars = 3, so three characters are kept.
		if (stringWidth > timeScaleManager.getCurrentBottomUnitSize() - 5)
		{
			String clipString = "...";
			int totalWidth = fm.stringWidth(clipString);
			int nChars;
			for (nChars = 0; nChars < text.length(); nChars++)
			{
				totalWidth += fm.charWidth(text.charAt(nChars));
				if (totalWidth > timeScaleManager.getCurrentBottomUnitSize() - 5)
					break;
			}
			text = text.substring(0, nChars) + clipString;
		}

		// Inset 3 px from the column's left edge and lift the bottom 5 px so the text does not
		// touch the cell borders.
		double startX = x1 + 3;
		double finishY = y2 - 5;

		GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText(startX, y1, x2, finishY, text);
		t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
		t.setForegroundColor(color);
		t.setFont(font);
	}

	@Override
	protected void render(TimeFrame timeFrame, Graphics g)
	{
		// fm is taken from the tree table's Graphics, not from g, so measurements follow the
		// table's font context.
		fm = treeTable.getGraphics().getFontMetrics();

		Rectangle2D r = g.getClip().getBounds2D();
		// The clip bounds are truncated to ints; only the y range is used below, to find the
		// visible rows.
		Rectangle clip = new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());

		// Primitives from the previous pass are discarded so that only this frame's labels remain.
		graphicPrimitiveContainer.clear();
		int rowHeight = treeTable.getRowHeight();
		List<Integer> dataList = ((JResourceChart) treeTable.getTreeTableChart()).getResourceSheetData()
				.getCostDataList();
		int dataLength = dataList.size();
		// Each row is split into one band per cost kind. A row height of 36 with two kinds gives
		// bands of 18 px, and with no kinds the fallback of 18 is never used because the k loops
		// do not run.
		int rowChartHeight = dataLength != 0 ? rowHeight / dataLength : 18;

		// Rows are located by probing at x = 1 at the top and bottom of the clip. A bottom edge
		// below the last row gives -1, which is then widened to the final row.
		int firstRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y));
		int lastRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y + clip.height));
		if (lastRow == -1)
			lastRow = treeTable.getRowCount() - 1;

		// No row at the top of the clip means there is nothing visible to draw.
		if (firstRow == -1)
			return;

		// Column i spans dates i and i+1, so n dates give n-1 columns.
		List<Date> dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer()
				.getExtendedTimeUnits(timeFrame);
		Font font = treeTable.getFont();

		// data kinds: 9 actual, 10 remaining, 11 total, 12 standard, 13 overtime cost
		for (int i = 0; i < dates.size() - 1; i++)
		{

			double x1 = timeScaleManager.getX(dates.get(i).getTime());
			double x2 = timeScaleManager.getX(dates.get(i + 1).getTime());

			int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
			double unitWidth = timeScaleManager.convertMilisToPixels(dates.get(1).getTime() - dates.get(0).getTime());
			// Only the first column can be skipped, and only when the renderer's minimum width
			// exceeds the width of the first date step. The first step is used as the unit width
			// for every column.
			if (i == 0 && minWidth > unitWidth)
				continue;

			// Becomes true once a non-empty HumanResource row in this column has run computeWork.
			boolean foundResource = false;

			for (int j = firstRow; j <= lastRow; j++)
			{
				TreePath path = treeTable.getPathForRow(j);
				Object node = path.getLastPathComponent();

				if (node instanceof Assignment)
				{
					Assignment assignment = (Assignment) node;
					Resource resource = assignment.getResource();

					// Each k loop raises both bounds before drawing, so band k of row j spans
					// j*rowHeight + k*rowChartHeight to one band lower. For example, row 3 with 18
					// px bands gives 108–126 for k = 0.
					int y2 = j * rowHeight;
					int y1 = j * rowHeight - rowChartHeight;

					for (int k = 0; k < dataLength; k++)
					{
						y1 += rowChartHeight;
						y2 += rowChartHeight;

						if (resource instanceof HumanResource)
						{
							HumanResource hr = (HumanResource) resource;
							// computeIntervalWork is skipped for assignment rows met after a
							// HumanResource row in the same column has run computeWork. It runs
							// once per cost kind, ahead of the cost queries.
							if (!foundResource)
								assignment.computeIntervalWork(dates.get(i), dates.get(i + 1), assignment.getTask()
										.getCompletionDate());

							Double overtimeCost = hr.getOvertimeCost(assignment, dates.get(i), dates.get(i + 1));
							Double standardCost = hr.getStandardCost(assignment, dates.get(i), dates.get(i + 1));
							// Total cost is standard plus overtime. Either part alone is used as
							// is, and the total stays null only when both are null.
							Double cost = null;
							if (standardCost != null)
								cost = standardCost;
							if (overtimeCost != null)
							{
								if (cost != null)
									cost += overtimeCost;
								else
									cost = overtimeCost;
							}

							Double actualCost = hr.getActualCost(assignment, dates.get(i), dates.get(i + 1));
							Double remainingCost = hr.getRemainingCost(assignment, dates.get(i), dates.get(i + 1));

							boolean overallocated = hr.isOverallocated(assignment, dates.get(i), dates.get(i + 1));
							// An assignment counts as overtime if it has an overtime cost or
							// nonzero interval overtime work.
							boolean overtime = false;
							if (overtimeCost != null)
								overtime = true;
							else if (hr.getIntervalOvertimeWork(assignment) != 0)
								overtime = true;

							// For kinds 9–11, overallocation colour takes priority over overtime
							// colour, which takes priority over black.
							switch (dataList.get(k))
							{
							case 9:
								if (overallocated)
									displayCost(actualCost, x1, y1, x2, y2,
											ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
								else if (overtime)
									displayCost(actualCost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR,
											font);
								else
									displayCost(actualCost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							case 10:
								if (overallocated)
									displayCost(remainingCost, x1, y1, x2, y2,
											ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
								else if (overtime)
									displayCost(remainingCost, x1, y1, x2, y2,
											ResourceSheetHighlighter.OVERTIME_COLOR, font);
								else
									displayCost(remainingCost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							case 11:
								if (overallocated)
									displayCost(cost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR,
											font);
								else if (overtime)
									displayCost(cost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR, font);
								else
									displayCost(cost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							// Standard cost is always black and overtime cost always uses the
							// overtime colour, whatever the allocation state.
							case 12:
								displayCost(standardCost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							case 13:
								displayCost(overtimeCost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR,
										font);
								break;
							}
						}

						else
						{
							// Non-human resources only supply actual, remaining and total cost;
							// kinds 12 and 13 leave their band empty.
							switch (dataList.get(k))
							{
							case 9:
								Double cost = resource.getActualCost(assignment, dates.get(i), dates.get(i + 1));
								displayCost(cost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							case 10:
								cost = resource.getRemainingCost(assignment, dates.get(i), dates.get(i + 1));
								displayCost(cost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							case 11:
								cost = resource.getCost(assignment, dates.get(i), dates.get(i + 1));
								displayCost(cost, x1, y1, x2, y2, Color.BLACK, font);
								break;
							}

						}
					}
				}
				else if (node instanceof Resource)
				{

					Resource resource = (Resource) node;
					// Empty resources get no labels.
					if (!resource.isEmpty())
					{

						int y2 = j * rowHeight;
						int y1 = j * rowHeight - rowChartHeight;

						if (resource instanceof HumanResource)
						{
							foundResource = true;
							HumanResource hr = (HumanResource) resource;

							// computeWork runs before the interval queries that follow. All values
							// are computed once per row, outside the k loop, and are then reused
							// for every band.
							hr.computeWork(dates.get(i), dates.get(i + 1));

							long overtimeWork = hr.getOvertimeWork(dates.get(i), dates.get(i + 1), useTaskFilter);
							Double overtimeCost = hr.getOvertimeCost(dates.get(i), dates.get(i + 1), useTaskFilter);
							Double standardCost = hr.getStandardCost(dates.get(i), dates.get(i + 1), useTaskFilter);
							Double cost = null;
							if (standardCost != null)
								cost = standardCost;
							if (overtimeCost != null)
							{
								if (cost != null)
									cost += overtimeCost;
								else
									cost = overtimeCost;
							}

							Double actualCost = hr.getActualCost(dates.get(i), dates.get(i + 1), useTaskFilter);
							Double remainingCost = hr.getRemainingCost(dates.get(i), dates.get(i + 1), useTaskFilter);

							boolean overallocated = hr.isOverallocated(dates.get(i), dates.get(i + 1));
							// Here overtime depends only on overtime work, not on overtime cost as
							// in the assignment branch.
							boolean overtime = (overtimeWork != 0);

							for (int k = 0; k < dataLength; k++)
							{
								y1 += rowChartHeight;
								y2 += rowChartHeight;

								// Resource rows use a bold copy of the table font to set them
								// apart from their assignment rows.
								switch (dataList.get(k))
								{
								case 9:
									if (overallocated)
										displayCost(actualCost, x1, y1, x2, y2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
									else if (overtime)
										displayCost(actualCost, x1, y1, x2, y2,
												ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
									else
										displayCost(actualCost, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									break;
								case 10:
									if (overallocated)
										displayCost(remainingCost, x1, y1, x2, y2,
												ResourceSheetHighlighter.OVERALOCATED_COLOR, font.deriveFont(Font.BOLD));
									else if (overtime)
										displayCost(remainingCost, x1, y1, x2, y2,
												ResourceSheetHighlighter.OVERTIME_COLOR, font.deriveFont(Font.BOLD));
									else
										displayCost(remainingCost, x1, y1, x2, y2, Color.BLACK,
												font.deriveFont(Font.BOLD));
									break;
								case 11:
									if (overallocated)
										displayCost(cost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERALOCATED_COLOR,
												font.deriveFont(Font.BOLD));
									else if (overtime)
										displayCost(cost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR,
												font.deriveFont(Font.BOLD));
									else
										displayCost(cost, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									break;
								case 12:
									displayCost(standardCost, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									break;
								case 13:
									displayCost(overtimeCost, x1, y1, x2, y2, ResourceSheetHighlighter.OVERTIME_COLOR,
											font.deriveFont(Font.BOLD));
									break;
								}
							}
						}

						else
						{
							for (int k = 0; k < dataLength; k++)
							{
								// Both bounds advance one sub-row per cost kind, as in the other
								// branches.
								y1 += rowChartHeight;
								y2 += rowChartHeight;

								switch (dataList.get(k))
								{
								case 9:
									// useTaskFilter is passed to every resource-level query but to
									// none of the assignment-level ones.
									Double cost = resource.getActualCost(dates.get(i), dates.get(i + 1), useTaskFilter);
									displayCost(cost, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									break;
								case 10:
									cost = resource.getRemainingCost(dates.get(i), dates.get(i + 1), useTaskFilter);
									displayCost(cost, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									break;
								case 11:
									cost = resource.getCost(dates.get(i), dates.get(i + 1), useTaskFilter);
									displayCost(cost, x1, y1, x2, y2, Color.BLACK, font.deriveFont(Font.BOLD));
									break;
								}

							}

						}
					}
				}
			}
		}
	}
}
