/*
 * Shows a project's tasks as a tree table with most columns hidden, and prints that table across a
 * grid of pages. The constructor sets the model, the highlighter and a listener that renames
 * task-name columns. setProject hides twenty columns after the base setup. For printing,
 * computeValues turns the shared page format and the PrintManager margins and zoom into page and
 * table measures kept in fields. getNumberOfPages, the two page-count getters and print each
 * refresh those measures before using them. print takes pageIndex row by row across the grid and
 * paints the column header, the row header and the table in separately translated and clipped
 * passes, then undoes its translations and restores the screen colors.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.view.JProjectViewWBS;
import com.raltalin.jpm.ui.treetablechart.model.ChartTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.WBSTreeTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.undo.UndoManager;

/**
 * Printable and CustomPageable let a print job ask this table for page counts, the page format and
 * the painter for each page.
 */
public class JWBSTreeTable extends JTaskTreeTable implements Printable, CustomPageable {

    private static final long serialVersionUID = 1L;

    public JWBSTreeTable() {
        // Starts with a WBS model that has no project; createModel below builds the one bound to a
        // project.
        super(null, new WBSTreeTableModel());

        // Colors and bolds each row by the Task found in column 2 of that row; see
        // TaskHighlighter.
        addHighlighter(new TaskHighlighter(2));
        setHorizontalScrollEnabled(false);
        // Root visibility comes from the application's own UIManager, not the Swing
        // javax.swing.UIManager used at the end of print.
        setRootVisible(UIManager.getInstance().isShowProjectRoot());

        // listener for task name changes
        fieldHandler = new FieldAdapter() {

            @Override
            public void taskNameChanged(FieldEvent e) {
                int taskIndex = e.getTaskIndex();
                String name = e.getName();
                // The index counts from the tenth-to-last model column. With 40 columns, taskIndex
                // 3 gives 40 - 10 + 3 = 33.
                int modelIndex = getModel().getColumnCount() - 10 + taskIndex;
                // The current name is read before the model is renamed, so getColumnExt below can
                // still find the column under that name.
                String columnName = getModel().getColumnName(modelIndex);
                ((ChartTreeTableModel) getTreeTableModel()).setColumnName(modelIndex, name);
                getColumnExt(columnName).setHeaderValue(name);
                // Resizes and repaints the header so the new label shows at once.
                getTableHeader().resizeAndRepaint();
            }
        };

    }

