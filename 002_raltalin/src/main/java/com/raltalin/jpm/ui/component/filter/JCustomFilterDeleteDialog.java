/*
 * Filter-selection dialog for choosing filters to delete, built from the parent's filter table and
 * read back through the same getSelectedFilters and isCanceled calls. Its createContent differs
 * only in anchoring the button row at LINE_END, and its buttons and okAction behave as the
 * parent's do.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Dialog for selecting custom filters to delete.
 */
public class JCustomFilterDeleteDialog extends JCompoundFilterDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Create a new instance.
     */
    public JCustomFilterDeleteDialog(Company company, final Frame owner, String title, List<Filter> filters,
        List<Filter> selectedFilters)
    {
    	// All content is built inside the parent constructor, which calls the createContent
    	// override below.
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

        panel.add(createFiltersContent(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        // LINE_END puts the buttons at the right edge, vertically centred in their row.
        panel.add(createButtonsPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
       
        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JPanel createButtonsPanel()
    {
        JPanel panel = new JPanel(new GridLayout());
        JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));

        cancelButton.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                canceled = true;
                setVisible(false);
            }
        });

        JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));

        okButton.addActionListener(new ActionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(ActionEvent e)
            {
                okAction();
            }
        });
        // Making OK the default button lets Enter trigger okAction.
        getRootPane().setDefaultButton(okButton);
        panel.add(okButton);
        panel.add(cancelButton);

        return panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void okAction()
    {
        // Reads the ticked filters from the model the parent built in createFiltersContent; Cancel
        // leaves selectedFilters as the list passed in.
        canceled = false;
        selectedFilters = customFilterTableModel.getSelectedFilters();
        setVisible(false);
    }

}
