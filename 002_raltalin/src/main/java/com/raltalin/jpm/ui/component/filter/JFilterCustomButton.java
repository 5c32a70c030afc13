/*
 * Builds a filter popup menu and edits filters through it: standard filters, then custom filters,
 * then items to create and delete custom filters. Each filter item gets a FilterAction that, by
 * the filter's runtime type, opens a modal dialog seeded with that filter's settings, writes the
 * result back into the same filter object and applies it to the view, while the all filter just
 * resets the view. setFilter shows which filter is active by updating the indicator field, border
 * and button style and moving the check mark via filterToButton. The FilterManager singleton
 * receives the listener that subclasses supply.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.filter.ColumnFilter;
import com.raltalin.jpm.filter.CompoundFilter;
import com.raltalin.jpm.filter.CustomFilter;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterCapable;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.TaskAllFilter;
import com.raltalin.jpm.filter.TaskAssignmentFilter;
import com.raltalin.jpm.filter.TaskColumnFilter;
import com.raltalin.jpm.filter.TaskDateRangeFilter;
import com.raltalin.jpm.filter.TaskDeadlineFilter;
import com.raltalin.jpm.filter.TaskResponsibleFilter;
import com.raltalin.jpm.filter.TaskStatusFilter;
import com.raltalin.jpm.filter.TimesheetColumnFilter;
import com.raltalin.jpm.filter.event.FilterManagerListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.model.ResourceTreeTableModel;
import com.raltalin.jpm.ui.treetablechart.model.TaskTreeTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public abstract class JFilterCustomButton extends JFilterButton {

	/**
	 * This initializer runs before the constructor body registers the listener, but before any
	 * subclass field initializers too, so createFilterManagerListener must not depend on subclass
	 * fields.
	 */
	protected FilterManagerListener filterHandler = createFilterManagerListener();

	public JFilterCustomButton(final AbstractButton button, final FilterCapable view) {
		super(button, view);
		FilterManager.getInstance().addFilterListener(filterHandler);
	}
	
	@Override
	protected void createPopup(boolean isServer) {
		super.createPopup(isServer);

		// Create standard filters.
		List<Filter> filters = getStandardFilters();

		// Every item goes into popup, buttonGroup and filterToButton; setFilter relies on the map
		// to find an item from its filter.
		for (Filter filter : filters) {
			JMenuItem item = new JCheckBoxMenuItem(filter.toString());
			item.addActionListener(new FilterAction(filter));
			popup.add(item);
			buttonGroup.add(item);
			filterToButton.put(filter, item);
		}

		// The separator is added only when custom filters exist, so no empty section appears
		// between two separators.
		int size = getCustomFilters().size();
		if (size != 0) {
			popup.add(new JSeparator());
		}

		// Create custom filters.
		filters = getCustomFilters();
		for (Filter filter : filters) {
			JMenuItem item = new JCheckBoxMenuItem(filter.toString());
			item.addActionListener(new FilterAction(filter));
			popup.add(item);
			buttonGroup.add(item);
			filterToButton.put(filter, item);
		}

		// The create and delete entries are plain menu items, left out of buttonGroup and
		// filterToButton, so they never carry a check mark.
		popup.add(new JSeparator());
		JMenuItem newUserFilterItem = new JMenuItem(I18nTexts.I18N_RP.getString("filter.custom.create") + "...");  //$NON-NLS-1$//$NON-NLS-2$
		newUserFilterItem.addActionListener(createNewFilterAction());
		popup.add(newUserFilterItem);
		JMenuItem deleteUserFilterItem = new JMenuItem(I18nTexts.I18N_RP.getString("filter.custom.delete") + "...");  //$NON-NLS-1$//$NON-NLS-2$
		deleteUserFilterItem.addActionListener(createDeleteFilterAction());
		popup.add(deleteUserFilterItem);

		((JCheckBoxMenuItem) popup.getComponent(0)).setSelected(true);
	}
	
	protected abstract ActionListener createNewFilterAction();

	protected abstract ActionListener createDeleteFilterAction();

	protected abstract FilterManagerListener createFilterManagerListener();

	/**
	 * Keeps the input order and drops a TaskResponsibleFilter unless server is true; the inner
	 * test reduces to that. With server false, [All, Responsible, Status] gives [All, Status].
	 */
	protected List<Filter> getFilters(final List<Filter> filters) {
		List<Filter> filterList = new LinkedList<Filter>();
		for (Filter filter : filters) {
			if (filter instanceof TaskResponsibleFilter)
				if (!((filter instanceof TaskResponsibleFilter) && server)) continue;
			filterList.add(filter);
		}
		return filterList;
	}

	/**
	 * Each instance is bound to one filter object and edits that object in place.
	 */
	class FilterAction implements ActionListener {

		private Filter filter;

		public FilterAction(final Filter filter) {
			this.filter = filter;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// The all filter resets the view rather than applying a filter, and hides the
			// indicator the same way setFilter does.
			if (filter instanceof TaskAllFilter) {
				view.resetFilter();
				filterField.setVisible(false);
				if (!SystemUtilities.isOSMac())
					jPanel.setBorder(BorderFactory.createEmptyBorder());
				mainButton.putClientProperty("Quaqua.Button.style", null); //$NON-NLS-1$
			} else if (filter instanceof CustomFilter) {
				List<Filter> filters = getStandardFilters();
				// Relies on the first standard filter being the all filter, so it is not offered
				// as a component of the custom filter.
				filters.remove(0); // Remove all filter
				JCustomFilterNewDialog dialog = new JCustomFilterNewDialog(view.getProject().getCompany(), SwingCommon.getApplication(), 
						I18nTexts.I18N_RP.getString("filter.custom"), filters, ((CustomFilter) filter).getFilters()); //$NON-NLS-1$
				dialog.setFilterName(filter.getName());
				dialog.setVisible(true);
				// Clicking a check box item toggles it, so on cancel its selection is set to
				// whether getSelectedFiltersNo() is at most 1, and nothing is applied.
				if (dialog.isCanceled()) {
					((AbstractButton) e.getSource()).getModel()
							.setSelected(getSelectedFiltersNo() <= 1);
					return;
				}
				((CustomFilter) filter).setFilters(dialog.getSelectedFilters());
				((CustomFilter) filter).setName(dialog.getFilterName());
				// Name and components change on the shared object before FilterManager is told,
				// then the view applies it.
				FilterManager.getInstance().updateCustomTaskFilter(filter);
				view.applyFilter(filter);
			} else if (filter instanceof CompoundFilter) {
				List<Filter> filters = getStandardFilters();
				filters.remove(0); // Remove all filter
				// Unlike the custom branch, a compound filter has no name and is not passed to
				// FilterManager.
				JCompoundFilterDialog dialog = new JCompoundFilterDialog(view.getProject().getCompany(), SwingCommon.getApplication(), 
						I18nTexts.I18N_RP.getString("filter.compound"), filters,  //$NON-NLS-1$
						((CompoundFilter) filter).getFilters());
				dialog.setVisible(true);
				if (dialog.isCanceled()) {
					((AbstractButton) e.getSource()).getModel()
							.setSelected(getSelectedFiltersNo() <= 1);
					return;
				}
				((CompoundFilter) filter).setFilters(dialog.getSelectedFilters());
				view.applyFilter(filter);
			} else {
				// Each branch returns early on cancel; otherwise control falls through to the
				// single applyFilter below, so a filter type with no branch is applied unchanged.
				if (filter instanceof TaskAssignmentFilter) {
					JAssignmentFilterDialog dialog = new JAssignmentFilterDialog(SwingCommon.getApplication(), 
							I18nTexts.I18N_RP.getString("filter.task.forResource"), //$NON-NLS-1$
							view.getProject().getCompany().getNonEmptyResources(), 
							((TaskAssignmentFilter) filter).getResources());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					((TaskAssignmentFilter) filter).setResources(dialog.getSelectedResources());
				} else if (filter instanceof TaskResponsibleFilter) {
					JResponsibleFilterDialog dialog = new JResponsibleFilterDialog(SwingCommon.getApplication(), 
							I18nTexts.I18N_RP.getString("filter.task.forResponsible"), //$NON-NLS-1$
							view.getProject().getCompany().getUsers(), 
							((TaskResponsibleFilter) filter).getUser());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					((TaskResponsibleFilter) filter).setUser(dialog.getSelectedUser());
				} else if (filter instanceof TaskDateRangeFilter) {
					JDateRangeFilterDialog dialog = new JDateRangeFilterDialog(SwingCommon.getApplication(), 
							I18nTexts.I18N_RP.getString("filter.task.dateRange"), //$NON-NLS-1$
							((TaskDateRangeFilter) filter).getStartDate(), 
							((TaskDateRangeFilter) filter).getFinishDate());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					((TaskDateRangeFilter) filter).setStartDate(dialog.getStartDate());
					((TaskDateRangeFilter) filter).setFinishDate(dialog.getFinishDate());
				} else if (filter instanceof TaskDeadlineFilter) {
					// Deadline filters reuse the date range dialog and its title, editing their
					// own start and finish dates.
					JDateRangeFilterDialog dialog = new JDateRangeFilterDialog(SwingCommon.getApplication(), 
							I18nTexts.I18N_RP.getString("filter.task.dateRange"), //$NON-NLS-1$
							((TaskDeadlineFilter) filter).getStartDate(), 
							((TaskDeadlineFilter) filter).getFinishDate());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					((TaskDeadlineFilter) filter).setStartDate(dialog.getStartDate());
					((TaskDeadlineFilter) filter).setFinishDate(dialog.getFinishDate());
				} else if (filter instanceof TaskColumnFilter) {
					ColumnFilter columnFilter = (ColumnFilter) filter;
					// Filters store the absolute model column, while the dialog works with a
					// position counted from DATA_INDEX. A stored column of DATA_INDEX + 3
					// preselects entry 3, and picking entry 5 stores DATA_INDEX + 5.
					JDataColumnFilterDialog dialog = new JTaskDataColumnFilterDialog(SwingCommon.getApplication(), 
							columnFilter.getColumn() - TaskTreeTableModel.DATA_INDEX, 
							columnFilter.getOperator(), 
							columnFilter.getValue(),
							view.getProject().getCompany());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					columnFilter.setColumn(dialog.getColumn() + TaskTreeTableModel.DATA_INDEX);
					columnFilter.setOperator(dialog.getOperator());
					columnFilter.setValue(dialog.getValue());
				} else if (filter instanceof TimesheetColumnFilter) {
					ColumnFilter columnFilter = (ColumnFilter) filter;
					// Same offset conversion as the task branch, against
					// ResourceTreeTableModel.DATA_INDEX.
					JDataColumnFilterDialog dialog = new JResourceDataColumnFilterDialog(SwingCommon.getApplication(), 
							columnFilter.getColumn() - ResourceTreeTableModel.DATA_INDEX, 
							columnFilter.getOperator(), 
							columnFilter.getValue(),
							view.getProject().getCompany());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					columnFilter.setColumn(dialog.getColumn() + ResourceTreeTableModel.DATA_INDEX);
					columnFilter.setOperator(dialog.getOperator());
					columnFilter.setValue(dialog.getValue());
				} else if (filter instanceof TaskStatusFilter) {
					TaskStatusFilter statusFilter = (TaskStatusFilter) filter;
					JTaskStatusFilterDialog dialog = new JTaskStatusFilterDialog(SwingCommon.getApplication(), 
							I18nTexts.I18N_RP.getString("filter.project.status"), //$NON-NLS-1$
							statusFilter.getStatusList());
					dialog.setVisible(true);
					if (dialog.isCanceled()) {
						((AbstractButton) e.getSource()).getModel()
								.setSelected(getSelectedFiltersNo() <= 1);
						return;
					}
					statusFilter.setStatusList(dialog.getSelectedStatuses());
				}
				
				// Reached for every non-cancelled filter of the remaining kinds, after its
				// settings were written back.
				view.applyFilter(filter);
			}
		}

	}

	/**
	 * The filter must be one that createPopup put into filterToButton, since the lookup result is
	 * used without a null check.
	 */
	@Override
	public void setFilter(final Filter filter) {
		if (filter instanceof TaskAllFilter) {
			filterField.setVisible(false);
			// The border changes only off the Mac; elsewhere the Quaqua style property marks the
			// active state.
			if (!SystemUtilities.isOSMac())
				jPanel.setBorder(BorderFactory.createEmptyBorder());
			mainButton.putClientProperty("Quaqua.Button.style", null); //$NON-NLS-1$
		} else {
			filterField.setText(filter.toString());
			filterField.setVisible(true);
			if (!SystemUtilities.isOSMac()) 
				jPanel.setBorder(BorderFactory.createEtchedBorder());
			mainButton.putClientProperty("Quaqua.Button.style", "toggleEast"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Every selected item in buttonGroup is cleared before the chosen one is checked, so
		// exactly one item ends up checked.
		for (AbstractButton b : buttonGroup) {
			if (b.isSelected())
				b.getModel().setSelected(false);
		}
		filterToButton.get(filter).getModel().setSelected(true);
	}

}
