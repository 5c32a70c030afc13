/*
 * Copies selected table rows to the clipboard as tab-separated text and pastes such text back into
 * a table, so cells can move to and from a spreadsheet. The constructor binds the platform's copy
 * and paste keys on one JTable, and actionPerformed handles both by matching the action command
 * strings registered there. The static *ToString methods each build one line per selected row and
 * one tab-separated field per visible column. They format durations, dates, percentages and
 * currencies per column identifier, so pasted text reads as it does on screen.
 */
package com.raltalin.util;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JHumanResourcesTable;
import com.raltalin.jpm.ui.component.JMaterialResourcesTable;
import com.raltalin.jpm.ui.component.model.HumanResourcesTableModel;
import com.raltalin.jpm.ui.component.model.MaterialResourcesTableModel;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.treetablechart.JEPSTable;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.model.EPSTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

/**
 * Adapts a Table into a spreadsheet, allowing cut and paste from and to Excel.
 */
public class ExcelAdapter implements ActionListener {

    /**
     * Scratch fields overwritten on every pasted line and cell; they hold nothing between calls.
     */
    private String rowstring, value;
    /**
     * Fetched once here; paste reads from this instance, while copy fetches the clipboard again
     * before writing.
     */
    private Clipboard system;
    private StringSelection stsel;
    private JTable jTable1 = null;

