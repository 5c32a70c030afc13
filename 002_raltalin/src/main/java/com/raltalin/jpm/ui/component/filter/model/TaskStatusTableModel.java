/*
 * A checkbox table model listing six fixed task statuses in a fixed order, each stored as an
 * English key. A row starts checked when the list given to the constructor contains its key.
 * Toggling a row adds or removes that key in the same list, and getSelectedStatuses returns that
 * list.
 */
package com.raltalin.jpm.ui.component.filter.model;

import com.raltalin.jpm.i18n.I18nTexts;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TaskStatusTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private List<String> columnNames;
	private List<Object> columnsType;

	private List<CustomFilterRowModel> rows = new LinkedList<CustomFilterRowModel>();
	private List<String> selectedStatuses;

	public TaskStatusTableModel(List<String> selectedStatuses) {
		super();

		// The list is kept by reference and is edited in place by setValueAt. It must not be null,
		// because the constructor calls contains on it.
		this.selectedStatuses = selectedStatuses;

		columnsType = new LinkedList<Object>();
		columnsType.add(Boolean.class);
		columnsType.add(String.class);

		columnNames = new LinkedList<String>();
		columnNames.add("!");
		columnNames.add(I18nTexts.I18N_RP.getString("filter.project.status"));

		CustomFilterRowModel customFilter;
		// "Planning"
		customFilter = new CustomFilterRowModel("Planning");
		// Keys must match exactly, including case ("In progress"), both for contains to find them
		// and for the dialog's renderer to translate them.
		customFilter.setChecked(selectedStatuses.contains("Planning"));
		rows.add(customFilter);
		// "Awaiting Approval"
		customFilter = new CustomFilterRowModel("Awaiting Approval");
		customFilter.setChecked(selectedStatuses.contains("Awaiting Approval"));
		rows.add(customFilter);
		// "In progress"
		customFilter = new CustomFilterRowModel("In progress");
		customFilter.setChecked(selectedStatuses.contains("In progress"));
		rows.add(customFilter);
		// "On hold"
		customFilter = new CustomFilterRowModel("On hold");
		customFilter.setChecked(selectedStatuses.contains("On hold"));
		rows.add(customFilter);
		// "Awaiting Closure"
		customFilter = new CustomFilterRowModel("Awaiting Closure");
		customFilter.setChecked(selectedStatuses.contains("Awaiting Closure"));
		rows.add(customFilter);
		// "Closed"
		customFilter = new CustomFilterRowModel("Closed");
		customFilter.setChecked(selectedStatuses.contains("Closed"));
		// The row order (Planning, Awaiting Approval, In progress, On hold, Awaiting Closure,
		// Closed) is the order shown in the table.
		rows.add(customFilter);
	}

	public List<String> getSelectedStatuses() {
		return selectedStatuses;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public List<CustomFilterRowModel> getRows() {
		return rows;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		CustomFilterRowModel row = rows.get(rowIndex);

		if (columnIndex == 0) {
			return row.isChecked();
		} else if (columnIndex == 1) {
			return row.getStatus().toString();
		}

		// Reached for any column other than 0 and 1.
		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			boolean selected = (Boolean) aValue;

			CustomFilterRowModel row = rows.get(rowIndex);
			String status = row.getStatus();

			if (selected) {
				// The key is appended at the end, so the list records the order in which statuses
				// were ticked, not the row order.
				selectedStatuses.add(status);
			} else {
				selectedStatuses.remove(status);
			}

			row.setChecked(selected);
		}
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return (Class) columnsType.get(columnIndex);
	}

	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	/**
	 * Only the checkbox column is editable, so setValueAt is only ever reached with column 0.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Holds a status key rather than a Filter, unlike the class of the same name in
	 * CustomFilterTableModel.
	 */
	public class CustomFilterRowModel {

		private String status;

		private boolean checked;

		public CustomFilterRowModel(String status) {
			super();
			this.status = status;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean shown) {
			checked = shown;
		}

		public String getStatus() {
			return status;
		}

	}
}
