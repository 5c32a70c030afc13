/*
 * Filter-selection dialog with a name field above the filter table. OK stores both the ticked
 * filters, through the parent's okAction, and the typed name, which getFilterName returns
 * afterwards. setFilterName can prefill the field once the dialog exists.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for creating a new custom filter.
 */
public class JCustomFilterNewDialog extends JCompoundFilterDialog
{
    private static final long serialVersionUID = 1L;

    /** Name of new filter */
    private String filterName;

    /** Text field to enter name */
    private JTextField filterNameField;

    /**
     * filterNameField is created in createContent during the parent constructor; the fields
     * declare no initializers, so that value is not reset after super returns.
     */
    public JCustomFilterNewDialog(Company company, final Frame owner, String title, List<Filter> filters,
        List<Filter> selectedFilters)
    {        
    	super(company, owner, title, filters, selectedFilters);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JPanel createContent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);

        filterNameField = new JTextField(20);
        // The field starts with a default name from the resource bundle.
        filterNameField.setText(I18nTexts.I18N_RP.getString("filter.custom"));
        panel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.name") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(filterNameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        // The filter table spans both grid columns and takes all extra space.
        panel.add(createFiltersContent(), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        panel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
       
        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void okAction()
    {
    	// The parent clears canceled, reads the selection and hides the dialog; the field can
    	// still be read after hiding.
    	super.okAction();
        filterName = filterNameField.getText();
    }

    /**
     * Get name of filter from text field.
     * 
     * @return the filterName
     */
    public String getFilterName()
    {
        // Stays null after Cancel unless setFilterName was called.
        return filterName;
    }

    /**
     * Set name of filter in text field.
     * 
     * @param name
     *        the filterName to set
     */
    public void setFilterName(String name)
    {
        // Updating both the field and the stored name makes getFilterName return this value even
        // if the user then cancels.
        filterNameField.setText(name);
        this.filterName = name;
    }
}
