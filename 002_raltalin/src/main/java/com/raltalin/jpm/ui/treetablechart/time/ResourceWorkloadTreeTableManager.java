/*
 * Turns per-interval workload figures for the rows of the resource tree table into text and load
 * primitives for the time chart. render clears the shared primitive container and works out the
 * visible rows from the clip. For each bottom-scale time interval it walks those rows: assignment
 * rows get one horizontal band per entry of the resource sheet's workload data list, while
 * non-empty resource rows get only a load band (human) or a total-units band (material).
 * displayWork and displayUnits format a number, cut it to fit the bottom unit width and add a
 * styled text primitive. Both measure text with the font metrics that render stores in fm, so they
 * must only run inside render.
 */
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
 * This class handles the painting of the workload values in the chart of
 * the resource sheet.
 *
 */
public class ResourceWorkloadTreeTableManager extends TreeTableManager {

    /**
     * Font metrics of the tree table's own graphics, refreshed at the start of every render call;
     * displayWork and displayUnits measure and truncate text with it and depend on render having
     * set it first.
     */
    private FontMetrics fm;

    /**
     * Passes both collaborators to the base class; this class keeps no state of its own apart from
     * fm.
     */
    public ResourceWorkloadTreeTableManager(
            final JResourceTreeTable resourceTree,
            final TimeScaleManager scaleManager) {
        super(resourceTree, scaleManager);
    }

    /**
     * Displays the work.
     * 
     * @param work
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param contentFont 
     * @param foregroundColor 
     */
    private void displayWork(long work,
            double x1,
            double y1,
            double x2,
            double y2,
            Color foregroundColor,
            Font contentFont) {

        // Converts raw work to hours by dividing it, as a double so fractions survive, by the
        // project's duration for "h". It then formats the result with two decimals and grouping in
        // the default locale, appends the hour unit text, truncates it to the cell width and adds
        // it as a text primitive. Example: if getDuration("h") gave 60, work 150 would show as
        // 2.50 followed by the hour unit.
        Formatter formatter = new Formatter();
        formatter.format(
                "%,.2f",
                ((double) work / treeTable.getProject().getDurationManager().getDuration("h")));

        String text = formatter.toString() + TimeUnit.HOUR.toString();

        formatter.close();

        //shorten the text if needed
        int textWidth = fm.stringWidth(text);
        // The usable width is the bottom unit size less 5 pixels. The loop starts from the width
        // of the ellipsis and adds one character at a time, stopping at the first character that
        // overflows; only the characters before it are kept. Example: limit 40, ellipsis 9 and
        // every character 7 wide: after four characters w is 37, the fifth makes 44, so i is 4 and
        // four characters plus the ellipsis are shown.
        if (textWidth > timeScaleManager.getCurrentBottomUnitSize() - 5) {
            String string = "...";
            int w = fm.stringWidth(string);
            int i;
            for (i = 0; i < text.length(); i++) {
                w += fm.charWidth(text.charAt(i));
                if (w > timeScaleManager.getCurrentBottomUnitSize() - 5) {
                    break;
                }
            }
            text = text.substring(0, i) + string;
        }

        // The text is inset 3 pixels from the interval's left edge, and its lower bound sits 5
        // pixels above the band's bottom y2, so it stays inside its own band.
        double x = x1 + 3;
        double y = y2 - 5;
        //create a new text and add it to the chart.
        GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText(
				x,
				y1,
				x2,
				y,
				text
		);
        // Work text takes the caller's colour, which is how overallocation and overtime
        // highlighting reach the chart.
        t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
        t.setForegroundColor(foregroundColor);
        t.setFont(contentFont);
    }

