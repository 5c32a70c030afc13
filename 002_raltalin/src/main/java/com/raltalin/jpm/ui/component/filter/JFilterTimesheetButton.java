/*
 * Supplies the timesheet side of JFilterCustomButton. The overridden factory methods hand the base
 * class this class's new and delete actions and its filter-manager listener. The standard, custom
 * and full filter lists are drawn from the FilterManager singleton's timesheet collections through
 * getFilters. Creating a filter registers it with FilterManager and applies it to the view.
 * Deleting removes the chosen custom filters, then resets or re-applies the view's filter. The
 * listener rebuilds the popup only on timesheet filter additions and removals.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.filter.CustomFilter;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterCapable;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.event.FilterManagerEvent;
import com.raltalin.jpm.filter.event.FilterManagerListener;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;

public class JFilterTimesheetButton extends JFilterCustomButton {

    public JFilterTimesheetButton(AbstractButton button, FilterCapable view) {
        super(button, view);
    }

    @Override
    protected ActionListener createNewFilterAction() {
        return new NewFilterAction();
    }

    @Override
    protected ActionListener createDeleteFilterAction() {
        return new DeleteFilterAction();
    }

    @Override
    protected FilterManagerListener createFilterManagerListener() {
        return new FilterHandler();
    }

    @Override
    protected List<Filter> getStandardFilters() {
        return getFilters(FilterManager.getInstance().getStandardTimesheetFilters());
    }

    @Override
    protected List<Filter> getCustomFilters() {
        return getFilters(FilterManager.getInstance().getCustomTimesheetFilters());
    }

    @Override
    protected List<Filter> getAllFilters() {
        return getFilters(FilterManager.getInstance().getTimesheetFilters());
    }

    class NewFilterAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The first standard filter is removed from the choices offered for a new filter, so
            // remove(0) throws IndexOutOfBoundsException if getStandardFilters returns an empty
            // list.
            List<Filter> filters = getStandardFilters();
            filters.remove(0);
            JCustomFilterNewDialog dialog = new JCustomFilterNewDialog(view.getProject().getCompany(), SwingCommon.getApplication(),
                I18nTexts.I18N_RP.getString("filter.custom.create"), filters, new LinkedList<Filter>());
            dialog.setVisible(true);
            // A cancelled dialog adds nothing and leaves the view's filter unchanged.
            if (dialog.isCanceled()) {
                return;
            }
            // The new filter combines the standard filters picked in the dialog under the entered
            // name, and is applied to the view right after it is registered.
            Filter userFilter = new CustomFilter(dialog.getFilterName(), dialog.getSelectedFilters());
            FilterManager.getInstance().addCustomTimesheetFilter(userFilter);
            view.applyFilter(userFilter);
        }
    }

    class DeleteFilterAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            JCustomFilterDeleteDialog dialog = new JCustomFilterDeleteDialog(view.getProject().getCompany(), SwingCommon.getApplication(),
                I18nTexts.I18N_RP.getString("filter.custom.delete"), getCustomFilters(), new LinkedList<Filter>());
            dialog.setVisible(true);
            if (dialog.isCanceled()) {
                return;
            }
            List<Filter> filters = dialog.getSelectedFilters();
            // The flag records whether any deleted filter equals the view's active filter, which
            // decides between resetting and re-applying after the loop.
            boolean selected = false;
            for (Filter filter : filters) {
                if (filter.equals(view.getFilter())) {
                    selected = true;
                }
                // Every selected filter is removed from the manager, including the active one.
                FilterManager.getInstance().removeCustomTimesheetFilter(filter);
            }
            // If the active filter was deleted the view is reset; otherwise its current filter is
            // applied again.
            if (selected) {
                view.resetFilter();
            } else {
                view.applyFilter(view.getFilter());
            }
        }
    }

    protected class FilterHandler implements FilterManagerListener {
        public void timesheetFilterAdded(FilterManagerEvent event) {
            // The popup is rebuilt for the selected document's server flag, so it reflects the
            // manager's current timesheet filters.
            createPopup(SwingCommon.getProjectDocumentManager().getSelectedDocument().isServer());
        }

        public void timesheetFilterRemoved(FilterManagerEvent event) {
            createPopup(SwingCommon.getProjectDocumentManager().getSelectedDocument().isServer());
        }

        public void taskFilterAdded(FilterManagerEvent event) {
            //do not pay attention to events not related to the timesheet filters
        }

        public void taskFilterRemoved(FilterManagerEvent event) {
            //do not pay attention to events not related to the timesheet filters
        }

        /**
         * Task filter updates are ignored as well.
         */
        public void taskFilterUpdated(FilterManagerEvent event) {
        }
    }
}
