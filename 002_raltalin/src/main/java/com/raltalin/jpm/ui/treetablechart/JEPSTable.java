package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.JInsertColumnDialog;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewEPS;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.ui.treetablechart.model.EPSTableModel;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.util.SystemUtilities;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Table listing the projects of a company, with printing support.
 * 
 */
public class JEPSTable extends JXTable implements Printable, CustomPageable {
    private int totalVerticalNumPages;
    private int totalHorizontalNumPages;
    private double pageHeight;
    private double pageWidth;
    private double headerHeightOnPage;
    private double tableWidth;
    private JDatePicker datePicker;
    protected Task project;
    protected JProjectView projectView;
    protected EventListenerList listeners = new EventListenerList();
    protected UndoHandler undoHandler;
    protected JPopupMenu headerPopup;
    protected JMenuItem insertItem;
    protected JMenuItem hideItem;
    private int popupColumn;

    private static final JFormattedTextField formattedTextField = new JFormattedTextField();

    static {
        formattedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Initializes an empty table with a new model.
     */
    public JEPSTable() {
        this(new EPSTableModel());
    }

    /**
     * Initializes the table with the given model.
     * 
     * @param model Table model to initialize it.
     */
    public JEPSTable(TableModel model) {
        super(model);
        setColumnControlVisible(true);
        setHorizontalScrollEnabled(true);
        setAutoCreateColumnsFromModel(false);

        setHeaderWidths();
        setRenderersAndEditors();
        headerPopup = new JPopupMenu();
        hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("hideColumn")); //$NON-NLS-1$
        hideItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // popupColumn is the view index under the header click that opened the popup.
                TableColumnExt column = getColumnExt(popupColumn);
                column.setVisible(false);
            }
        });
        insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("insertColumn") + "..."); //$NON-NLS-1$ //$NON-NLS-2$ 
        insertItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                List columns = getColumns(true);
                // This leaves only the hidden columns, which are the candidates for insertion.
                columns.removeAll(getColumns());
                if (!columns.isEmpty()) {
                    JInsertColumnDialog dialog = new JInsertColumnDialog(JEPSTable.this, columns, popupColumn);
                    dialog.pack();
                    dialog.setLocationRelativeTo(SwingCommon.getApplication());
                    dialog.setVisible(true);
                }
            }
        });
        headerPopup.add(hideItem);
        headerPopup.add(insertItem);
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The popup trigger fires on press on some platforms and on release on others, so
                // both events are checked.
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popupColumn = getTableHeader().columnAtPoint(e.getPoint());
                    List columns = getColumns(true);
                    List visibleColumns = getColumns();
                    // Hiding stays off for the last visible column and when the click was outside
                    // any column (-1).
                    hideItem.setEnabled(visibleColumns.size() > 1 && popupColumn != -1);
                    columns.removeAll(visibleColumns);
                    insertItem.setEnabled(!columns.isEmpty());
                    headerPopup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
        // change the background color of the even rows for Mac OS X only
        if (SystemUtilities.isOSMac()) {
            this.setHighlighters(new Highlighter[] {
                new HighlighterFactory.UIColorHighlighter(HighlightPredicate.EVEN)
            });
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }

        // set common actions to this component
        ActionMapper.getInstance().mapActions(this);
        final UIManager app = UIManager.getInstance();
        app.addJApplicationListener(new JApplicationListener() {
            public void dateFormatChanged(final JApplicationEvent e) {
                // The picker is created in setRenderersAndEditors(), which runs before this
                // listener is registered, so it is not null here.
                datePicker.setDateFormat(app.getDateFormat());
                repaint();
            }
        });
    }

    /**
     * Sets the project to this table. A new model is created for the project's
     * company and set to the table.
     * 
     * @param project project
     * @param keepExcludedColumns Determines whether the project settings should be loaded.
     */
    public void setProject(Task project, boolean keepExcludedColumns) {
        this.project = project;
        // The old handler is taken off the table and the old model before the new one is made, so
        // edits are not recorded twice. On the first call undoHandler is still null.
        removeUndoableEditListener(undoHandler);
        ((EPSTableModel)getModel()).removeUndoableEditListener(undoHandler);
        undoHandler = new UndoHandler(((CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument()).getUndoManager());
        addUndoableEditListener(undoHandler);
        EPSTableModel model = new EPSTableModel(this, project.getCompany());
        model.addUndoableEditListener(undoHandler);
        // A new model drops the columns of the old one. Because auto-creation of columns is off,
        // the widths are set again after this.
        setModel(model);
        setHeaderWidths();
        if (keepExcludedColumns)
            ((ClientConfigurationFileBased) SwingCommon.getConfiguration()).loadColumnsSettings();
    }

    /**
     * Changes the width of each column to a predefined configuration.
     */
    protected void setHeaderWidths() {
        getColumn(EPSTableModel.NAME).setMinWidth(50);
        getColumn(EPSTableModel.NAME).setPreferredWidth(150);
        getColumn(EPSTableModel.START).setPreferredWidth(150);
        getColumn(EPSTableModel.END).setPreferredWidth(150);
    }

    /**
     * Sets the custom renderers and editors to some columns.
     */
    private void setRenderersAndEditors() {
        
        getColumn(EPSTableModel.NAME).setCellRenderer(new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                    final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                // The sorted view row is converted to the model row so that the right subproject
                // is named.
                final int modelRow = convertRowIndexToModel(row);
                final Task subProject = project.getCompany().getRootTask().getProjectChildAt(modelRow);
                return super.getTableCellRendererComponent(
                        table, 
                        UIManager.getInstance().isShowTaskOutline() ? 
                            subProject.getOutlineNumber() + " " + subProject.getName() :
                            subProject.getName(), 
                        isSelected, 
                        hasFocus, 
                        row , 
                        column);
            }
        });
        
        datePicker = new JDatePicker();
        datePicker.setEditable(true);
        try {
            // Empty selection is turned off so that the picker always holds a date.
            datePicker.setEmptySelectionAllowed(false);
        } catch (DateSelectionException e) {
            Common.logException("Error:", e);
        }
        datePicker.setEmptySelectionText(""); //$NON-NLS-1$
        datePicker.setDateFormat(UIManager.getInstance().getDateFormat());
        getColumn(EPSTableModel.START).setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));
        getColumn(EPSTableModel.END).setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));
        getColumn(EPSTableModel.ACTUAL_START).setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));
        getColumn(EPSTableModel.ACTUAL_END).setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));
        getColumn(EPSTableModel.ESTIMATED_START).setCellRenderer(new DateRenderer(getDefaultRenderer(Date.class)));

        getColumn(EPSTableModel.CALENDAR).setCellRenderer(new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                    final boolean hasFocus, final int row, final int column) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });

        getColumn(EPSTableModel.PERCENT_COMPLETE).setCellRenderer(new CompletionCellRenderer());
        getColumn(EPSTableModel.PERCENT_WORK_COMPLETE).setCellRenderer(new CompletionCellRenderer());

        getColumn(EPSTableModel.COST).setCellRenderer(new CostCellRenderer());
        getColumn(EPSTableModel.ACTUAL_COST).setCellRenderer(new CostCellRenderer());
        getColumn(EPSTableModel.REMAINING_COST).setCellRenderer(new CostCellRenderer());

        getColumn(EPSTableModel.WORK).setCellRenderer(new WorkCellRenderer());
        getColumn(EPSTableModel.ACTUAL_WORK).setCellRenderer(new WorkCellRenderer());
        getColumn(EPSTableModel.REMAINING_WORK).setCellRenderer(new WorkCellRenderer());

        getColumn(EPSTableModel.DURATION).setCellRenderer(new DurationCellRenderer());
        getColumn(EPSTableModel.ACTUAL_DURATION).setCellRenderer(new DurationCellRenderer());
        getColumn(EPSTableModel.REMAINING_DURATION).setCellRenderer(new DurationCellRenderer());

        String[] statuses = {Task.PLANNING, Task.IN_PROGRESS, Task.ON_HOLD, Task.CLOSED};
        getColumn(EPSTableModel.STATUS).setCellEditor(new DefaultCellEditor(new JComboBox(statuses)));
    }

    /**
     * Adds the given listener to the listener list of this class.
     * 
     * @param l listener
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        listeners.add(UndoableEditListener.class, l);
    }

    /**
     * Removes the given listener from the listener list of this class.
     * 
     * @param l listener
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
        listeners.remove(UndoableEditListener.class, l);
    }

    /**
     * This method computes (or recomputes) the values of pageHeigth, pageWidth,
     * tableWidth, headerHeightOnPage and the page counts. Method getNumberOfPages
     * calls this method to initialize this table's instance variables.
     */
    private void computeValues() {
        // Every page is measured with the format of page 0, so all pages share one size. The
        // factor 1.3 / ZOOM maps printer units to table pixels, and print() scales by its inverse.
        // The 2 pixels on each side leave room for the frame, and the extra 20 at the bottom is
        // the footer band.
        PageFormat pageFormat = getPageFormat(0);
        this.pageHeight = (pageFormat.getImageableHeight() * 1.3 / PrintManager.ZOOM) - 2 - 20;
        this.pageWidth = (pageFormat.getImageableWidth() * 1.3 / PrintManager.ZOOM) - 2 - 2;
        this.tableWidth = this.getColumnModel().getTotalColumnWidth()
            + ((JProjectViewEPS)projectView).getRowHeader().getWidth();
        this.headerHeightOnPage = this.getTableHeader().getHeight();
        double rowHeight = this.getRowHeight();

        // compute the number of pages using the pageHeight and headerHeightOnPage
        // info
        if (PrintManager.isShowHeader()) {
            // This branch repeats the header on every page, so each page loses headerHeightOnPage
            // to it. Example: with pageHeight 700, a header of 20 and rows of 16, 42 rows fit per
            // page, so 100 rows need 3 pages.
            int rowsPerPage = (int)((pageHeight - headerHeightOnPage) / rowHeight);
            this.totalVerticalNumPages = (int)Math.ceil(((double)getRowCount()) / rowsPerPage);
        } else {
            // Here only the first page carries the header. It holds rowsPerPageWithHeader rows,
            // and every later page holds rowsPerPage rows. Example: with 700, 20 and 16, the first
            // page takes 42 rows and later pages take 43. For 100 rows that gives ceil(58/43)+1 =
            // 3 pages.
            int rowsPerPage = (int)(pageHeight / rowHeight);
            int rowsPerPageWithHeader = (int)((pageHeight - headerHeightOnPage) / rowHeight);
            // If all rows fit on the first page, the subtraction is zero or negative, and the
            // ceiling still yields 0 + 1 = 1 page. A row height bigger than the usable height
            // makes rowsPerPage zero, and the double division then gives infinity.
            this.totalVerticalNumPages = (int)Math.ceil(((double)getRowCount() - rowsPerPageWithHeader) / rowsPerPage) + 1;
        }
        // The row header counts in the printed width because page column 0 carries it. Example:
        // with a table 1500 wide and a page 700 wide, 3 horizontal pages are needed.
        this.totalHorizontalNumPages = (int)Math.ceil(tableWidth / pageWidth);
    }

    /**
     * For a table that repeats vertically the header, the numberOfPages is the
     * result of a multiplication between the number of horizontal pages and the
     * number of vertical pages. Because the number of vertical pages is the total
     * number of rows divided by the number of rows per page, this might be a
     * bigger value than the real one (if it does not have an even number of
     * rows). To avoid this problem, computeValues calculates the number of pages
     * using a different formulae.
     * 
     * @return the number of pages required to print this table's content.
     */
    public int getNumberOfPages() {
        // The values are recomputed on every call, so the count follows the current page format,
        // column widths and row count.
        this.computeValues();
        int numberOfPages = this.totalHorizontalNumPages * this.totalVerticalNumPages;
        return numberOfPages;
    }

    /**
     * Accepts a zero-based index of the page requested and returns the
     * PageFormat. If anything else then null is returned for the page, the
     * Printable.print() method is called to render the page to the Graphics
     * context.
     * 
     * @param pageNum the pageNum.
     * @return the PageFormat for the page.
     * @throws IndexOutOfBoundsException the exception.
     */
    public PageFormat getPageFormat(int pageNum) throws IndexOutOfBoundsException {
        return SwingCommon.getApplication().getPageFormat();
    }

    /**
     * Accepts a zero-based index of the page requested and returns the Printable
     * that will render the specified page.
     * 
     * @param pageNum the pageNum.
     * @return the Printable for the page.
     * @throws IndexOutOfBoundsException the exception.
     */
    public Printable getPrintable(int pageNum) throws IndexOutOfBoundsException {
        return this;
    }

    /**
     * Prints the current table.
     * 
     * @param pg the graphics context to print.
     * @param pageFormat the pageFormat.
     * @param pageIndex the pageIndex.
     * @return the status.
     * @throws PrinterException the exception.
     */
    public int print(final Graphics pg, final PageFormat pageFormat, final int pageIndex) throws PrinterException {
        Graphics2D g2 = (Graphics2D)pg;
        // The geometry is refreshed before drawing. print() relies on the fields set by
        // computeValues() and does not take them from pageFormat.
        this.computeValues();
        // Selection and backgrounds are cleared so the paper shows plain white cells. The
        // backgrounds are set back to the look-and-feel colours at the end. On the NO_SUCH_PAGE
        // return they stay white.
        this.clearSelection();
        getTableHeader().setBackground(Color.WHITE);
        ((JProjectViewEPS)projectView).getRowHeader().setBackground(Color.WHITE);
        setBackground(Color.WHITE);
        
        // Zoom the graphics context
        g2.scale(1.0 / (1.3 / PrintManager.ZOOM), 1.0 / (1.3 / PrintManager.ZOOM));

        // set the color
        g2.setColor(Color.BLACK);
        int fontDesent = g2.getFontMetrics().getDescent();

        // get some info about pages
        double rowHeight = this.getRowHeight();
        // These repeat the row arithmetic in computeValues() so the offsets below match the page
        // count.
        int rowsPerPageWithHeader = (int)((this.pageHeight - this.headerHeightOnPage) / rowHeight);
        int rowsPerPage = (int)(this.pageHeight / rowHeight);
        double pageRowsHeightWithHeader = rowHeight * rowsPerPageWithHeader;
        double pageRowsHeight = rowHeight * rowsPerPage;
        int numTotalHorizontalPages = this.totalHorizontalNumPages;

        // check for empty page
        if (pageIndex >= this.totalHorizontalNumPages * totalVerticalNumPages) {
            // The printing system stops asking for pages once it gets NO_SUCH_PAGE. This check
            // comes only after the white backgrounds have been applied.
            return Printable.NO_SUCH_PAGE;
        }
        
        // move to the paper margins position
        g2.translate(pageFormat.getImageableX() * 1.3 / PrintManager.ZOOM, pageFormat.getImageableY() * 1.3 / PrintManager.ZOOM);
        
        // print the page's frame using a small square line.
        g2.drawLine(0, 1, 2 + (int)this.pageWidth + 2, 1);
        // The frame takes the 2 pixel margin around pageWidth and pageHeight. A second horizontal
        // line at pageHeight + 2 separates the 20 pixel footer band.
        g2.drawLine(0, (int)(2 + this.pageHeight), 2 + (int)this.pageWidth + 1, (int)(2 + this.pageHeight));
        g2.drawLine(0, (int)(2 + this.pageHeight + 20), 2 + (int)this.pageWidth + 2, (int)(2 + this.pageHeight + 20));
        g2.drawLine(0, 2, 0, (int)(2 + this.pageHeight + 20));
        g2.drawLine(2 + (int)this.pageWidth + 2, 2, 2 + (int)this.pageWidth + 2, (int)(2 + this.pageHeight + 20));

        // print the footer
        // print the project name and its manager
        String text = I18nTexts.I18N_RP.getString("project") + ": " + project.getName() + "     " //$NON-NLS-1$ //$NON-NLS-2$
                + I18nTexts.I18N_RP.getString("manager") + ": " + project.getManagerName(); //$NON-NLS-1$ //$NON-NLS-2$
        // The text baseline is lifted by the font descent so that descenders stay inside the
        // footer frame.
        g2.drawString(text, 2, (int)(2 + pageHeight + 20 - fontDesent));
        // Output the date and page numbers
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy"); //$NON-NLS-1$
        // getNumberOfPages() calls computeValues() once more for each printed page.
        text = I18nTexts.I18N_RP.getString("page") + ": " + (pageIndex + 1) + "/" + this.getNumberOfPages() + "     " //$NON-NLS-1$ //$NON-NLS-2$
                + I18nTexts.I18N_RP.getString("date") + ": " + sdf.format(new Date()); //$NON-NLS-1$ //$NON-NLS-2$
        int stringWidth = g2.getFontMetrics().stringWidth(text);
        // draw the string
        g2.drawString(text, (int)(2 + pageWidth - stringWidth), (int)(2 + pageHeight + 20 - fontDesent));
        // move to (2/2) position of the page
        g2.translate(2, 2);

        // get the horizontal and vertical positions of the page.
        int horizontalNum = pageIndex / this.totalHorizontalNumPages;
        // Pages run left to right across the columns first, then down the rows. Despite the names,
        // horizontalNum is the row band (pageIndex / horizontal count) and verticalNum is the
        // column slice (pageIndex % horizontal count). Example: with 3 column slices, page 4 is
        // row band 1, slice 1.
        int verticalNum = pageIndex % this.totalHorizontalNumPages;

        // Get the Row Header of Component
        JRowHeader rh = ((JProjectViewEPS)projectView).getRowHeader();
        // w is the clip width of the table part and h is the height of the row band on this page.
        int w, h;

        // determining the width of what will be printed on the page
        if (verticalNum < numTotalHorizontalPages - 1) {
            // the fist page contains the row header, so it is important to
            // discount it on width calculations
            if (verticalNum == 0) {
                // On the first slice the row header takes part of the page width, so less table
                // fits beside it.
                w = ((int)Math.ceil(pageWidth)) - ((JProjectViewEPS)projectView).getRowHeader().getWidth();
            } else {
                w = (int)Math.ceil(pageWidth);
            }
        } else {
            // The last slice takes only the remaining table width. That width includes the row
            // header, which was already counted in tableWidth.
            w = (int)Math.ceil(tableWidth - (verticalNum * pageWidth));
        }

        // determining the height of what will be printed on the page
        if ((horizontalNum + 1) == this.totalVerticalNumPages) {
            if (!PrintManager.isShowHeader()) {
                int firstRow = 0;
                if (horizontalNum == 0) {
                    firstRow = 0;
                } else {
                    // This is the first model row of the last band when only page 1 has the
                    // header. Example: with 42 rows on page 1 and 43 on later pages, band 2 starts
                    // at row 42 + 43 = 85.
                    firstRow = rowsPerPageWithHeader + rowsPerPage * (horizontalNum - 1);
                }
                // The last band is cut to the rows that are left, so the clip does not show empty
                // table area below the last row.
                h = (int)Math.ceil((rowHeight * (this.getRowCount() - firstRow)));
            } else {
                h = (int)Math.ceil((rowHeight * (this.getRowCount() - rowsPerPageWithHeader * horizontalNum)));
            }
        } else {
            if (!PrintManager.isShowHeader()) {
                if (horizontalNum == 0) {
                    h = (int)Math.ceil(pageRowsHeightWithHeader);
                } else {
                    h = (int)Math.ceil(pageRowsHeight);
                }
            } else {
                h = (int)Math.ceil(pageRowsHeightWithHeader);
            }
        }

        // The column header is drawn on the first row band, and on every band when headers repeat.
        if ((horizontalNum == 0)
            || ((horizontalNum != 0) && (PrintManager.isShowHeader()))) {
            // move to the beginning of the table header
            g2.translate(-verticalNum * pageWidth + rh.getWidth(), 0);

            // draw the table header
            if (verticalNum == 0) {
                // The clip is given in the shifted coordinates, so it lines up with the slice
                // start, minus the row header on slices after the first.
                g2.setClip((int)(verticalNum * pageWidth), 0, w, (int)Math.ceil(headerHeightOnPage));
            } else {
                g2.setClip((int)(verticalNum * pageWidth) - rh.getWidth(), 0, w, (int)Math.ceil(headerHeightOnPage));
            }
            PrintManager.bufferAndPaint(g2, getTableHeader());
            // move back to the position of the beginning of table contents
            g2.translate(verticalNum * pageWidth - rh.getWidth(), headerHeightOnPage);
        }

        // The row header is printed only on the first column slice.
        if (verticalNum == 0) {
            // before painting the row header, is necessary to translate to the
            // first row according to the page been printed.
            if (PrintManager.isShowHeader()) {
                g2.translate(-verticalNum * pageWidth, -(int)(pageRowsHeightWithHeader * horizontalNum));
            } else { // has to check if is the first page if "do not repeat" was
                // specified
                if (horizontalNum == 0) { // is the first page, no need to scroll
                    g2.translate(-verticalNum * pageWidth, 0);
                } else {
                    // When the header is not repeated, the y offset of band n is the first page's
                    // rows plus n-1 full pages of rows.
                    g2.translate(-verticalNum * pageWidth, -(int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))));
                }
            }
            // draw the row header
            if (PrintManager.isShowHeader()) {
                // The clip starts at the same y offset that was translated away, so only this
                // band's rows of the row header show.
                g2.setClip((int)(verticalNum * pageWidth), (int)(pageRowsHeightWithHeader * horizontalNum), rh.getWidth(), h);
            } else {
                if (horizontalNum == 0) { // is the first page
                    g2.setClip((int)(verticalNum * pageWidth), 0, rh.getWidth(), h);
                } else {
                    g2.setClip((int)(verticalNum * pageWidth), (int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))), rh.getWidth(), h);
                }
            }
            PrintManager.bufferAndPaint(g2, rh);
            // move back to the position of the (0, 0) table contents
            if (PrintManager.isShowHeader()) {
                // Each translate below is the exact inverse of the one above. Keep them paired or
                // later drawing will shift.
                g2.translate(verticalNum * pageWidth, (int)(pageRowsHeightWithHeader * horizontalNum));
            } else {
                if (horizontalNum == 0) {
                    g2.translate(verticalNum * pageWidth, 0);
                } else {
                    g2.translate(verticalNum * pageWidth, (int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))));
                }
            }
        }

        // move to the beginning position of the contents including the row
        // header
        if (PrintManager.isShowHeader()) {
            // The table body sits to the right of the row header, so its x offset adds the header
            // width and subtracts the slice start.
            g2.translate(-verticalNum * pageWidth + rh.getWidth(), -(int)(pageRowsHeightWithHeader * horizontalNum));
        } else {
            if (horizontalNum == 0) {
                g2.translate(-verticalNum * pageWidth + rh.getWidth(), 0);
            } else {
                g2.translate(-verticalNum * pageWidth + rh.getWidth(), -(int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))));
            }
        }

        // draw the body
        if (PrintManager.isShowHeader()) {
            if (verticalNum == 0) {
                g2.setClip((int)(verticalNum * pageWidth), (int)(pageRowsHeightWithHeader * horizontalNum), w, h);
            } else {
                g2.setClip((int)(verticalNum * pageWidth) - rh.getWidth(), (int)(pageRowsHeightWithHeader * horizontalNum), w, h);
            }
        } else { // verify if is the first horizontalNum
            if (verticalNum == 0) { // first horizontalNum
                if (horizontalNum == 0) { // first page
                    g2.setClip((int)(verticalNum * pageWidth), 0, w, h);
                } else {
                    g2.setClip((int)(verticalNum * pageWidth), (int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))), w, h);
                }
            } else {
                if (horizontalNum == 0) {
                    g2.setClip((int)(verticalNum * pageWidth) - rh.getWidth(), 0, w, h);
                } else {
                    g2.setClip((int)(verticalNum * pageWidth) - rh.getWidth(), (int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))), w, h);
                }
            }
        }
        // Everything outside the clip set above is dropped, so only this page's block of cells is
        // printed.
        PrintManager.bufferAndPaint(g2, this);
        // move back to the position of the (0, 0) table contents, not
        // considering the row header offset
        if (PrintManager.isShowHeader()) {
            g2.translate(verticalNum * pageWidth - rh.getWidth(), (int)(pageRowsHeightWithHeader * horizontalNum));
        } else {
            if (horizontalNum == 0) {
                // On the first band pageRowsHeightWithHeader * 0 is 0, so this matches the
                // translate applied above.
                g2.translate(verticalNum * pageWidth - rh.getWidth(), (int)(pageRowsHeightWithHeader * horizontalNum));
            } else {
                g2.translate(verticalNum * pageWidth - rh.getWidth(), (int)(pageRowsHeightWithHeader + (pageRowsHeight * (horizontalNum - 1))));
            }
        }

        // This undoes the header height added when the column header was printed. The condition
        // must match the one at the header step.
        if ((horizontalNum == 0)
            || ((horizontalNum != 0) && (PrintManager.isShowHeader()))) {
            // move back to the (0, 0) table header position also.
            g2.translate(0, -headerHeightOnPage);
        }
        // move to the (0, 0) (beginning) table position
        g2.translate(-2, -2);
        // move back to the beginning of the page
        g2.translate(-pageFormat.getImageableX() * 1.3 / PrintManager.ZOOM, -pageFormat.getImageableY() * 1.3 / PrintManager.ZOOM);

        // This restores the look-and-feel colours that were replaced with white for printing.
        getTableHeader().setBackground((Color)javax.swing.UIManager.get("TableHeader.background")); //$NON-NLS-1$
        setBackground((Color)javax.swing.UIManager.get("Table.background")); //$NON-NLS-1$
        rh.setBackground((Color)javax.swing.UIManager.get("TableHeader.background")); //$NON-NLS-1$
        // return status page exists
        return PAGE_EXISTS;
    }

    /**
     * Returns the horizontal page number of this table.
     * 
     * @return count of pages.
     */
    public int getHorizontalNumberOfPages() {
        this.computeValues();
        return this.totalHorizontalNumPages;
    }

    /**
     * Returns the vertical page number of this table
     * 
     * @return count of pages.
     */
    public int getVerticalNumberOfPages() {
        this.computeValues();
        return this.totalVerticalNumPages;
    }
    
    /**
     * @see com.raltalin.jpm.print.CustomPageable#getPrintSize()
     */
    public Dimension getPrintSize() {
        Dimension d = new Dimension();
        // The print size is the row header plus the table's on-screen size, not the paged layout.
        d.setSize(((JProjectViewEPS)projectView).getRowHeader().getWidth() + this.getWidth(), this.getHeight());
        return d;
    }
    /**
     * Returns the project view of this table. 
     * 
     * @return project view.
     */
    public JProjectView getProjectView() {
        return projectView;
    }

    /**
     * Sets the project view to this table.
     * 
     * @param projectView
     *            the view to set.
     */
    public void setProjectView(final JProjectView projectView) {
        this.projectView = projectView;
    }
    /**
     * Gets the project that is attached to this table.
     * 
     * @return project
     */
    public Task getProject() {
        return project;
    }

    /**
     * This is the default renderer for a cost cell.
     * 
     */
    class CostCellRenderer extends DefaultTableCellRenderer {
        /**
         * Initializes the renderer with the right alignment.
         */
        public CostCellRenderer() {
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int column) {
            // The sorted view row is converted to the model row, as in the NAME renderer, so that
            // the right subproject is read.
            Task subProject = project.getProjectChildAt(convertRowIndexToModel(row));
            if (subProject.isEmpty() || value == null) {
                // Empty subprojects and null values show as blank cells.
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }
            Double duration = (Double)value;
            return super.getTableCellRendererComponent(table, project.getCompany().getRootTask().getCurrencyUnit() + duration, isSelected, hasFocus, row,
                    column);
        }
    }

    /**
     * This is the default renderer for a work cell.
     * 
     */
    class WorkCellRenderer extends DefaultTableCellRenderer {
        /**
         * Initializes the renderer with the right alignment.
         */
        public WorkCellRenderer() {
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int column) {
            Task subProject = project.getProjectChildAt(convertRowIndexToModel(row));
            if (subProject.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }
            String workStr = null;
            if (value instanceof Long) {
                Long value2 = (Long)value;
                // Long work values are shown in hours, divided by the duration manager's length of
                // one hour. The HOUR constant is appended as the unit text.
                workStr = value2 / project.getDurationManager().getDuration(DurationManager.HOUR) + DurationManager.HOUR;
            } else {
                Double value2 = (Double)value;
                workStr = "" + value2;
            }
            return super.getTableCellRendererComponent(table, workStr, isSelected, hasFocus, row, column);
        }
    } 
    
    /**
     * This is the default renderer for the date columns.
     * 
     */
    private class DateRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        private TableCellRenderer delegate;

        /**
         * Initializes the renderer.
         * 
         * @param delegate This parameter can contain the original default renderer
         *            for the class Date.
         */
        public DateRenderer(final TableCellRenderer delegate) {
            this.delegate = delegate;
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int column) {
            final JLabel component;
            if (value != null) {
                // A new formatter is made on every paint so that a change to the application date
                // format shows at once.
                final SimpleDateFormat formatter = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
                final String dateStr = formatter.format((Date)value);
                component = (JLabel)delegate.getTableCellRendererComponent(table, dateStr, isSelected, hasFocus, row, column);
            } else {
                component = (JLabel)delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            // The delegate is shared, so right alignment is set again on every call.
            component.setHorizontalAlignment(SwingConstants.RIGHT);
            return component;
        }
    }

    /**
     * This is the default renderer for a duration cell.
     * 
     */
    private class DurationCellRenderer extends DefaultTableCellRenderer {
        /**
         * Initializes the renderer with the right alignment.
         */
        public DurationCellRenderer() {
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int column) {
            Task subProject = project.getProjectChildAt(convertRowIndexToModel(row));
            if (subProject.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }
            Long duration = (Long)value;
            return super.getTableCellRendererComponent(table, TaskDurationFormat.formatDuration(subProject, duration), isSelected, hasFocus, row,
                    column);
        }
    }

    /**
     * This is the default renderer for the completion percentage columns.
     * 
     */
    private class CompletionCellRenderer extends DefaultTableCellRenderer {
        /**
         * Initializes the renderer.
         */
        public CompletionCellRenderer() {
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
                final int row, final int column) {
            Task subProject = project.getProjectChildAt(convertRowIndexToModel(row));
            if (subProject.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            }
            Double percent = (Double)value;
            return super.getTableCellRendererComponent(table, percent + "%", isSelected, hasFocus, row, column); //$NON-NLS-1$
        }
    }
}
