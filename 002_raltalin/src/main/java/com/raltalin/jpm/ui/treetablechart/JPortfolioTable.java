/*
 * Shows the child projects of one portfolio task as rows of a JXTable, with a fixed set of columns
 * followed by ten custom data columns. Column identifiers, widths, renderers and editors are
 * rebuilt whenever a project is installed. A header popup lets the user hide, insert, edit, show
 * or reset columns. Printing splits the table into a grid of page strips, horizontally by width
 * and vertically by rows. The page-size fields are filled by computeValues, which every page-count
 * getter and print call runs first. setProject detaches the undo and field listeners from the
 * previous project before attaching them to the new one.
 */
package com.raltalin.jpm.ui.treetablechart;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldAdapter;
import com.raltalin.jpm.core.field.FieldEvent;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.core.util.TaskDurationFormat;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.CustomPageable;
import com.raltalin.jpm.print.EmptyHeaderRenderer;
import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.JEditTaskColumnDialog;
import com.raltalin.jpm.ui.component.JInsertColumnDialog;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.JRowHeader;
import com.raltalin.jpm.ui.component.renderer.TaskCellRenderer;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.component.view.JProjectViewPortfolio;
import com.raltalin.jpm.ui.event.JApplicationEvent;
import com.raltalin.jpm.ui.event.JApplicationListener;
import com.raltalin.jpm.ui.treetablechart.model.PortfolioTableModel;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.CompletionFormat;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.EventListenerList;
import com.raltalin.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTableHeader;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;

/**
 * Acts as its own Printable for every page index and works out page counts from the application
 * page format and PrintManager settings; rows come from project.getProjectChildAt using model row
 * indexes, so every renderer converts the view row first.
 */
