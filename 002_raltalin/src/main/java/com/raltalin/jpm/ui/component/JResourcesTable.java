package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.EmptyHeaderRenderer;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.ResourcesTableModel;
import com.raltalin.jpm.ui.component.model.comparator.CustomJxTableComparator;
import com.raltalin.jpm.ui.component.model.comparator.ItemWhichCanBeEmpty;
import com.raltalin.jpm.ui.component.util.AccrualManager;
import com.raltalin.jpm.ui.component.view.JProjectViewResource;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.EventListenerList;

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
import java.util.Comparator;
import java.util.EventListener;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public abstract class JResourcesTable extends JXTable implements Printable, CustomPageable {
	
    private static final long serialVersionUID = 1L;

    /**
     * Constant string used as identifier to use with column names.
     */
    public static final String RESOURCE_NAME = "Resource Name";
    
    /**
     * Constant string used as identifier to use with column names.
     */
    public static final String DEFAULT_RATE = "Default Rate";
    
    /**
     * Constant string used as identifier to use with column names.
     */
    public static final String CODE = "Code";
    
    /**
     * Constant string used as identifier to use with column names.
     */
    public static final String ACCRUAL = "Accrual";
    
    /**
     * Constant string used as identifier and prefix to use with column names.
     */
    public static final String DATA = "Data ";

    /** Default column identifiers. */
    protected String[] identifiers;
    
    /** Number of vertical pages when printing the table. */
    protected int totalVerticalNumPages;
    
    /** Number of horizontal pages when printing the table. */
    protected int totalHorizontalNumPages;
    
    /** Height of each page when printing the table. */
    protected double pageHeight;
    
    /** Width of each page when printing the table. */
    protected double pageWidth;
    
    /** Height of the header on each page when printing the table. */
    protected double headerHeightOnPage;
    
    /** Width of the table when printing. */
    protected double tableWidth;
    
    /** Pop-up menu for the column headers. */
    protected JPopupMenu headerPopup;
    
    /** Item to insert a column into the table. */
    protected JMenuItem insertItem;
    
    /** Item to hide a column from the table. */
    protected JMenuItem hideItem;
    
    /** Item to edit a column on the table. */
    protected JMenuItem editItem;

    /** Column on which we showed the pop-up menu. */
    protected int popupColumn;
    
    /** Root of the project. */
    protected Task project;
    
    /** List of listeners. */
    protected EventListenerList listeners = new EventListenerList();
    
    /** Object to handle undo/redo. */
    protected UndoHandler undoHandler;
    
    /** Field handler for data changes. */
    protected FieldHandler fieldHandler = new FieldHandler();
    
    /** View containing this table. */
    protected JProjectViewResource projectView;

    /**
     * Construct an table showing the structure of a resource hierachy. The
     * resource hierarchy is defined by the given
     * {@link ResourcesTableModel model}.
     * 
     * @param model
     *            resource tree model used for the table
     */
    public JResourcesTable(ResourcesTableModel model) {
        super(model);

        setColumnControlVisible(true);
        setSortable(true);
        setSurrendersFocusOnKeystroke(true);

        // Set out own id strings for the columns
        setIdentifiers();

        // Set default column width
        setHeaderWidths();

        // Set default renderers and editors
        setRenderersAndEditors();
        
        // Initialize and configure the header popup menu
        headerPopup = new JPopupMenu();

        hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.hide"));
        hideItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getColumnExt(popupColumn).setVisible(false);
            }

        });

        insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.insert") + "...");
        insertItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        List<TableColumn> allColumns = getColumns(true);
                        List<TableColumn> visibleColumns = getColumns();
                        // Only hidden columns are left here. If none are hidden, the dialog is not
                        // opened.
                        allColumns.removeAll(visibleColumns);
                        if(!allColumns.isEmpty()) {
                            JInsertColumnDialog dialog = new JInsertColumnDialog(
                                            JResourcesTable.this, allColumns,
                                            popupColumn);
                            dialog.pack();
                            dialog.setLocationRelativeTo(SwingCommon
                                            .getApplication());
                            dialog.setVisible(true);
                        }

                    }

        });

        editItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.edit") + "...");
        editItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        JEditResourceColumnDialog dialog = new JEditResourceColumnDialog(
                                        JResourcesTable.this, popupColumn,
                                        listeners, project.getCompany());
                        dialog.pack();
                        dialog.setLocationRelativeTo(SwingCommon
                                        .getApplication());
                        dialog.setVisible(true);
                    }
        });

        JMenuItem showAll = new JMenuItem(I18nTexts.I18N_ACTIONS
                .getString("column.showAll"));
        showAll.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        List<TableColumn> columns = getColumns(true);
                        for (TableColumn c : columns) {
                            getColumnExt(c.getIdentifier()).setVisible(true);
                        }
                    }
        });

        JMenuItem reset = new JMenuItem(I18nTexts.I18N_ACTIONS
                .getString("column.reset"));
        reset.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        resetColumns();
                    }
        });

        headerPopup.add(hideItem);
        headerPopup.add(insertItem);
        headerPopup.add(editItem);
        headerPopup.add(showAll);
        headerPopup.add(reset);

        // Listen to popup requests on the header
        getTableHeader().addMouseListener(new MouseAdapter() {
                    /*
                     * (non-Javadoc)
                     * 
                     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
                     */
                    public void mousePressed(MouseEvent e) {
                        showPopup(e);
                    }

                    /*
                     * (non-Javadoc)
                     * 
                     * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
                     */
                    public void mouseReleased(MouseEvent e) {
                        showPopup(e);
                    }

                    /**
                     * Show the popup on the header if requested.
                     * 
                     * @param e
                     *            the MouseEvent that might trigger the pop-up or
                     *            not
                     */
                    private void showPopup(MouseEvent e) {
                        // The popup trigger is checked on both press and release because platforms
                        // report it on different events.
                        if (e.isPopupTrigger()) {
                            // columnAtPoint returns -1 when the click falls outside every column,
                            // and then no menu is shown.
                            popupColumn = getTableHeader().columnAtPoint(
                                    e.getPoint());
                            if (popupColumn != -1) {
                                List<TableColumn> allColumns = getColumns(true);
                                List<TableColumn> visibleColumns = getColumns();
                                allColumns.removeAll(visibleColumns);
                                insertItem.setEnabled(!allColumns.isEmpty());

                                int modelIndex = convertColumnIndexToModel(popupColumn);
                                // Only the last 10 model columns, the custom data columns, can be
                                // edited. The index is converted to the model because the user may
                                // have reordered or hidden columns.
                                editItem.setEnabled(modelIndex >= getModel()
                                        .getColumnCount() - 10
                                        && popupColumn != -1);

                                headerPopup.show(e.getComponent(), e.getX(), e
                                        .getY());
                            }
                        }

                    }
        });

        
        if(SystemUtilities.isOSMac()) {
            // Set the alternating background
            putClientProperty("Quaqua.Table.style", "striped");
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }

        ActionMapper am = ActionMapper.getInstance();
        am.mapActions(this);
        
    }

    /**
     * {@inheritDoc}
     */
    public void setAutoResizeMode(int mode) {
        // Any requested mode is ignored, so the table always stays at AUTO_RESIZE_OFF. Column
        // widths then add up freely, and wide tables can run across several horizontal print
        // pages.
        super.setAutoResizeMode(JXTable.AUTO_RESIZE_OFF);
    }

    /**
     * {@inheritDoc}
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component c = super.prepareEditor(editor, row, column);

        // The component is checked as a JTextComponent but cast to JTextField. A different text
        // component here would throw ClassCastException.
        if (c instanceof JTextComponent) {
            ((JTextField) c).selectAll();
        }

        return c;
    }

    /**
     * Set the default identifier for each columns. These Strings will be used
     * by the column header to display the values of each columns.
     */
    protected void setIdentifiers() {
        // Set own identifier strings
        getColumnExt(ResourcesTableModel.RESOURCE_NAME).setIdentifier(RESOURCE_NAME);
        getColumnExt(ResourcesTableModel.CODE).setIdentifier(CODE);
        getColumnExt(ResourcesTableModel.ACCRUAL).setIdentifier(ACCRUAL);

        //
        // Fill columns for custom data
        for (int i = 1; i <= 10; i++) {
            TableColumnExt columnExt = getColumnExt(FieldManager.CUSTOM_NAME
            		+ i);
            columnExt.setIdentifier(DATA + i);
        }

    }

    /**
     * Set the default header widths.
     */
    public abstract void setHeaderWidths();

    /**
     * Create the editors or renderes to use for all columns.
     */
    protected abstract void setRenderersAndEditors();

    /**
     * Reset the columns showing on the table.
     */
    public void resetColumns() {
        // Set all hidable columns as visible
        for (int i = 1; i <= 10; i++) {
            // Every column is made visible before the model is rebuilt, since hidden columns are
            // not returned by getColumn and would otherwise be lost.
            getColumnExt(DATA + i).setVisible(true);
        }
        for (String identifier : identifiers) {
            getColumnExt(identifier).setVisible(true);
        }
        
        //
        // Get the fixed columns
        TableColumn column[] = new TableColumn[identifiers.length + 10];
        int index = 0;
        for (String identifier : identifiers) {
            column[index++] = getColumnExt(identifier);
        }
        for (int i = 1; i <= 10; i++) {
            column[index++] = getColumnExt(DATA + i);
        }

        // Remove all columns
        while (getColumnCount() > 0) {
            removeColumn(getColumn(0));
        }

        // Add them again
        for (int i = 0; i < column.length; i++) {
            addColumn(column[i]);
        }

        // Set the columns of custom data not visible
        for (int i = 1; i <= 10; i++) {
            TableColumnExt columnExt = getColumnExt(DATA + i);
            columnExt.setVisible(false);
        }
    }

    /**
     * Set the project that will be shown on this table, as well as some other
     * parameters.
     * 
     * @param project
     *            project to set
     * @param undoManager
     *            undo manager to use
     * @param filter
     *            the filter to know if a row should be highlighted or not
     */
    public void setProject(Task project, UndoManager undoManager, Filter filter) {
        // The field listener is removed from the old project's field manager first, so that old
        // projects do not keep sending header renames.
        if (this.project != null)
            this.project.getCompany().getFieldManager().removeFieldListener(
                    fieldHandler);

        this.project = project;

        // The old handler is detached from both the table and the old model before it is replaced,
        // so that edits do not reach a stale undo manager.
        removeUndoableEditListener(undoHandler);
        ((ResourcesTableModel) getModel()).removeUndoableEditListener(undoHandler);
        // Removes all the line listeners of the old model.
        ((ResourcesTableModel) getModel()).removeListeners();

        this.undoHandler = new UndoHandler(undoManager);

        ResourcesTableModel model = createModel(filter);

        // Add the undoableEditListener to the line listeners on the model.
        addUndoableEditListener(undoHandler);
        model.addUndoableEditListener(undoHandler);
        this.project.getCompany().getFieldManager().addFieldListener(
                fieldHandler);

        // setModel rebuilds the columns, so identifiers, widths, renderers, visibility and
        // comparators must all be applied again after it, in this order.
        setModel(model);

        setIdentifiers();

        // Set the default columns width
        setHeaderWidths();

        // Set renderers/editors of columns
        setRenderersAndEditors();

        // resetColumns the columns
        resetColumns();

        // Add the new comparators to the columns
        for (TableColumn tc : getColumns(true)) {
            TableColumnExt tce = getColumnExt(tc.getIdentifier());
            Comparator<?> comp = new CustomJxTableComparator(tce, this);
            tce.setComparator(comp);
        }
    }

    /**
     * Create the model used by this table with the specified filter.
     * 
     * @param filter
     *            filter used to create the model
     * @return the table model
     */
    protected abstract ResourcesTableModel createModel(Filter filter);

    /**
     * Add a listener notified of undoable edits.
     * 
     * @param listener
     *            the listener to add
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    /**
     * Remove a listener notified of undoable edits.
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Notify all undoable edit listeners of the given event.
     * 
     * @param event
     *            the editable event to raise
     */
    protected void fireUndoableEditHappened(UndoableEditEvent event) {
        EventListener[] list = listeners
                .getListeners(UndoableEditListener.class);
        int length = list.length;
        // Listeners are notified in the order returned by EventListenerList.getListeners.
        for (int i = 0; i < length; i++) {
            ((UndoableEditListener) list[i]).undoableEditHappened(event);
        }
    }

    /**
     * Compute values related to the printing: page size, table width and the
     * number of pages on each axis.
     */
    private void computeValues() {
        PrintManager pm = PrintManager.getInstance();
        PageFormat pageFormat = getPageFormat(0);
        // Print coordinates work in screen units: the imageable size times 1.3, divided by the
        // zoom, minus the margins. At zoom 1.0 a 468-point imageable height gives 608.4 units
        // before the top and bottom margins are subtracted.
        pageHeight = pageFormat.getImageableHeight() * 1.3 / pm.getZoom()
                - pm.getTop() - pm.getBottom();
        pageWidth = pageFormat.getImageableWidth() * 1.3 / pm.getZoom()
                - pm.getLeft() - pm.getRight();

        // Add the row header width if necessary
        int rowHeaderWidth = pm.isShowRowHeader() ? projectView
                .getRowHeader().getWidth() : 0;
        // Get the total width of the table.
        tableWidth = (double) getColumnModel().getTotalColumnWidth() + rowHeaderWidth;

        // Get the height of the table header
        // Note that we assume here that the header has the same height on every
        // pages so no matter if we are showing the column headers or not, we
        // assume that the height will be correct. What we need to do instead is
        // to compute the number of pages when the column headers is shown.
        headerHeightOnPage = getTableHeader().getHeight();

        // Get height of a row
        double oneRowHeight = getRowHeight();
        if (pm.isRepeatColumnHeader()) {// Page header is showing on all pages
            // Get the number of rows possible on a page
            int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);

            // Get the total number of pages for the
            // vertical axis. We do not print the hidden row so we subtract 50
            // rows to the table row count.
            totalVerticalNumPages = (int) Math.ceil((getRowCount() - 50.0)
                    / numRowsOnAPageWithHeader);
        } else {// Header not showing on every pages
            // Get the number of rows on a page
            int numRowsOnAPage = (int) (pageHeight / oneRowHeight);

            // Get number of rows visible on a page
            int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);

            // Get the total number of pages for the
            // vertical axis. We do not print the hidden row so we subtract 50
            // rows to the table row count and subtract the number or row
            // visible on a page with the
            // header to that.
            totalVerticalNumPages = (int) Math
                    .ceil((getRowCount() - 50.0 - numRowsOnAPageWithHeader)
                            / numRowsOnAPage)
                    + 1;
        }

        // Get the total number of pages for the horizontal axis.
        totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raltalin.jpm.print.CustomPageable#getNumberOfPages()
     */
    public int getNumberOfPages() {
        computeValues();
        return totalHorizontalNumPages * totalVerticalNumPages;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raltalin.jpm.print.CustomPageable#getPrintSize()
     */
    public Dimension getPrintSize() {
        Dimension d = new Dimension();
        PrintManager pm = PrintManager.getInstance();
        int rowHeaderWidth = pm.isShowRowHeader() ? projectView
                .getRowHeader().getWidth() : 0;
        // The height leaves out the 50 hidden trailing rows, in line with the page count in
        // computeValues.
        d.setSize(rowHeaderWidth + getWidth(), getHeight() - 50 * getRowHeight());
        return d;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raltalin.jpm.print.CustomPageable#getPageFormat(int)
     */
    public PageFormat getPageFormat(int pageIndex)
            throws IndexOutOfBoundsException {
        return SwingCommon.getApplication().getPageFormat();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raltalin.jpm.print.CustomPageable#getPrintable(int)
     */
    public Printable getPrintable(int pageIndex)
            throws IndexOutOfBoundsException {
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.print.Printable#print(java.awt.Graphics, java.awt.print.PageFormat, int)
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex)
            throws PrinterException {
        PrintManager pm = PrintManager.getInstance();
        Graphics2D g2 = (Graphics2D) g;

        computeValues();

        //Deselect everything
        clearSelection();

        // Set the header renderer to a blank renderer
        JTableHeader columnHeader = getTableHeader();
        // The original renderer is saved so it can be put back at the end of printing. Every path
        // that returns PAGE_EXISTS must restore it, together with both backgrounds.
        TableCellRenderer oldRenderer = columnHeader.getDefaultRenderer();
        columnHeader.setDefaultRenderer(new EmptyHeaderRenderer());

        // Use a white background while printing
        projectView.getRowHeader().setBackground(Color.WHITE);
        setBackground(Color.WHITE);

        // Zoom to 100
        g2.scale(1 / (1.3 / pm.getZoom()), 1 / (1.3 / pm.getZoom()));

        // Set the default color (only meaningfull for the cell renderer)
        g2.setColor(Color.BLACK);

        // Get the number of row page needed for printing
        computeValues();

        // Get height of a row
        double oneRowHeight = getRowHeight();

        // Get the number of rows possible on a page
        int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);

        // Get the number of rows on a page
        int numRowsOnAPage = (int) (pageHeight / oneRowHeight);

        // Get the page height for a page containing the header
        double pageHeightForTableWithHeader = oneRowHeight * numRowsOnAPageWithHeader;

        // Get height height for a page not containing the header
        double pageHeightForTable = oneRowHeight * numRowsOnAPage;

        // Get total units
        int tableHorizontalNumPages = totalHorizontalNumPages;
        int totalNumPages = totalHorizontalNumPages * totalVerticalNumPages;

        // This check must come before any translation or clip is applied. A rejected page puts
        // back the header renderer and both backgrounds before returning.
        if (pageIndex >= totalNumPages) {
            columnHeader.setDefaultRenderer(oldRenderer);
            setBackground((Color) UIManager.get("Table.background"));
            projectView.getRowHeader().setBackground((Color) UIManager.get("TableHeader.background"));
            return Printable.NO_SUCH_PAGE;
        }

        // Translate to the printable area
        g2.translate(pageFormat.getImageableX() * 1.3 / pm.getZoom(),
                pageFormat.getImageableY() * 1.3 / pm.getZoom());

        // Translate to the starting point of the table and add 2 to give the
        // table header some space
        g2.translate(pm.getLeft(), pm.getTop() + 2);

        // Get the page index on each axis
        int verticalPageIndex = pageIndex / totalHorizontalNumPages;
        int horizontalPageIndex = pageIndex % totalHorizontalNumPages;

        // Add the row header width if necessary
        JRowHeader rowHeader = projectView.getRowHeader();
        int rowHeaderWidth = pm.isShowRowHeader() ? rowHeader
                .getWidth() : 0;

        // Compute the clip width
        int clipWidth;
        if (horizontalPageIndex < tableHorizontalNumPages - 1) {// If it is not
            // the last page on
            // the horizontal
            // axis
            if (horizontalPageIndex == 0) {
                // The first horizontal page also draws the row header, so the table clip is
                // narrowed by its width.
                clipWidth = (int) Math.ceil(pageWidth) - rowHeaderWidth;// Remove
                // the
                // row
                // header
                // width
            } else {
                clipWidth = (int) Math.ceil(pageWidth);
            }
        } else { // If it is the last page on the horizontal axis
            if (horizontalPageIndex == 0) {// Remove the row header width
                clipWidth = (int) Math.ceil(tableWidth - rowHeaderWidth
                        - horizontalPageIndex * pageWidth);
            } else {
                clipWidth = (int) Math.ceil(tableWidth - horizontalPageIndex
                        * pageWidth);
            }
        }

        // Compute the clip height
        int clipHeight;
        if (verticalPageIndex + 1 == totalVerticalNumPages) {// If we are
            // showing the
            // last page on the
            // vertical axis.
            if (!pm.isRepeatColumnHeader()) {
                int lastRowPrinted;
                if (verticalPageIndex == 0) {
                    lastRowPrinted = 0;
                } else {
                    // Rows already printed are the first page's shorter count plus full pages for
                    // every band after the first. The same formula appears in each translate and
                    // clip call below, so changes must be kept in step.
                    lastRowPrinted = numRowsOnAPageWithHeader + numRowsOnAPage
                    * (verticalPageIndex - 1);
                }

                // The 50 hidden trailing rows are left out of the rows still to print.
                int numRowsLeft = getRowCount() - 50 - lastRowPrinted;

                // Compute clip area
                clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
            } else {
                // Get the number of rows printed so far
                int lastRowPrinted = numRowsOnAPageWithHeader
                * verticalPageIndex;

                // Get the number of remaining rows (the 50 last rows are
                // hidden)
                int numRowsLeft = getRowCount() - 50 - lastRowPrinted;

                // Compute clip area
                clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
            }
        } else {// If we are not showing the last page on the vertical axis
            if (!pm.isRepeatColumnHeader()) {// If the column header is not
                // showing on each page
                if (verticalPageIndex == 0) {// If it is the first page
                    clipHeight = (int) Math
                            .ceil(pageHeightForTableWithHeader);
                } else {// If it is not the first page (and the header is not
                    // showing on each page)
                    clipHeight = (int) Math.ceil(pageHeightForTable);
                }
            } else {
                clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
            }
        }


        // If we want to show the header
        if (verticalPageIndex == 0
                || (verticalPageIndex != 0 && pm.isRepeatColumnHeader())) {

            // Translate the table header
            g2.translate(-horizontalPageIndex * pageWidth + rowHeaderWidth, 0);

            // Set clip for the header
            if (horizontalPageIndex == 0) {
                g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                        clipWidth, (int) Math.ceil(headerHeightOnPage));
            } else {
                g2.setClip((int) (horizontalPageIndex * pageWidth)
                        - rowHeaderWidth, 0, clipWidth,
                        (int) Math.ceil(headerHeightOnPage));
            }

            // Buffer and paint the header
            PrintManager.bufferAndPaint(g2, getTableHeader());

            // Translation needed at this point for the following computations
            g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                    headerHeightOnPage);
        }

        // If we are at the first horizontal page
        if (horizontalPageIndex == 0) {
            
            // Translate the row header
            if(pm.isRepeatColumnHeader()) {
                // The graphics are shifted up by the height of the earlier vertical pages, so that
                // the rows of this band land at the top of the printable area.
                g2.translate(-horizontalPageIndex * pageWidth,
                        -(int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else if (verticalPageIndex == 0) {
                g2.translate(-horizontalPageIndex * pageWidth, 0);
            } else {
                g2.translate(
                        -horizontalPageIndex * pageWidth,
                        -(int) (pageHeightForTableWithHeader + pageHeightForTable
                                * (verticalPageIndex - 1)));
            }

            // Set the clip for the row header
            if (pm.isRepeatColumnHeader()) {
                // Set the clip for the row header
                g2.setClip((int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        rowHeaderWidth, clipHeight);
            } else if (verticalPageIndex == 0) {
                // Set the clip for the row header
                g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                        rowHeaderWidth, clipHeight);
            } else {
                // Set the clip for the row header
                g2.setClip(
                        (int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader + pageHeightForTable
                                * (verticalPageIndex - 1)), rowHeaderWidth,
                                clipHeight);

            }

            // Buffer and paint the row header
            if (pm.isShowRowHeader()) {
                PrintManager.bufferAndPaint(g2, rowHeader);
            }
            
            // Translation needed at this point for the following computations
            if(pm.isRepeatColumnHeader()) {
                g2.translate(horizontalPageIndex * pageWidth,
                        (int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else if (verticalPageIndex == 0) {
                g2.translate(horizontalPageIndex * pageWidth, 0);
            } else {
                g2.translate(
                        horizontalPageIndex * pageWidth,
                        (int) (pageHeightForTableWithHeader + pageHeightForTable
                                * (verticalPageIndex - 1)));
            }
        }

        // Translate the table
        if(pm.isRepeatColumnHeader()) {
            g2.translate(
                    -horizontalPageIndex * pageWidth + rowHeaderWidth,
                    -(int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else if (verticalPageIndex == 0) {
            g2.translate(
                    -horizontalPageIndex * pageWidth + rowHeaderWidth, 0);
        } else {
            g2.translate(
                    -horizontalPageIndex * pageWidth + rowHeaderWidth,
                    -(int) (pageHeightForTableWithHeader + pageHeightForTable
                            * (verticalPageIndex - 1)));
        }

        // Set the clip for the table
        if(pm.isRepeatColumnHeader()) {
            if(horizontalPageIndex == 0) {
                g2.setClip((int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        clipWidth, clipHeight);   
            } else {
                g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeaderWidth,
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        clipWidth, clipHeight);
            }
        } else if (horizontalPageIndex == 0) {
            if(verticalPageIndex == 0) {
                g2.setClip((int) (horizontalPageIndex * pageWidth), 0, clipWidth,
                        clipHeight);
            } else {
                g2.setClip(
                        (int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader + pageHeightForTable
                                * (verticalPageIndex - 1)), clipWidth, clipHeight);
            }
        } else if (verticalPageIndex == 0) {
            // Set the clip for the table
            g2.setClip(
                    (int) (horizontalPageIndex * pageWidth) - rowHeaderWidth, 0,
                    clipWidth, clipHeight);
        } else {
            // Set the clip for the table
            g2.setClip(
                    (int) (horizontalPageIndex * pageWidth) - rowHeaderWidth,
                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                            * (verticalPageIndex - 1)), clipWidth, clipHeight);
        }

        // Buffer and paint the table
        PrintManager.bufferAndPaint(g2, this);
        
        // Translate back to the table header position.
        if(pm.isRepeatColumnHeader()) {
            g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                    (int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else if (verticalPageIndex == 0) {
            // verticalPageIndex is 0 on this branch, so the y shift is zero and this undoes the
            // table translation the same way as the branch above.
            g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                    (int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else {
            g2.translate(
                    horizontalPageIndex * pageWidth - rowHeaderWidth,
                    (int) (pageHeightForTableWithHeader + pageHeightForTable
                            * (verticalPageIndex - 1)));
        }


        // Translate back to the beginning of the table taking into the height
        // of the table header, only if the header is showing
        if (verticalPageIndex == 0
                || (verticalPageIndex != 0 && pm.isRepeatColumnHeader()))
            g2.translate(0, -headerHeightOnPage);

        // Translate back to the top of the table and the left to print the
        // header (we do not take into account pm.getLeft() parameter to print
        // the header as it will be shift to the right).
        g2.translate(-pm.getLeft(), -pm.getTop() - 2);

        // Print top informations
        pm.printTop(g2, pageWidth - 2, pageHeight - 2);

        // Print bottom informations
        pm.printBottom(g2, pageWidth - 2, pageHeight - 2, project, this,
                pageIndex);

        // Print borders
        pm.printBorders(g2, pageWidth - 2, pageHeight - 2);

        // Translate back to the paperSizeTranslation
        g2.translate(-pageFormat.getImageableX() * 1.3 / pm.getZoom(),
                -pageFormat.getImageableY() * 1.3 / pm.getZoom());

        // Reset old renderer
        columnHeader.setDefaultRenderer(oldRenderer);
        // Both backgrounds are reset to look-and-feel defaults, not to any colors that were set
        // before printing.
        setBackground((Color) UIManager.get("Table.background"));
        rowHeader.setBackground((Color) UIManager.get("TableHeader.background"));
        return Printable.PAGE_EXISTS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raltalin.jpm.print.CustomPageable#getHorizontalNumberOfPages()
     */
    public int getHorizontalNumberOfPages() {
        computeValues();
        return totalHorizontalNumPages;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.raltalin.jpm.print.CustomPageable#getVerticalNumberOfPages()
     */
    public int getVerticalNumberOfPages() {
        computeValues();
        return totalVerticalNumPages;
    }

    /**
     * Return the view containing this table.
     * 
     * @return project view
     */
    public JProjectView getProjectView() {
        return projectView;
    }

    /**
     * Set the view used by this table.
     * 
     * @param projectView
     *            view to use
     */
    public void setProjectView(JProjectViewResource projectView) {
        this.projectView = projectView;
    }
    
    /**
     * Return the root of the project integrated with the table model node root.
     * 
     * @return root of the project
     */
    public Task getProject() {
        return project;
    }
    
    /**
     * Field listener that updates column names relative to Custom fields.
     */
    private class FieldHandler extends FieldAdapter {
        /*
         * (non-Javadoc)
         * 
         * @see com.raltalin.jpm.core.field.FieldAdapter#resourceNameChanged(com.raltalin.jpm.core.field.FieldEvent)
         */
        public void resourceNameChanged(FieldEvent event) {
            int index = event.getResourceIndex();
            String name = event.getName();

            // The custom data columns are the last 10 columns of the model.
            // We use the index (which starts from 0) to get the right model
            // column.
        	int column = getModel().getColumnCount() - 10 + index;
            ((ResourcesTableModel) getModel())
                    .setColumnName(column, name);
            getColumnExt(DATA + (index + 1)).setHeaderValue(name);
            // The header is resized and repainted because a new name can change how wide the
            // header needs to be.
            getTableHeader().resizeAndRepaint();
        }
    }
    
    /**
     * Table cell editor that population a combo box with accrual values.
     */
    protected class AccrualEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        public AccrualEditor(JComboBox accrualCombo) {
            super(accrualCombo);
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable,
         * java.lang.Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            JComboBox combo = (JComboBox) super.getTableCellEditorComponent(
                    table, value, isSelected, row, column);

            // Keep the accrual value to select it once the model is replaced
            Accrual accrual;
            // Cell values may arrive wrapped in ItemWhichCanBeEmpty, so they are unwrapped before
            // the Accrual is selected.
            if(value instanceof ItemWhichCanBeEmpty)
                accrual = (Accrual)((ItemWhichCanBeEmpty)value).getObjectValue();
            else
                accrual = (Accrual)value;
            // A new model holding all Accrual values replaces the one set up by the superclass.
            // The value is kept above so it can be selected in it.
            combo.setModel(new DefaultComboBoxModel<Accrual>(Accrual.values()));
            combo.setRenderer(new DefaultListCellRenderer() {
                        /*
                         * (non-Javadoc)
                         * 
                         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
                         * java.lang.Object, int, boolean, boolean)
                         */
                        public Component getListCellRendererComponent(JList list,
                                Object value, int index, boolean isSelected,
                                boolean cellHasFocus) {
                            Accrual accrual;
                            if(value instanceof ItemWhichCanBeEmpty)
                                accrual = (Accrual)((ItemWhichCanBeEmpty)value).getObjectValue();
                            else
                                accrual = (Accrual)value;
				          // The list shows the presentation name of each accrual, while the items
				          // themselves stay Accrual values.
				          return super.getListCellRendererComponent(
				                  list, AccrualManager.getPresentationName(accrual), 
				                  index, isSelected, cellHasFocus);
                        }
            });
            
            combo.setSelectedItem(accrual);
            return combo;
        }

    }

}
