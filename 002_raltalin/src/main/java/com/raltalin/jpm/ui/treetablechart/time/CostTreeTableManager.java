/*
 * Renders the cost view of the resource sheet chart: for each row intersecting the clip and each
 * bottom time unit, it reads cost figures for that interval from the resource or assignment and
 * adds one text primitive per requested cost kind. Each row is split into equal slices, one per
 * entry of the cost data list, and each slice shows the figure whose code (9 to 13) sits at that
 * position in the list. render must run before displayCost, because render sets the shared font
 * metrics that displayCost measures with. render also clears the primitive container, so every
 * call rebuilds all texts. Assignment rows use the tree table's own font and resource rows a bold
 * version of it.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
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

/**
 * Cost labels are added as text primitives to the inherited container rather than painted straight
 * onto the Graphics.
 */
public class CostTreeTableManager extends TreeTableManager {
    /**
     * Font metrics of the tree table, refreshed at the start of each render; displayCost reads
     * them, so it depends on render having run first.
     */
    private FontMetrics fm;

    public CostTreeTableManager(JResourceTreeTable treeTable, TimeScaleManager tsm) {
        super(treeTable, tsm);
    }

    /**
     * Builds a format pattern from the root task's currency unit followed by a fixed-point
     * specifier with CurrencyManager's fraction digits; for example, unit "$" and 2 digits give
     * "$%.2f", which turns 1234.5 into "$1234.50".
     */
    private void displayCost(double cost, double x, double y, double x1, double y1, Color color, Font font) {
        Formatter formatter = new Formatter();
        formatter.format(treeTable.getProject().getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", cost);
        String value = formatter.toString();
        int len = fm.stringWidth(value);
        // The label must fit within the bottom time unit minus a 5 pixel margin; for a 45 pixel
        // unit the limit is 40.
        if (len > (timeScaleManager.getCurrentBottomUnitSize() - 5)) {
            // truncate the text so that it fits in the unit, followed by an ellipsis
            String suffix = "...";
            // Counting starts from the ellipsis width, so the kept characters plus "..." together
            // stay within the limit.
            len = fm.stringWidth(suffix);
            int newLen = 0;
            int charWidth = 0;
            // Trace with limit 40, ellipsis width 9 and 7 pixel characters: after four characters
            // len is 37, the fifth brings it to 44, so newLen stops at 4.
            for (newLen = 0; newLen < value.length(); ++newLen) {
                charWidth = fm.charWidth(value.charAt(newLen));
                len += charWidth;
                if (len > (timeScaleManager.getCurrentBottomUnitSize() - 5)) {
                    break;
                }
            }
            // newLen points at the character that crossed the limit, so that character is dropped;
            // in the trace above the label becomes the first four characters plus "...".
            value = value.substring(0, newLen) + suffix;
        }
        // The text box starts 3 pixels right of the unit's left edge and ends 5 pixels above the
        // slice bottom.
        GraphicPrimitiveContainer.Text text = graphicPrimitiveContainer.createText(x + 3, y, x1, y1 - 5, value);
        text.setStyle(PrimitiveStyle.TREETABLE_TEXT);
        text.setForegroundColor(color);
        text.setFont(font);
    }

    /**
     * Only the clip bounds of g are read; the labels themselves go into the primitive container.
     */
    protected void render(TimeFrame frame, Graphics g) {
        // Taken from the tree table's graphics, not from g, and stored for displayCost.
        fm = treeTable.getGraphics().getFontMetrics();
        Rectangle2D bounds2D = g.getClip().getBounds2D();
        Rectangle vRect = new Rectangle((int) bounds2D.getX(), (int) bounds2D.getY(), (int) bounds2D.getWidth(), (int) bounds2D.getHeight());
        // Clearing first keeps labels from earlier calls out of the new set.
        graphicPrimitiveContainer.clear();
        int rowHeight = treeTable.getRowHeight();
        List<Integer> dataList = ((JResourceChart) treeTable.getTreeTableChart()).getResourceSheetData().getCostDataList();
        int size = dataList.size();
        // Each cost kind gets an equal share of the row; a 54 pixel row with three kinds gives 18
        // pixel slices. An empty list falls back to 18, which avoids dividing by zero; no slices
        // are drawn then, because the inner loops run zero times.
        int dataHeight = size != 0 ? rowHeight / size : 18;
        // Visible rows are found by probing at x = 1 on the clip's top and bottom edges.
        int startRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, vRect.y));
        int endRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, vRect.y + vRect.height));
        // A bottom edge below the last row gives -1, so labelling continues through the last row.
        if (endRow == -1) {
            endRow = treeTable.getRowCount() - 1;
        }
        // No row under the top edge means there is nothing visible to label.
        if (startRow == -1) {
            return;
        }
        // Consecutive dates bound each bottom time unit, so n dates give n - 1 columns; fewer than
        // two dates draw nothing.
        Date[] dates = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getExtendedTimeUnits(frame);
        Font taskFont = treeTable.getFont();
        for (int k = 0; k < dates.length - 1; k++) {
            double d1 = timeScaleManager.getX(dates[k].getTime());
            double d2 = timeScaleManager.getX(dates[k + 1].getTime());
            int minWidth = timeScaleManager.getCurrentScaleCombination().getBottomRenderer().getMinWidth();
            double pixelSubinterval = timeScaleManager.convertMilisToPixels(dates[1].getTime() - dates[0].getTime());
            // Only the first unit is tested: it is skipped when the renderer's minimum width
            // exceeds the pixel width of dates[0] to dates[1]. For example, a minimum of 30
            // against a 20 pixel first unit skips it.
            if ((k == 0) && (minWidth > pixelSubinterval)) {
                continue;
            }
            // Reset for each time unit and set once a human resource row has called computeWork
            // for this interval; assignment rows after that point skip their own computeWork call.
            boolean resourceCost = false;
            for (int i = startRow; i <= endRow; i++) {
                Object obj = treeTable.getPathForRow(i).getLastPathComponent();
                if (obj instanceof Assignment) {
                    Assignment assignment = (Assignment) obj;
                    Resource resource = assignment.getResource();
                    // rowCount is the slice bottom and i_y0 the slice top; both start one slice
                    // early and advance before use. For i = 2 with 54 pixel rows and 18 pixel
                    // slices, slice 0 spans 108 to 126 and slice 1 spans 126 to 144.
                    int rowCount = i * rowHeight;
                    int i_y0 = i * rowHeight - dataHeight;
                    for (int j = 0; j < size; j++) {
                        i_y0 += dataHeight;
                        rowCount += dataHeight;

                        // For human resources, a zero cost is still shown when matching work
                        // exists in the interval.
                        if (resource instanceof HumanResource) {
                            HumanResource humanResource = (HumanResource) resource;
                            if (!resourceCost) {
                                // Work is computed for the assignment up to its task's completion
                                // date before any of the figures below are read.
                                assignment.computeWork(dates[k], dates[k + 1], assignment.getTask().getCompletionDate());
                            }
                            // These figures are fetched again for every slice j, even though they
                            // depend only on the assignment and the interval.
                            double actualOvertimeCost = humanResource.getOvertimeCost(assignment, dates[k], dates[k + 1]);
                            double actualRegularCost = humanResource.getStandardCost(assignment, dates[k], dates[k + 1]);
                            // Total cost is regular plus overtime; for example, 80 plus 20 gives
                            // 100. actualCost0 is the separately reported actual cost that code 9
                            // shows.
                            double actualCost = actualRegularCost + actualOvertimeCost;
                            double actualCost0 = humanResource.getActualCost(assignment, dates[k], dates[k + 1]);
                            double remainingCost = humanResource.getRemainingCost(assignment, dates[k], dates[k + 1]);
                            boolean overalocated = humanResource.isOverallocated(assignment, dates[k], dates[k + 1]);
                            // Overtime colouring applies when either overtime cost or overtime
                            // work in the interval is nonzero.
                            boolean overtime = false;
                            if (actualOvertimeCost != 0) {
                                overtime = true;
                            } else if (humanResource.getOvertimeWork(assignment, dates[k], dates[k + 1]) != 0) {
                                overtime = true;
                            }
                            // The slice's position in the data list picks the figure. Colour
                            // precedence is overallocated first, then overtime, then black.
                            switch (dataList.get(j)) {
                                case 9: // actual cost
                                    boolean aChargePresent = false;
                                    if (actualCost0 == 0) {
                                        if (humanResource.getActualWork(assignment, dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        if (overalocated) {
                                            displayCost(actualCost0, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERALOCATED_COLOR, taskFont);
                                        } else if (overtime) {
                                            displayCost(actualCost0, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont);
                                        } else {
                                            displayCost(actualCost0, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                        }
                                    }
                                    break;
                                case 10: // remaining cost
                                    aChargePresent = false;
                                    if (remainingCost == 0) {
                                        if (humanResource.getRemainingWork(assignment, dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        if (overalocated) {
                                            displayCost(remainingCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERALOCATED_COLOR, taskFont);
                                        } else if (overtime) {
                                            displayCost(remainingCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont);
                                        } else {
                                            displayCost(remainingCost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                        }
                                    }
                                    break;
                                case 11: // total cost
                                    aChargePresent = false;
                                    if (actualCost == 0) {
                                        // Total cost counts as present when regular plus overtime
                                        // work is nonzero, even if its cost is zero.
                                        if (humanResource.getStandardWork(assignment, dates[k], dates[k + 1]) + humanResource.getOvertimeWork(assignment, dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        if (overalocated) {
                                            displayCost(actualCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERALOCATED_COLOR, taskFont);
                                        } else if (overtime) {
                                            displayCost(actualCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont);
                                        } else {
                                            displayCost(actualCost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                        }
                                    }
                                    break;
                                case 12: // regular cost
                                    aChargePresent = false;
                                    if (actualRegularCost == 0) {
                                        if (humanResource.getStandardWork(assignment, dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        // Regular cost is always black and ignores overallocation
                                        // and overtime.
                                        displayCost(actualRegularCost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                    }
                                    break;
                                case 13: // overtime cost
                                    aChargePresent = false;
                                    if (actualOvertimeCost == 0) {
                                        if (humanResource.getOvertimeWork(assignment, dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        // Overtime cost always uses the overtime colour.
                                        displayCost(actualOvertimeCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont);
                                    }
                                    break;
                            }
                        } else {
                            // Other resources only supply actual, remaining and total cost; codes
                            // 12 and 13 draw nothing for them. A value of -1 suppresses the label.
                            switch (dataList.get(j)) {
                                case 9: // actual cost
                                    double cost = resource.getActualCost(assignment, dates[k], dates[k + 1]);
                                    if (cost != -1) {
                                        displayCost(cost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                    }
                                    break;
                                case 10: // remaining cost
                                    cost = resource.getRemainingCost(assignment, dates[k], dates[k + 1]);
                                    if (cost != -1) {
                                        displayCost(cost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                    }
                                    break;
                                case 11: // total cost
                                    cost = resource.getCost(assignment, dates[k], dates[k + 1]);
                                    if (cost != -1) {
                                        displayCost(cost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont);
                                    }
                            }
                        }
                    }
                } else if (obj instanceof Resource) {
                    Resource resource = (Resource) obj;
                    // Empty resources get no labels.
                    if (resource.isEmpty()) {
                        continue;
                    }
                    int rowCount = i * rowHeight;
                    int i_y0 = i * rowHeight - dataHeight;
                    if (resource instanceof HumanResource) {
                        resourceCost = true;
                        HumanResource humanResource = (HumanResource) resource;
                        // Work for the whole resource over the interval is computed first. Unlike
                        // the assignment branch, the figures are read once per row and shared by
                        // all slices.
                        humanResource.computeWork(dates[k], dates[k + 1]);
                        long actualResourceOvertimeWork = humanResource.getOvertimeWork(dates[k], dates[k + 1]);
                        double actualResourceOvertimeCost = humanResource.getOvertimeCost(dates[k], dates[k + 1]);
                        double actualResourceCost = humanResource.getStandardCost(dates[k], dates[k + 1]);
                        double actualCost = actualResourceCost + actualResourceOvertimeCost;
                        double actualCost0 = humanResource.getActualCost(dates[k], dates[k + 1]);
                        double remainingCost = humanResource.getRemainingCost(dates[k], dates[k + 1]);
                        boolean overalocated = humanResource.isOverallocated(dates[k], dates[k + 1]);
                        // Here overtime colouring depends only on overtime work, not on overtime
                        // cost.
                        boolean overtime = actualResourceOvertimeWork != 0;
                        for (int j = 0; j < size; j++) {
                            i_y0 += dataHeight;
                            rowCount += dataHeight;
                            // Same codes, presence rules and colour precedence as for assignments,
                            // but drawn in bold.
                            switch (dataList.get(j)) {
                                case 9: // actual cost
                                    boolean aChargePresent = false;
                                    if (actualCost0 == 0) {
                                        if (humanResource.getActualWork(dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        if (overalocated) {
                                            displayCost(actualCost0, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERALOCATED_COLOR, taskFont.deriveFont(Font.BOLD));
                                        } else if (overtime) {
                                            displayCost(actualCost0, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont.deriveFont(Font.BOLD));
                                        } else {
                                            displayCost(actualCost0, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                        }
                                    }
                                    break;
                                case 10: // remaining cost
                                    aChargePresent = false;
                                    if (remainingCost == 0) {
                                        if (humanResource.getRemainingWork(dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        if (overalocated) {
                                            displayCost(remainingCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERALOCATED_COLOR, taskFont.deriveFont(Font.BOLD));
                                        } else if (overtime) {
                                            displayCost(remainingCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont.deriveFont(Font.BOLD));
                                        } else {
                                            displayCost(remainingCost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                        }
                                    }
                                    break;
                                case 11: // total cost
                                    aChargePresent = false;
                                    if (actualCost == 0) {
                                        if (humanResource.getStandardWork(dates[k], dates[k + 1]) + humanResource.getOvertimeWork(dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        if (overalocated) {
                                            displayCost(actualCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERALOCATED_COLOR, taskFont.deriveFont(Font.BOLD));
                                        } else if (overtime) {
                                            displayCost(actualCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont.deriveFont(Font.BOLD));
                                        } else {
                                            displayCost(actualCost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                        }
                                    }
                                    break;
                                case 12: // regular cost
                                    aChargePresent = false;
                                    if (actualResourceCost == 0) {
                                        if (humanResource.getStandardWork(dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        displayCost(actualResourceCost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                    }
                                    break;
                                case 13: // overtime cost
                                    aChargePresent = false;
                                    if (actualResourceOvertimeCost == 0) {
                                        if (humanResource.getOvertimeWork(dates[k], dates[k + 1]) != 0) {
                                            aChargePresent = true;
                                        }
                                    } else {
                                        aChargePresent = true;
                                    }
                                    if (aChargePresent) {
                                        displayCost(actualResourceOvertimeCost, d1, i_y0, d2, rowCount, ResourceSheetHighlighter.OVERTIME_COLOR, taskFont.deriveFont(Font.BOLD));
                                    }
                                    break;
                            }
                        }
                    } else {
                        // In this branch both edges advance by one slice for each sub-row, as in
                        // the human resource branch.
                        for (int j = 0; j < size; j++) {
                            i_y0 += dataHeight;
                            rowCount += dataHeight;
                            switch (dataList.get(j)) {
                                case 9: // actual cost
                                    // A value of -1 means there is no figure for this interval, so
                                    // no label is added.
                                    double cost = resource.getActualCost(dates[k], dates[k + 1]);
                                    if (cost != -1) {
                                        displayCost(cost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                    }
                                    break;
                                case 10: // remaining cost
                                    cost = resource.getRemainingCost(dates[k], dates[k + 1]);
                                    if (cost != -1) {
                                        displayCost(cost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                    }
                                    break;
                                case 11: // total cost
                                    cost = resource.getCost(dates[k], dates[k + 1]);
                                    if (cost != -1) {
                                        displayCost(cost, d1, i_y0, d2, rowCount, Color.BLACK, taskFont.deriveFont(Font.BOLD));
                                    }
                            }
                        }
                    }
                }
            }
        }
    }
}
