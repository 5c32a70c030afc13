/*
 * Modal dialog that lets the user pick one human resource of a company and view a
 * resource-assignment report for it. setResources must run before the dialog is shown, because it
 * stores the company that the OK action reads and fills the combo box. Pressing OK hides the
 * dialog, builds a ResourceAssignments report from the stored company and the selected resource,
 * and opens it in a JReportsViewer. Cancel only hides the dialog.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ResourceAssignments;
import com.raltalin.jpm.reports.ui.JReportsViewer;
import com.raltalin.jpm.util.Utils;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRException;

public class JResourceAssignmentsReportDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Set by setResources and read by the OK listener when it is clicked; it stays null until
     * setResources has been called.
     */
    private Company company;
    private JPanel mainPanel, resourcesPanel, buttonsPanel;
    private JComboBox resourcesComboBox;
    private JLabel label, resourceLabel;
    private JButton print;

    public JResourceAssignmentsReportDialog() {
        super(SwingCommon.getApplication(), true);
        Utils.addEscapeListener(this);
        
        label = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.msg"));
        resourceLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
        resourcesComboBox = new JComboBox();
        resourceLabel.setLabelFor(resourcesComboBox);
        
        Insets insets = new Insets(4, 4, 4, 4);
        print = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        print.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	
                // Company and selection are read when the button is clicked, so they reflect the
                // most recent setResources call and the current combo choice.
                ResourceAssignments ra=new ResourceAssignments(company,(Resource)resourcesComboBox.getSelectedItem());
                // Hiding the modal dialog first means the report viewer opens once the picker is
                // already gone.
                setVisible(false);
                try {
					JReportsViewer jReportsViewer=new JReportsViewer(ra.getPrint());
					
					jReportsViewer.viewReport();
				} catch (JRException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null,
							I18nTexts.I18N_MESSAGES.getString("reports.failed"),
							I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
							JOptionPane.ERROR_MESSAGE);
				}catch (Exception e1) {
		        	e1.printStackTrace();
		        }	
            }
        });
        
        JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        
        resourcesPanel = new JPanel(new GridBagLayout());
        // Row 0 holds the message across both columns; row 1 holds the label and the combo box,
        // which alone gets horizontal weight.
        resourcesPanel.add(label, new GridBagConstraints(0, 0, 2, 1, 0, 0,
        		GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(resourceLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
        		GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(resourcesComboBox, new GridBagConstraints(1, 1, 1, 1, 1, 0,
        		GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        
        buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.add(print, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        buttonsPanel.add(cancel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                        GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        
        mainPanel = new JPanel(new GridBagLayout());
        // The content panel sits in row 1 and the buttons in row 2; row 0 stays empty, and
        // GridBagLayout gives an empty row no height.
        mainPanel.add(resourcesPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
                        GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        mainPanel.add(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                        GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        
        // Pressing Enter in the dialog fires the OK button.
        getRootPane().setDefaultButton(print);
        setResizable(true);
		setModal(true);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
        setLocationRelativeTo(null);
    }

    public void setResources(Company company) {
        this.company = company;
        // The enabled state follows getHumanResourcesNumber, not the size of the
        // getNonEmptyHumanResources list that fills the combo box below.
        if(company.getHumanResourcesNumber() == 0){
            print.setEnabled(false);
        }else{
            print.setEnabled(true);
        }
        List<HumanResource> resourcesList = company.getNonEmptyHumanResources();
        // A new model replaces the old one, so repeated calls do not accumulate entries;
        // DefaultComboBoxModel built from a non-empty array selects its first element.
        resourcesComboBox.setModel(new DefaultComboBoxModel(resourcesList.toArray()));
    }
}
