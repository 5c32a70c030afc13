/*
 * Copies and pastes rectangular blocks of table cells as text, with cells separated by tabs and
 * each row ended by a newline, through the system clipboard. An instance binds copy and paste
 * keystrokes to one JTable, and its actionPerformed either puts the selected block's raw cell
 * values on the clipboard or writes clipboard text back cell by cell, starting at the first
 * selected row and column. Static helpers serve the task tree table, the human and material
 * resource tables, a generic JXTable and the portfolio table. The ...ToString helpers build text
 * from the selected rows, formatting durations, dates, percentages, costs and work according to
 * each column's identifier. The stringTo... helpers read the clipboard and parse each token with
 * the format that matches its column before calling setValueAt.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.CurrencyManager;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JHumanResourcesTable;
import com.raltalin.jpm.ui.component.JMaterialResourcesTable;
import com.raltalin.jpm.ui.component.model.HumanResourcesTableModel;
import com.raltalin.jpm.ui.component.model.MaterialResourcesTableModel;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.CostFormat;
import com.raltalin.jpm.ui.component.util.PositiveFormat;
import com.raltalin.jpm.ui.component.util.TaskDurationFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.model.PortfolioTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Class ExcelAdapter implements Excel-style copy/paste of rectangular blocks
 * of cells as tab-delimited text through the system clipboard. It registers
 * the copy and paste key combinations on the table and handles them as an
 * ActionListener.
 */
public class ExcelAdapter implements ActionListener {
    /**
     * Text of the clipboard row being pasted in actionPerformed; it is overwritten for each row
     * and is not read anywhere else.
     */
    private String rowstring;

    /**
     * Current token of the row being pasted in actionPerformed; it is either a tab separator or
     * the text of one cell.
     */
    private String value;

    /**
     * System clipboard, fetched in the constructor so that a paste works before any copy, and
     * fetched again on each copy.
     */
    private Clipboard system;

    /**
     * Last selection put on the clipboard by a copy; it is passed as both the contents and the
     * owner.
     */
    private StringSelection stsel;

    /**
     * Table the keystrokes are registered on; copy reads from it and paste writes into it.
     */
    private JTable jTable1;

