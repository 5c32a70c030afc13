/*
 * Shows a two-column Swing table with a checkbox and a name for every task filter known to
 * FilterManager except CustomFilter instances. Ticking a row adds its filter to selectedFilters,
 * and unticking removes it. A TaskAssignmentFilter or TaskDateRangeFilter is set up through a
 * dialog at the moment it is ticked, and if the dialog gives nothing back the tick is dropped.
 * Callers read the result through getSelectedFilters.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.CustomFilter;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.TaskAssignmentFilter;
import com.raltalin.jpm.filter.TaskDateRangeFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JAssignmentsFilterDialog;
import com.raltalin.jpm.ui.component.JDateRangeFilterDialog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CustomFilterTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/** number of columns in this model */
	private int colsNo = 2;

	/** row models */
	private List<CustomFilterRowModel> rows;

	/** type if data for every column */
	private List<Object> columnsType;

	/** name of columns */
	private List<String> columnNames;

	/**
	 * Used only to supply the non-empty resources offered by the assignment dialog.
	 */
	private Company company;

	/**
	 * Filters in the order they were ticked; a filter is removed when its row is unticked.
	 */
	private List<Filter> selectedFilters;

	/**
	 * Constructs this <code>CustomFilterTableModel</code>
	 */
	public CustomFilterTableModel(Company company) {
		this.company = company;
		rows = new LinkedList<CustomFilterRowModel>();
		selectedFilters = new LinkedList<Filter>();
		columnsType = new LinkedList<Object>();
		columnsType.add(Boolean.class);
		columnsType.add(String.class);

		columnNames = new LinkedList<String>();
		columnNames.add("!");
		columnNames.add(I18nTexts.I18N_RP.getString("filter.customFilter.filter"));

		// Rows follow FilterManager's order, and each row starts unchecked because checked
		// defaults to false.
		for (Filter f : FilterManager.getInstance().getTaskFilters()) {
			if(f instanceof CustomFilter) continue;
			
			CustomFilterRowModel row = new CustomFilterRowModel(f);
			rows.add(row);
		}
	}

	/**
	 * Returns the live list, so later ticks and unticks show up in a list a caller already holds.
	 */
	public List<Filter> getSelectedFilters() {
		return selectedFilters;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		// The count comes from rows, so JTable never asks for an index rows does not have.
		return rows.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return colsNo;
	}

	public List<CustomFilterRowModel> getRows() {
		return rows;
	}

	/**
	 * Column 0 returns an autoboxed Boolean to match Boolean.class, so the cell shows as a
	 * checkbox; column 1 shows the filter's toString.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		CustomFilterRowModel row = rows.get(rowIndex);

		if (columnIndex == 0) {
			return row.isChecked();
		} else if (columnIndex == 1) {
			return row.getFilter().toString();
		}

		return null;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		// Only the checkbox column is handled here, which matches isCellEditable.
		if (columnIndex == 0) {
			boolean chkboxValue = ((Boolean) value).booleanValue();
			CustomFilterRowModel row = rows.get(rowIndex);
			Filter filter = row.getFilter();
			if (filter instanceof TaskAssignmentFilter) {
				if (chkboxValue) {
					// The selected resource is read right after setVisible returns.
					JAssignmentsFilterDialog dialog = new JAssignmentsFilterDialog(SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("filter.task.forResource"), company.getNonEmptyResources());
					dialog.setVisible(true);

					// Returning here skips both selectedFilters and setChecked, so the box stays
					// clear and the filter keeps whatever resources it had before.
					if (dialog.getSelectedResource() == null) {
						return;
					} else {
						((TaskAssignmentFilter) filter).setResources(Collections.singletonList(dialog.getSelectedResource()));
					}
				}
			} else if (filter instanceof TaskDateRangeFilter) {
				// Unticking opens no dialog and leaves the filter's earlier dates in place.
				if (chkboxValue) {
					JDateRangeFilterDialog dialog = new JDateRangeFilterDialog(SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("filter.task.dateRange"));
					dialog.setVisible(true);

					// Both dates are required; if either one is null, nothing changes.
					if (dialog.getStartDate() == null || dialog.getFinishDate() == null) {
						return;
					} else {
						TaskDateRangeFilter taskDateRangeFilter = (TaskDateRangeFilter) filter;
						taskDateRangeFilter.setStartDate(dialog.getStartDate());
						taskDateRangeFilter.setFinishDate(dialog.getFinishDate());
					}
				}
			}

			// For example, ticking a date-range row with both dates chosen appends that filter;
			// unticking it later removes the first equal entry.
			if (chkboxValue) {
				selectedFilters.add(filter);
			} else {
				selectedFilters.remove(filter);
			}

			// Set last, so an early return above leaves the row unchecked.
			row.setChecked(chkboxValue);
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		// Index 0 gives Boolean.class and index 1 gives String.class; any other index throws.
		return (Class) columnsType.get(columnIndex);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int index) {
		return columnNames.get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Manages each row in this table model
	 */
		public class CustomFilterRowModel {
			/** filter of row */
			private Filter filter;
	
			/** flag that indicates whether the filter is selected or not */
			private boolean checked;
	
			/**
			 * Constructs this <code>CustomFilterRowModel</code>
			 */
			public CustomFilterRowModel(Filter filter) {
				this.filter = filter;
			}
	
			public boolean isChecked() {
				return checked;
			}
	
			public void setChecked(boolean checked) {
				this.checked = checked;
			}
	
			public Filter getFilter() {
				return filter;
			}
		}
	}
