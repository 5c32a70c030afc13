/*
 * Paints the resource sheet's background. Each data slice of each row gets a horizontal separator
 * at its bottom, or alternating stripes on Mac. After the base class's conventional or
 * calendaristic rendering, each non-empty human resource row in the clip also gets one rectangle
 * per special calendar day. The slice count comes from the work or cost data list of the active
 * tree table manager, so the separators fall between the labels those managers draw.
 */
package com.raltalin.jpm.ui.treetablechart.time;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.ui.treetablechart.JResourceChart;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;

import javax.swing.UIManager;

public class ResourceBackgroundManager extends BackgroundManager {
    public ResourceBackgroundManager(JTreeTable treeTable, TimeScaleManager tsm) {
        super(treeTable, tsm);
    }

    /**
     * Every line created through this method gets the unit delimiter style.
     */
    protected GraphicPrimitiveContainer.Line createLine(double x0, double y0, double x1, double y1, boolean vertical) {
        GraphicPrimitiveContainer.Line line = super.createLine(x0, y0, x1, y1, vertical);
        line.setStyle(PrimitiveStyle.GRID_UNIT_DELIMITER);
        return line;
    }

    protected void renderHorizontalLines(TimeFrame frame) {
        int nodesCount = treeTable.getRowCount();
        int rowHeight = treeTable.getRowHeight();
        TreeTableManager ttm = treeTable.getTreeTableChart().getArea().getChartArea().getTreeTableManager();
        // Rows form a single slice unless the active manager is the work or cost manager, in which
        // case the length of its data list sets the slice count.
        int size = 1;
        if (ttm instanceof WorkTreeTableManager) {
            size = ((JResourceChart) treeTable.getTreeTableChart()).getResourceSheetData().getWorkDataList().size();
        } else if (ttm instanceof CostTreeTableManager) {
            size = ((JResourceChart) treeTable.getTreeTableChart()).getResourceSheetData().getCostDataList().size();
        }
        // Same division as the label managers use, so lines stay aligned with their slices.
        int dataHeight = size != 0 ? rowHeight / size : 18;
        long frameStart = frame.getStartDate().getTime();
        long frameEnd = frame.getEndDate().getTime();
        double x1 = timeScaleManager.getX(frameStart);
        double x2 = timeScaleManager.getX(frameEnd);

        // Falls back to white when the look and feel defines no striping colour, which makes both
        // stripe colours white.
        Color stripingBackground = UIManager.getColor("UIColorHighlighter.stripingBackground");
        if (stripingBackground == null) {
            stripingBackground = Color.WHITE;
        }

        for (int i = 0; i < nodesCount; ++i) {
            // Starting one pixel above the row top puts each line one pixel above the end of its
            // slice; with 54 pixel rows and 3 slices, row 0 gets lines at y 17, 35 and 53.
            int y0 = i * rowHeight - 1;
            for (int j = 0; j < size; ++j) {
                y0 += dataHeight;
                if (SystemUtilities.isOSMac()) {
                    // on Mac the rows are striped instead of separated by lines
                    GraphicPrimitiveContainer.Rectangle rectangle = graphicPrimitiveContainer.createRectangle(x1, y0 - dataHeight, x2 - x1, dataHeight);
                    // The colour alternates by row index, so all slices of one row share a colour.
                    rectangle.setBackgroundColor(i % 2 == 0 ? stripingBackground : Color.WHITE);
                } else {
                    createLine(x1, y0, x2, y0, false);
                }
            }
        }
    }

    protected void renderConventional(TimeFrame frame, Graphics g, int viewWidth) {
        super.renderConventional(frame, g, viewWidth);
        // Exception days are added after the base rendering.
        render(frame, g);
    }

    protected void renderCalendaristic(TimeFrame frame, Graphics g, int viewWidth) {
        super.renderCalendaristic(frame, g, viewWidth);
        render(frame, g);
    }

    /**
     * Only rows intersecting the clip get exception-day rectangles; assignment rows and empty
     * resources are skipped.
     */
    private void render(TimeFrame frame, Graphics g) {
        Rectangle2D bounds2D = g.getClip().getBounds2D();
        Rectangle vRect = new Rectangle((int) bounds2D.getX(), (int) bounds2D.getY(), (int) bounds2D.getWidth(), (int) bounds2D.getHeight());
        int rowHeight = treeTable.getRowHeight();
        int startRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, vRect.y));
        int endRow = treeTable.getRowForPath(treeTable.getPathForLocation(1, vRect.y + vRect.height));
        // A clip bottom past the last row paints exception days down to the last row.
        if (endRow == -1) {
            endRow = treeTable.getRowCount() - 1;
        }
        // After the fallback above, endRow can only still be -1 when the table has no rows.
        if ((startRow == -1) || (endRow == -1)) {
            return;
        }
        for (int i = startRow; i <= endRow; i++) {
            Object obj = treeTable.getPathForRow(i).getLastPathComponent();
            if (obj instanceof Assignment) {
                continue;
            }
            if (obj instanceof Resource) {
                Resource r = (Resource) obj;
                if (r.isEmpty()) {
                    continue;
                }

                if (r instanceof HumanResource) {
                    HumanResource res = (HumanResource) r;
                    for (CalendarManager.SpecialDay pattern : res.getSpecialCalendar().getResourcePatternList()) {
                        // The shared calendar spans one calendar day from the pattern's date by
                        // adding a day of the month, not a fixed number of milliseconds.
                        calendar.setTime(pattern.getDate().getTime());
                        double startTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        double endTime = calendar.getTimeInMillis();
                        double x1 = timeScaleManager.getX((long) startTime);
                        double x2 = timeScaleManager.getX((long) endTime);
                        // The rectangle covers the full row height minus one pixel and keeps the
                        // pattern as its model object.
                        GraphicPrimitiveContainer.Rectangle primitive = graphicPrimitiveContainer.createRectangle(x1, i * rowHeight, x2 - x1, rowHeight - 1, true);
                        primitive.setStyle(PrimitiveStyle.EXCEPTION);
                        primitive.setModelObject(pattern);
                    }
                }
            }
        }
    }
}