    /**
     * Binds copy and paste keystrokes on the given table to this listener, and fetches the system
     * clipboard that paste reads from.
     */
    public ExcelAdapter(JTable myJTable) {
        this.jTable1 = myJTable;

        // Copy keystroke (Meta-C on Mac, Ctrl-C elsewhere)
        KeyStroke copy;
        if (SystemUtilities.isOSMac()) {
            copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK);
        } else {
            copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK);
        }

        // Paste keystroke (Meta-V on Mac, Ctrl-V elsewhere)
        KeyStroke paste;
        if (SystemUtilities.isOSMac()) {
            paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK);
        } else {
            paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK);
        }

        // The action command strings "Copy" and "Paste" must match the strings compared in
        // actionPerformed, or the keystrokes do nothing; WHEN_FOCUSED limits them to the moment
        // the table has keyboard focus.
        this.jTable1.registerKeyboardAction(this, "Copy", copy,
                JComponent.WHEN_FOCUSED);
        this.jTable1.registerKeyboardAction(this, "Paste", paste,
                JComponent.WHEN_FOCUSED);

        // The clipboard is fetched here so that paste has a clipboard to read even if no copy has
        // happened yet.
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /**
     * @return the jTable1
     */
    public JTable getJTable() {
        return jTable1;
    }

    /**
     * @param myTable the jTable1 to set
     */
    public void setJTable(JTable myTable) {
        // The keystrokes stay registered on the table given to the constructor; after this call
        // those keystrokes copy from and paste into the new table.
        this.jTable1 = myTable;
    }

    /**
     * Builds tab-separated text for the selected rows of the task tree table, one line per
     * non-empty task, with the cells ordered as in getColumns(false) and each value formatted as a
     * user would read it.
     */
    public static String tasksToString(JTreeTable table){
        StringBuffer excelStr = new StringBuffer();
        int columnCount = table.getColumnCount(false);
        int rowCount = table.getSelectedRowCount();
        int[] rowIndexes = table.getSelectedRows();
        List colList = table.getColumns(false);

        for (int i = 0; i < rowCount; i++) {
            // Each selected view row is mapped to its Task through its tree path; a task reporting
            // isEmpty produces no line, so the output can hold fewer lines than there are selected
            // rows.
            Task task = (Task)table.getPathForRow(rowIndexes[i]).getLastPathComponent();
            if(!task.isEmpty()){
                int cellCount = 0;
                for (Object element : colList) {
                    TableColumn column = (TableColumn)element;
                    Object value;
                    // Values come straight from the tree table model by model index, not from the
                    // cell renderers, so every typed column has to be formatted below.
                    value = table.getTreeTableModel().getValueAt(task, column.getModelIndex());
                    // A null value becomes empty text and skips all type-specific formatting.
                    String text = value == null ? "" : value.toString();
                    if (value != null) {
                        // The INFO column is always copied as empty text, whatever its value.
                        if(column.getIdentifier().equals(TaskTreeTableModel.INFO)){
                            text = "";
                        }
                        else if(column.getIdentifier().equals(TaskTreeTableModel.DURATION) ||
                                column.getIdentifier().equals(TaskTreeTableModel.ACTUAL_DURATION) ||
                                column.getIdentifier().equals(TaskTreeTableModel.REMAINING_DURATION)){
                            // Duration columns hold a Long, which is turned into text relative to
                            // the task it belongs to.
                            text = TaskDurationFormat.formatDuration(task, (Long)value);
                        }
                        else if(column.getIdentifier().equals(TaskTreeTableModel.START) ||
                                column.getIdentifier().equals(TaskTreeTableModel.ACTUAL_START) ||
                                column.getIdentifier().equals(TaskTreeTableModel.ACTUAL_END) ||
                                column.getIdentifier().equals(TaskTreeTableModel.END)){
                            if (value != null) {
                                SimpleDateFormat dateFormat = 
                                    new SimpleDateFormat(UIManager.getInstance().getDateFormat());
                                text = dateFormat.format((Date)value);
                            }
                            else {
                                text = "";
                            }
                        }
                        else if(column.getIdentifier().equals(TaskTreeTableModel.PERCENT_COMPLETE) ||
                                column.getIdentifier().equals(TaskTreeTableModel.PERCENT_WORK_COMPLETE)){
                            
                            // The model stores a percentage from 0 to 100, while a percent
                            // NumberFormat multiplies by 100, so the value is scaled first; for
                            // example 45.0 becomes 0.45 and is formatted as 45% in typical
                            // locales.
                            double d = ((Double) value).doubleValue() / 100;
                            text = NumberFormat.getPercentInstance().format(d);
                        }
                        else if(column.getIdentifier().equals(TaskTreeTableModel.FIXED_COST) ||
                                column.getIdentifier().equals(TaskTreeTableModel.COST) ||
                                column.getIdentifier().equals(TaskTreeTableModel.ACTUAL_COST) ||
                                column.getIdentifier().equals(TaskTreeTableModel.REMAINING_COST)){
                            Double d = (Double)value;
                            Formatter formatter = new Formatter();
                            int fractionDigits = CurrencyManager.getFractionDigits();
                            // The pattern is the project's currency unit followed by a fixed-point
                            // spec; for example a unit of "$" and 2 fraction digits give "$%.2f",
                            // so 1234.5 is formatted as "$1234.50".
                            String format = 
                                table.getProject().getCompany().getRootTask().getCurrencyUnit() + "%." + fractionDigits + "f";
                            formatter.format(format, d);
                            text = formatter.toString();
                        }
                        else if(column.getIdentifier().equals(TaskTreeTableModel.WORK) ||
                                column.getIdentifier().equals(TaskTreeTableModel.ACTUAL_WORK) ||
                                column.getIdentifier().equals(TaskTreeTableModel.REMAINING_WORK)){
                            
                            // Work columns hold a Long, which is turned into text relative to the
                            // task.
                            text = TaskWorkDurationFormat.formatWork(task, (Long)value);
                        }
                    }
                    excelStr.append(text);
                    // A tab follows every cell except the last; this relies on colList holding
                    // columnCount entries.
                    if (cellCount < columnCount - 1) {
                        excelStr.append("\t");
                    }
                    
                    cellCount++;
                }
                // Every emitted row ends with a newline, including the last one.
                excelStr.append("\n");
            }
        }
        return excelStr.toString();
    }
    /**
     * Pastes tab-delimited text from the system clipboard into the table,
     * starting at the first selected cell. Each cell value is parsed
     * according to the type of its column.
     */

    public static void stringToTasks(JTreeTable table, String excelStr){
        // The anchor is the first selected row and column, so the table needs a selection: with
        // none, indexing the empty arrays throws before the try block is reached.
        int row;
        int column;
        int top;
        int startColumn;

        top = table.getSelectedRows()[0];
        startColumn = table.getSelectedColumns()[0];
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            Transferable content = clipboard.getContents(null);
            // The pasted text is read from the system clipboard as a string; clipboard content
            // that is not text throws, and the catch below logs it.
            String xlsStr = (String) content.getTransferData(DataFlavor.stringFlavor);
            // StringTokenizer returns no empty tokens, so blank lines are skipped and do not move
            // the target row; for example "a\n\nb" writes a to row top and b to row top+1.
            StringTokenizer cellsInRow = new StringTokenizer(xlsStr, "\n");
            row = 0;
            StringTokenizer cellsInCol;
            while (cellsInRow.hasMoreTokens()) {
                String rowString = cellsInRow.nextToken();
                int row0 = top + row;
                // Tabs are returned as tokens so that empty cells can be detected
                cellsInCol = new StringTokenizer(rowString, "\t", true);
                column = startColumn;
                // Starting as if a tab came before lets the first token of a row be taken as a
                // cell value when it is text.
                String previousToken = "\t";
                int tokenCounter = 0;
                // Each cell and the tab after it make two tokens, so the cell offset is half the
                // token count. When two tabs meet, the missing value is counted by one extra
                // increment. For "a\t\tb" the tokens a, tab, tab and b leave tokenCounter at 0, 2
                // and 4 before the a and b cells are written, so a goes to startColumn and b to
                // startColumn+2.
                while (cellsInCol.hasMoreTokens()) {
                    String curToken = cellsInCol.nextToken();
                    if (previousToken.equals("\t")) {
                        if (curToken.equals("\t")) {
                            tokenCounter++;
                            column = startColumn + (int) (tokenCounter / 2);
                        }
                        else if (row0 < table.getRowCount() && column < table.getColumnCount() ) {
                            // The view row index is mapped to its Task through the tree path, and
                            // that task is then used by the duration and work parsers.
                            Task task = (Task)table.getPathForRow(row0).getLastPathComponent();
                            TableColumn tableColumn = table.getColumn(column);
                            // Text pasted into the INFO column is skipped on purpose.
                            if(tableColumn.getIdentifier().equals(TaskTreeTableModel.INFO)) {
                                //do nothing - info column cannot be changed
                            }
                            else if(tableColumn.getIdentifier().equals(TaskTreeTableModel.DURATION) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.ACTUAL_DURATION) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.REMAINING_DURATION)){
                                
                                TaskDurationFormat taskDurationFormat = new TaskDurationFormat();
                                taskDurationFormat.setTask(task);
                                // The parsed value is written only when the parser returns a
                                // non-null value; a null result leaves the cell unchanged.
                                Long value = (Long)taskDurationFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(TaskTreeTableModel.START) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.ACTUAL_START) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.ACTUAL_END) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.END)){

                                if (curToken != null) {
                                    SimpleDateFormat formatter =
                                        new SimpleDateFormat(UIManager.getInstance().getDateFormat());
                                    // SimpleDateFormat.parse throws ParseException on text it
                                    // cannot read; that ends the whole paste in the catch, and
                                    // cells already written stay changed.
                                    Date date = (Date)formatter.parse(curToken);
                                    table.setValueAt(date, row0, column);
                                }
                            }
                            else if(tableColumn.getIdentifier().equals(TaskTreeTableModel.PERCENT_COMPLETE) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.PERCENT_WORK_COMPLETE)){
                                
                                CompletionFormat completionFormat = new CompletionFormat();
                                Double value = (Double)completionFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(TaskTreeTableModel.FIXED_COST) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.COST) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.ACTUAL_COST) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.REMAINING_COST)){
                                CostFormat costFormat = new CostFormat();
                                // CostFormat is given the company's root task before parsing cost
                                // text.
                                costFormat.setRootTask(task.getCompany().getRootTask());
                                Double value = (Double)costFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(TaskTreeTableModel.WORK) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.ACTUAL_WORK) ||
                                    tableColumn.getIdentifier().equals(TaskTreeTableModel.REMAINING_WORK)){
                                
                                TaskWorkDurationFormat taskWorkDurationFormat = new TaskWorkDurationFormat();
                                taskWorkDurationFormat.setTask(task);
                                Long value = (Long)taskWorkDurationFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else{
                                // Columns without a dedicated parser receive the raw token string,
                                // and the table model's setValueAt has to cope with it.
                                table.setValueAt(curToken,row0,column);
                            }
                        }
                    }
                    // Every token advances the counter and recomputes the column, so that the next
                    // text token lands in the right cell.
                    previousToken = curToken;
                    tokenCounter++;
                    column = startColumn + (int) (tokenCounter / 2);
                }
                row++;
            }
        }
        catch (Exception e) {
            // Any failure during parsing or clipboard access stops the paste here; it is logged
            // and printed, and cells already written are not rolled back.
            LOGGER.logException("Error:", e);
            e.printStackTrace();
        }
    }
    
    
    /**
     * The table must be a JHumanResourcesTable or a JMaterialResourcesTable, since any other table
     * is cast to the material type. Each selected row gives one line unless its resource is empty,
     * with the unit price and the hourly rates formatted as money.
     */
    public static String resourcesToString(JXTable table){
        StringBuffer excelStr = new StringBuffer();
        int columnCount = table.getColumnCount(false);
        int rowCount = table.getSelectedRowCount();
        int[] rowIndexes = table.getSelectedRows();
        List colList = table.getColumns(false);
        
        Task rootTask;
        for (int i = 0; i < rowCount; i++) {
            Resource res;
            if(table instanceof JHumanResourcesTable){
                rootTask = ((JHumanResourcesTable)table).getProject();
                // The selected view row index is used directly as the company's resource index,
                // and rows past the last resource are skipped; for example with 3 human resources
                // a selected row 3 fails 3 > 2 and gives no line.
                if(rowIndexes[i]>rootTask.getCompany().getHumanResourcesNumber()-1)continue;
                res = rootTask.getCompany().getHumanResourceAt(rowIndexes[i]);
            }
            else{
                rootTask = ((JMaterialResourcesTable)table).getProject();
                if(rowIndexes[i]>rootTask.getCompany().getMaterialResourcesNumber()-1)continue;
                res = rootTask.getCompany().getMaterialResourceAt(rowIndexes[i]);
            }
            if(!res.isEmpty()){
                int cellCount = 0;
                for (Object element : colList) {
                    TableColumn column = (TableColumn)element; 
                    Object value;
                    // The value is read through the view, so the column's model index is converted
                    // back to a view index first.
                    value = 
                        table.getValueAt(rowIndexes[i], 
                                table.convertColumnIndexToView(column.getModelIndex()));
                    
                    // A null value becomes empty text, and the currency formatting below is
                    // skipped for it.
                    String text = value == null ? "" : value.toString();
                    if (value != null) {
                        if(column.getIdentifier().equals(MaterialResourcesTableModel.PRICE_PER_UNIT)){
                            Double d = (Double)value;
                            Formatter formatter = new Formatter();
                            int fractionDigits = CurrencyManager.getFractionDigits();
                            // The unit price uses the currency unit plus a fixed-point spec; for
                            // example "$%.2f" formats 7.0 as "$7.00".
                            String format = 
                                rootTask.getCompany().getRootTask().getCurrencyUnit() + "%." + fractionDigits + "f";
                            formatter.format(format, d);
                            text = formatter.toString();
                        }
                        else if(column.getIdentifier().equals(HumanResourcesTableModel.STANDARD_RATE) ||
                                column.getIdentifier().equals(HumanResourcesTableModel.OVERTIME_RATE)){
                            Double d = (Double)value;
                            Formatter formatter = new Formatter();
                            int fractionDigits = CurrencyManager.getFractionDigits();
                            String format = 
                                rootTask.getCompany().getRootTask().getCurrencyUnit() + "%." + fractionDigits + "f/h";
                            formatter.format(format, d);
                            text = formatter.toString();
                        }
                    }
                    excelStr.append(text);
                    // A tab follows every cell except the last, and each line ends with a newline.
                    if (cellCount < columnCount - 1) {
                        excelStr.append("\t");
                    }
                    
                    cellCount++;
                }
                excelStr.append("\n");
            }
        }
        return excelStr.toString();
    }
    /**
     * Pastes tab-delimited text from the system clipboard into the resources
     * table, starting at the first selected cell. Each cell value is parsed
     * according to the type of its column.
     */
    
    public static void stringToResources(JXTable table, String excelStr){
        // Follows the same token and column scheme as stringToTasks; the anchor is the first
        // selected cell, and a selection is required.
        int row;
        int column;
        int top;
        int startColumn;

        top = table.getSelectedRows()[0];
        startColumn = table.getSelectedColumns()[0];
        
        Task rootTask;
        // The root task is found the same way as in resourcesToString, so the table must again be
        // one of the two resource table types.
        if(table instanceof JHumanResourcesTable)
            rootTask = ((JHumanResourcesTable)table).getProject();
        else
            rootTask = ((JMaterialResourcesTable)table).getProject();
        
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            Transferable content = clipboard.getContents(null);
            String xlsStr = (String) content.getTransferData(DataFlavor.stringFlavor);
            // Blank clipboard lines are skipped by the tokenizer and do not move the target row.
            StringTokenizer cellsInRow = new StringTokenizer(xlsStr, "\n");
            row = 0;
            StringTokenizer cellsInCol;
            while (cellsInRow.hasMoreTokens()) {
                String rowString = cellsInRow.nextToken();
                int row0 = top + row;
                // Tabs are returned as tokens so that empty cells can be detected
                cellsInCol = new StringTokenizer(rowString, "\t", true);
                column = startColumn;
                String previousToken = "\t";
                int tokenCounter = 0;
                // The column for a text token is startColumn plus half the tokens seen, with an
                // extra count when two tabs meet, so empty cells keep their position.
                while (cellsInCol.hasMoreTokens()) {
                    String curToken = cellsInCol.nextToken();
                    if (previousToken.equals("\t")) {
                        if (curToken.equals("\t")) {
                            tokenCounter++;
                            column = startColumn + (int) (tokenCounter / 2);
                        }
                        else if (row0 < table.getRowCount() && column < table.getColumnCount() ) {
                            TableColumn tableColumn = table.getColumn(column);
                            // The unit price and the standard and overtime rates are all parsed as
                            // money against the company's root task, and a null parse result
                            // leaves the cell unchanged.
                            if(tableColumn.getIdentifier().equals(MaterialResourcesTableModel.PRICE_PER_UNIT) ||
                                    tableColumn.getIdentifier().equals(HumanResourcesTableModel.STANDARD_RATE) ||
                                    tableColumn.getIdentifier().equals(HumanResourcesTableModel.OVERTIME_RATE)){
                                
                                CostFormat costFormat = new CostFormat();
                                costFormat.setRootTask(rootTask.getCompany().getRootTask());
                                Double value = (Double)costFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(HumanResourcesTableModel.MAX_UNIT)){
                                // The maximum units value is parsed with PositiveFormat into a
                                // Double and is written only when the result is non-null.
                                PositiveFormat positiveFormat = new PositiveFormat();
                                Double value = (Double)positiveFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else{
                                // Other columns receive the raw token text.
                                table.setValueAt(curToken,row0,column);
                            }
                        }
                    }
                    previousToken = curToken;
                    tokenCounter++;
                    column = startColumn + (int) (tokenCounter / 2);
                }
                row++;
            }
        }
        catch (Exception e) {
            // A failure stops the rest of the paste; it is logged and printed, and earlier cells
            // keep their new values.
            LOGGER.logException("Error:", e);
            e.printStackTrace();
        }
    }
    
    
    
    
    
    /**
     * Generic copy for any JXTable: every selected row gives one line, the visible columns are in
     * getColumns(false) order, and each value goes in through its toString with no type-specific
     * formatting.
     */
    public static String toString(JXTable table){
        
        StringBuffer excelStr = new StringBuffer();
        int columnCount = table.getColumnCount(false);
        int rowCount = table.getSelectedRowCount();
        int[] rowIndexes = table.getSelectedRows();
        List colList = table.getColumns(false);
        
        for (int i = 0; i < rowCount; i++) {
            int cellCount = 0;
            for (Object element : colList) {
                TableColumn column = (TableColumn)element;
                Object value;
                // The column's model index is converted to its view index, because getValueAt on
                // the table takes view coordinates.
                value = table.getValueAt(rowIndexes[i], 
                        table.convertColumnIndexToView(column.getModelIndex()));
                // A null value is appended as empty text.
                excelStr.append(value == null ? "" : value);
                // A tab follows every cell except the last, and each row ends with a newline.
                if (cellCount < columnCount - 1) {
                    excelStr.append("\t");
                }
                
                cellCount++;
            }
            excelStr.append("\n");
        }
        return excelStr.toString();
    }
    
    /**
     * Builds tab-separated text for the selected rows of a portfolio table, which the code casts
     * to JPortfolioTable. Each row stands for the root task's project child at the same index, and
     * that project is used to format durations, costs and work.
     */
    public static String projectsToString(JXTable table){
        
        StringBuffer excelStr = new StringBuffer();
        int columnCount = table.getColumnCount(false);
        int rowCount = table.getSelectedRowCount();
        int[] rowIndexes = table.getSelectedRows();
        List colList = table.getColumns(false);
        Task rootTask = ((JPortfolioTable)table).getProject().getCompany().getRootTask();
        for (int i = 0; i < rowCount; i++) {
            // The selected row index is used directly as the project child index under the company
            // root task.
            Task project = rootTask.getProjectChildAt(rowIndexes[i]);
            int cellCount = 0;
            for (Object element : colList) {
                TableColumn column = (TableColumn)element;
                Object value;
                value = table.getValueAt(rowIndexes[i], 
                        table.convertColumnIndexToView(column.getModelIndex()));
                
                // A null value gives empty text and skips the formatting below.
                String text = value == null ? "" : value.toString();
                if (value != null) {
                    if(column.getIdentifier().equals(PortfolioTableModel.DURATION)){
                        // The project's duration is formatted relative to the project task.
                        text = TaskDurationFormat.formatDuration(project, (Long)value);
                    }
                    else if(column.getIdentifier().equals(PortfolioTableModel.START) ||
                            column.getIdentifier().equals(PortfolioTableModel.ESTIMATED_START) ||
                            column.getIdentifier().equals(PortfolioTableModel.END)){
                        if (value != null) {
                            SimpleDateFormat dateFormat = 
                                new SimpleDateFormat(UIManager.getInstance().getDateFormat());
                            text = dateFormat.format((Date)value);
                        }
                        else {
                            text = "";
                        }
                    }
                    else if(column.getIdentifier().equals(PortfolioTableModel.PERCENT_COMPLETE) ||
                            column.getIdentifier().equals(PortfolioTableModel.PERCENT_WORK_COMPLETE)){
                        
                        // Percentages are stored from 0 to 100 and are scaled to a fraction for
                        // the percent formatter; for example 80.0 becomes 0.8 and is shown as 80%.
                        double d = ((Double) value).doubleValue() / 100;
                        text = NumberFormat.getPercentInstance().format(d);
                    }
                    else if(column.getIdentifier().equals(PortfolioTableModel.COST)){
                        Double d = (Double)value;
                        Formatter formatter = new Formatter();
                        int fractionDigits = CurrencyManager.getFractionDigits();
                        String format = 
                            project.getCompany().getRootTask().getCurrencyUnit() + "%." + fractionDigits + "f";
                        formatter.format(format, d);
                        text = formatter.toString();
                    }
                    else if(column.getIdentifier().equals(PortfolioTableModel.WORK)){
                        // Work is formatted relative to the project task.
                        text = TaskWorkDurationFormat.formatWork(project, (Long)value);
                    }
                }
                excelStr.append(text);
                // A tab follows every cell except the last, and each line ends with a newline.
                if (cellCount < columnCount - 1) {
                    excelStr.append("\t");
                }
                
                cellCount++;
            }
            excelStr.append("\n");
        }
        return excelStr.toString();
    }
    
    /**
     * Pastes tab-delimited text from the system clipboard into the portfolio
     * table, starting at the first selected cell. Each cell value is parsed
     * according to the type of its column.
     */
    
    public static void stringToProjects(JXTable table, String excelStr){
        // Pastes into the portfolio table with the same token and column scheme as stringToTasks;
        // the anchor is the first selected cell, so a selection is required.
        int row;
        int column;
        int top;
        int startColumn;
        
        top = table.getSelectedRows()[0];
        startColumn = table.getSelectedColumns()[0];
        // The portfolio root task is looked up once; its project children are indexed by the
        // target row below.
        Task rootTask = ((JPortfolioTable)table).getProject().getCompany().getRootTask();
        
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Clipboard clipboard = toolkit.getSystemClipboard();
            Transferable content = clipboard.getContents(null);
            String xlsStr = (String) content.getTransferData(DataFlavor.stringFlavor);
            // Blank lines in the clipboard text are skipped by the tokenizer and do not move the
            // target row.
            StringTokenizer cellsInRow = new StringTokenizer(xlsStr, "\n");
            row = 0;
            StringTokenizer cellsInCol;
            while (cellsInRow.hasMoreTokens()) {
                String rowString = cellsInRow.nextToken();
                int row0 = top + row;
                // Tabs are returned as tokens so that empty cells can be detected
                cellsInCol = new StringTokenizer(rowString, "\t", true);
                column = startColumn;
                String previousToken = "\t";
                int tokenCounter = 0;
                while (cellsInCol.hasMoreTokens()) {
                    String curToken = cellsInCol.nextToken();
                    if (previousToken.equals("\t")) {
                        if (curToken.equals("\t")) {
                            // Two tabs in a row mean an empty cell, so the counter gains one extra
                            // step and the next value moves one column to the right.
                            ++tokenCounter;
                            column = startColumn + (int) (tokenCounter / 2);
                        }
                        else if (row0 < table.getRowCount() && column < table.getColumnCount() ) {
                            // The target row index is used directly as the project child index
                            // under the root task.
                            Task project = rootTask.getProjectChildAt(row0);
                            TableColumn tableColumn = table.getColumn(column);
                            // Durations are parsed relative to the target project, and a null
                            // result leaves the cell unchanged.
                            if(tableColumn.getIdentifier().equals(PortfolioTableModel.DURATION)  ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.ACTUAL_DURATION) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.REMAINING_DURATION)){
                                
                                TaskDurationFormat taskDurationFormat = new TaskDurationFormat();
                                taskDurationFormat.setTask(project);
                                Long value = (Long)taskDurationFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(PortfolioTableModel.START)  ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.ACTUAL_START) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.ACTUAL_END)  ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.END) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.ESTIMATED_START)){
                                
                                if (curToken != null) {
                                    SimpleDateFormat formatter =
                                        new SimpleDateFormat(UIManager.getInstance().getDateFormat());
                                    // Date text that SimpleDateFormat cannot parse throws and ends
                                    // the paste in the catch below.
                                    Date date = (Date)formatter.parse(curToken);
                                    table.setValueAt(date, row0, column);
                                }
                            }
                            else if(tableColumn.getIdentifier().equals(PortfolioTableModel.PERCENT_COMPLETE) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.PERCENT_WORK_COMPLETE)){
                                
                                // Completion text is parsed with CompletionFormat, and the cell is
                                // written only when the result is non-null.
                                CompletionFormat completionFormat = new CompletionFormat();
                                Double value = (Double)completionFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(PortfolioTableModel.COST) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.ACTUAL_COST) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.REMAINING_COST)){
                                
                                // Costs are parsed against the company's root task, and the cell
                                // is written only when the result is non-null.
                                CostFormat costFormat = new CostFormat();
                                costFormat.setRootTask(project.getCompany().getRootTask());
                                Double value = (Double)costFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else if(tableColumn.getIdentifier().equals(PortfolioTableModel.WORK) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.ACTUAL_WORK) ||
                                    tableColumn.getIdentifier().equals(PortfolioTableModel.REMAINING_WORK)){
                                
                                // Work is parsed relative to the target project.
                                TaskWorkDurationFormat taskWorkDurationFormat = new TaskWorkDurationFormat();
                                taskWorkDurationFormat.setTask(project);
                                Long value = (Long)taskWorkDurationFormat.parseObject(curToken);
                                if(value!=null)table.setValueAt(value, row0, column);
                            }
                            else{
                                // Other columns receive the raw token text.
                                table.setValueAt(curToken,row0,column);
                            }
                        }
                    }
                    previousToken = curToken;
                    tokenCounter++;
                    column = startColumn + (int) (tokenCounter / 2);
                }
                row++;
            }
        }
        catch (Exception e) {
            // The rest of the paste stops here; the error is logged and printed, and cells already
            // written stay changed.
            LOGGER.logException("Error:", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Public method implemented from ActionListener interface to handle both
     * the copy and paste keystrokes registered on the table.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The copy branch puts the selected block's raw cell values on the clipboard, as
        // tab-separated rows ended by newlines.
        if (e.getActionCommand().compareTo("Copy") == 0) {
            StringBuffer sbf = new StringBuffer();
            //Check to ensure we have selected only a contiguous block of
            //cells
            int numcols = jTable1.getSelectedColumnCount();
            int numrows = jTable1.getSelectedRowCount();
            int[] rowsselected = jTable1.getSelectedRows();
            int[] colsselected = jTable1.getSelectedColumns();

            // The copy is allowed only when the selected rows, and likewise the selected columns,
            // form one unbroken run: the count minus one must equal the last index minus the
            // first. Rows {2,3,4} give 3-1 = 4-2 and pass, while rows {2,4} give 2-1 ≠ 4-2 and are
            // rejected. At least one row and one column must be selected.
            if (!(numrows - 1 == rowsselected[rowsselected.length - 1]
                            - rowsselected[0]
                    && numrows == rowsselected.length && (numcols - 1 == colsselected[colsselected.length
                            - 1]
                            - colsselected[0]) && numcols == colsselected.length)) {
                // The same localized text is shown as both the message and the dialog title, and
                // the clipboard is left as it was.
                JOptionPane.showMessageDialog(null,
                        I18nTexts.I18N_MESSAGES.getString("excelAdapter.invalidCopySelection"), 
                        I18nTexts.I18N_MESSAGES.getString("excelAdapter.invalidCopySelection"), 
                        JOptionPane.ERROR_MESSAGE);

                return;
            }

            // Cells are read in view coordinates from the selected row and column index arrays.
            for (int i = 0; i < numrows; i++) {
                for (int j = 0; j < numcols; j++) {
                    // Values are copied with toString as they are, with no type-specific
                    // formatting, and null cells give empty text.
                    Object cell = jTable1.getValueAt(rowsselected[i], colsselected[j]);
                    sbf.append(cell == null ? "" : cell);

                    if (j < numcols - 1) {
                        sbf.append("\t");
                    }
                }

                sbf.append("\n");
            }

            // The StringSelection serves as both the contents and the clipboard owner.
            stsel = new StringSelection(sbf.toString());
            // The system clipboard is fetched again before setting it, so the field refers to the
            // clipboard that was just written.
            system = Toolkit.getDefaultToolkit().getSystemClipboard();
            system.setContents(stsel, stsel);
        }

        // The paste branch writes clipboard text as raw strings into the table, starting at the
        // first selected cell; the table needs a selection, because the index arrays are read
        // before the try block.
        if (e.getActionCommand().compareTo("Paste") == 0) {
            int r;
            int c;
            int top;
            int startColumn;

            top = jTable1.getSelectedRows()[0];
            startColumn = jTable1.getSelectedColumns()[0];

            try {
                // The text comes from the clipboard held in the field, with this listener passed
                // as the requestor.
                String usrStr = (String) (system.getContents(this)
                                                .getTransferData(DataFlavor.stringFlavor));
                // Blank lines are skipped by the tokenizer and do not advance the row offset r.
                StringTokenizer st1 = new StringTokenizer(usrStr, "\n");
                r = 0;
                StringTokenizer st2;

                while (st1.hasMoreTokens()) {
                    rowstring = (String) st1.nextToken();
                    // Tabs are returned as tokens so that empty cells keep their column.
                    st2 = new StringTokenizer(rowstring, "\t", true);
                    // c is the column offset from startColumn. A tab that follows another tab, or
                    // a tab at the very start of the row, advances it once for the empty cell, and
                    // every text token advances it once after it is written.
                    c = 0;
                    String previous = "\t";

                    while (st2.hasMoreTokens()) {
                        value = (String) st2.nextToken();
                        // The tab that follows a value does not move c, because writing the value
                        // has already advanced it; for example "a\t\tb" writes a at offset 0 and b
                        // at offset 2.
                        if (value.equals("\t")) {
                            if (previous.equals("\t")) {
                                ++c;
                            }
                            previous = value;
                            continue;
                        }
                        previous = value;

                        // Values outside the table's rows or columns are dropped.
                        if (top + r < jTable1.getRowCount()) {
                            if (startColumn + c < jTable1.getColumnCount()) {
                                // The value is written as a String with no parsing, so the table
                                // model's setValueAt has to accept text.
                                jTable1.setValueAt(value, top + r,
                                    startColumn + c);
                            }
                        }

                        ++c;
                    }

                    ++r;
                }
            }        
            catch (Exception ex) {
                // A clipboard that holds no text, or a failure in setValueAt, ends the paste; the
                // error is logged and printed, and cells already written stay changed.
                LOGGER.logException("Error:", ex);
                ex.printStackTrace();
            }
        }
    }
}
