/*
 * Lays out and prints a combined tree-table and resource sheet chart. On screen,
 * createRightComponent places a resource data type panel beside the chart area and keeps its
 * vertical scroll position in step with the chart's. For printing, the same object serves as both
 * the pageable and the printable. computeValues derives the usable page size in a scaled drawing
 * space and splits the table plus the print interval into a grid of page rows and page columns.
 * print maps a page index into that grid, then paints the table header, tree column, table body,
 * time scale and chart area through paired translates and clips.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.component.JResourceChartDataType;
import com.raltalin.jpm.ui.treetablechart.time.ResourceSheetData;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

/**
 * Abstract base that keeps the print geometry in protected fields; computeValues writes them and
 * print reads them, and every page query and print call recomputes them first.
 */
public abstract class JTreeTableSheetChart extends JTreeTableChart implements Printable, CustomPageable {

    /**
     * Created in createRightComponent, so it is null until the right component has been built.
     */
    protected ResourceSheetData resourceSheetData;
    /**
     * Number of page rows the table rows are split into, set by computeValues.
     */
    protected int totalVerticalNumPages;
    /**
     * Number of page columns; pages are numbered row by row, so a page index is page row times
     * this plus page column.
     */
    protected int totalHorizontalNumPages;
    /**
     * Usable page height in the scaled space: the imageable height times 1.3 / ZOOM, less a 2-unit
     * top margin and a 20-unit footer band.
     */
    protected double pageHeight;
    /**
     * Usable page width in the scaled space, less 2 units on each side for the border lines.
     */
    protected double pageWidth;
    /**
     * Height of the time scale header, also used as the height of the table header band on a page.
     */
    protected double headerHeightOnPage;
    /**
     * Column widths of the tree table plus the row header width, or 0 when the table has no
     * visible width.
     */
    protected double tableWidth;
    /**
     * Combined printed width: the rounded-up table width plus the chart width for the print
     * interval.
     */
    protected double ganttWidth;
    /**
     * Left column of the right component: the resource data label above the resource data type
     * list, with a gray line on its right edge.
     */
    protected JPanel workTypePanel;

    /**
     * Built together with resourceSheetData in createRightComponent; setProject calls into it, so
     * the right component must already exist.
     */
    protected JResourceChartDataType resourceDataType;

    /**
     * Method override of {@link JTreeTableChart}. Sets the project and passes
     * the table model to the resource data type component.
     * 
     * @param project
     *            the task structure for the table
     * @param loadSettings
     *            load the project settings saved into the project file
     */
    @Override
    public void setProject(Task project, boolean loadSettings) {
        // The superclass applies the project first; the resource data component then receives the
        // tree table's model so its calculations use this project's rows.
        super.setProject(project, loadSettings);
        // the resource data type component needs the table model for its
        // resource related calculations
        resourceDataType.setTableModel(treeTable.getModel());
    }