    /**
     * The Excel Adapter is constructed with a JTable on which it enables
     * copy and paste functionality.
     */
    public ExcelAdapter(JTable jTable1) {
        this.jTable1 = jTable1;
        KeyStroke copy;
        // Mac shortcuts use the Command key (META), other systems use Control; the same test picks
        // the paste modifier below.
        if (SystemUtilities.isOSMac()) {
            copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK, false);
        } else {
            copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK, false);
        }

        KeyStroke paste;
        if (SystemUtilities.isOSMac()) {
            paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK, false);
        } else {
            paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK, false);
        }

        // WHEN_FOCUSED fires only while the table itself has focus; the "Copy" and "Paste" strings
        // become the action commands that actionPerformed compares against.
        jTable1.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        jTable1.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    public JTable getJTable() {
        return jTable1;
    }

    /**
     * Key bindings stay on the table passed to the constructor; this only changes which table
     * later copy and paste actions read and write.
     */
    public void setJTable(JTable jTable1) {
        this.jTable1 = jTable1;
    }

    /**
     * Out : a line-separated String of tasks
     */
    public static String tasksToString(JTreeTable table) {
        StringBuffer buffer = new StringBuffer();
        // ncols and cols both count only visible columns, so a tab goes between fields but never
        // after the last one.
        int ncols = table.getColumnCount(false);
        int nrows = table.getSelectedRowCount();
        int[] rows = table.getSelectedRows();
        List<TableColumn> cols = table.getColumns(false);
        for (int r = 0; r < nrows; r++) {
            // A selected view row is turned into its Task through the tree path, since tree rows
            // do not map to a flat list.
            Task t = (Task) table.getPathForRow(rows[r]).getLastPathComponent();
            // Empty tasks produce no line at all, not a blank one.
            if (!t.isEmpty()) {
                int i = 0;
                for (TableColumn tc : cols) {
                    // Values come from the tree table model by task and model column index, so
                    // reordering columns in the view does not change which value is read.
                    Object value = table.getTreeTableModel().getValueAt(t, tc.getModelIndex());
                    String s = (value == null) ? "" : value.toString();
                    if (value != null) {
                        // The INFO column is always exported as an empty field.
                        if (tc.getIdentifier().equals(TaskTreeTableModel.INFO)) {
                            s = "";
                        } else if (tc.getIdentifier().equals(TaskTreeTableModel.DURATION) || tc.getIdentifier().equals(TaskTreeTableModel.ACTUAL_DURATION) || tc.getIdentifier().equals(TaskTreeTableModel.REMAINING_DURATION)) {
                            s = TaskDurationFormat.formatDuration(t, (Long) value);
                        } else if (tc.getIdentifier().equals(TaskTreeTableModel.START) || tc.getIdentifier().equals(TaskTreeTableModel.ACTUAL_START) || tc.getIdentifier().equals(TaskTreeTableModel.ACTUAL_END) || tc.getIdentifier().equals(TaskTreeTableModel.END)) {
                            if (value != null) {
                                s = new SimpleDateFormat(UIManager.getInstance().getDateFormat()).format((Date) value);
                            } else {
                                s = "";
                            }
                        } else if (tc.getIdentifier().equals(TaskTreeTableModel.PERCENT_COMPLETE) || tc.getIdentifier().equals(TaskTreeTableModel.PERCENT_WORK_COMPLETE)) {
                            // The model holds percentages as 0 to 100, so 45.0 becomes 0.45, which
                            // the percent format prints as 45% in a typical locale.
                            double d = (Double) value;
                            NumberFormat nf = NumberFormat.getPercentInstance();
                            s = nf.format(d / 100);
                        } else if (tc.getIdentifier().equals(TaskTreeTableModel.FIXED_COST) || tc.getIdentifier().equals(TaskTreeTableModel.COST) || tc.getIdentifier().equals(TaskTreeTableModel.ACTUAL_COST) || tc.getIdentifier().equals(TaskTreeTableModel.REMAINING_COST)) {
                            Double d = (Double) value;
                            Formatter f = new Formatter();
                            // Builds a format pattern from the currency unit and fraction digits:
                            // with unit "$" and 2 digits the pattern is "$%.2f", so 12.5 prints as
                            // $12.50.
                            f.format(table.getProject().getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", d);
                            s = f.toString();
                        } else if (tc.getIdentifier().equals(TaskTreeTableModel.WORK) || tc.getIdentifier().equals(TaskTreeTableModel.ACTUAL_WORK) || tc.getIdentifier().equals(TaskTreeTableModel.REMAINING_WORK)) {
                            s = TaskWorkDurationFormat.formatWork(t, (Long) value);
                        }
                    }
                    buffer.append(s);
                    if (i < ncols - 1) {
                        buffer.append("\t");
                    }
                    i++;
                }
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Out : a line-separated String of resources
     */
    public static String resourcesToString(JXTable table) {
        StringBuffer buffer = new StringBuffer();
        int ncols = table.getColumnCount(false);
        int nrows = table.getSelectedRowCount();
        int[] rows = table.getSelectedRows();
        List<TableColumn> cols = table.getColumns(false);
        for (int r = 0; r < nrows; r++) {
            Resource res = null;
            Task p = null;
            if (table instanceof JHumanResourcesTable) {
                p = ((JHumanResourcesTable) table).getProject();
                // Resource tables can show blank rows past the last resource; with 3 human
                // resources the last valid index is 2, so a selected row 3 is skipped.
                if (rows[r] > p.getCompany().getHumanResourcesNumber() - 1) {
                    continue; // row can be empty in JResourcesTable
                }
                res = p.getCompany().getHumanResourceAt(rows[r]);
            } else {
                // Any table that is not a JHumanResourcesTable is cast to JMaterialResourcesTable
                // here.
                p = ((JMaterialResourcesTable) table).getProject();
                if (rows[r] > p.getCompany().getMaterialResourcesNumber() - 1) {
                    continue; // row can be empty in JResourcesTable
                }
                res = p.getCompany().getMaterialResourceAt(rows[r]);
            }
            if (!res.isEmpty()) {
                int i = 0;
                for (TableColumn tc : cols) {
                    // The model index is converted to a view index because JXTable.getValueAt
                    // takes view coordinates.
                    Object value = table.getValueAt(rows[r], table.convertColumnIndexToView(tc.getModelIndex()));
                    String s = (value == null) ? "" : value.toString();
                    if (value != null) {
                        if (tc.getIdentifier().equals(MaterialResourcesTableModel.PRICE_PER_UNIT)) {
                            Double d = (Double) value;
                            Formatter f = new Formatter();
                            f.format(p.getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", d);
                            s = f.toString();
                        } else if (tc.getIdentifier().equals(HumanResourcesTableModel.STANDARD_RATE) || tc.getIdentifier().equals(HumanResourcesTableModel.OVERTIME_RATE)) {
                            Double d = (Double) value;
                            Formatter f = new Formatter();
                            // Rates get the same currency formatting as prices plus a "/h" suffix,
                            // e.g. $20.00/h.
                            f.format(p.getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f/h", d);
                            s = f.toString();
                        }
                    }
                    buffer.append(s);
                    if (i < ncols - 1) {
                        buffer.append("\t");
                    }
                    i++;
                }
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Out : a line-separated String of anything
     */
    public static String toString(JXTable table) {
        // Generic export with no per-column formatting: each value's own toString is written, and
        // null becomes an empty field.
        StringBuffer sbf = new StringBuffer();
        int ncols = table.getColumnCount(false);
        int nrows = table.getSelectedRowCount();
        int[] rows = table.getSelectedRows();
        List<TableColumn> cols = table.getColumns(false);
        for (int r = 0; r < nrows; r++) {
            int i = 0;
            for (TableColumn tc : cols) {
                Object value = table.getValueAt(rows[r], table.convertColumnIndexToView(tc.getModelIndex()));
                sbf.append(value == null ? "" : value);
                if (i < ncols - 1) {
                    sbf.append("\t");
                }
                i++;
            }
            sbf.append("\n");
        }
        return sbf.toString();
    }

    /**
     * Out : a line-separated String of projects
     */
    public static String projectsToString(JXTable table) {
        StringBuffer buffer = new StringBuffer();
        int ncols = table.getColumnCount(false);
        int nrows = table.getSelectedRowCount();
        int[] rows = table.getSelectedRows();
        List<TableColumn> cols = table.getColumns(false);
        // Assumes the table is a JEPSTable; each project row is resolved through the company's
        // root task.
        Task rootTask = ((JEPSTable) table).getProject().getCompany().getRootTask();
        for (int r = 0; r < nrows; r++) {
            // The selected view row index is used directly as the project child index, so the two
            // orders must match.
            Task p = rootTask.getProjectChildAt(rows[r]);
            int i = 0;
            for (TableColumn tc : cols) {
                Object value = table.getValueAt(rows[r], table.convertColumnIndexToView(tc.getModelIndex()));
                String s = (value == null) ? "" : value.toString();
                if (value != null) {
                    if (tc.getIdentifier().equals(EPSTableModel.DURATION)) {
                        // Durations and work are formatted against the row's project, so the
                        // project's own settings shape the text.
                        s = TaskDurationFormat.formatDuration(p, (Long) value);
                    } else if (tc.getIdentifier().equals(EPSTableModel.START) || tc.getIdentifier().equals(EPSTableModel.ESTIMATED_START) || tc.getIdentifier().equals(EPSTableModel.END)) {
                        if (value != null) {
                            s = new SimpleDateFormat(UIManager.getInstance().getDateFormat()).format((Date) value);
                        } else {
                            s = "";
                        }
                    } else if (tc.getIdentifier().equals(EPSTableModel.PERCENT_COMPLETE) || tc.getIdentifier().equals(EPSTableModel.PERCENT_WORK_COMPLETE)) {
                        double d = (Double) value;
                        NumberFormat nf = NumberFormat.getPercentInstance();
                        s = nf.format(d / 100);
                    } else if (tc.getIdentifier().equals(EPSTableModel.COST)) {
                        Double d = (Double) value;
                        Formatter f = new Formatter();
                        f.format(p.getCompany().getRootTask().getCurrencyUnit() + "%." + CurrencyManager.getFractionDigits() + "f", d);
                        s = f.toString();
                    } else if (tc.getIdentifier().equals(EPSTableModel.WORK)) {
                        s = TaskWorkDurationFormat.formatWork(p, (Long) value);
                    }
                }
                buffer.append(s);
                if (i < ncols - 1) {
                    buffer.append("\t");
                }
                i++;
            }
            buffer.append("\n");
        }
        return buffer.toString();
    }

    /**
     * This method is activated on the Keystrokes we are listening to in this
     * implementation. Here it listens for copy or paste selection and
     * acts upon.
     */
    public void actionPerformed(ActionEvent e) {

        // compareTo returning 0 means the command string equals "Copy" exactly.
        if (e.getActionCommand().compareTo("Copy") == 0) {
            StringBuffer sbf = new StringBuffer();
            // Check to ensure we have selected only a contiguous block of
            // cells
            int numcols = jTable1.getSelectedColumnCount();
            int numrows = jTable1.getSelectedRowCount();
            int[] rowsselected = jTable1.getSelectedRows();
            int[] colsselected = jTable1.getSelectedColumns();
            // The selection must be one contiguous rectangle: rows {2,3,4} give 3 - 1 == 4 - 2 and
            // pass, while rows {2,4} give 2 - 1 != 4 - 2 and are rejected with an error dialog;
            // columns are checked the same way.
            if (!((numrows - 1 == rowsselected[rowsselected.length - 1] - rowsselected[0] && numrows == rowsselected.length) && (numcols - 1 == colsselected[colsselected.length - 1] - colsselected[0] && numcols == colsselected.length))) {
                JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("excelAdapter.invalidCopySelection"), I18nTexts.I18N_MESSAGES.getString("excelAdapter.invalidCopySelection"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            for (int i = 0; i < numrows; i++) {
                for (int j = 0; j < numcols; j++) {
                    // Cells are read in view coordinates, in the order the user sees them.
                    Object cell = jTable1.getValueAt(rowsselected[i], colsselected[j]);
                    sbf.append(cell == null ? "" : cell);
                    if (j < numcols - 1) {
                        sbf.append("\t");
                    }
                }
                sbf.append("\n");
            }
            stsel = new StringSelection(sbf.toString());
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection is also passed as the clipboard owner, so it is told when another
            // program replaces the contents.
            system.setContents(stsel, stsel);
        }
        if (e.getActionCommand().compareTo("Paste") == 0) {
            // Pasted text is anchored at the first selected row and column and fills down and to
            // the right from there.
            int startRow = jTable1.getSelectedRows()[0];
            int startCol = jTable1.getSelectedColumns()[0];
            try {
                // If the clipboard does not hold text, getTransferData throws; the catch block
                // below logs it and nothing is pasted.
                String trstring = (String) (system.getContents(this).getTransferData(DataFlavor.stringFlavor));
                // Every separator is honoured, so empty lines and empty cells keep their place and
                // later values stay in their own rows and columns.
                String[] lines = trstring.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    rowstring = lines[i];
                    // The -1 limit keeps trailing empty cells, so "a\t" yields two cells and the
                    // empty one still overwrites its column.
                    String[] cells = rowstring.split("\t", -1);
                    for (int j = 0; j < cells.length; j++) {
                        value = cells[j];
                        // Cells that would fall past the last row or column are dropped silently:
                        // pasting "a\tb" at column 1 of a 2-column table writes "a" and discards
                        // "b".
                        if (startRow + i < jTable1.getRowCount() && startCol + j < jTable1.getColumnCount()) {
                            jTable1.setValueAt(value, startRow + i, startCol + j);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure during paste is logged and printed; rows set before the failure keep
                // their new values.
                Common.logException("Error:", ex);
                ex.printStackTrace();
            }
        }
    }
}
