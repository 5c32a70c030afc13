/*
 * Provides an editable table of periods, each a from/to pair of times of day stored as
 * milliseconds, plus undo support that concrete subclasses finish. Delete removes the selected
 * period from every day working pattern inside one calendar transaction. A compound edit is
 * created first and fired afterwards through the subclass hooks. The FROM and TO columns share one
 * formatted text field as editor and show values as "h:mm". In the end column, midnight is stored
 * as 24:00.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.ui.action.ActionMapper;
import com.raltalin.jpm.ui.component.model.AbstractPeriodTableModel;
import com.raltalin.jpm.ui.component.model.PeriodTableModel;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CompoundEdit;

import org.jdesktop.swingx.JXTable;

/**
 * A table for editing periods.
 * 
 */
public abstract class JAbstractPeriodTable extends JXTable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Left for subclasses; it is not assigned here, and createUndoHandler is abstract.
     */
    protected UndoHandler undoHandler;

 
    /**
     * Holds the UndoableEditListeners that fireUndoableEditHappened notifies.
     */
    protected EventListenerList listeners = new EventListenerList();

    // only one formated text field to be shared by all rows
    private static final JFormattedTextField formattedTextField = new JFormattedTextField();

    /**
     * Creates an empty table
     */
    public JAbstractPeriodTable() {
         // JTable's constructor calls setModel, so the override below installs renderers and
         // editors during construction.
         super(new PeriodTableModel());
        
        setSortable(false);
        if (SystemUtilities.isOSMac()) {
            putClientProperty("Quaqua.Table.style", "striped");
            setShowHorizontalLines(false);
            setShowVerticalLines(true);
        }
        ActionMapper.getInstance().mapActions(this);
        // Bound to the Delete key below.
        getActionMap().put("delete", new AbstractAction("delete period") {

			private static final long serialVersionUID = 1L;
			
			public void actionPerformed(ActionEvent e) {
                int numOfSelRows = getSelectedRowCount();

                // Does nothing unless exactly one row is selected.
                if (numOfSelRows == 1) {
                    int selectedRow = getSelectedRow();
                    AbstractPeriodTableModel apm = (AbstractPeriodTableModel) getModel();
                    List patterns = apm.getDayPatterns();

                    if (apm.getRowCount() == 1) {// nothing to delete; prevent having 0 rows
                        return;
                    }
                    // Created before any change and fired after the transaction ends, so the edit
                    // covers the whole removal.
                    ExtendedCompoundEdit compoundEdit = createUndoableEdit();
                    
                    // The owner of the first pattern opens one transaction around the removals
                    // from all patterns; a null owner just skips the transaction.
                    CalendarManager parent = ((DayWorkingPattern) patterns.get(0)).getOwner();
                    
                    if (parent!= null)
                        parent.beginTransaction();
                    
                    // The last row is never removed. With 3 rows, rows 0 and 1 can be deleted but
                    // row 2 cannot, yet the compound edit is still fired.
                    if (selectedRow < apm.getRowCount() - 1) {
                        for (int i = 0; i < patterns.size(); i++) {
                            DayWorkingPattern pattern = (DayWorkingPattern) patterns.get(i);
                            // The same period index is removed from every pattern, which keeps
                            // their periods aligned row by row.
                            pattern.removeAlternance(pattern.getPeriodInDayAt(rowIndexToModel(selectedRow)));

                        }
                    }
                    if (parent != null) {
                        parent.endTransaction();
                    }
                    fireUndoableEdit(compoundEdit);
                }
            }
        });

        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
        // Active while the table or any component inside it has focus.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, "delete");
        // Outside Mac, typing in a cell starts editing with keyboard focus moved into the editor.
        if (SystemUtilities.isOSMac()) {
            setSurrendersFocusOnKeystroke(false);
        } else {
            setSurrendersFocusOnKeystroke(true);
        }

    }

    protected abstract ExtendedCompoundEdit createUndoableEdit();

	protected abstract void fireUndoableEdit(CompoundEdit compoundEdit);

    /**
     * Delegates to the period model's own conversion; sorting is turned off above.
     */
    private int rowIndexToModel(int rowIndex) {
        return ((AbstractPeriodTableModel) getModel()).convertRowIndexToModel(rowIndex);
    }

    // causes the text to be automatically selected when the cell becomes
    // .editable
    public Component prepareEditor(TableCellEditor editor, int row, int col) {
        Component comp = super.prepareEditor(editor, row, col);

        if (comp instanceof JTextComponent) {
            ((JTextField) comp).selectAll();
        }
        return comp;
    }

	protected abstract void createUndoHandler();
  

    /**
     * Runs both at construction and on any later model change. It assumes the model has at least
     * two columns and FROM and TO identifiers.
     */
    public void setModel(TableModel model) {
        super.setModel(model);
        TableColumnModel columnModel = getColumnModel();
        columnModel.getColumn(0).setMinWidth(50);
        columnModel.getColumn(1).setMinWidth(50);

        getColumn(AbstractPeriodTableModel.FROM).setCellRenderer(new PeriodRenderer());
        getColumn(AbstractPeriodTableModel.TO).setCellRenderer(new PeriodRenderer());
        getColumn(AbstractPeriodTableModel.FROM).setCellEditor(new PeriodEditor(formattedTextField));
        getColumn(AbstractPeriodTableModel.TO).setCellEditor(new PeriodEditor(formattedTextField));
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
       
        listeners.add(UndoableEditListener.class, listener);
    }


    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Listeners are called in the order the registry returns them; each receives the same event.
     */
    protected void fireUndoableEditHappened(UndoableEditEvent e) {
	
        Object[] list = listeners.getListeners(UndoableEditListener.class);

        for (int i = 0; i < list.length; i++) {
           
            ((UndoableEditListener) list[i]).undoableEditHappened(e);
        }
    }


   /**
    * Replaces the default delegate so values pass through the field's parsed value (a Long) rather
    * than its raw text.
    */
   private class PeriodEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;
		private JFormattedTextField periodTime;

        public PeriodEditor(JFormattedTextField periodTime) {
            super(periodTime);
            this.periodTime = periodTime;
            this.delegate = new EditorDelegate() {

				private static final long serialVersionUID = 1L;

				public void setValue(Object value) {
                    PeriodEditor.this.periodTime.setValue(value);
                }

                public Object getCellEditorValue() {

                    try {
                        // If the text does not parse, the error is ignored and the field's last
                        // valid value is returned.
                        PeriodEditor.this.periodTime.commitEdit();
                    } catch (ParseException exc) {
                    }
                    return PeriodEditor.this.periodTime.getValue();
                }
            };
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

            
            Format format;

            
            // first hour editor
            if (column == 0) {
                format = new PeriodFormat(true);
            } else {
            	// second hour editor
                format = new PeriodFormat(false);

            }

            periodTime.setValue(value);
            periodTime.setFormatterFactory(new DefaultFormatterFactory(new InternationalFormatter(format)));

            return this.periodTime;
        }

        private class PeriodFormat extends Format {

			private static final long serialVersionUID = 1L;
			/**
			 * Either 0 or 24, and applied only when the parsed time is exactly midnight.
			 */
			private int hourAddition;

            public PeriodFormat(boolean isFirstHour) {

                this.hourAddition = isFirstHour ? 0 : 24;

            }

            public StringBuffer format(Object arg0, StringBuffer sb, FieldPosition arg2) {
                if (arg0 != null && arg0 instanceof Long) {
                    Long tmpPeriod = (Long) arg0;

                    DecimalFormat formatter = new DecimalFormat("00");
                    // Example: 34,200,000 ms % 3,600,000 = 1,800,000, divided by 60,000 gives 30,
                    // and 34,200,000 / 3,600,000 gives 9, so the text is "9:30".
                    String minutesValue = formatter.format((tmpPeriod % (60 * 60 * 1000)) / (60 * 1000));
                    // editor should display "0:00" not "24:00" for period time
                    // of "24:00:00.000"
                    String timeContent = (tmpPeriod / (60 * 60 * 1000) == 24) ? "0:" + minutesValue : (tmpPeriod / (60 * 60 * 1000))
                            + ":" + minutesValue;
                    
                    sb.append(timeContent);
                }

                return sb;
            }

            // returning a time value in milliseconds (long Integers)
            public Object parseObject(String value, ParsePosition arg1) {
                // colonPos ends as the index of the first colon, or the string length if there is
                // none.
                int i = 0;
                int colonPos = value.length();
                for (i = 0; i < value.length(); i++) {
                    if (value.charAt(i) == ':') {
                        colonPos = i;
                        break;
                    }
                }

                // A leading colon, as in ":30", is rejected.
                if (colonPos == 0) {
                    arg1.setErrorIndex(colonPos);
                    return null;
                } else if (colonPos == value.length()) {

                    // handle same hour value as "x:00"
                    long hour;
                    try {
                        hour = Long.parseLong(value);
                    } catch (NumberFormatException exc) {
                        arg1.setErrorIndex(0);
                        return null;
                    }

                    if (hour < 0 || hour > 23) {
                        arg1.setErrorIndex(0);
                        return null;
                    }
                    // "7" yields 25,200,000 ms. "0" yields 0 in the start column and 86,400,000 in
                    // the end column.
                    Long hours = hour == 0 ? new Long((hour + hourAddition) * 60 * 60 * 1000) : new Long(hour * 60 * 60 * 1000);
                    arg1.setIndex(value.length());
                    return hours;
                } else {
                    // Example: "12:5" parses as 12 h 5 min, which is 43,500,000 ms. The minutes
                    // text is not required to have two digits.
                    String hours = value.substring(0, colonPos);
                    String minutes = value.substring(colonPos + 1);
                    long hour, minute;
                    try {
                        hour = Long.parseLong(hours);
                        minute = Long.parseLong(minutes);
                    } catch (NumberFormatException exc) {
                        arg1.setErrorIndex(0);
                        return null;
                    }

                    if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                        arg1.setErrorIndex(0);
                        return null;
                    }

                    Long timeCell;
                    if (hour == 0) {
                        // Only exact midnight gets the 24-hour shift. "0:15" is 900,000 ms in both
                        // columns.
                        timeCell = (minute == 0) ? new Long((hour + hourAddition) * 60 * 60 * 1000) : new Long(hour * 60 * 60 * 1000
                                + minute * 60 * 1000);
                    } else {
                        timeCell = new Long(hour * 60 * 60 * 1000 + minute * 60 * 1000);
                    }
                    // Parsing always starts at index 0. Success marks the whole string as used;
                    // any failure sets error index 0 and returns null.
                    arg1.setIndex(value.length());
                    return timeCell;

                }

            }
        }

    }

    /**
     * Shows stored times as right-aligned "h:mm".
     */
    private class PeriodRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public PeriodRenderer() {
            super();
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // With only one row, the value is left as the default renderer shows it. Otherwise the
            // hour is taken modulo 24, so 86,400,000 ms shows as "0:00".
            if (((AbstractPeriodTableModel) getModel()).getRowCount() != 1 && value != null) {
                Long longPeriod = (Long) value;
                DecimalFormat formatter = new DecimalFormat("00");
                String minutesValue = formatter.format((longPeriod % (60 * 60 * 1000)) / (60 * 1000));
                comp.setText((longPeriod / (60 * 60 * 1000)) % 24 + ":" + minutesValue);
            }
            return comp;

        }

    }

}