    /**
     * Method extends {@link JTreeTableChart}. Adds the resource data option
     * panel on the right of the chart.
     * 
     * @return the right component holding the resource data panel and the
     *         chart area.
     */
    @Override
    protected JPanel createRightComponent() {
        // Zero insets let the panels sit flush against each other and against the chart area.
        Insets insets = new Insets(0, 0, 0, 0);

        JPanel right = new JPanel(new GridBagLayout());

        workTypePanel = new JPanel(new GridBagLayout());
        workTypePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY));

        JPanel resourceDataCorner = new JPanel();
        resourceDataCorner.add(new JLabel(I18nTexts.I18N_RP
                .getString("resourceDataType")));
        // The corner is 60 wide and one unit shorter than the current time scale; with the 1-unit
        // top border of the scroll pane below it, the list starts at the same height as the chart
        // rows.
        Dimension d = new Dimension(60,
                area.getTimeScaleManager().getCurrentScaleCombination()
                        .getHeight() - 1);
        resourceDataCorner.setMinimumSize(d);
        resourceDataCorner.setPreferredSize(d);
        // The sheet data gets this chart, and the data type component shares it with the tree
        // table.
        resourceSheetData = new ResourceSheetData(this);
        resourceDataType = new JResourceChartDataType(treeTable,
                                resourceSheetData);
        JScrollPane workTypeScrollPane = new JScrollPane(resourceDataType);
        // Both scroll bars are hidden; the list moves only through the listener added below, which
        // follows the chart's scroll bar.
        workTypeScrollPane
                .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        workTypeScrollPane
                .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        workTypeScrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 0,
                0, Color.GRAY));

        // Row 0 holds the corner at its natural height (weighty 0); row 1 takes all remaining
        // height (weighty 1).
        workTypePanel.add(resourceDataCorner, new GridBagConstraints(0, 0, 1,
                1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                insets, 0, 0));
        workTypePanel.add(workTypeScrollPane, new GridBagConstraints(0, 1, 1,
                1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                insets, 0, 0));

        // weightx 0 keeps the work type column at its preferred width while the chart area in
        // column 1 takes all extra width.
        right.add(workTypePanel, new GridBagConstraints(0, 0, 1, 1, 0, 1,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.VERTICAL, insets,
                0, 0));
        right.add(area, new GridBagConstraints(1, 0, 1, 1, 1, 1,
                GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, insets, 0,
                0));

        // On each scroll of the chart's lower pane, the list is scrolled so its visible top equals
        // the chart area's visible top, keeping its own x, width and height, so list rows stay
        // beside the chart rows.
        area.getDownScrollPane().getVerticalScrollBar()
                .addAdjustmentListener(new AdjustmentListener() {
                    @Override
                    public void adjustmentValueChanged(AdjustmentEvent event) {
                        resourceDataType.scrollRectToVisible(new Rectangle(
                                resourceDataType.getVisibleRect().x,
                                area.getChartArea().getVisibleRect().y,
                                resourceDataType.getVisibleRect().width,
                                resourceDataType.getVisibleRect().height));
                    }
                });

        return right;
    }

    /**
     * Recomputes all print geometry from the current page format, the visible parts and the row
     * count; getNumberOfPages, getHorizontalNumberOfPages, getVerticalNumberOfPages and print each
     * call it before reading the fields.
     */
    protected void computeValues() {
        // Initialize width/height variables
        PageFormat pageFormat = getPageFormat(0);
        // Multiplying by 1.3 / ZOOM converts printer units into the space that print later scales
        // down by the same factor, so these sizes are measured in component pixels.
        pageHeight = pageFormat.getImageableHeight() * 1.3 / PrintManager.ZOOM - 2
                - 20;
        pageWidth = pageFormat.getImageableWidth() * 1.3 / PrintManager.ZOOM - 2 - 2;

        // A part whose visible width is 0 is left out of the width, which is how a hidden table or
        // chart is skipped in print.
        boolean paintTable = treeTable.getVisibleRect().width > 0;
        boolean paintArea = area.getChartArea().getVisibleRect().width > 0;

        tableWidth = 0;
        ganttWidth = 0;
        if (paintTable) {
            tableWidth = treeTable.getColumnModel().getTotalColumnWidth()
                    + rowHeader.getWidth();
            // The rounded-up table width is added first, so the chart portion follows the table on
            // the same strip of page columns.
            ganttWidth += Math.ceil(tableWidth);
        }
        if (paintArea) {

            TimeFrame timeFrame = new TimeFrame(PrintManager.getStartInterval(),
                    PrintManager.getEndInterval());

            // The chart portion is the time scale width of the print interval plus one bottom unit
            // on each side.
            ganttWidth += Math.ceil(area.getTimeScaleManager().getWidth(
                    timeFrame)
                    + 2 * area.getTimeScaleManager()
                            .getCurrentBottomUnitSize());
        }

        headerHeightOnPage = area.getTimeScaleArea().getTimeScaleHeight();

        // Vertical paging works in whole rows, so a row that fits only partly moves to the next
        // page.
        double oneRowHeight = treeTable.getRowHeight();
        if (PrintManager.isShowHeader()) {
            // With the header on every page, every page row holds the same number of rows.
            // Example: pageHeight 500, header 40, row height 20 give 23 rows per page; 100 table
            // rows give (100 - 50) / 23 = 2.17, rounded up to 3.
            int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
            totalVerticalNumPages = (int) Math.ceil(((treeTable.getRowCount() - 50.0) / numRowsOnAPageWithHeader));
        } else {
            // Without a repeated header only the first page row loses the header height. With the
            // numbers above: 25 rows per page and 23 on the first, so ceil((100 - 50 - 23) / 25) =
            // 2, plus 1 for the first page, gives 3.
            int numRowsOnAPage = (int) (pageHeight / oneRowHeight);
            int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
            totalVerticalNumPages = (int) Math.ceil(((treeTable.getRowCount() - 50.0 - numRowsOnAPageWithHeader) / numRowsOnAPage)) + 1;
        }
        // Example: ganttWidth 2300 and pageWidth 1000 give 3 page columns.
        totalHorizontalNumPages = (int) Math.ceil(ganttWidth / pageWidth);
    }

    /**
     * gets the number of pages taken by the chart to be printed.
     * 
     * @return the number of pages needed to print.
     */
    @Override
    public int getNumberOfPages() {
        // Recomputed on each call so the count follows the current page format and row count.
        computeValues();
        return totalHorizontalNumPages * totalVerticalNumPages;
    }

    /**
     * gets the page format for the specified page index.
     * 
     * @param pageIndex
     *            the page index to be printed.
     * @return the page format.
     */
    @Override
    public PageFormat getPageFormat(int pageIndex)
            throws java.lang.IndexOutOfBoundsException {
        // Every page index gets the application's one page format.
        return SwingCommon.getApplication().getPageFormat();
    }

    /**
     * gets the printable for the specified page index.
     * 
     * @param pageIndex
     *            the page index to be printed.
     * @return the printable.
     */
    @Override
    public Printable getPrintable(int pageIndex)
            throws java.lang.IndexOutOfBoundsException {
        // Every page is drawn by this object's print method.
        return this;
    }

    /**
     * print on a given graphic the specified page index.
     * 
     * @throws PrinterException exception that may occur if something went wrong
     *        during the printing process.
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        Graphics2D g2 = (Graphics2D) g;
        // Refreshes the geometry so the page grid matches the state at print time.
        computeValues();
        // The selection is cleared and backgrounds turned white before painting so no highlight or
        // UI color reaches the paper; the UI defaults are put back at the end.
        getTreeTable().clearSelection();
        getTreeTable().setBackground(Color.WHITE);
        rowHeader.setBackground(Color.WHITE);
        getTreeTable().getTableHeader().setBackground(Color.WHITE);
        getArea().getChartUIConfiguration().setTimescaleBackgroundColor(
                Color.WHITE);

        // Scales down by 1.3 / ZOOM; every length below is in the enlarged space computeValues
        // used, including the imageable offsets, which are multiplied by the same factor.
        g2.scale(1.0 / (1.3 / PrintManager.ZOOM), 1.0 / (1.3 / PrintManager.ZOOM));

        // Set the currentColor
        g2.setColor(Color.BLACK);

        int fontDesent = g2.getFontMetrics().getDescent();

        // These repeat the row counts of computeValues; both heights are whole multiples of the
        // row height, so page slices fall on row boundaries.
        double oneRowHeight = treeTable.getRowHeight();
        int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
        int numRowsOnAPage = (int) (pageHeight / oneRowHeight);
        double pageHeightForTableWithHeader = oneRowHeight
                * numRowsOnAPageWithHeader;
        double pageHeightForTable = oneRowHeight * numRowsOnAPage;

        int totalNumPages = totalHorizontalNumPages * totalVerticalNumPages;

        // An index past the last page of the grid ends the job.
        if (pageIndex >= totalNumPages) {
            return Printable.NO_SUCH_PAGE;
        }

        // translate for printable area
        g2.translate(pageFormat.getImageableX() * 1.3 / PrintManager.ZOOM,
                pageFormat.getImageableY() * 1.3 / PrintManager.ZOOM);

        // Draw printable area separator
        g2.drawLine(0, 1, 2 + (int) pageWidth + 2, 1);
        // The frame continues with a line closing the table area at 2 + pageHeight, the bottom
        // line of the 20-unit footer band, and side lines from top to bottom.
        g2.drawLine(0, (int) (2 + pageHeight),
                2 + (int) pageWidth + 1, (int) (2 + pageHeight));
        g2.drawLine(0, (int) (2 + pageHeight + 20),
                2 + (int) pageWidth + 2, (int) (2 + pageHeight + 20));
        g2.drawLine(0, 2, 0, (int) (2 + pageHeight + 20));
        g2.drawLine(2 + (int) pageWidth + 2, 2, 2 + (int) pageWidth + 2,
                (int) (2 + pageHeight + 20));

        // print information text
        String s = I18nTexts.I18N_RP.getString("project") + ": "
                + project.getName() + "     "
                + I18nTexts.I18N_RP.getString("manager") + ": "
                + project.getManagerName();
        // Footer left: project name and manager, on the footer baseline found by subtracting the
        // font descent.
        g2.drawString(s, 2, (int) (2 + pageHeight + 20 - fontDesent));

        DateFormat df = new SimpleDateFormat("MMM dd, yyyy");

        // getNumberOfPages recomputes the geometry, giving the same total as computed above.
        s = I18nTexts.I18N_RP.getString("page") + ": " + (pageIndex + 1) + "/"
                + getNumberOfPages() + "     "
                + I18nTexts.I18N_RP.getString("date") + ": "
                + df.format(new Date());
        int stringWidth = g2.getFontMetrics().stringWidth(s);
        // Right-aligned by subtracting the measured text width from the right edge of the usable
        // area.
        g2.drawString(s, (int) (2 + pageWidth - stringWidth),
                (int) (2 + pageHeight + 20 - fontDesent));

        // translate for table
        g2.translate(2, 2);

        // Pages run row by row. Example: 3 page columns and pageIndex 4 give page row 1, page
        // column 1.
        int verticalPageIndex = pageIndex / totalHorizontalNumPages;
        int horizontalPageIndex = pageIndex % totalHorizontalNumPages;
        int clipWidth;
        int clipHeight;

        boolean paintTable = treeTable.getVisibleRect().width > 0;
        // Number of page columns the table alone needs. Example: tableWidth 1500 and pageWidth
        // 1000 give 2.
        int tableHorizontalNumPages = paintTable ? (int) Math
                .ceil(tableWidth / pageWidth)
                : 0;

        if (tableHorizontalNumPages == 0) {
            clipWidth = 0;
        } else {
            // Table
            if (horizontalPageIndex < tableHorizontalNumPages - 1) {
                // The first page column gives up the row header width, since the row header is
                // drawn there beside the table slice.
                if (horizontalPageIndex == 0) {
                    clipWidth = ((int) Math.ceil(pageWidth))
                            - rowHeader.getWidth();
                } else {
                    clipWidth = (int) Math.ceil(pageWidth);
                }
            } else {
                // The last table column takes what remains of the table; with the example, 1500 -
                // 1 * 1000 = 500.
                clipWidth = (int) Math.ceil(tableWidth - horizontalPageIndex
                        * pageWidth);
            }
        }

        // The last page row is cut to the rows left over; earlier page rows use their full
        // whole-row height.
        if (verticalPageIndex + 1 == totalVerticalNumPages) {
            if (!PrintManager.isShowHeader()) {
                int lastRowPrinted;
                // When the only page row is also the last, no rows were printed before it.
                if (verticalPageIndex == 0) {
                    lastRowPrinted = 0;
                } else {
                    // Rows on earlier pages: the first holds the with-header count, the others the
                    // full count. Example: page row 2 with 23 and 25 rows gives 48, so (100 - 50)
                    // - 48 = 2 rows, 40 units high at row height 20.
                    lastRowPrinted = numRowsOnAPageWithHeader
                            + numRowsOnAPage * (verticalPageIndex - 1);
                }

                int numRowsLeft = (treeTable.getRowCount() - 50)
                        - lastRowPrinted;
                clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
            } else {
                // With the header repeated, every page row holds the same count; example: page row
                // 2 of 23-row pages starts after 46 rows.
                int lastRowPrinted = numRowsOnAPageWithHeader
                        * verticalPageIndex;
                int numRowsLeft = (treeTable.getRowCount() - 50)
                        - lastRowPrinted;
                clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
            }
        } else {
            // Table
            if (!PrintManager.isShowHeader()) {
                // Without a repeated header only the first page row leaves room for the header.
                if (verticalPageIndex == 0) {
                    clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
                } else {
                    clipHeight = (int) Math.ceil(pageHeightForTable);
                }
            } else {
                clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
            }
        }

        // Draw table header
        if ((verticalPageIndex == 0)
                || ((verticalPageIndex != 0) && PrintManager.isShowHeader())) {
            // Shifts left by the page column's offset and right by the row header width so this
            // column's header slice lines up with the table below; the matching translate after
            // painting undoes the shift and moves down by the header height.
            g2
                    .translate(-horizontalPageIndex * pageWidth
                            + rowHeader.getWidth(), 0);
            // The clip is set in the shifted space, so its x is the slice start in header
            // coordinates; from the second column on it is moved back by the row header width,
            // which takes room only on the first column.
            if (horizontalPageIndex == 0) {
                g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                        clipWidth, (int) Math.ceil(headerHeightOnPage));
            } else {
                g2.setClip((int) (horizontalPageIndex * pageWidth)
                        - rowHeader.getWidth(), 0, clipWidth, (int) Math
                        .ceil(headerHeightOnPage));
            }
            PrintManager.bufferAndPaint(g2, treeTable.getTableHeader());
            // Translate for next
            g2.translate(horizontalPageIndex * pageWidth
                    - rowHeader.getWidth(), headerHeightOnPage);
        }

        // Draw tree column
        if (horizontalPageIndex == 0) {
            // The row header is printed only on the first page column; the translate moves up by
            // the heights of the earlier page rows so this page's rows land at the top.
            if (PrintManager.isShowHeader()) {
                g2.translate(-horizontalPageIndex * pageWidth,
                        -(int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else {
                if (verticalPageIndex == 0) {
                    g2.translate(-horizontalPageIndex * pageWidth, 0);
                } else {
                    g2
                            .translate(-horizontalPageIndex * pageWidth,
                                    -(int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)));
                }
            }

            // The clip selects the same rows in component coordinates, row header width wide and
            // clipHeight high.
            if (PrintManager.isShowHeader()) {
                g2.setClip((int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        rowHeader.getWidth(), clipHeight);
            } else {
                if (verticalPageIndex == 0) {
                    g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                            rowHeader.getWidth(), clipHeight);
                } else {
                    g2
                            .setClip(
                                    (int) (horizontalPageIndex * pageWidth),
                                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)),
                                    rowHeader.getWidth(), clipHeight);
                }
            }
            // Paint
            PrintManager.bufferAndPaint(g2, rowHeader);
            // Translate for next
            if (PrintManager.isShowHeader()) {
                // Reverses the translate above so the next step starts from the same origin.
                g2.translate(horizontalPageIndex * pageWidth,
                        (int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else {
                if (verticalPageIndex == 0) {
                    g2.translate(horizontalPageIndex * pageWidth, 0);
                } else {
                    g2
                            .translate(
                                    horizontalPageIndex * pageWidth,
                                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)));
                }
            }
        }

        // Draw the rest of the table
        if (PrintManager.isShowHeader()) {
            // The table body gets the same horizontal and vertical offsets as the header and row
            // header, so columns and rows stay aligned across all three.
            g2
                    .translate(-horizontalPageIndex * pageWidth
                            + rowHeader.getWidth(),
                            -(int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else {
            if (verticalPageIndex == 0) {
                g2.translate(-horizontalPageIndex * pageWidth
                        + rowHeader.getWidth(), 0);
            } else {
                g2
                        .translate(-horizontalPageIndex * pageWidth
                                + rowHeader.getWidth(),
                                -(int) (pageHeightForTableWithHeader + pageHeightForTable
                                        * (verticalPageIndex - 1)));
            }
        }
        // The clip origin matches the offsets just applied; clipWidth and clipHeight come from the
        // column and row cases computed earlier.
        if (PrintManager.isShowHeader()) {
            if (horizontalPageIndex == 0) {
                g2.setClip((int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        clipWidth, clipHeight);
            } else {
                g2.setClip((int) (horizontalPageIndex * pageWidth)
                        - rowHeader.getWidth(),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        clipWidth, clipHeight);
            }
        } else {
            if (horizontalPageIndex == 0) {
                if (verticalPageIndex == 0) {
                    g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                            clipWidth, clipHeight);
                } else {
                    g2
                            .setClip(
                                    (int) (horizontalPageIndex * pageWidth),
                                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)),
                                    clipWidth, clipHeight);
                }
            } else {
                if (verticalPageIndex == 0) {
                    g2.setClip((int) (horizontalPageIndex * pageWidth)
                            - rowHeader.getWidth(), 0, clipWidth, clipHeight);
                } else {
                    g2
                            .setClip(
                                    (int) (horizontalPageIndex * pageWidth)
                                            - rowHeader.getWidth(),
                                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)),
                                    clipWidth, clipHeight);
                }
            }
        }
        // Paint
        PrintManager.bufferAndPaint(g2, treeTable);

        // Translate for next
        if (PrintManager.isShowHeader()) {
            // Reverses the table body translate.
            g2
                    .translate(horizontalPageIndex * pageWidth
                            - rowHeader.getWidth(),
                            (int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else {
            if (verticalPageIndex == 0) {
                g2.translate(horizontalPageIndex * pageWidth
                        - rowHeader.getWidth(),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else {
                g2
                        .translate(
                                horizontalPageIndex * pageWidth
                                        - rowHeader.getWidth(),
                                (int) (pageHeightForTableWithHeader + pageHeightForTable
                                        * (verticalPageIndex - 1)));
            }
        }
        // When a header was drawn, its downward shift is taken back too, so the origin is again
        // the top left of the usable area.
        if ((verticalPageIndex == 0)
                || ((verticalPageIndex != 0) && PrintManager.isShowHeader())) {
            g2.translate(0, -headerHeightOnPage);
        }

        /*******************************************************************
         * Print the layout
         ******************************************************************/
        boolean paintArea = area.getChartArea().getVisibleRect().width > 0;
        int clipX;

        // Chart clip values: no chart when the chart area has no visible width.
        if (!paintArea) {
            clipWidth = 0;
            clipX = 0;
        } else {
            // Page columns filled wholly by the table show no chart.
            if (horizontalPageIndex < tableHorizontalNumPages - 1) {
                clipWidth = 0;
                clipX = 0;
            } else if (horizontalPageIndex == tableHorizontalNumPages - 1) {
                // On the column where the table ends, the chart fills the space after the table.
                // Example: pageWidth 1000, tableWidth 1500, column 1 not last gives 2000 - 1500 =
                // 500; if it is also the last column the width is ganttWidth - tableWidth.
                if (horizontalPageIndex == totalHorizontalNumPages - 1) {
                    clipWidth = (int) Math.ceil(ganttWidth - tableWidth);
                } else {
                    clipWidth = (int) Math.ceil(((horizontalPageIndex + 1)
                            * pageWidth - tableWidth));
                }
                clipX = 0;
            } else {
                // Columns after the table show a full page of chart, the last only what remains.
                // Example: ganttWidth 2300, last column 2 gives 2300 - 2000 = 300, starting at x =
                // 2000 - 1500 = 500 within the chart.
                if (horizontalPageIndex == totalHorizontalNumPages - 1) {
                    clipWidth = (int) (ganttWidth - horizontalPageIndex
                            * Math.ceil(pageWidth));
                } else {
                    clipWidth = (int) Math.ceil(pageWidth);
                }
                clipX = (int) ((horizontalPageIndex * pageWidth) - tableWidth);
            }
        }

        // Span from the project start to the print start, used to find where the print interval
        // begins inside the chart components.
        TimeFrame timeFrame = new TimeFrame(project.getStartDate(), PrintManager
                .getStartInterval());

        // shift is the x in the chart components where printing starts: a fixed 1600 plus the
        // width from project start to print start, less one bottom unit.
        double shift = 1600.0 + area.getTimeScaleManager().getWidth(timeFrame)
                - area.getTimeScaleManager().getCurrentBottomUnitSize();
        // Moves clipX from chart-relative into component coordinates.
        clipX += (int) shift;

        // Chart parts are painted only on the column where the table ends and on the columns after
        // it.
        if (horizontalPageIndex >= tableHorizontalNumPages - 1) {
            // Draw header
            if ((verticalPageIndex == 0)
                    || ((verticalPageIndex != 0) && PrintManager.isShowHeader())) {
                // Moves the time scale so the slice at component x = shift + column offset -
                // tableWidth lands where the table part ends; the header band uses the same clip x
                // and width as the chart body below.
                g2.translate(-shift - horizontalPageIndex * pageWidth
                        + tableWidth, 0);
                g2.setClip(clipX, 0, clipWidth, (int) Math
                        .ceil(headerHeightOnPage));
                PrintManager.bufferAndPaint(g2, area.getTimeScaleArea());
                g2.translate(shift + horizontalPageIndex * pageWidth
                        - tableWidth, headerHeightOnPage);
            }

            // Same vertical offsets as for the table, so chart rows match the table rows on this
            // page.
            if (PrintManager.isShowHeader()) {
                g2.translate(-shift - horizontalPageIndex * pageWidth
                        + tableWidth, -verticalPageIndex
                        * pageHeightForTableWithHeader);
            } else {
                if (verticalPageIndex == 0) {
                    g2.translate(-shift - horizontalPageIndex * pageWidth
                            + tableWidth, 0);
                } else {
                    g2
                            .translate(-shift - horizontalPageIndex * pageWidth
                                    + tableWidth,
                                    -(int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)));
                }
            }

            // Draw rest of tables
            if (PrintManager.isShowHeader()) {
                g2.setClip(clipX, (int) (pageHeightForTableWithHeader
                        * verticalPageIndex), clipWidth, clipHeight);
            } else {
                if (verticalPageIndex == 0) {
                    g2.setClip(clipX, 0, clipWidth, clipHeight);
                } else {
                    g2
                            .setClip(
                                    clipX,
                                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                                            * (verticalPageIndex - 1)),
                                    clipWidth, clipHeight);
                }
            }

            PrintManager.bufferAndPaint(g2, area.getChartArea());

            // Reverses both translates, ending at the origin held before the chart block.
            if (PrintManager.isShowHeader()) {
                g2.translate(shift + horizontalPageIndex * pageWidth
                        - tableWidth, verticalPageIndex
                        * pageHeightForTableWithHeader);
            } else {
                if (verticalPageIndex == 0) {
                    g2.translate(shift + horizontalPageIndex * pageWidth
                            - tableWidth, 0);
                } else {
                    g2.translate(shift + horizontalPageIndex * pageWidth
                            - tableWidth,
                            (int) (pageHeightForTableWithHeader + pageHeightForTable
                                    * (verticalPageIndex - 1)));
                }
            }

            if ((verticalPageIndex == 0)
                    || ((verticalPageIndex != 0) && PrintManager.isShowHeader())) {
                g2.translate(0, -headerHeightOnPage);
            }

        }
        /******************************************************************
         * End print the layout
         *****************************************************************/

        // translate back
        g2.translate(-2, -2);

        // These translates undo the 2-unit margin and the imageable offset; the scale stays
        // applied.
        g2.translate(-pageFormat.getImageableX() * 1.3 / PrintManager.ZOOM,
                -pageFormat.getImageableY() * 1.3 / PrintManager.ZOOM);

        // Puts back the UI default colors replaced at the start of print.
        getTreeTable().getTableHeader().setBackground(
                (Color) UIManager.get("TableHeader.background"));
        getTreeTable().setBackground((Color) UIManager.get("Table.background"));
        rowHeader
                .setBackground((Color) UIManager.get("TableHeader.background"));
        getArea().getChartUIConfiguration().setTimescaleBackgroundColor(
                UIManager.getColor("TableHeader.background"));

        return Printable.PAGE_EXISTS;
    }

    /**
     * gets the number of horizontal pages taken by the chart to be printed.
     * 
     * @return the number of horizontal pages needed to print.
     */
    @Override
    public int getHorizontalNumberOfPages() {
        // Recomputes before returning, like getNumberOfPages.
        computeValues();
        return totalHorizontalNumPages;
    }

    /**
     * gets the number of vertical pages taken by the chart to be printed.
     * 
     * @return the number of vertical pages needed to print.
     */
    @Override
    public int getVerticalNumberOfPages() {
        // Recomputes before returning, like getNumberOfPages.
        computeValues();
        return totalVerticalNumPages;
    }

    @Override
    public Dimension getPrintSize() {
        Dimension d = new Dimension();
        Date start = PrintManager.getStartInterval();
        Date end = PrintManager.getEndInterval();
        TimeFrame timeFrame = new TimeFrame(start, end);
        // Width is row header, table, the print interval's time scale and one bottom unit on each
        // side; height is table header plus table height less 50 rows, the same row allowance used
        // in paging.
        d.setSize(rowHeader.getWidth()
                + treeTable.getWidth()
                + area.getTimeScaleManager().getWidth(timeFrame)
                + 2 * area.getTimeScaleManager().getCurrentBottomUnitSize(),
                treeTable.getTableHeader().getHeight()
                + treeTable.getHeight() - 50 * treeTable.getRowHeight());
        return d;
    }

    /**
     * @return Returns the resourceSheetData.
     */
    public ResourceSheetData getResourceSheetData() {
        return resourceSheetData;
    }

    public JResourceChartDataType getResourceDataType() {
        return resourceDataType;
    }

    public JPanel getWorkTypePanel() {
        return workTypePanel;
    }

}
