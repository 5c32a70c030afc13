package com.raltalin.jpm.ui.component.filter.model;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.CompoundFilter;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.TaskAssignmentFilter;
import com.raltalin.jpm.filter.TaskColumnFilter;
import com.raltalin.jpm.filter.TaskDateRangeFilter;
import com.raltalin.jpm.filter.TaskDeadlineFilter;
import com.raltalin.jpm.filter.TaskResponsibleFilter;
import com.raltalin.jpm.filter.TaskStatusFilter;
import com.raltalin.jpm.filter.TimesheetColumnFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.filter.JAssignmentFilterDialog;
import com.raltalin.jpm.ui.component.filter.JDataColumnFilterDialog;
import com.raltalin.jpm.ui.component.filter.JDateRangeFilterDialog;
import com.raltalin.jpm.ui.component.filter.JResourceDataColumnFilterDialog;
import com.raltalin.jpm.ui.component.filter.JResponsibleFilterDialog;
import com.raltalin.jpm.ui.component.filter.JTaskDataColumnFilterDialog;
import com.raltalin.jpm.ui.component.filter.JTaskStatusFilterDialog;
import com.raltalin.jpm.ui.treetablechart.model.ResourceTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class CustomFilterTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private List<String> columnNames;
	/**
	 * Holds Class objects, which getColumnClass casts back. Boolean.class for column 0 makes
	 * JTable draw that column as checkboxes.
	 */
	private List<Object> columnsType;

	private List<CustomFilterRowModel> rows;
	private Company company;
	private List<Filter> selectedFilters;

	public CustomFilterTableModel(Company company, List<Filter> filters, List<Filter> selectedFilters) {
		super();
		this.company = company;
		this.rows = new LinkedList<CustomFilterRowModel>();
		// A fresh list is used, so toggling rows never changes the list the caller passed in.
		this.selectedFilters = new LinkedList<Filter>();

		columnsType = new LinkedList<Object>();
		columnsType.add(Boolean.class);
		columnsType.add(String.class);
		columnsType.add(String.class);
		columnsType.add(String.class);

		columnNames = new LinkedList<String>();
		columnNames.add("!");
		columnNames.add(I18nTexts.I18N_RP.getString("filter"));
		columnNames.add(I18nTexts.I18N_RP.getString("filter.value"));
		// The fourth column shows an edit hint and has an empty header.
		columnNames.add("");

		CustomFilterRowModel customFilter;

		for (Filter filter : filters) {
			// Compound filters get no row at all.
			if (!(filter instanceof CompoundFilter)) {
				Filter f = filter;

				boolean checked = false;

				for (Filter selectedFilter : selectedFilters) {
					// Filters are matched by id, and getId() must not be null for the offered
					// filter. When the ids match, the row shows the selected instance with its
					// stored values instead of the offered one.
					if (filter.getId().equals(selectedFilter.getId())) {
						checked = true;
						f = selectedFilter;
						this.selectedFilters.add(f);
						// Only the first selected filter with a matching id is used and added, so
						// duplicates in selectedFilters are dropped.
						break;
					}
				}

				customFilter = new CustomFilterRowModel(f);
				customFilter.setChecked(checked);
				rows.add(customFilter);
			}
		}
	}

	public List<Filter> getSelectedFilters() {
		return selectedFilters;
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
			return row.getFilter().toString();
		} else if (columnIndex == 2) {
			// Details are hidden for unchecked rows, so column 2 is blank until a filter is
			// ticked.
			if (row.isChecked()) {
				return row.getFilter().getDetails();
			} else {
				return "";
			}
		} else if (columnIndex == 3) {
			if (row.isChecked()) {
				// The edit hint appears only for a checked row whose details string is not empty.
				if (!row.getFilter().getDetails().equals("")) {
					return I18nTexts.I18N_RP.getString("filter.edit");
				} else {
					return "";
				}
			} else {
				return "";
			}
		}
		// Reached for any column index above 3.
		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// JTable passes a Boolean here because column 0 reports Boolean.class and is the only
			// editable column.
			boolean selected = (Boolean) aValue;

			CustomFilterRowModel row = rows.get(rowIndex);
			Filter filter = row.getFilter();

			if (filter instanceof TaskAssignmentFilter) {
				// A dialog opens only when a box is being ticked. Unticking, and any filter class
				// not listed here, go straight to the selection update below.
				if (selected) {
					// Show dialog to edit resource
					JAssignmentFilterDialog dialog = new JAssignmentFilterDialog(
							SwingCommon.getApplication(), I18nTexts.I18N_RP.getString(
									"filter.task.forResource"), company.getNonEmptyResources(),
									((TaskAssignmentFilter) filter).getResources());
					dialog.setVisible(true);

					// Returning here skips both the selection update and setChecked. After a
					// cancel the row stays unchecked and the filter keeps its old values.
					if (dialog.isCanceled())
						return;

					TaskAssignmentFilter taskAssignmentFilter = ((TaskAssignmentFilter) filter);
					taskAssignmentFilter.setResources(dialog.getSelectedResources());
				}
			} else if (filter instanceof TaskResponsibleFilter) {
				if (selected) {
					// Show dialog to edit user
					JResponsibleFilterDialog dialog = new JResponsibleFilterDialog(
							SwingCommon.getApplication(), I18nTexts.I18N_RP.getString(
									"filter.task.forResponsible"), company.getUsers(),
									((TaskResponsibleFilter) filter).getUser());
					dialog.setVisible(true);

					if (dialog.isCanceled())
						return;

					TaskResponsibleFilter taskResponsibleFilter = ((TaskResponsibleFilter) filter);
					taskResponsibleFilter.setUser(dialog.getSelectedUser());
				}
			} else if (filter instanceof TaskDateRangeFilter) {
				if (selected) {
					// Show dialog to edit
					JDateRangeFilterDialog dialog = new JDateRangeFilterDialog(
							SwingCommon.getApplication(), I18nTexts.I18N_RP
							.getString("filter.task.dateRange"),
							((TaskDateRangeFilter) filter).getStartDate(),
							((TaskDateRangeFilter) filter).getFinishDate());
					dialog.setVisible(true);

					if (dialog.isCanceled())
						return;

					TaskDateRangeFilter dateRangeFilter = ((TaskDateRangeFilter) filter);
					dateRangeFilter.setStartDate(dialog.getStartDate());
					dateRangeFilter.setFinishDate(dialog.getFinishDate());
				}
			} else if (filter instanceof TaskDeadlineFilter) {
				if (selected) {
					// Show dialog to edit
					JDateRangeFilterDialog dialog = new JDateRangeFilterDialog(
							SwingCommon.getApplication(), I18nTexts.I18N_RP
							.getString("filter.task.dateRange"),
							((TaskDeadlineFilter) filter).getStartDate(),
							((TaskDeadlineFilter) filter).getFinishDate());
					dialog.setVisible(true);

					if (dialog.isCanceled())
						return;

					TaskDeadlineFilter dateRangeFilter = ((TaskDeadlineFilter) filter);
					dateRangeFilter.setStartDate(dialog.getStartDate());
					dateRangeFilter.setFinishDate(dialog.getFinishDate());
				}
			} else if (filter instanceof TaskColumnFilter) {
				if (selected) {
					// Show dialog to edit
					TaskColumnFilter columnFilter = (TaskColumnFilter) filter;
					// The dialog works with indexes relative to TaskTreeTableModel.DATA_INDEX. A
					// stored column of DATA_INDEX + 2 reaches the dialog as 2, and the offset is
					// added back when the result is saved.
					JDataColumnFilterDialog dialog = new JTaskDataColumnFilterDialog(
							SwingCommon.getApplication(), columnFilter.getColumn()
							- TaskTreeTableModel.DATA_INDEX, columnFilter
							.getOperator(), columnFilter.getValue(), company);
					dialog.setVisible(true);

					if (dialog.isCanceled())
						return;

					columnFilter.setColumn(dialog.getColumn()
							+ TaskTreeTableModel.DATA_INDEX);
					columnFilter.setOperator(dialog.getOperator());
					columnFilter.setValue(dialog.getValue());
				}
			} else if (filter instanceof TimesheetColumnFilter) {
				if (selected) {
					// Show dialog to edit
					TimesheetColumnFilter columnFilter = (TimesheetColumnFilter) filter;
					// The same offset conversion as for task columns, here relative to
					// ResourceTreeTableModel.DATA_INDEX.
					JDataColumnFilterDialog dialog = new JResourceDataColumnFilterDialog(
							SwingCommon.getApplication(), columnFilter.getColumn()
							- ResourceTreeTableModel.DATA_INDEX, columnFilter
							.getOperator(), columnFilter.getValue(), company);
					dialog.setVisible(true);

					if (dialog.isCanceled())
						return;

					columnFilter.setColumn(dialog.getColumn()
							+ ResourceTreeTableModel.DATA_INDEX);
					columnFilter.setOperator(dialog.getOperator());
					columnFilter.setValue(dialog.getValue());
				}
			} else if (filter instanceof TaskStatusFilter) {
				if (selected) {
					// Show dialog to edit
					TaskStatusFilter columnFilter = (TaskStatusFilter) filter;
					// The filter's own status list is handed over, and the dialog's table model
					// adds and removes entries on it directly.
					JTaskStatusFilterDialog dialog = new JTaskStatusFilterDialog(
							SwingCommon.getApplication(), I18nTexts.I18N_RP.getString(
							"filter.project.status"), columnFilter.getStatusList());
					// JTaskStatusFilterDialog is modal, so the results below are read only after
					// the user has closed it.
					dialog.setVisible(true);

					if (dialog.isCanceled())
						return;

					// Stores the list the dialog returns, which is the same list object it was
					// given.
					columnFilter.setStatusList(dialog.getSelectedStatuses());
				}
			}

			if (selected) {
				selectedFilters.add(filter);
			} else {
				// Removes the first element that equals the filter, which is the instance added
				// when the row was ticked.
				selectedFilters.remove(filter);
			}

			// The checked flag is set last, so every cancel path leaves the row in its previous
			// state.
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
	 * Only the checkbox column can be edited, so JTable calls setValueAt only with column 0.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pairs one filter with its checkbox state. The state starts unchecked until the constructor
	 * sets it.
	 */
	public class CustomFilterRowModel {

		private Filter filter;

		private boolean checked;

		public CustomFilterRowModel(Filter filter) {
			super();
			this.filter = filter;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean shown) {
			checked = shown;
		}

		public Filter getFilter() {
			return filter;
		}

	}
}