    @Override
    public void setProject(Task project, boolean restore, UndoManager undoManager) {
        // Runs first so the columns looked up below are already in place.
        super.setProject(project, restore, undoManager);

        // hide columns
        getColumnExt(TaskTreeTableModel.INFO).setVisible(false);
        getColumnExt(TaskTreeTableModel.DURATION).setVisible(false);
        getColumnExt(TaskTreeTableModel.ACTUAL_DURATION).setVisible(false);
        getColumnExt(TaskTreeTableModel.REMAINING_DURATION).setVisible(false);
        getColumnExt(TaskTreeTableModel.START).setVisible(false);
        getColumnExt(TaskTreeTableModel.ACTUAL_START).setVisible(false);
        getColumnExt(TaskTreeTableModel.END).setVisible(false);
        getColumnExt(TaskTreeTableModel.ACTUAL_END).setVisible(false);
        getColumnExt(TaskTreeTableModel.CALENDAR).setVisible(false);
        getColumnExt(TaskTreeTableModel.PERCENT_COMPLETE).setVisible(false);
        getColumnExt(TaskTreeTableModel.PERCENT_WORK_COMPLETE).setVisible(false);
        getColumnExt(TaskTreeTableModel.DEADLINE).setVisible(false);
        getColumnExt(TaskTreeTableModel.FIXED_COST).setVisible(false);
        getColumnExt(TaskTreeTableModel.ACCRUAL).setVisible(false);
        getColumnExt(TaskTreeTableModel.WORK).setVisible(false);
        getColumnExt(TaskTreeTableModel.ACTUAL_WORK).setVisible(false);
        getColumnExt(TaskTreeTableModel.REMAINING_WORK).setVisible(false);
        getColumnExt(TaskTreeTableModel.COST).setVisible(false);
        getColumnExt(TaskTreeTableModel.ACTUAL_COST).setVisible(false);
        getColumnExt(TaskTreeTableModel.REMAINING_COST).setVisible(false);

        // load settings
        if (restore)
            ((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
    }

    @Override
    protected ChartTreeTableModel createModel(Task project) {
        // Binds the WBS model to this table and to the given project.
        return new WBSTreeTableModel(this, project);
    }

    @Override
    protected void setHeaderWidths() {
        // Keeps the base widths, then lets the task-name column shrink to 50 while preferring 800,
        // so it takes most of the width now that horizontal scrolling is off.
        super.setHeaderWidths();

        getColumn(TaskTreeTableModel.TASK_NAME).setMinWidth(50);
        getColumn(TaskTreeTableModel.TASK_NAME).setPreferredWidth(800);
    }

    /**
     * Converts the page into table pixels and derives the page counts. Both page measures scale
     * the imageable size by 1.3 / zoom, which matches the inverse scale print applies, then
     * subtract the PrintManager margins plus 2 on each side. For example, an imageable height of
     * 700 at zoom 1.3 with top and bottom margins of 20 gives 700 - 20 - 2 - 20 - 2 = 656.
     */
    private void computeValues() {

        PrintManager pm = PrintManager.getInstance();
        // Page index 0 is enough because getPageFormat returns the same format for every index.
        PageFormat pf = getPageFormat(0);

        pageHeight = (pf.getImageableHeight() * 1.3) / pm.getZoom() - pm.getTop() - 2.0
                - pm.getBottom() - 2.0;
        pageWidth = (pf.getImageableWidth() * 1.3) / pm.getZoom() - pm.getLeft() - 2.0
                - pm.getRight() - 2.0;
        // The printed width includes the row header that sits left of the table.
        tableWidth = (double) getColumnModel().getTotalColumnWidth()
                + ((JProjectViewWBS) projectView).getRowHeader().getWidth();
        headerHeightOnPage = getTableHeader().getHeight();
        double tableRowHeight = getRowHeight();
        // With a repeated header, each page holds n = floor((pageHeight - header) / rowHeight)
        // rows. Without it, only the first page carries the header and later pages hold m =
        // floor(pageHeight / rowHeight) rows. Both cases leave the last 50 rows out of the count.
        // Example: pageHeight 600, header 20, row height 20 and 109 rows leave 59 rows to print,
        // so with headers there are ceil(59 / 29) = 3 pages and without them ceil((59 - 29) / 30)
        // + 1 = 2.
        if (pm.isShowHeader()) {
            int numRowsOnAGivenPage = (int) ((pageHeight - headerHeightOnPage) / tableRowHeight);
            totalVerticalNumPages = (int) Math
                    .ceil((getRowCount() - 50.0) / numRowsOnAGivenPage);
        } else {
            int numRowsOnAGivenPageWithoutHeader = (int) (pageHeight / tableRowHeight);
            int numRowsOnAGivenPage = (int) ((pageHeight - headerHeightOnPage) / tableRowHeight);
            totalVerticalNumPages = (int) Math
                    .ceil((getRowCount() - 50.0 - numRowsOnAGivenPage)
                            / numRowsOnAGivenPageWithoutHeader) + 1;
        }
        // A partial last strip still counts as a page: a width of 1500 over 600 gives 3.
        totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);
    }

    @Override
    public int getNumberOfPages() {
        // Recomputes first, because the page format, zoom, margins or row count may have changed
        // since the last call.
        computeValues();
        return totalHorizontalNumPages * totalVerticalNumPages;
    }

    @Override
    public Dimension getPrintSize() {
        // The height drops 50 rows, as the row count in computeValues does; the width adds the row
        // header.
        Dimension size = new Dimension();
        size.setSize(
                ((JProjectViewWBS) projectView).getRowHeader().getWidth() + getWidth(),
                getHeight() - 50 * getRowHeight());
        return size;
    }

    @Override
    public PageFormat getPageFormat(final int pageIndex) throws IndexOutOfBoundsException {
        // Every page shares the application's single page format.
        return SwingCommon.getApplication().getPageFormat();
    }

    @Override
    public Printable getPrintable(final int pageIndex) throws IndexOutOfBoundsException {
        // The table paints every page itself; print picks the page's part of the table from
        // pageIndex.
        return this;
    }

    /**
     * Paints one page of the grid. It clears the selection and turns the backgrounds white so no
     * highlight colors reach the paper; Swing's default colors are put back at the end.
     */
    @Override
    public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {

        Graphics2D graphics2d = (Graphics2D) graphics;
        PrintManager pm = PrintManager.getInstance();

        // Refreshes the shared measures, so print does not depend on an earlier page-count call.
        computeValues();

        clearSelection();

        getTableHeader().setBackground(Color.WHITE);
        ((JProjectViewWBS) projectView).getRowHeader().setBackground(Color.WHITE);
        setBackground(Color.WHITE);

        // Scales by zoom / 1.3, the inverse of the factor in computeValues, so from here on
        // coordinates are table pixels. At zoom 1.3 the scale is 1.
        graphics2d.scale(1.0 / (1.3 / pm.getZoom()), 1.0 / (1.3 / pm.getZoom()));

        // set the text color to black
        graphics2d.setColor(Color.BLACK);

        double tableRowHeight = getRowHeight();
        int numRowsOnAGivenPage = (int) ((pageHeight - headerHeightOnPage) / tableRowHeight);
        int numRowsOnAGivenPageWithoutHeader = (int) (pageHeight / tableRowHeight);
        // This is the table height for the n rows that fit under a header; the next line is the
        // height for the m rows of a page without a header.
        double tableHeightOnAGivenPageWithoutHeader = tableRowHeight * numRowsOnAGivenPage;
        double tableHeightOnAGivenPageWithoutHeaderAnyPage = tableRowHeight * numRowsOnAGivenPageWithoutHeader;

        // Holds only the horizontal count; it is compared with pageNumX when sizing the clip
        // width.
        int totalNumPages = totalHorizontalNumPages;

        // return NO_SUCH_PAGE if we attempt to render a page
        // that doesn't exist
        if (pageIndex >= totalHorizontalNumPages * totalVerticalNumPages)
            return Printable.NO_SUCH_PAGE;

        // translate by the margins
        graphics2d.translate(pf.getImageableX() * 1.3 / pm.getZoom(),
                pf.getImageableY() * 1.3 / pm.getZoom());

        // paint borders
        pm.printBorders(graphics2d, pageWidth, pageHeight);

        // paint page header and page footer
        pm.printTop(graphics2d, pageWidth, pageHeight);
        pm.printBottom(graphics2d, pageWidth, pageHeight, project, this, pageIndex);

        // paint table
        graphics2d.translate(pm.getLeft() + 2, pm.getTop() + 2);
        // Pages run row by row: with 3 pages across, pageIndex 7 is in page row 2, column 1.
        int pageNumY = pageIndex / totalHorizontalNumPages;
        int pageNumX = pageIndex % totalHorizontalNumPages;

        JRowHeader rowHeader = ((JProjectViewWBS) projectView).getRowHeader();

        // Width of the table strip on this page. The first column of pages loses the row header
        // width, middle ones use the full page width, and the last takes what remains. With
        // tableWidth 1500 and pageWidth 600 this gives 600 minus the row header, then 600, then
        // 300.
        int marginWidth = 0;
        if (pageNumX < totalNumPages - 1) {
            if (pageNumX == 0) {
                marginWidth = (int) Math.ceil(pageWidth) - ((JProjectViewWBS) projectView).getRowHeader().getWidth();
            } else {
                marginWidth = (int) Math.ceil(pageWidth);
            }
        } else {
            marginWidth = (int) Math.ceil(tableWidth - pageNumX * pageWidth);
        }

        // imgHeight is the height of this page's band of rows; heightNext counts the rows already
        // printed on earlier pages when only page row 0 has a header.
        int imgHeight = 0;
        int heightNext = 0;

        // On the last page row the band covers only the remaining rows. Without repeated headers,
        // earlier pages held n + m * (pageNumY - 1) rows. With n 29, m 30, 59 printable rows and
        // pageNumY 1, 29 rows are done and imgHeight = 20 * 30 = 600.
        if (pageNumY + 1 == totalVerticalNumPages) {
            if (!pm.isShowHeader()) {
                if (pageNumY == 0) {
                    heightNext = 0;
                } else {
                    heightNext = numRowsOnAGivenPage + numRowsOnAGivenPageWithoutHeader * (pageNumY - 1);
                }
                imgHeight = (int) Math.ceil(tableRowHeight * (getRowCount() - 50 - heightNext));
            } else {
                imgHeight = (int) Math
                        .ceil(tableRowHeight * (getRowCount() - 50 - numRowsOnAGivenPage * pageNumY));
            }
        } else {
            // Other page rows get a full band: n rows under a header, or m rows on pages without
            // one.
            if (!pm.isShowHeader()) {
                if (pageNumY == 0) {
                    imgHeight = (int) Math.ceil(tableHeightOnAGivenPageWithoutHeader);
                } else {
                    imgHeight = (int) Math.ceil(tableHeightOnAGivenPageWithoutHeaderAnyPage);
                }
            } else {
                imgHeight = (int) Math.ceil(tableHeightOnAGivenPageWithoutHeader);
            }
        }

        // The column header is drawn on the first page row, or on every page when headers repeat.
        // On the first column of pages the shift and clip put it right of the row header; on later
        // columns it starts at the page's left edge.
        if (pageNumY == 0 || (pageNumY != 0 && pm.isShowHeader())) {
            graphics2d.translate(-pageNumX * pageWidth + rowHeader.getWidth(), 0);
            if (pageNumX == 0)
                graphics2d.setClip((int) (pageNumX * pageWidth), 0, marginWidth,
                        (int) Math.ceil(headerHeightOnPage));
            else
                graphics2d.setClip((int) (pageNumX * pageWidth) - rowHeader.getWidth(), 0, marginWidth,
                        (int) Math.ceil(headerHeightOnPage));
            PrintManager.bufferAndPaint(graphics2d, getTableHeader());
            // Undoes the horizontal shift and moves down past the header, so the rows start below
            // it.
            graphics2d.translate(pageNumX * pageWidth - rowHeader.getWidth(), headerHeightOnPage);
        }

        // paint the row header
        if (pageNumX == 0) {
            // The row header appears only on the first column of pages. This pass shifts up by the
            // height of the rows printed on earlier page rows, clips to this page's band of
            // imgHeight, paints, then shifts back.
            if (pm.isShowHeader())
                graphics2d.translate(-pageNumX * pageWidth, -(int) (tableHeightOnAGivenPageWithoutHeader * pageNumY));
            else {
                if (pageNumY == 0)
                    graphics2d.translate(-pageNumX * pageWidth, 0);
                else
                    graphics2d.translate(-pageNumX * pageWidth, -(int) (tableHeightOnAGivenPageWithoutHeader
                            + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)));
            }
            if (pm.isShowHeader())
                graphics2d.setClip((int) (pageNumX * pageWidth), (int) (tableHeightOnAGivenPageWithoutHeader * pageNumY),
                        rowHeader.getWidth(), imgHeight);
            else {
                if (pageNumY == 0)
                    graphics2d.setClip((int) (pageNumX * pageWidth), 0, rowHeader.getWidth(), imgHeight);
                else
                    graphics2d.setClip((int) (pageNumX * pageWidth),
                            (int) (tableHeightOnAGivenPageWithoutHeader
                                    + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)),
                            rowHeader.getWidth(), imgHeight);
            }
            PrintManager.bufferAndPaint(graphics2d, rowHeader);

            // translate the original table
            if (pm.isShowHeader())
                graphics2d.translate(pageNumX * pageWidth, (int) (tableHeightOnAGivenPageWithoutHeader * pageNumY));
            else {
                if (pageNumY == 0)
                    graphics2d.translate(pageNumX * pageWidth, 0);
                else
                    graphics2d.translate(pageNumX * pageWidth,
                            (int) (tableHeightOnAGivenPageWithoutHeader
                                    + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)));
            }

        }

        // paint the visible part of the table
        if (pm.isShowHeader())
            graphics2d.translate(-pageNumX * pageWidth + rowHeader.getWidth(),
                    -(int) (tableHeightOnAGivenPageWithoutHeader * pageNumY));
        else {
            // Vertical offsets repeat those of the row-header pass: n rows per page row with
            // headers, or n and then m per page row without them.
            if (pageNumY == 0)
                graphics2d.translate(-pageNumX * pageWidth + rowHeader.getWidth(), 0);
            else
                graphics2d.translate(-pageNumX * pageWidth + rowHeader.getWidth(),
                        -(int) (tableHeightOnAGivenPageWithoutHeader
                                + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)));
        }
        // The clip starts at the first table pixel of this page. On the first column that is x 0,
        // placed right of the row header; later it is pageNumX * pageWidth minus the row header
        // width, which the shift above puts at the page's left edge. The clip is marginWidth wide.
        if (pm.isShowHeader()) {
            if (pageNumX == 0)
                graphics2d.setClip((int) (pageNumX * pageWidth), (int) (tableHeightOnAGivenPageWithoutHeader * pageNumY),
                        marginWidth, imgHeight);
            else
                graphics2d.setClip((int) (pageNumX * pageWidth) - rowHeader.getWidth(),
                        (int) (tableHeightOnAGivenPageWithoutHeader * pageNumY), marginWidth, imgHeight);
        } else {
            if (pageNumX == 0) {
                if (pageNumY == 0)
                    graphics2d.setClip((int) (pageNumX * pageWidth), 0, marginWidth, imgHeight);
                else
                    graphics2d.setClip((int) (pageNumX * pageWidth),
                            (int) (tableHeightOnAGivenPageWithoutHeader
                                    + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)),
                            marginWidth, imgHeight);
            } else {
                if (pageNumY == 0)
                    graphics2d.setClip((int) (pageNumX * pageWidth) - rowHeader.getWidth(), 0, marginWidth, imgHeight);
                else
                    graphics2d.setClip((int) (pageNumX * pageWidth) - rowHeader.getWidth(),
                            (int) (tableHeightOnAGivenPageWithoutHeader
                                    + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)),
                            marginWidth, imgHeight);
            }
        }
        // Renders this table through the current translation and clip.
        PrintManager.bufferAndPaint(graphics2d, this);

        // translate the original table
        if (pm.isShowHeader())
            graphics2d.translate(pageNumX * pageWidth - rowHeader.getWidth(),
                    (int) (tableHeightOnAGivenPageWithoutHeader * pageNumY));
        else {
            // For pageNumY 0 the product is zero, so this undoes the zero vertical shift of the
            // first page.
            if (pageNumY == 0)
                graphics2d.translate(pageNumX * pageWidth - rowHeader.getWidth(),
                        (int) (tableHeightOnAGivenPageWithoutHeader * pageNumY));
            else
                graphics2d.translate(pageNumX * pageWidth - rowHeader.getWidth(),
                        (int) (tableHeightOnAGivenPageWithoutHeader
                                + tableHeightOnAGivenPageWithoutHeaderAnyPage * (pageNumY - 1)));
        }

        // translate the header
        if (pageNumY == 0 || (pageNumY != 0 && pm.isShowHeader()))
            graphics2d.translate(0, -headerHeightOnPage);

        // translate back by the margins
        graphics2d.translate(-pm.getLeft() - 2, -pm.getTop() - 2);
        // Removes the imageable-origin translation, which ends the undoing of every translation
        // made above.
        graphics2d.translate(-pf.getImageableX() * 1.3 / pm.getZoom(),
                -pf.getImageableY() * 1.3 / pm.getZoom());

        // Restores the colors from the Swing javax.swing.UIManager defaults, not from values saved
        // before printing.
        getTableHeader()
                .setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));
        setBackground((Color) javax.swing.UIManager.get("Table.background"));
        rowHeader.setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));

        // return PAGE_EXISTS
        return Printable.PAGE_EXISTS;
    }

    @Override
    public int getHorizontalNumberOfPages() {
        // Recomputes so the count reflects the current format, zoom and rows.
        computeValues();
        return totalHorizontalNumPages;
    }

    @Override
    public int getVerticalNumberOfPages() {
        // Recomputes for the same reason as getHorizontalNumberOfPages.
        computeValues();
        return totalVerticalNumPages;
    }

}
