/*
 * Shows a modal dialog in which the user ticks filters from a table built from a company's
 * filters. OK copies the ticked filters out of the table model and hides the dialog. Cancel only
 * hides it. After the dialog closes, the caller reads the result with getSelectedFilters. The
 * dialog sizes itself with pack, opens centered on the parent and cannot be resized.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.model.CustomFilterTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class JCustomFilterDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty list, so closing with Cancel before any OK returns no filters. Later
	 * cancels keep whatever the last OK stored.
	 */
	private List<Filter> selectedFilters = new LinkedList<Filter>();
	private Company company;
	private CustomFilterTableModel customFilterTableModel;

	public JCustomFilterDialog(Company company, Frame parent, String title) {
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// OK or Cancel hides it.
		super(parent, title, true);
		this.company = company;

		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	private JPanel createContent() {
		JPanel filtersPanel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		filtersPanel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.customFilter.filters")
				+ ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		customFilterTableModel = new CustomFilterTableModel(company);
		JTable filtersTable = new JTable(customFilterTableModel);

		// Keeps the first column narrow, between 15 and 30 pixels with 20 preferred.
		filtersTable.getColumn(filtersTable.getColumnName(0)).setMinWidth(15);
		filtersTable.getColumn(filtersTable.getColumnName(0)).setMaxWidth(30);
		filtersTable.getColumn(filtersTable.getColumnName(0))
				.setPreferredWidth(20);
		
		if(SystemUtilities.isOSMac()) {
			filtersTable.putClientProperty("Quaqua.Table.style", "striped");
			filtersTable.setShowHorizontalLines(false);
			filtersTable.setShowVerticalLines(true);
		}

		JScrollPane filtersScroll = new JScrollPane(filtersTable);
		filtersPanel.add(filtersScroll, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		// The buttons row spans two grid columns and is anchored to the line end, putting OK and
		// Cancel at the trailing edge.
		filtersPanel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 2,
				1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				insets, 0, 0));
		
		return filtersPanel;
	}

	private JPanel createButtonsPanel() {
		JPanel buttonsPanel = new JPanel(new GridLayout());
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});

		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				okAction();
			}
		});
		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(okButton);

		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		return buttonsPanel;
	}

	protected void okAction() {
		// Replaces the stored list with the model's current selection.
		selectedFilters = customFilterTableModel.getSelectedFilters();
		setVisible(false);
	}

	public List<Filter> getSelectedFilters() {
		return selectedFilters;
	}
}