    /**
     * Displays the units.
     * 
     * @param units
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param font 
     */
    private void displayUnits(double units,
            double x1,
            double y1,
            double x2,
            double y2,
            Font font) {
        // Follows the same format-and-truncate steps as displayWork, but for a plain unit count:
        // there is no hour conversion, no unit suffix, and no foreground colour is set.
        Formatter formatter = new Formatter();
        formatter.format("%,.2f", units);

        String text = formatter.toString();
        formatter.close();

        //check the text and shorten if needed;
        int textWidth = fm.stringWidth(text);
        // Uses the same truncation rule as displayWork: characters are kept while the ellipsis
        // plus those characters fits within the bottom unit size minus 5.
        if (textWidth > timeScaleManager.getCurrentBottomUnitSize() - 5) {
            String string = "...";
            int w = fm.stringWidth(string);
            int i;
            for (i = 0; i < text.length(); i++) {
                w += fm.charWidth(text.charAt(i));
                if (w > timeScaleManager.getCurrentBottomUnitSize() - 5) {
                    break;
                }
            }
            text = text.substring(0, i) + string;
        }

        double x = x1 + 3;
        double y = y2 - 5;
        //create a new Text and add to the chart.
        GraphicPrimitiveContainer.Text t = graphicPrimitiveContainer.createText(x, y1, x2, y, text);
        t.setStyle(PrimitiveStyle.TREETABLE_TEXT);
        t.setFont(font);
    }

    /**
     * Rebuilds the chart primitives for the given time frame rather than drawing directly; every
     * value becomes a primitive in graphicPrimitiveContainer. g only supplies the clip that
     * selects the rows, while the font metrics come from the tree table's own Graphics.
     */
    @Override
    protected void render(final TimeFrame timeFrame, Graphics g) {
        fm = treeTable.getGraphics().getFontMetrics();
        Rectangle2D r = g.getClip().getBounds2D();
        // The clip's double bounds are truncated to ints so they can serve as row lookup
        // coordinates.
        Rectangle clip = new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight());

        // Clearing first drops the primitives of the previous render, so values from an earlier
        // frame or scroll position do not remain.
        graphicPrimitiveContainer.clear();
        int rowHeight = treeTable.getRowHeight();
        // Each entry is a numeric data code, and its position in the list decides which band of a
        // row the value fills. With a row height of 36 and two codes, each band is 18 pixels high.
        // An empty list falls back to 18, but no band is drawn in that case because the inner
        // loops do not run.
        List<Integer> dataList = ((JResourceChart) treeTable.getTreeTableChart()).getResourceSheetData().
                getWorkloadDataList();
        // the number of data to display at a time(also, the height of the row is
        //divided by this number)
        int dataLength = dataList.size();
        // the height of the rectangle to draw for a specific data
        int rowChartHeight = dataLength != 0 ? rowHeight / dataLength : 18;

