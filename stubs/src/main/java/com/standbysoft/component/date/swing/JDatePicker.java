// Stand-in for the date picker of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.DefaultDateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.plaf.basic.BasicDatePickerUI;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.TimeZone;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;

/**
 * A combo box like field that shows the selected date in a date format and drops down a month
 * view to pick another day. The time of day of the selected date is kept when a day is picked.
 * Its look comes from the "DatePickerUI" entry of the UIManager, else {@link BasicDatePickerUI}.
 */
public class JDatePicker extends JComponent {
	private static final long serialVersionUID = 1L;

	private final DefaultDateSelectionModel dateSelectionModel = new DefaultDateSelectionModel();
	private DateFormat dateFormat = DateFormat.getDateInstance();
	private boolean editable;
	private String emptySelectionText = "";

	public JDatePicker() {
		this(false);
	}

	public JDatePicker(boolean editable) {
		this.editable = editable;
		dateSelectionModel.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		dateSelectionModel.setSelectedDate(c.getTime());
		updateUI();
	}

	public String getUIClassID() {
		return "DatePickerUI";
	}

	public void updateUI() {
		setUI(UIManager.get(getUIClassID()) != null ? UIManager.getUI(this) : BasicDatePickerUI.createUI(this));
	}

	public DateSelectionModel getDateSelectionModel() {
		return dateSelectionModel;
	}

	public Date getSelectedDate() {
		return dateSelectionModel.getFirstSelectedDate();
	}

	/** Selects date; null clears the selection where an empty selection is allowed. */
	public void setSelectedDate(Date date) {
		dateSelectionModel.setSelectedDate(date);
	}

	public boolean isEmptySelectionAllowed() {
		return dateSelectionModel.isEmptySelectionAllowed();
	}

	public void setEmptySelectionAllowed(boolean allowed) throws DateSelectionException {
		dateSelectionModel.setEmptySelectionAllowed(allowed);
	}

	public String getEmptySelectionText() {
		return emptySelectionText;
	}

	/** The text shown while no date is selected. */
	public void setEmptySelectionText(String text) {
		String old = emptySelectionText;
		emptySelectionText = text;
		firePropertyChange("emptySelectionText", old, text);
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat format) {
		DateFormat old = dateFormat;
		dateFormat = format;
		dateFormat.setTimeZone(getTimeZone());
		firePropertyChange("dateFormat", old, format);
	}

	public void setDateFormat(String pattern) {
		setDateFormat(new SimpleDateFormat(pattern));
	}

	/** Uses the locale's date and time format of the given DateFormat styles. */
	public void setDateFormat(int dateStyle, int timeStyle) {
		setDateFormat(DateFormat.getDateTimeInstance(dateStyle, timeStyle));
	}

	public boolean isEditable() {
		return editable;
	}

	/** An editable picker also takes a date typed in its date format. */
	public void setEditable(boolean editable) {
		boolean old = this.editable;
		this.editable = editable;
		firePropertyChange("editable", old, editable);
	}

	public TimeZone getTimeZone() {
		return dateSelectionModel.getTimeZone();
	}

	public void setTimeZone(TimeZone timeZone) {
		TimeZone old = getTimeZone();
		dateSelectionModel.setTimeZone(timeZone);
		dateFormat.setTimeZone(timeZone);
		firePropertyChange("timeZone", old, timeZone);
	}

	/** A new calendar in the picker's time zone, set to the selected date (or now). */
	public Calendar getCalendar() {
		Calendar c = Calendar.getInstance(getTimeZone());
		if (getSelectedDate() != null)
			c.setTime(getSelectedDate());
		return c;
	}

	/** Takes the text being typed as the selected date. */
	public void commitEdit() {
		if (ui instanceof BasicDatePickerUI)
			((BasicDatePickerUI) ui).commitText();
	}

	public void addDateSelectionListener(DateSelectionListener listener) {
		dateSelectionModel.addDateSelectionListener(listener);
	}

	public void removeDateSelectionListener(DateSelectionListener listener) {
		dateSelectionModel.removeDateSelectionListener(listener);
	}

	/**
	 * A table cell editor that edits Date cells with picker. Editing starts on a double click (or
	 * the table's start-editing key), not on any other key pressed in the table, and stops when a
	 * day is picked or the typed text is committed.
	 */
	public static TableCellEditor createTableCellEditor(final JDatePicker picker) {
		return new DatePickerCellEditor(picker);
	}

	private static class DatePickerCellEditor extends AbstractCellEditor implements TableCellEditor, DateSelectionListener {
		private static final long serialVersionUID = 1L;
		private final JDatePicker picker;

		DatePickerCellEditor(JDatePicker picker) {
			this.picker = picker;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			picker.removeDateSelectionListener(this);
			picker.setSelectedDate(value instanceof Date ? (Date) value : null);
			picker.addDateSelectionListener(this);
			return picker;
		}

		public Object getCellEditorValue() {
			return picker.getSelectedDate();
		}

		public boolean isCellEditable(EventObject e) {
			return e instanceof MouseEvent ? ((MouseEvent) e).getClickCount() >= 2 : !(e instanceof KeyEvent);
		}

		public boolean stopCellEditing() {
			picker.removeDateSelectionListener(this);
			picker.commitEdit();
			return super.stopCellEditing();
		}

		public void cancelCellEditing() {
			picker.removeDateSelectionListener(this);
			super.cancelCellEditing();
		}

		public void dateSelectionChanged(DateSelectionEvent event) {
			stopCellEditing();
		}
	}
}
