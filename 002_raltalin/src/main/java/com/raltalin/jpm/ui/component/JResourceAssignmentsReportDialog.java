package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ResourceAssignments;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * EN: This class shows the dialog for filter de resources.
 * 
 * CA: Esta es la clase que muestra el dialogo para el filtrado de los
 * recursos.
 */
public class JResourceAssignmentsReportDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** This is the project company. */
	private Company company;

	private JPanel mainPanel;

	private JPanel resourcesPanel;

	private JPanel buttonsPanel;

	private JComboBox resourcesComboBox;

	private JLabel label = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.msg"));

	private JLabel resourceLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));

	private JButton print;

	/**
	 * EN: This is the constructor of the class.
	 * 
	 * CA: Este es el constructor de la clase.
	 */
	public JResourceAssignmentsReportDialog() {
		super(SwingCommon.getApplication(), true);

		resourcesComboBox = new JComboBox();
		resourceLabel.setLabelFor(resourcesComboBox);

		Insets insets = new Insets(4, 4, 4, 4);

		print = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The report is built from the company given to setResources, so that method must
				// run before this button is pressed.
				ResourceAssignments resourceAssignments = new ResourceAssignments(company,
						(Resource) resourcesComboBox.getSelectedItem());
				// The dialog is hidden before the viewer opens, so this modal dialog does not stay
				// on top of the report.
				setVisible(false);
				JReportsViewer viewer = new JReportsViewer(resourceAssignments.getPrint());
				viewer.viewReport();
			}
		});

		JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});

		resourcesPanel = new JPanel(new GridBagLayout());
		resourcesPanel.add(label, new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		resourcesPanel.add(resourceLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		resourcesPanel.add(resourcesComboBox, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

		buttonsPanel = new JPanel(new GridBagLayout());
		buttonsPanel.add(print, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonsPanel.add(cancel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.add(resourcesPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		mainPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		// Print is the default button, so Enter opens the report when at least one human resource
		// exists.
		getRootPane().setDefaultButton(print);
		setResizable(true);
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		// A null argument centres the dialog on the screen rather than on the parent frame.
		setLocationRelativeTo(null);
	}

	/**
	 * EN: This method initialize the resources array in the combo box.
	 * 
	 * CA: Este metodo inicializa el array de los recursos en el combo box.
	 * 
	 * @param company
	 *            EN: The project main company.
	 * 
	 *            CA: Es la empresa principal del proyecto.
	 */
	public void setResources(Company company) {
		this.company = company;
		// With no human resources the print button is disabled, so the report can never be started
		// with an empty combo.
		if (company.getHumanResourcesNumber() == 0) {
			print.setEnabled(false);
		} else {
			print.setEnabled(true);
		}
		List resources = company.getHumanResources();
		// The combo model gets an array copy of the list, so resources added to the company later
		// appear only after another call to this method.
		resourcesComboBox.setModel(new DefaultComboBoxModel<Object>(resources.toArray()));
	}

}
