/*
 * Task-filter split button that gives the inherited popup logic its standard, custom and full task
 * filter lists from the shared FilterManager, and supplies actions for creating and deleting
 * custom task filters. A new filter is built in a dialog from the standard filters, registered
 * with the manager and applied to the view. Deleting resets the view if its active filter was
 * removed, and otherwise reapplies the active filter. A manager listener rebuilds the popup on
 * every task filter add, remove or update.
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

/** 
 * Tasks filtering split button.
 * 
 * <br>Klasa: <code>JFilterTasksButton</code>
 */ 
public class JFilterTasksButton extends JFilterCustomButton {

  /**
   * Create tasks filtering split button.
   * 
   * @param parent button parent component
   * @param view entity responsible for filter handling
   */
  public JFilterTasksButton(AbstractButton parent, FilterCapable view) {
    super(parent, view);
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
    return getFilters(FilterManager.getInstance().getStandardTaskFilters());
  }

  @Override
  protected List<Filter> getCustomFilters() {
    return getFilters(FilterManager.getInstance().getCustomTaskFilters());
  }

  @Override
  protected List<Filter> getAllFilters() {
    return getFilters(FilterManager.getInstance().getTaskFilters());
  }

  /**
   * New user filter action.
   */
  class NewFilterAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      // get all filters for selected project
      List<Filter> filters = getStandardFilters();
      // Drops the first standard filter so it is not offered as a component of the new custom
      // filter.
      filters.remove(0);

      JCustomFilterNewDialog dialog = 
        new JCustomFilterNewDialog(view.getProject().getCompany(), SwingCommon.getApplication(), 
            I18nTexts.I18N_RP.getString("filter.custom.create"), filters, 
            new LinkedList<Filter>());
      dialog.setVisible(true);
      // Cancelling leaves both the manager's filters and the view unchanged.
      if (dialog.isCanceled()) {
        return;
      }
      // create user filter
      Filter userFilter = new CustomFilter(dialog.getFilterName(), dialog.getSelectedFilters());
      // The new filter is built from the chosen name and the selected standard filters, then
      // registered and made the view's active filter.
      FilterManager.getInstance().addCustomTaskFilter(userFilter);
      view.applyFilter(userFilter);
    }

  }

  /**
   * Delete user filter action.
   */
  class DeleteFilterAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      JCustomFilterDeleteDialog dialog = 
        new JCustomFilterDeleteDialog(view.getProject().getCompany(), SwingCommon.getApplication(), 
            I18nTexts.I18N_RP.getString("filter.custom.delete"),
          FilterManager.getInstance().getCustomTaskFilters(), new LinkedList<Filter>());
      dialog.setVisible(true);
      if (dialog.isCanceled()) {
        return;
      }
      // delete filters
      List<Filter> filters = dialog.getSelectedFilters();
      // Records whether the view's active filter is among those deleted; each selected filter is
      // compared before it is removed from the manager.
      boolean selected = false;
      for (Filter filter : filters) {
        if (filter.equals(view.getFilter())) {
          selected = true;
        }
        FilterManager.getInstance().removeCustomTaskFilter(filter);
      }
      // If the active filter was deleted, the view falls back to its reset state; otherwise it
      // reapplies the filter it already had.
      if (selected) {
        view.resetFilter();
      }
      else {
        view.applyFilter(view.getFilter());
      }
    }

  }

  /**
   * Tasks filter handler.
   */
  private class FilterHandler implements FilterManagerListener {

    /**
     * Rebuilds the whole popup using the selected document's server flag, so a document must be
     * selected when the event arrives.
     */
    public void taskFilterAdded(FilterManagerEvent evt) {
      createPopup(SwingCommon.getProjectDocumentManager().
          getSelectedDocument().isServer());
    }

    public void taskFilterRemoved(FilterManagerEvent evt) {
      createPopup(SwingCommon.getProjectDocumentManager().
          getSelectedDocument().isServer());
    }

    /**
     * Timesheet filter events are ignored because this button lists only task filters.
     */
    public void timesheetFilterAdded(FilterManagerEvent evt) { }
    public void timesheetFilterRemoved(FilterManagerEvent evt) { }
    
    public void taskFilterUpdated(FilterManagerEvent event) {
      createPopup(SwingCommon.getProjectDocumentManager().
          getSelectedDocument().isServer());
    }

  }
  
}