        //get the number of the first row to paint / draw
        int firstRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y));
        // Rows are found by probing x = 1 at the top and bottom of the clip. When the bottom falls
        // below the last row, -1 comes back and painting continues down to the last row.
        int lastRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, clip.y + clip.height));
        if (lastRow == -1) {
            lastRow = treeTable.getRowCount() - 1;
        }

        // If the top of the clip is not over any row, nothing is added for this frame.
        if (firstRow != -1) {

            // These are the boundaries of the bottom scale's units: n dates give n - 1 intervals,
            // and fewer than two dates give none.
            Date[] dates = timeScaleManager.getCurrentScaleCombination().
					getBottomRenderer().getExtendedTimeUnits(timeFrame);

            // The same table font is used for every text primitive in this pass.
            Font font = treeTable.getFont();
            //for each time unit in the frame
            for (int i = 0; i < dates.length - 1; i++) {

                //coordinate of each time interval
                double x1 = timeScaleManager.getX(dates[i].getTime());
                double x2 = timeScaleManager.getX(dates[i + 1].getTime());

                int minWidth = timeScaleManager.getCurrentScaleCombination().
                        getBottomRenderer().getMinWidth();
                // unitWidth is always measured from the first interval, whatever i is, and it only
                // serves to decide whether that first interval is skipped.
                double unitWidth = timeScaleManager.
                        convertMilisToPixels(dates[1].getTime() - dates[0].getTime());

                //if the first tick unit cannot be displayed complete and does not 
                //fill the whole time, then it's ignored.
                if (i != 0 || !(minWidth > unitWidth)) {

                    // This flag is reset for every interval. Once a non-empty human resource row
                    // has been reached in this interval, the assignment rows after it no longer
                    // call computeIntervalWork.
                    boolean foundResource = false;
                    //display values for each visible row and cell at a time
                    for (int j = firstRow; j <= lastRow; j++) {

                        TreePath path = treeTable.getPathForRow(j);
                        Object node = path.getLastPathComponent();

                        // Only Assignment and Resource nodes produce output; any other node type
                        // leaves its row empty.
                        if (node instanceof Assignment) {

                            Assignment assignment = (Assignment) (path.getLastPathComponent());
                            Resource resource = assignment.getResource();
                            // y1 and y2 start one band above the row and are advanced before each
                            // use, so band k spans from j*rowHeight + k*rowChartHeight down one
                            // band height. Example: row 2, row height 36, band 18: band 0 covers
                            // 72 to 90 and band 1 covers 90 to 108.
                            int y2 = j * rowHeight;
                            int y1 = j * rowHeight - rowChartHeight;

                            for (int k = 0; k < dataLength; k++) {

                                //increment the coordinates so that a new data will be draw under 
                                //the previous one.
                                y1 += rowChartHeight;
                                y2 += rowChartHeight;

                                //draw the following
                                if (resource instanceof HumanResource) {
                                    HumanResource hr = (HumanResource) resource;

                                    long overtimeWork;
                                    long standardWork;
                                    long work;
                                    long actualWork;
                                    long remainingWork;
                                    long capacityWork;
                                    boolean overallocated;
                                    boolean overtime;

                                    // the interval work is computed here only while no resource row preceded it
                                    if (!foundResource) {
                                        assignment.computeIntervalWork(dates[i], dates[i + 1], assignment.getTask().getCompletionDate());
                                    }
                                    // Total work is standard plus overtime, and the interval
                                    // counts as overtime whenever overtime work is non-zero.
                                    overtimeWork = hr.getIntervalOvertimeWork(assignment);
                                    standardWork = hr.getIntervalStandardWork(assignment);
                                    work = standardWork + overtimeWork;
                                    actualWork = hr.getIntervalActualWork(assignment);
                                    remainingWork = hr.getIntervalRemainingWork(assignment);
                                    capacityWork = hr.getIntervalStandardCapacityWork(useTaskFilter);

                                    // Overallocation is checked for this assignment over the
                                    // current interval only.
                                    overallocated = hr.isOverallocated(assignment,
                                            dates[i], dates[i + 1]);
                                    overtime = overtimeWork != 0;

                                    //TODO check if there are overallocated tasks
                                    switch (dataList.get(k)) {

                                        // Codes map to figures as follows: 0 actual, 1 remaining,
                                        // 2 total, 3 standard, 4 overtime work, and 14 the load
                                        // against capacity. Any other code leaves the band empty.
                                        // A zero value draws nothing. The colour gives
                                        // overallocation precedence over overtime, and black is
                                        // used otherwise.
                                        case 0:
                                            if (actualWork != 0) {
                                                if (overallocated) {
                                                    displayWork(actualWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                                } else if (overtime) {
                                                    displayWork(actualWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERTIME_COLOR, font);
                                                } else {
                                                    displayWork(actualWork, x1, y1, x2, y2, Color.BLACK, font);
                                                }
                                            }
                                            break;

                                        case 1:
                                            if (remainingWork != 0) {
                                                if (overallocated) {
                                                    displayWork(remainingWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                                } else if (overtime) {
                                                    displayWork(remainingWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERTIME_COLOR, font);
                                                } else {
                                                    displayWork(remainingWork, x1, y1, x2, y2, Color.BLACK, font);
                                                }
                                            }
                                            break;

                                        case 2:
                                            if (work != 0) {
                                                if (overallocated) {
                                                    displayWork(work, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                                } else if (overtime) {
                                                    displayWork(work, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERTIME_COLOR, font);
                                                } else {
                                                    displayWork(work, x1, y1, x2, y2, Color.BLACK, font);
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (standardWork != 0) {
                                                if (overallocated) {
                                                    displayWork(standardWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                                } else if (overtime) {
                                                    displayWork(standardWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERTIME_COLOR, font);
                                                } else {
                                                    displayWork(standardWork, x1, y1, x2, y2, Color.BLACK, font);
                                                }
                                            }
                                            break;
                                        case 4:
                                            if (overtimeWork != 0) {
                                                if (overallocated) {
                                                    displayWork(overtimeWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERALOCATED_COLOR, font);
                                                } else if (overtime) {
                                                    displayWork(overtimeWork, x1, y1, x2, y2,
                                                            ResourceSheetHighlighter.OVERTIME_COLOR, font);
                                                } else {
                                                    displayWork(overtimeWork, x1, y1, x2, y2, Color.BLACK, font);
                                                }
                                            }
                                            break;
                                        // For assignment rows the load is drawn with overallocated
                                        // passed as false, so only overtime can mark it; resource
                                        // rows pass their own overallocation flag instead.
                                        case 14:
                                            if (work != 0) {
                                                displayLoad(
                                                        capacityWork,
                                                        work,
                                                        x1,
                                                        y1,
                                                        x2,
                                                        y2,
                                                        false,
                                                        overtime,
                                                        fm,
                                                        graphicPrimitiveContainer);
                                            }
                                            break;
                                    }
                                } else if (resource instanceof MaterialResource) {
                                    // Material assignments use code 0 for actual units, 1 for
                                    // remaining units and 2 for total units in the interval. A
                                    // result of -1 is treated as nothing to show, and other codes
                                    // draw nothing.
                                    MaterialResource mr = (MaterialResource) resource;
                                    double units;
                                    switch (dataList.get(k)) {
                                        case 0:
                                            units = mr.getActualUnits(assignment, dates[i], dates[i + 1]);
                                            if (units != -1) {
                                                displayUnits(units, x1, y1, x2, y2, font);
                                            }
                                            break;

                                        case 1:
                                            units = mr.getRemainingUnits(assignment, dates[i], dates[i + 1]);
                                            if (units != -1) {
                                                displayUnits(units, x1, y1, x2, y2, font);
                                            }
                                            break;

                                        case 2:
                                            units = mr.getUnits(assignment, dates[i], dates[i + 1]);
                                            if (units != -1) {
                                                displayUnits(units, x1, y1, x2, y2, font);
                                            }
                                            break;
                                    }


                                } else if (resource instanceof CostResource) {
                                }
                            }

                        } else if (node instanceof Resource) {
                            // Resources reported empty by isEmpty get no figures in any band.
                            Resource resource = (Resource) node;
                            if (!resource.isEmpty()) {
                                int y2 = j * rowHeight;
                                int y1 = j * rowHeight - rowChartHeight;

                                if (resource instanceof HumanResource) {
                                    // The flag is set before computeWork runs, so later assignment
                                    // rows in this interval skip their own computeIntervalWork
                                    // call.
                                    foundResource = true;
                                    HumanResource hr = (HumanResource) resource;
                                    // computeWork is called with the interval bounds before the
                                    // getters below read work for the same interval.
                                    hr.computeWork(dates[i], dates[i + 1]);

                                    long overtimeWork;
                                    long standardWork;
                                    long capacityWork;
                                    long resourceWork;
                                    boolean overallocated;
                                    boolean overtime;

                                    overtimeWork = hr.getOvertimeWork(dates[i], dates[i + 1],
                                            useTaskFilter);
                                    standardWork = hr.getStandardWork(dates[i], dates[i + 1],
                                            useTaskFilter);
                                    capacityWork = hr.getIntervalStandardCapacityWork(useTaskFilter);
                                    resourceWork = standardWork + overtimeWork;
                                    overallocated = hr.isOverallocated(dates[i], dates[i + 1]);
                                    overtime = overtimeWork != 0;

                                    // A human resource row shows only the load band for code 14;
                                    // its other bands stay empty but still take up their height.
                                    for (int k = 0; k < dataLength; k++) {
                                        y1 += rowChartHeight;
                                        y2 += rowChartHeight;
                                        switch (dataList.get(k)) {

                                            case 14:

                                                if (resourceWork != 0) {

                                                    displayLoad(
                                                            capacityWork,
                                                            resourceWork,
                                                            x1,
                                                            y1,
                                                            x2,
                                                            y2,
                                                            overallocated,
                                                            overtime,
                                                            fm,
                                                            graphicPrimitiveContainer);
                                                }
                                                break;
                                        }

                                    }
                                } else if (resource instanceof MaterialResource) {

                                    // Only code 2 produces output here: the total units over the
                                    // interval, honouring useTaskFilter, skipped when -1 is
                                    // returned.
                                    for (int k = 0; k < dataLength; k++) {

                                        // only the total units are displayed for a material resource row
                                        y2 += rowChartHeight;
                                        double units;
                                        MaterialResource mr = (MaterialResource) resource;
                                        switch (dataList.get(k)) {
                                            case 2:
                                                units = mr.getTotalUnits(dates[i], dates[i + 1],
                                                        useTaskFilter);

                                                if (units != -1) {

                                                    displayUnits(units, x1, y1, x2, y2, font);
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
    }
}
