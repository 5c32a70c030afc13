/*
 * Swing table model that lists every print placeholder as a row, with a read-only key column and a
 * value column. Rows follow the order of PrintManager.Placeholder.asList(), which is re-read on
 * each call. Only Custom1, Custom2 and Custom3 read and write their values through the
 * PrintManager singleton; other rows show a fixed marker and ignore edits.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.print.PrintManager;

import javax.swing.table.AbstractTableModel;

public class PlaceholderTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	public static final String KEY = I18nTexts.I18N_RP.getString("column.key");
	public static final String VALUE = I18nTexts.I18N_RP.getString("column.value");
	
	/**
	 * Column order must match getValueAt: index 0 is the key and index 1 is the value.
	 */
	protected static String[] columns = {KEY, VALUE};
	protected static Class[] columnsType = {String.class, String.class};
	
	@Override
	public int getRowCount() {
		return PrintManager.Placeholder.asList().length;
	}

	/**
	 * Column 0 is never editable, and in the value column only the three custom placeholders
	 * accept edits.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return false;
		
		PrintManager.Placeholder placeholder = PrintManager.Placeholder.asList()[rowIndex];
		if (placeholder.equals(PrintManager.Placeholder.Custom1) ||
			placeholder.equals(PrintManager.Placeholder.Custom2) ||
			placeholder.equals(PrintManager.Placeholder.Custom3) 
		)
			return true;
		return false;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		PrintManager.Placeholder[] placeholders = PrintManager.Placeholder.asList();
		if (columnIndex == 0)
			return placeholders[rowIndex].toString();
		else { // value
			PrintManager.Placeholder placeholder = PrintManager.Placeholder.asList()[rowIndex];
			if (placeholder.equals(PrintManager.Placeholder.Custom1) ||
				placeholder.equals(PrintManager.Placeholder.Custom2) ||
				placeholder.equals(PrintManager.Placeholder.Custom3) 
			)
				return PrintManager.getInstance().getPlaceholderValue(placeholder);
			else {
				// Non-custom placeholders have no value to show here, so a fixed marker string
				// stands in.
				return "???";
			}
		}
	}
	
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Null edits are dropped, and the column index is not checked, so only the row decides
		// whether the value is stored.
		if (aValue == null)
			return;
		final PrintManager.Placeholder placeholder = PrintManager.Placeholder.asList()[rowIndex];
		if (placeholder.equals(PrintManager.Placeholder.Custom1) ||
			placeholder.equals(PrintManager.Placeholder.Custom2) ||
			placeholder.equals(PrintManager.Placeholder.Custom3) 
		)
			PrintManager.getInstance().setPlaceholderValue(placeholder, aValue.toString());
	}
	
	public Class getColumnClass(int columnIndex) {
		return columnsType[columnIndex];
	}

	public String getColumnName(int column) {
		return columns[column];
	}

	public int getColumnCount() {
		return columns.length;
	}
}