public class JPortfolioTable extends JXTable implements Printable, CustomPageable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Localized status labels, used only for display; the stored status values are the English
     * strings listed in setRenderersAndEditors, and both the status renderer and the editor's list
     * map each of those to one of these.
     */
    public final static String PLANNING = I18nTexts.I18N_RP.getString("task.status.planning");
    public final static String IN_PROGRESS  = I18nTexts.I18N_RP.getString("task.status.inProgress");
    public final static String ON_HOLD = I18nTexts.I18N_RP.getString("task.status.onHold");
    public final static String CLOSED = I18nTexts.I18N_RP.getString("task.status.closed");
    public final static String AWAITING_CLOSURE = I18nTexts.I18N_RP.getString("task.status.awaitingClosure");
    public final static String AWAITING_APPROVAL = I18nTexts.I18N_RP.getString("task.status.awaitingApproval");
    
    
    /**
     * Column identifiers for this view; getColumnExt looks columns up by these strings once
     * setIdentifiers has run. DATA ends with a space, so DATA + 3 gives "Data 3".
     */
    public final static String NAME = "Name";
    public final static String PROJECT_MANAGER = "Proj. Manager";
    public final static String DURATION = "Duration";
    public final static String ACTUAL_DURATION = "Actual Duration";
    public final static String REMAINING_DURATION = "Remaining Duration";
    public final static String START = "Start";
    public final static String END = "End";    
    public final static String CALENDAR = "Calendar";
    public final static String PERCENT_COMPLETE = "% complete";
    public final static String PERCENT_WORK_COMPLETE = "% work complete";
    public final static String ACTUAL_START = "Actual Start";
    public final static String ACTUAL_END = "Actual End";
    public final static String STATUS = "Status";   
    
    public final static String WORK = "Work";
    public final static String ACTUAL_WORK = "Actual Work";
    public final static String REMAINING_WORK = "Remaining Work";
    
    public final static String COST = "Cost";
    public final static String ACTUAL_COST = "Actual Cost";
    public final static String ACWP = "ACWP";
    public final static String BCWP = "BCWP";
    public final static String BCWS = "BCWS";
    public final static String CV = "CV";
    public final static String SV = "SV";
    public final static String CPI = "CPI";
    public final static String SPI = "SPI";
    
    public final static String REMAINING_COST = "Remaining Cost";
    public final static String BUDGET = "Budget";
    public final static String BUDGET_VARIANCE = "Budget Variance";
    public final static String ESTIMATED_START = "Estimated Start";
    public final static String CODE = "Code";
    public final static String CLIENT = "Client";
    public final static String PARENT = "Master project";
    public final static String RESCHEDULE_DATE = "Reschedule date";
    public final static String NOTES = "Notes";
    public final static String DATA = "Data ";
  
    /**
     * Canonical order of the fixed columns used by resetColumns; the ten DATA columns are not
     * listed here and are always appended after these 34 entries.
     */
    private String[] identifiers = {
            NAME,
            PROJECT_MANAGER,
            DURATION,
            ACTUAL_DURATION,
            REMAINING_DURATION,
            START,
            END,
            CALENDAR,
            PERCENT_COMPLETE,
            PERCENT_WORK_COMPLETE,
            ACTUAL_START,
            ACTUAL_END,
            STATUS,
            WORK,
            ACTUAL_WORK,
            REMAINING_WORK,
            COST,
            ACTUAL_COST,
            ACWP,
            BCWP,
            BCWS,
            CV,
            SV,
            CPI,
            SPI,
            REMAINING_COST,
            BUDGET,
            BUDGET_VARIANCE,
            ESTIMATED_START,
            CODE,
            CLIENT,
            PARENT,
            RESCHEDULE_DATE,
            NOTES
    };
    
    // Printing variables
    private int totalVerticalNumPages;
    /**
     * Page geometry shared between computeValues and print, in table units (the page size after
     * the 1.3 / zoom factor and margins); the values are stale until computeValues runs again.
     */
    private int totalHorizontalNumPages;
    private double pageHeight;
    private double pageWidth;
    private double headerHeightOnPage;
    private double tableWidth;

    /**
     * Portfolio task whose children are the table rows; null until setProject is first called, so
     * renderers and the edit dialog rely on setProject having run.
     */
    protected Task project;
    protected JProjectView projectView;
    /**
     * Registry for UndoableEditListeners; it is also handed to the column edit dialog, which
     * receives the same list the table uses.
     */
    protected EventListenerList listeners = new EventListenerList();
    protected UndoHandler undoHandler;
    protected JPopupMenu headerPopup;
    protected JMenuItem insertItem;
    protected JMenuItem hideItem;
    protected JMenuItem editItem;
    /**
     * View index of the header column under the last popup trigger, written before the popup is
     * shown and read later by the hide, insert and edit actions.
     */
    private int popupColumn;
    /**
     * A single handler instance, so setProject can remove exactly the listener it added to the
     * previous company's field manager.
     */
    private FieldHandler fieldHandler = new FieldHandler();

    /**
     * Starts with an empty PortfolioTableModel; setIdentifiers must run before setHeaderWidths and
     * setRenderersAndEditors, because both look columns up by the identifiers it assigns.
     */
    public JPortfolioTable() {
        super(new PortfolioTableModel());
        setColumnControlVisible(false);
        setHorizontalScrollEnabled(true);
        setSurrendersFocusOnKeystroke(true);
        setIdentifiers();
        setHeaderWidths();
        setRenderersAndEditors();
        
        headerPopup = new JPopupMenu();
        hideItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.hide"));
        // popupColumn is a view index, which getColumnExt(int) accepts, so the column hidden is
        // the one that was right-clicked.
        hideItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hide the column the popup was opened on
                getColumnExt(popupColumn).setVisible(false);
            }
        });
        JMenuItem showAll = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.showAll"));

        // getColumns(true) includes hidden columns, so this action makes every column visible
        // without changing its position.
        showAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<TableColumn> columns = getColumns(true);
                for (TableColumn c : columns) {
                    getColumnExt(c.getIdentifier()).setVisible(true);
                }
            }
        });
        JMenuItem reset = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.reset"));
        reset.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                resetColumns();
            }
        });
        insertItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.insert") + "...");
        insertItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hidden columns are all columns minus the visible ones; the dialog opens only if
                // at least one column is hidden and receives popupColumn as the insert position.
                List<TableColumn> allColumns = getColumns(true);
                List<TableColumn> visibleColumns = getColumns();

                allColumns.removeAll(visibleColumns);
                if (!allColumns.isEmpty()) {
                    JInsertColumnDialog dialog = new JInsertColumnDialog(JPortfolioTable.this, allColumns, popupColumn);
                    dialog.pack();
                    dialog.setLocationRelativeTo(SwingCommon.getApplication());
                    dialog.setVisible(true);
                }


            }
        });
        editItem = new JMenuItem(I18nTexts.I18N_ACTIONS.getString("column.edit") + "...");
        editItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is given the view column, the shared listener list and the project's
                // company; project must already be set.
                JEditTaskColumnDialog dialog = new JEditTaskColumnDialog(JPortfolioTable.this, popupColumn, listeners, project.getCompany());
                dialog.pack();
                dialog.setLocationRelativeTo(SwingCommon.getApplication());
                dialog.setVisible(true);
            }
        });
        headerPopup.add(hideItem);
        headerPopup.add(insertItem);
        headerPopup.add(editItem);
        headerPopup.add(showAll);
        headerPopup.add(reset);

        // The popup check runs on both press and release because platforms differ on which of the
        // two events reports isPopupTrigger.
        getTableHeader().addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // columnAtPoint returns -1 when the click falls right of the last column, and
                    // nothing is shown in that case.
                    popupColumn = getTableHeader().columnAtPoint(e.getPoint());
                    if (popupColumn != -1) {
                        List<TableColumn> allColumns = getColumns(true);
                        List<TableColumn> visibleColumns = getColumns();
                        allColumns.removeAll(visibleColumns);
                        // Insert is enabled only when there is a hidden column to bring back,
                        // which is the same test the insert action makes.
                        insertItem.setEnabled(!allColumns.isEmpty());

                        // Only the custom data columns at the end of the model can be edited
                        int modelIndex = convertColumnIndexToModel(popupColumn);
                        // Enables editing only for the last ten model columns. If the model had 44
                        // columns, model indexes 34 to 43 qualify. The check uses the model index,
                        // so a data column dragged elsewhere in the view still qualifies.
                        editItem.setEnabled(
                                modelIndex >= getModel().getColumnCount() - 10
                                && popupColumn != -1);

                        headerPopup.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });
        // On macOS, even rows get the UI stripe colour and only vertical grid lines are drawn.
        if (SystemUtilities.isOSMac()) {
            setHighlighters(new Highlighter[]{new HighlighterFactory.UIColorHighlighter(HighlightPredicate.EVEN)});
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }
        // ActionMapper attaches the application's shared key and action bindings to this table.
        ActionMapper am = ActionMapper.getInstance();
        am.mapActions(this);

        UIManager app = UIManager.getInstance();
        // A repaint is enough on a date format change because DateRenderer reads the format
        // pattern again on every paint.
        app.addJApplicationListener(new JApplicationListener() {

            public void dateFormatChanged(JApplicationEvent event) {
                repaint();
            }
        });
    }

    /**
     * Gives the budget variance header its formula as a tooltip; any other column falls back to
     * the JXTable column tooltip. The column is found by the x position of the mouse in the column
     * model.
     */
    protected JTableHeader createDefaultTableHeader() {
        return new JXTableHeader(columnModel) {

            private static final long serialVersionUID = 1L;

            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                if (columnModel.getColumn(index).getIdentifier().equals(BUDGET_VARIANCE)) {
                    return "Budget Variance = % complete * Budget - Actual Cost";
                } else {
                    return super.getColumnToolTipText(e);
                }

            }
        };
    }

    /**
     * Selects the whole text of a text editor as editing starts, so typing replaces the old value
     * instead of appending to it.
     */
    public Component prepareEditor(
            TableCellEditor editor, int row, int column) {
        Component c = super.prepareEditor(editor, row, column);
        if (c instanceof JTextComponent) {
            ((JTextField) c).selectAll();
        }
        return c;
    }

    /**
     * Rebuilds the column model in canonical order: the 34 fixed columns, then Data 1 to Data 10.
     * Afterwards the data columns, the parent column and the notes column are hidden, so the
     * default view shows the other 31 columns.
     */
    public void resetColumns() {

        // Every column is made visible first because JXTable's getColumnCount and getColumn(0),
        // used by the removal loop below, only see visible columns; a hidden column would stay in
        // the model.
        for (int i = 1; i <= 10; i++) {
            getColumnExt(DATA + i).setVisible(true);
        }

        for (String identifier : identifiers) {
            getColumnExt(identifier).setVisible(true);
        }
        // References are collected before removal because getColumnExt can no longer find a column
        // once it has been removed; 34 fixed plus 10 data columns gives 44 slots.
        TableColumn[] column = new TableColumn[identifiers.length + 10];
        int index = 0;
        for (String identifier : identifiers) {
            column[index++] = getColumnExt(identifier);
        }
        for (int i = 1; i <= 10; i++) {
            column[index++] = getColumnExt(DATA + i);
        }

        // Removing index 0 until the count reaches zero empties the model whatever order the
        // columns are in.
        while (getColumnCount() > 0) {
            removeColumn(getColumn(0));
        }

        for (int i = 0; i < column.length; i++) {
            addColumn(column[i]);
        }

        for (int i = 1; i <= 10; i++) {
            getColumnExt(DATA + i).setVisible(false);
        }

        getColumnExt(PARENT).setVisible(false);
        getColumnExt(NOTES).setVisible(false);


    }
    
    /**
     * Order matters: the field listener is removed from the old company before project is
     * replaced, and the undo handler is removed from both the table and the old model before a new
     * one is created. On the first call project is null, so that removal is skipped.
     */
    public void setProject(Task project, UndoManager undoManager) {
    	
    	if (this.project!=null)
    		this.project.getCompany().getFieldManager().removeFieldListener(fieldHandler);
    	this.project = project;
        removeUndoableEditListener(undoHandler);
        ((PortfolioTableModel) getModel()).removeUndoableEditListener(undoHandler);
        ((PortfolioTableModel) getModel()).removeRootListeners();
        // A fresh UndoHandler wraps the given UndoManager, so edits from the new project go to
        // that manager.
        undoHandler = new UndoHandler(undoManager);

        // Install the table model based on the project structure
        Company company = project.getCompany();
        PortfolioTableModel model = new PortfolioTableModel(this, project, company);
        addUndoableEditListener(undoHandler);
        model.addUndoableEditListener(undoHandler);
        this.project.getCompany().getFieldManager().addFieldListener(fieldHandler);
        // setModel recreates the table columns from the new model, discarding identifiers, widths,
        // renderers and order; the four calls after it restore all of them.
        setModel(model);
        setIdentifiers();
        setHeaderWidths();
        setRenderersAndEditors();
        resetColumns();
    }

   
    private final static JFormattedTextField formattedTextField = new JFormattedTextField();

    static {
        formattedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
    }
    
    
    /**
     * Columns created from the model are first found by the model's own column names. They are
     * then given this class's constants, so the rest of the class finds them by fixed strings. The
     * header values are not changed here.
     */
    protected void setIdentifiers() {
       
        getColumnExt(PortfolioTableModel.NAME).setIdentifier(NAME);
        getColumnExt(PortfolioTableModel.PROJECT_MANAGER).setIdentifier(PROJECT_MANAGER);
        getColumnExt(PortfolioTableModel.DURATION).setIdentifier(DURATION);
        getColumnExt(PortfolioTableModel.ACTUAL_DURATION).setIdentifier(ACTUAL_DURATION);
        getColumnExt(PortfolioTableModel.REMAINING_DURATION).setIdentifier(REMAINING_DURATION);
        getColumnExt(PortfolioTableModel.START).setIdentifier(START);
        getColumnExt(PortfolioTableModel.END).setIdentifier(END);
        getColumnExt(PortfolioTableModel.CALENDAR).setIdentifier(CALENDAR);
        getColumnExt(PortfolioTableModel.PERCENT_COMPLETE).setIdentifier(PERCENT_COMPLETE);
        getColumnExt(PortfolioTableModel.PERCENT_WORK_COMPLETE).setIdentifier(PERCENT_WORK_COMPLETE);
        getColumnExt(PortfolioTableModel.ACTUAL_START).setIdentifier(ACTUAL_START);
        getColumnExt(PortfolioTableModel.ACTUAL_END).setIdentifier(ACTUAL_END);
        getColumnExt(PortfolioTableModel.STATUS).setIdentifier(STATUS);
        getColumnExt(PortfolioTableModel.WORK).setIdentifier(WORK);
        getColumnExt(PortfolioTableModel.ACTUAL_WORK).setIdentifier(ACTUAL_WORK);
        getColumnExt(PortfolioTableModel.REMAINING_WORK).setIdentifier(REMAINING_WORK);
        getColumnExt(PortfolioTableModel.COST).setIdentifier(COST);
        getColumnExt(PortfolioTableModel.ACTUAL_COST).setIdentifier(ACTUAL_COST);
        getColumnExt(PortfolioTableModel.ACWP).setIdentifier(ACWP);
        getColumnExt(PortfolioTableModel.BCWP).setIdentifier(BCWP);
        getColumnExt(PortfolioTableModel.BCWS).setIdentifier(BCWS);
        getColumnExt(PortfolioTableModel.CV).setIdentifier(CV);
        getColumnExt(PortfolioTableModel.SV).setIdentifier(SV);
        getColumnExt(PortfolioTableModel.CPI).setIdentifier(CPI);
        getColumnExt(PortfolioTableModel.SPI).setIdentifier(SPI);
        getColumnExt(PortfolioTableModel.REMAINING_COST).setIdentifier(REMAINING_COST);
        getColumnExt(PortfolioTableModel.BUDGET).setIdentifier(BUDGET);
        getColumnExt(PortfolioTableModel.BUDGET_VARIANCE).setIdentifier(BUDGET_VARIANCE);
        getColumnExt(PortfolioTableModel.ESTIMATED_START).setIdentifier(ESTIMATED_START);
        getColumnExt(PortfolioTableModel.CODE).setIdentifier(CODE);
        getColumnExt(PortfolioTableModel.CLIENT).setIdentifier(CLIENT);
        getColumnExt(PortfolioTableModel.PARENT).setIdentifier(PARENT);
        getColumnExt(PortfolioTableModel.RESCHEDULE_DATE).setIdentifier(RESCHEDULE_DATE);
        getColumnExt(PortfolioTableModel.NOTES).setIdentifier(NOTES);
        
        // Custom field column i, named FieldManager.CUSTOM_NAME + i in the model, becomes DATA +
        // i. For example, i = 3 gives "Data 3".
        for (int i=1; i<=10; i++)
        	getColumnExt(FieldManager.CUSTOM_NAME+i).setIdentifier(DATA+i);
    }

    /**
     * Only NAME, START and END get sizes; the other columns keep the widths JXTable gives them.
     */
    public void setHeaderWidths() {
        getColumnExt(NAME).setMinWidth(50);
        getColumnExt(NAME).setPreferredWidth(150);
        getColumnExt(START).setPreferredWidth(150);
        getColumnExt(END).setPreferredWidth(150);
    }

    /**
     * Renderers are installed per column identifier, so this must run after setIdentifiers; a
     * fresh renderer instance is created for each column.
     */
    private void setRenderersAndEditors() {
    	
    	// Ignores the cell value and reads the task through the model row. When the outline
    	// preference is on, the outline number and a space are put in front of the name.
    	getColumnExt(NAME).setCellRenderer(new TaskCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, 
                int column) {
            	int modelIndex = JPortfolioTable.this.convertRowIndexToModel(row);
            	Task task = project.getProjectChildAt(modelIndex);
                String stringValue = (UIManager.getInstance().isShowTaskOutline() ? 
                		task.getOutlineNumber() + " " + task.getName() : 
                		task.getName());
                return super.getTableCellRendererComponent(table, stringValue, 
                    isSelected, hasFocus, row, column);
            }
        });
        // Date columns all use the same renderer type, which formats with the user's current date
        // pattern and leaves null dates blank.
        getColumnExt(START).setCellRenderer(new DateRenderer());
        getColumnExt(END).setCellRenderer(new DateRenderer());
        getColumnExt(ACTUAL_START).setCellRenderer(new DateRenderer());
        getColumnExt(ACTUAL_END).setCellRenderer(new DateRenderer());
        getColumnExt(ESTIMATED_START).setCellRenderer(new DateRenderer());
        getColumnExt(RESCHEDULE_DATE).setCellRenderer(new DateRenderer());
        
        // Calendar cells keep the default text and are only right-aligned.
        getColumnExt(CALENDAR).setCellRenderer(new TaskCellRenderer() {
            private static final long serialVersionUID = 1L;

            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
                JLabel c = 
                    (JLabel) super.getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);
                c.setHorizontalAlignment(SwingConstants.RIGHT);
                return c;
            }
        });
        getColumnExt(PERCENT_COMPLETE).setCellRenderer(new CompletionCellRenderer());
        getColumnExt(PERCENT_WORK_COMPLETE).setCellRenderer(new CompletionCellRenderer());
        
        getColumnExt(COST).setCellRenderer(new CostCellRenderer());
        getColumnExt(ACTUAL_COST).setCellRenderer(new CostCellRenderer());
        getColumnExt(ACWP).setCellRenderer(new CostCellRenderer());
        getColumnExt(BCWP).setCellRenderer(new CostCellRenderer());
        getColumnExt(BCWS).setCellRenderer(new CostCellRenderer());
        getColumnExt(CV).setCellRenderer(new CostCellRenderer());
        getColumnExt(SV).setCellRenderer(new CostCellRenderer());
        // CPI and SPI are ratios, so they are formatted as plain numbers without a currency unit,
        // unlike the cost columns around them.
        getColumnExt(CPI).setCellRenderer(new DoubleCellRenderer());
        getColumnExt(SPI).setCellRenderer(new DoubleCellRenderer());
        getColumnExt(REMAINING_COST).setCellRenderer(new CostCellRenderer());
        getColumnExt(BUDGET).setCellRenderer(new CostCellRenderer());
        getColumnExt(BUDGET_VARIANCE).setCellRenderer(new CostCellRenderer());
        
        getColumnExt(WORK).setCellRenderer(new WorkCellRenderer());
        getColumnExt(ACTUAL_WORK).setCellRenderer(new WorkCellRenderer());
        getColumnExt(REMAINING_WORK).setCellRenderer(new WorkCellRenderer());
        
        getColumnExt(DURATION).setCellRenderer(new DurationCellRenderer());
        getColumnExt(ACTUAL_DURATION).setCellRenderer(new DurationCellRenderer());
        getColumnExt(REMAINING_DURATION).setCellRenderer(new DurationCellRenderer());
        
       
        // These English strings are the values stored through the editor; StatusCellRenderer and
        // the editor's list renderer map each one to its localized label.
        String[] statuses = new String[]{"Planning", "Awaiting Approval", "In progress","On hold", "Awaiting Closure", "Closed"};
        getColumnExt(STATUS).setCellEditor(
            new StatusCellEditor(new JComboBox(statuses)));
        getColumnExt(STATUS).setCellRenderer(new StatusCellRenderer());        
        
        getColumnExt(NOTES).setCellRenderer(new NotesCellRenderer());
        getColumnExt(NOTES).setCellEditor(new NotesCellEditor(new JTextField()));
        
        // Default renderer
        setDefaultRenderer(Object.class, new TaskCellRenderer());
    }

    /**
     * Listeners go into the shared listeners list; setProject uses this pair to swap undo
     * handlers.
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Fills the page-geometry fields. For example, with an imageable height of 720, zoom 1 and top
     * and bottom margins of 20, pageHeight = 720 * 1.3 - 20 - 2 - 20 - 2 = 892.
     */
    private void computeValues() {
        PrintManager pm = PrintManager.getInstance();
        PageFormat pageFormat = getPageFormat(0);
        pageHeight = pageFormat.getImageableHeight() * 1.3 / pm.getZoom()
                - pm.getTop() - 2.0 - pm.getBottom() - 2.0;
        pageWidth = pageFormat.getImageableWidth() * 1.3 / pm.getZoom()
                - pm.getLeft() - 2.0 - pm.getRight() - 2.0;
        // The row header width counts toward the printed width only when PrintManager is set to
        // show it; projectView must be a JProjectViewPortfolio.
        int rowHeaderWidth = pm.isShowRowHeader() ? ((JProjectViewPortfolio) projectView).getRowHeader().getWidth() : 0;
        tableWidth = getColumnModel().getTotalColumnWidth() + rowHeaderWidth;
        headerHeightOnPage = getTableHeader().getHeight();
        double oneRowHeight = getRowHeight();
        // With a repeated header, every page holds the same number of rows. Row height 16 and
        // header 20 give (892 - 20) / 16 = 54 rows, so 200 rows need ceil(200 / 54) = 4 pages.
        if (pm.isRepeatColumnHeader()) {
            int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
            totalVerticalNumPages = (int) Math.ceil(((double) getRowCount())
                    / numRowsOnAPageWithHeader);
        } else {
            // Without repetition, only the first page loses space to the header. With the numbers
            // above that is 54 rows, then 892 / 16 = 55 rows per page, so 200 rows give ceil(146 /
            // 55) + 1 = 4 pages. Ten rows give ceil(-44 / 55) + 1 = 1 page.
            int numRowsOnAPage = (int) (pageHeight / oneRowHeight);
            int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
            totalVerticalNumPages = (int) Math.ceil(
                    (((double) getRowCount()) - numRowsOnAPageWithHeader)
                    / numRowsOnAPage) + 1;
        }
        // Horizontal strips come from the total width including the row header. For example, 1500
        // wide on a 700-wide page gives ceil(2.14) = 3 strips.
        totalHorizontalNumPages = (int) Math.ceil(tableWidth / pageWidth);
    }

    /**
     * Recomputed on each call so a change of zoom, margins or page format is reflected. Pages form
     * a grid, so 3 strips by 4 row pages gives 12.
     */
    public int getNumberOfPages() {
        computeValues();
        return totalHorizontalNumPages * totalVerticalNumPages;
    }

    /**
     * Every page uses the application's single page format, whatever the index.
     */
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
        return SwingCommon.getApplication().getPageFormat();
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return this;
    }

    /**
     * Prints one cell of the page grid. The header strip is drawn first (on the first row of
     * pages, or on every page when the header repeats), then the row header (leftmost strips
     * only), then the table slice. Each is drawn by translating so the slice lands under a clip,
     * then translating back. Margins, borders, the header renderer and the backgrounds are
     * restored at the end.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D g2 = (Graphics2D) g;
        PrintManager pm = PrintManager.getInstance();
        computeValues();
        // Selection is cleared so selected rows are not printed highlighted.
        clearSelection();
        JTableHeader columnHeader = getTableHeader();
        // The header's normal renderer is swapped for EmptyHeaderRenderer during printing; it is
        // put back on both the no-such-page return and the normal return.
        TableCellRenderer oldRenderer = columnHeader.getDefaultRenderer();
        columnHeader.setDefaultRenderer(new EmptyHeaderRenderer());

        ((JProjectViewPortfolio) JPortfolioTable.this.projectView).getRowHeader().setBackground(Color.WHITE);
        // Table and row header get white backgrounds for printing; the look-and-feel colours are
        // restored before returning.
        setBackground(Color.WHITE);
        // Scales by zoom / 1.3, the inverse of the factor used in computeValues, so one page's
        // worth of table units fits the imageable area. At zoom 1 the scale is about 0.77.
        g2.scale(1.0 / (1.3 / pm.getZoom()), 1.0 / (1.3
                / pm.getZoom()));
        g2.setColor(Color.BLACK);
        double oneRowHeight = getRowHeight();
        // Recomputed with the same formulas as computeValues, so the row counts here match the
        // page counts; the two heights are whole rows only, leaving the partial-row remainder
        // unused.
        int numRowsOnAPageWithHeader = (int) ((pageHeight - headerHeightOnPage) / oneRowHeight);
        int numRowsOnAPage = (int) (pageHeight / oneRowHeight);
        double pageHeightForTableWithHeader = oneRowHeight * numRowsOnAPageWithHeader;
        double pageHeightForTable = oneRowHeight * numRowsOnAPage;
        int tableHorizontalNumPages = totalHorizontalNumPages;
        int totalNumPages = totalHorizontalNumPages * totalVerticalNumPages;
        // An index past the grid means printing is finished; returning NO_SUCH_PAGE tells the
        // print job to stop, after the on-screen appearance is restored.
        if (pageIndex >= totalNumPages) {
            columnHeader.setDefaultRenderer(oldRenderer);
            setBackground((Color) javax.swing.UIManager.get("Table.background"));
            ((JProjectViewPortfolio) projectView).getRowHeader().setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));
            return Printable.NO_SUCH_PAGE;
        }
        // Moves to the imageable origin, converted to the scaled units, then inside the left and
        // top margins.
        g2.translate(pageFormat.getImageableX() * 1.3 / pm.getZoom(),
                pageFormat.getImageableY() * 1.3 / pm.getZoom());
        g2.translate(pm.getLeft(), pm.getTop() + 2);
        // Pages are numbered across first. With 3 strips, page 7 is row 7 / 3 = 2 and strip 7 % 3
        // = 1.
        int verticalPageIndex = pageIndex / totalHorizontalNumPages;
        int horizontalPageIndex = pageIndex % totalHorizontalNumPages;
        JRowHeader rowHeader = ((JProjectViewPortfolio) projectView).getRowHeader();
        int rowHeaderWidth = pm.isShowRowHeader() ? rowHeader.getWidth() : 0;
        // The first strip gives up room to the row header and the last strip takes whatever width
        // remains. With tableWidth 1500, a row header of 50 and pageWidth 700: strip 0 is 650,
        // strip 1 is 700, strip 2 is 1500 - 1400 = 100. A single strip is 1500 - 50 = 1450.
        int clipWidth;
        if (horizontalPageIndex < tableHorizontalNumPages - 1) {
            if (horizontalPageIndex == 0) {
                clipWidth = (int) Math.ceil(pageWidth) - rowHeaderWidth;
            } else {
                clipWidth = (int) Math.ceil(pageWidth);
            }
        } else if (horizontalPageIndex == 0) {
            clipWidth = (int) Math.ceil(tableWidth - rowHeaderWidth
                    - horizontalPageIndex * pageWidth);
        } else {
            clipWidth = (int) Math.ceil(tableWidth - horizontalPageIndex
                    * pageWidth);
        }
        // The last row of pages is clipped to the rows actually left; earlier pages use whole-page
        // heights.
        int clipHeight;
        if (verticalPageIndex + 1 == totalVerticalNumPages) {
            if (!pm.isRepeatColumnHeader()) {
                int lastRowPrinted;
                if (verticalPageIndex == 0) {
                    lastRowPrinted = 0;
                } else {
                    // Rows already printed before this page: 54 on the first page plus 55 on each
                    // later one. For page row 3 that is 54 + 110 = 164, leaving 36 of 200 rows,
                    // which is 576 high at row height 16.
                    lastRowPrinted = numRowsOnAPageWithHeader + numRowsOnAPage
                            * (verticalPageIndex - 1);
                }
                int numRowsLeft = getRowCount() - lastRowPrinted;
                clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
            } else {
                // With a repeated header every page held 54 rows, so page row 3 starts after 162
                // rows and 38 remain.
                int lastRowPrinted = numRowsOnAPageWithHeader * verticalPageIndex;
                int numRowsLeft = getRowCount() - lastRowPrinted;
                clipHeight = (int) Math.ceil(oneRowHeight * numRowsLeft);
            }
        } else {
            if (!pm.isRepeatColumnHeader()) {
                if (verticalPageIndex == 0) {
                    clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
                } else {
                    clipHeight = (int) Math.ceil(pageHeightForTable);
                }
            } else {
                clipHeight = (int) Math.ceil(pageHeightForTableWithHeader);
            }
        }
        // The header is drawn when this page is on the first row, or on every row when it repeats.
        // The graphics are shifted left by the earlier strips and right by the row header, then
        // shifted back and moved down by the header height so the rows start below it.
        if (verticalPageIndex == 0 || (verticalPageIndex != 0 && pm.isRepeatColumnHeader())) {
            g2.translate(-horizontalPageIndex * pageWidth + rowHeaderWidth, 0);
            if (horizontalPageIndex == 0) {
                // The leftmost strip is clipped from x = 0. Later strips start rowHeaderWidth
                // earlier because the first strip's table area began after the row header.
                g2.setClip((int) (horizontalPageIndex * pageWidth), 0, clipWidth,
                        (int) Math.ceil(headerHeightOnPage));
            } else {
                g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeaderWidth,
                        0, clipWidth, (int) Math.ceil(headerHeightOnPage));
            }
            PrintManager.bufferAndPaint(g2, getTableHeader());
            g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                    headerHeightOnPage);
        }

        // The row header is only drawn on the leftmost strip. It is moved up by the height of rows
        // printed on earlier pages, clipped to this page's rows, painted if enabled, and then
        // moved back.
        if (horizontalPageIndex == 0) {
            if (pm.isRepeatColumnHeader()) {
                g2.translate(-horizontalPageIndex * pageWidth,
                        -(int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else {
                if (verticalPageIndex == 0) {
                    g2.translate(-horizontalPageIndex * pageWidth, 0);
                } else {
                    g2.translate(-horizontalPageIndex * pageWidth,
                            -(int) (pageHeightForTableWithHeader
                            + pageHeightForTable * (verticalPageIndex - 1)));
                }
            }
            if (pm.isRepeatColumnHeader()) {
                g2.setClip((int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        rowHeaderWidth, clipHeight);
            } else {
                if (verticalPageIndex == 0) {
                    g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                            rowHeaderWidth, clipHeight);
                } else {
                    g2.setClip((int) (horizontalPageIndex * pageWidth),
                            (int) (pageHeightForTableWithHeader
                            + pageHeightForTable * (verticalPageIndex - 1)),
                            rowHeaderWidth, clipHeight);
                }
            }
            if (pm.isShowRowHeader()) {
                PrintManager.bufferAndPaint(g2, rowHeader);
            }
            if (pm.isRepeatColumnHeader()) {
                g2.translate(horizontalPageIndex * pageWidth,
                        (int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else {
                if (verticalPageIndex == 0) {
                    g2.translate(horizontalPageIndex * pageWidth, 0);
                } else {
                    g2.translate(horizontalPageIndex * pageWidth,
                            (int) (pageHeightForTableWithHeader
                            + pageHeightForTable * (verticalPageIndex - 1)));
                }
            }
        }
        // Shifts the table so this page's slice sits under the origin: left by earlier strips,
        // right by the row header, and up by the rows on earlier pages, using the same vertical
        // offsets as clipHeight.
        if (pm.isRepeatColumnHeader()) {
            g2.translate(-horizontalPageIndex * pageWidth + rowHeaderWidth,
                    -(int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else {
            if (verticalPageIndex == 0) {
                g2.translate(-horizontalPageIndex * pageWidth + rowHeaderWidth, 0);
            } else {
                g2.translate(-horizontalPageIndex * pageWidth + rowHeaderWidth,
                        -(int) (pageHeightForTableWithHeader
                        + pageHeightForTable * (verticalPageIndex - 1)));
            }
        }
        // The clip is expressed in table coordinates after the shift, so its x and y equal the
        // slice's start inside the table. The width and height are the clipWidth and clipHeight
        // computed above.
        if (pm.isRepeatColumnHeader()) {
            if (horizontalPageIndex == 0) {
                g2.setClip((int) (horizontalPageIndex * pageWidth),
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        clipWidth, clipHeight);
            } else {
                g2.setClip((int) (horizontalPageIndex * pageWidth) - rowHeaderWidth,
                        (int) (pageHeightForTableWithHeader * verticalPageIndex),
                        clipWidth, clipHeight);
            }
        } else {
            if (horizontalPageIndex == 0) {
                if (verticalPageIndex == 0) {
                    g2.setClip((int) (horizontalPageIndex * pageWidth), 0,
                            clipWidth, clipHeight);
                } else {
                    g2.setClip((int) (horizontalPageIndex * pageWidth),
                            (int) (pageHeightForTableWithHeader
                            + pageHeightForTable * (verticalPageIndex - 1)),
                            clipWidth, clipHeight);
                }
            } else {
                if (verticalPageIndex == 0) {
                    g2.setClip((int) (horizontalPageIndex * pageWidth)
                            - rowHeaderWidth, 0, clipWidth, clipHeight);
                } else {
                    g2.setClip((int) (horizontalPageIndex * pageWidth)
                            - rowHeaderWidth,
                            (int) (pageHeightForTableWithHeader
                            + pageHeightForTable * (verticalPageIndex - 1)),
                            clipWidth, clipHeight);
                }
            }
        }
        // Paints the whole table through PrintManager's buffer; only the clipped slice reaches the
        // page.
        PrintManager.bufferAndPaint(g2, JPortfolioTable.this);

        // Reverses the table translation so the origin is back below the header, ready to undo the
        // header and margin shifts.
        if (pm.isRepeatColumnHeader()) {
            g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                    (int) (pageHeightForTableWithHeader * verticalPageIndex));
        } else {
            if (verticalPageIndex == 0) {
                g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                        (int) (pageHeightForTableWithHeader * verticalPageIndex));
            } else {
                g2.translate(horizontalPageIndex * pageWidth - rowHeaderWidth,
                        (int) (pageHeightForTableWithHeader
                        + pageHeightForTable * (verticalPageIndex - 1)));
            }
        }
        // Removes the header offset added only when a header was drawn on this page.
        if (verticalPageIndex == 0 || (verticalPageIndex != 0 && pm.isRepeatColumnHeader())) {
            g2.translate(0, -headerHeightOnPage);
        }
        g2.translate(-pm.getLeft(), -pm.getTop() - 2);
        // The table's clip would hide the header, footer and borders outside it.
        g2.setClip(null);
        // Top text, bottom text and borders are drawn in the margin-relative space with the same
        // width and height that computeValues used for the page content.
        pm.printTop(g2, pageWidth - 2.0, pageHeight - 2.0);
        pm.printBottom(g2, pageWidth - 2.0, pageHeight - 2.0, project, JPortfolioTable.this, pageIndex);
        pm.printBorders(g2, pageWidth - 2.0, pageHeight - 2.0);
        // Moves back from the imageable origin; the original header renderer and backgrounds are
        // then restored so the on-screen table looks as before.
        g2.translate(-pageFormat.getImageableX() * 1.3 / pm.getZoom(),
                -pageFormat.getImageableY() * 1.3 / pm.getZoom());
        columnHeader.setDefaultRenderer(oldRenderer);
        setBackground((Color) javax.swing.UIManager.get("Table.background"));
        rowHeader.setBackground((Color) javax.swing.UIManager.get("TableHeader.background"));
        return Printable.PAGE_EXISTS;
    }

    /**
     * Both counts run computeValues, so they always reflect the current settings.
     */
    public int getHorizontalNumberOfPages() {
        computeValues();
        return totalHorizontalNumPages;
    }

    public int getVerticalNumberOfPages() {
        computeValues();
        return totalVerticalNumPages;
    }

    /**
     * Uses the on-screen table size plus the row header width when the row header is printed,
     * independent of the paging computed above.
     */
    public Dimension getPrintSize() {
        Dimension d = new Dimension();
        PrintManager pm = PrintManager.getInstance();
        int rowHeaderWidth = pm.isShowRowHeader() ? ((JProjectViewPortfolio) projectView).getRowHeader().getWidth() : 0;
        d.setSize(rowHeaderWidth + getWidth(), getHeight());
        return d;
    }

    /**
     * Edits status with a combo of the English values. Only the list's display is localized, so
     * the selected item written back to the model is still the English string.
     */
    private class StatusCellEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 1L;

        public StatusCellEditor(JComboBox resourcesCombo) {
            super(resourcesCombo);
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            JComboBox combo =
                    (JComboBox) super.getTableCellEditorComponent(table, value,
                    isSelected, row, column);
            // A new list renderer is installed on each edit; each English value is swapped for its
            // localized label before default rendering.
            combo.setRenderer(new DefaultListCellRenderer() {

                public Component getListCellRendererComponent(JList list,
                        Object value, int index,
                        boolean isSelected,
                        boolean cellHasFocus) {
                    // A value that matches none of the six strings is shown unchanged.
                    String stringValue = value.toString();
                    String i18nValue = value.toString();
                    if (stringValue.equals("Planning")) {
                        i18nValue = PLANNING;
                    } else if (stringValue.equals("Awaiting Approval")) {
                        i18nValue = AWAITING_APPROVAL;
                    } else if (stringValue.equals("Awaiting Closure")) {
                        i18nValue = AWAITING_CLOSURE;
                    } else if (stringValue.equals("In progress")) {
                        i18nValue = IN_PROGRESS;
                    } else if (stringValue.equals("On hold")) {
                        i18nValue = ON_HOLD;
                    } else if (stringValue.equals("Closed")) {
                        i18nValue = CLOSED;
                    } 
                    return super.getListCellRendererComponent(list, i18nValue,
                            index, isSelected,
                            cellHasFocus);
                }
            });
            // Preselects the cell's current value, so the combo opens on the existing status.
            combo.setSelectedItem(value);
            return combo;
        }
    }

    /**
     * Renders completion values through CompletionFormat, right-aligned. Empty tasks and null
     * values render as blank cells.
     */
    private class CompletionCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // The view row is converted to a model index before the task is looked up. Empty
            // tasks and null values render as blank cells.
            Task task = project.getProjectChildAt(JPortfolioTable.this.convertRowIndexToModel(row));
            if (task.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null,
                        isSelected, hasFocus, row, column);
            }
            double completion = ((Double) value);
            CompletionFormat format = new CompletionFormat();
            String s = format.format(completion);
            JLabel c =
                    (JLabel) super.getTableCellRendererComponent(table, s,
                    isSelected, hasFocus, row, column);
            c.setHorizontalAlignment(SwingConstants.RIGHT);
            return c;
        }
    }

    /**
     * Shows notes as one line of text; notes stored as HTML are converted to plain text for
     * display only, and empty tasks render blank.
     */
    protected class NotesCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Task task = project.getProjectChildAt(JPortfolioTable.this.convertRowIndexToModel(row));
            if (task.isEmpty()) {
                return super.getTableCellRendererComponent(table, null,
                        isSelected, hasFocus, row, column);
            }
            if (Utils.isHTMLText(value.toString())) {
                return super.getTableCellRendererComponent(table,
                        Utils.HTML2PlainText(value.toString()), isSelected,
                        hasFocus, row, column);
            }
            return super.getTableCellRendererComponent(table, value.toString(),
                    isSelected, hasFocus, row, column);
        }
    }

    /**
     * Edits notes in a text field with a thin black border. HTML notes trigger a warning that
     * formatting will be lost, and the editor starts from the plain-text version, so committing
     * the edit stores plain text.
     */
    protected class NotesCellEditor extends DefaultCellEditor {
        private static final long serialVersionUID = 1L;

        public NotesCellEditor(JTextField textField) {
            super(textField);
            textField.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            if (Utils.isHTMLText(value.toString())) {
                JOptionPane.showMessageDialog(JPortfolioTable.this,
                        I18nTexts.I18N_MESSAGES.getString("task.formatLost"),
                        "", JOptionPane.WARNING_MESSAGE);
                return super.getTableCellEditorComponent(table,
                        Utils.HTML2PlainText(value.toString()), isSelected,
                        row, column);
            }
            return super.getTableCellEditorComponent(table, value.toString(),
                    isSelected, row, column);
        }
    }

    /**
     * Maps each stored English status to its localized label and right-aligns it; any other value
     * is shown as is.
     */
    private class StatusCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            String stringValue = value.toString();
            String i18nValue = value.toString();
            if (stringValue.equals("Planning")) {
                i18nValue = PLANNING;
            } else if (stringValue.equals("Awaiting Approval")) {
                i18nValue = AWAITING_APPROVAL;
            } else if (stringValue.equals("Awaiting Closure")) {
                i18nValue = AWAITING_CLOSURE;
            } else if (stringValue.equals("In progress")) {
                i18nValue = IN_PROGRESS;
            } else if (stringValue.equals("On hold")) {
                i18nValue = ON_HOLD;
            } else if (stringValue.equals("Closed")) {
                i18nValue = CLOSED;
            } 	
            JLabel c =
                    (JLabel) super.getTableCellRendererComponent(table,
                    i18nValue, isSelected, hasFocus, row, column);
            c.setHorizontalAlignment(SwingConstants.RIGHT);
            return c;
        }
    }

    /**
     * Formats a Long duration with the row task's duration format, right-aligned; empty tasks and
     * null values render blank.
     */
    private class DurationCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Task task = project.getProjectChildAt(JPortfolioTable.this.convertRowIndexToModel(row));
            if (task.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null,
                        isSelected, hasFocus, row, column);
            }
            String s = TaskDurationFormat.formatDuration(task, ((Long) value));
            JLabel c =
                    (JLabel) super.getTableCellRendererComponent(table, s,
                    isSelected, hasFocus, row, column);
            c.setHorizontalAlignment(SwingConstants.RIGHT);
            return c;
        }
    }

    /**
     * Builds a SimpleDateFormat from the current application pattern on every paint, so a pattern
     * change shows at the next repaint. A null date goes through unformatted and renders empty.
     */
    private class DateRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            JLabel renderer;
            if (value != null) {
                DateFormat df = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
                String text = df.format((Date) value);
                renderer =
                        (JLabel) super.getTableCellRendererComponent(table,
                        text, isSelected, hasFocus, row, column);
            } else {
                renderer =
                        (JLabel) super.getTableCellRendererComponent(table,
                        value, isSelected, hasFocus, row, column);
            }
            renderer.setHorizontalAlignment(SwingConstants.RIGHT);
            return renderer;
        }
    }

    /**
     * Formats a Long work amount through TaskWorkDurationFormat for the row task, right-aligned;
     * empty tasks and null values render blank.
     */
    class WorkCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Task task = project.getProjectChildAt(JPortfolioTable.this.convertRowIndexToModel(row));
            if (task.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null,
                        isSelected, hasFocus, row, column);
            }
            String s = TaskWorkDurationFormat.formatWork(task, (Long) value);
            JLabel c =
                    (JLabel) super.getTableCellRendererComponent(table, s,
                    isSelected, hasFocus, row, column);
            c.setHorizontalAlignment(SwingConstants.RIGHT);
            return c;
        }
    }

    /**
     * Formats the Double with the row task's own currency unit, so rows in different currencies
     * each show their own symbol.
     */
    class CostCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Task task = project.getProjectChildAt(JPortfolioTable.this.convertRowIndexToModel(row));
            if (task.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null,
                        isSelected, hasFocus, row, column);
            }
            Double cost = ((Double) value);
            String s = Utils.formatCost(cost, task.getCurrencyUnit());
            JLabel c =
                    (JLabel) super.getTableCellRendererComponent(table, s,
                    isSelected, hasFocus, row, column);
            c.setHorizontalAlignment(SwingConstants.RIGHT);
            return c;
        }
    }

    /**
     * Formats the ratio with grouping and the currency fraction digits. With 2 digits, 1234.5
     * becomes 1,234.50 in an English locale. The Formatter is closed after use.
     */
    class DoubleCellRenderer extends TaskCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Task task = project.getProjectChildAt(JPortfolioTable.this.convertRowIndexToModel(row));
            if (task.isEmpty() || value == null) {
                return super.getTableCellRendererComponent(table, null,
                        isSelected, hasFocus, row, column);
            }
            Double cost = ((Double) value);
            Formatter formatter = new Formatter();
            formatter.format("%,." + CurrencyManager.getFractionDigits() + "f", cost);
            String s = formatter.toString();
            formatter.close();
            JLabel c =
                    (JLabel) super.getTableCellRendererComponent(table, s,
                    isSelected, hasFocus, row, column);
            c.setHorizontalAlignment(SwingConstants.RIGHT);
            return c;
        }
    }

    public JProjectView getProjectView() {
        return projectView;
    }

    /**
     * The project view supplies the row header used when printing, so it must be set before any
     * page count or print call.
     */
    public void setProjectView(JProjectView projectView) {
        this.projectView = projectView;
    }

    public Task getProject() {
        return project;
    }

    /**
     * Overwrites the array from getSelectedRows in place with model indexes, keeping the view
     * selection order. An empty selection returns an empty array.
     */
    public int[] getSelectedModelRows() {
        int[] selectedRows = getSelectedRows();
        int indexSelected = 0;
        for (int crt : selectedRows) {
            int modelIndex = convertRowIndexToModel(crt);
            selectedRows[indexSelected] = modelIndex;
            ++indexSelected;
        }
        return selectedRows;
    }

    /**
     * Replaces the selection with the rows of the given tasks, mapping each model index to its
     * current view position so sorting or filtering does not pick the wrong row.
     */
    public void selectTasks(List<Task> tasks) {
        clearSelection();
        PortfolioTableModel model = (PortfolioTableModel) getModel();
        for (Task task : tasks) {
            int taskIndex = model.getIndexForTask(task);
            int viewIndex = convertRowIndexToView(taskIndex);
            addRowSelectionInterval(viewIndex, viewIndex);
        }
    }

    /**
     * Keeps the custom data column headers in step with custom field names from the current
     * company's FieldManager.
     */
    private class FieldHandler extends FieldAdapter {

        @Override
        public void taskNameChanged(FieldEvent event) {
            int index = event.getTaskIndex();
            String name = event.getName();
            // The event index is zero-based among the last ten model columns. With 44 model
            // columns, index 0 renames model column 34 and the view column Data 1.
            int column = getModel().getColumnCount() - 10 + index;
            ((PortfolioTableModel)getModel()).setColumnName(column, name);
            getColumnExt(DATA+(index+1)).setHeaderValue(name);
            // Header sizes are recalculated so a longer or shorter name is laid out and drawn at
            // once.
            getTableHeader().resizeAndRepaint();
        }
    }
}
