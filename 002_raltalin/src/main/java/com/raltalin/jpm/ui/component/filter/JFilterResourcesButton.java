package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.filter.CompoundFilter;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterCapable;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.ResourceAllFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/** 
 * Resources filtering split button.
 * 
 * <br>Klasa: <code>JFilterResourcesButton</code>
 */ 
public class JFilterResourcesButton extends JFilterButton {

  /**
   * Create resources filtering split button.
   * 
   * @param parent button parent component
   * @param view entity responsible for filter handling
   */
  public JFilterResourcesButton(AbstractButton parent, FilterCapable view) {
    // This button has no custom filters and no create or delete items, so the manager listener of
    // JFilterCustomButton is not needed.
    super(parent, view);
  }

  @Override
  protected List<Filter> getStandardFilters() {
    // create new list
    List<Filter> filters = new LinkedList<Filter>();
    // get filter manager
    FilterManager filterManager = FilterManager.getInstance();

    for (Filter filter : filterManager.getResourceFilters()) {
      filters.add(filter);
    }

    return filters;
  }

  /**
   * Always empty: resources have no user-defined filters.
   */
  @Override
  protected List<Filter> getCustomFilters() {
    // create new list
    List<Filter> filters = new LinkedList<Filter>();
    
    return filters;
  }

  @Override
  protected List<Filter> getAllFilters() {
    // create new list
    List<Filter> filters = new LinkedList<Filter>();
    // get filter manager
    FilterManager filterManager = FilterManager.getInstance();
    
    for (Filter filter : filterManager.getResourceFilters()) {
      filters.add(filter);
    }
    
    return filters;
  }
  
  /**
   * The menu holds only standard resource filters. The first one is checked initially and must be
   * the "all" resource filter for the default state to be correct.
   */
  @Override
  protected void createPopup(boolean server) {
    super.createPopup(server);
    // create predefined filters
    List<Filter> filters = getStandardFilters();
    for (Filter filter : filters) {
      JMenuItem item = new JCheckBoxMenuItem(filter.toString());
      item.addActionListener(new FilterAction(filter));
      popup.add(item);
      buttonGroup.add(item);
      filterToButton.put(filter, item);
    }
    ((JCheckBoxMenuItem) popup.getComponent(0)).setSelected(true);
  }

  /**
   * Filter button menu items action.
   */
  class FilterAction implements ActionListener {

    /** Filter to be applied. */
    private Filter filter;

    /**
     * Create filter action.
     * 
     * @param filter filter to be applied
     */
    public FilterAction(Filter filter) {
      this.filter = filter;
    }

    /**
     * Unlike the task button, this action updates the filter field and the checked item itself
     * instead of relying on setFilter.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
      // show filter selection panel
      if (filter instanceof ResourceAllFilter) {
        view.resetFilter();
        // make panel invisible and set button as single (not toggle button)
        filterField.setVisible(false);
        if (!SystemUtilities.isOSMac()) {
          jPanel.setBorder(BorderFactory.createEmptyBorder());
        }
        mainButton.putClientProperty("Quaqua.Button.style", null);
      }
      else {
        // make changes for compound filter
        if (filter instanceof CompoundFilter) {
          // show filter selection dialog
          List<Filter> filters = getStandardFilters();
          // Index 0 is the "all" resource filter, so it is left out of the compound choices. The
          // list returned by getStandardFilters is new each time, so removing from it is fine.
          filters.remove(0);
          JCompoundFilterDialog dialog = 
            new JCompoundFilterDialog(view.getProject().getCompany(), SwingCommon.getApplication(), 
                I18nTexts.I18N_RP.getString("filter.compound"), 
              filters, ((CompoundFilter) filter).getFilters());
          dialog.setVisible(true);
          // A cancel with at most one filter selected does not return; it falls through and
          // reapplies the compound filter with its current filters.
          if (dialog.isCanceled() && getSelectedFiltersNo() > 1) {
            // if operation is canceled and more than one filter is selected uncheck clicked button
            ((AbstractButton) e.getSource()).getModel().setSelected(false);
            return;
          }
          ((CompoundFilter) filter).setFilters(dialog.getSelectedFilters());
        }
        view.applyFilter(filter);

        // make panel visible and set button as toggle button
        filterField.setText(filter.toString());
        filterField.setVisible(true);
        if (!SystemUtilities.isOSMac()) {
          jPanel.setBorder(BorderFactory.createEtchedBorder());
        }
        mainButton.putClientProperty("Quaqua.Button.style", "toggleEast");
      }

      // uncheck selected button
      for (AbstractButton b : buttonGroup) {
        if (b.isSelected()) {
          b.getModel().setSelected(false);
        }
      }
      // check clicked button
      ((AbstractButton) e.getSource()).getModel().setSelected(true);
    }

  }

  @Override
  public void setFilter(Filter filter) {
    // show filter selection panel
    if (filter instanceof ResourceAllFilter) {
      // make panel invisible and set button as single (not toggle button)
      filterField.setVisible(false);
      if (!SystemUtilities.isOSMac()) {
        jPanel.setBorder(BorderFactory.createEmptyBorder());
      }
      mainButton.putClientProperty("Quaqua.Button.style", null);
    }
    else {
      filterField.setText(filter.toString());
      filterField.setVisible(true);
      if (!SystemUtilities.isOSMac()) {
        jPanel.setBorder(BorderFactory.createEtchedBorder());
      }
      mainButton.putClientProperty("Quaqua.Button.style", "toggleEast");
    }

    // uncheck selected button
    for (AbstractButton b : buttonGroup) {
      if (b.isSelected()) {
        b.getModel().setSelected(false);
      }
    }
    // check clicked button
    filterToButton.get(filter).getModel().setSelected(true);
  }

}
