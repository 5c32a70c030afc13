/*
 * Shows a modal dialog that lets the user pick one resource from the given list to filter
 * assignments. OK stores the combo's selection and hides the dialog; Cancel only hides it. Because
 * the dialog is modal, the caller's setVisible(true) returns after either button, and the caller
 * then reads getSelectedResource.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows the choice of a specific resource for filtering the assignments list.
 *
 */
public class JAssignmentsFilterDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JComboBox resourcesCombo;
	private List<Resource> resources;
	/**
	 * Stays null until OK is pressed, and stays null after OK when the list was empty.
	 */
	private Resource selectedResource;
	
	/**
	 * Constructor.
	 * @param owner parent frame
	 * @param title
	 * @param resources list of all resources from which to choose one filter
	 */
	public JAssignmentsFilterDialog(Frame owner, String title, List<Resource> resources) {
		super(owner, title, true);
		// The resources must be stored before createContent runs, because the combo is built from
		// them.
		this.resources = resources;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
	}
	
	/**
	 * Get the resource to filter the assignments list
	 * @return selected resource or <code>null</code> if the user selected none
	 */
	public Resource getSelectedResource() {
		return selectedResource;
	}
	
	private JPanel createContent() {
 		JPanel mainPanel = new JPanel(new GridBagLayout());
 		Insets insets = new Insets(4, 4, 4, 4);
 
		resourcesCombo = new JComboBox(resources.toArray(new Resource[0]));
 		// An empty list leaves the combo with no selection.
 		if(resources.size() != 0) {
 			resourcesCombo.setSelectedIndex(0);
 		}
 		mainPanel.add(
 		      new JLabel(I18nTexts.I18N_RP.getString("filter.task.forResource")
 		    		  + ":"), //$NON-NLS-1$
 		      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
 		    		  GridBagConstraints.NONE, insets, 0, 0));
 		mainPanel.add(resourcesCombo, 
 		      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
 		    		  GridBagConstraints.NONE, insets, 0, 0));
 		// The buttons row spans both grid columns and is aligned to the line end.
 		mainPanel.add(createButtonsPanel(), 
		      new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
                  GridBagConstraints.NONE,	insets, 0, 0));
		return mainPanel;
	}
	
 	private JPanel createButtonsPanel() {
 		JPanel buttonsPanel = new JPanel(new GridLayout());
 		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel")); //$NON-NLS-1$
 		cancelButton.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
 				setVisible(false);
 			}
 		});
 		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok")); //$NON-NLS-1$
 		okButton.addActionListener(new ActionListener() {
 			public void actionPerformed(ActionEvent e) {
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
 		selectedResource = (Resource)resourcesCombo.getSelectedItem();
 		setVisible(false);
 	}
}
