/*
 * Shows a modal dialog listing the stored baselines of a project, found by scanning baseline slots
 * 0 through 9 and skipping empty ones. Each entry is labelled with its one-based slot number, an
 * optional description and an optional date. OK maps the chosen baseline back to its slot index,
 * makes it the visible baseline and switches baseline display on. Cancel only hides the dialog.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.BaselineManager;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Dialog for selecting the baseline.
 */
public class JBaselineDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	protected Task project;
	protected JComboBox baselines;
	
	/**
	 * Constructor.
	 * @param owner Owner frame
	 * @param title Title displayed on top of dialog
	 * @param project Project from which to show the baselines
	 */
	public JBaselineDialog(Frame owner, String title, Task project) {
		super(owner, title, true);
		// The project must be set before createContent, which reads its baselines.
		this.project = project;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
	}

	private JPanel createContent() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		Vector<ProjectBaseline> baselineList = new Vector<ProjectBaseline>(); 
		// Because empty slots are skipped, a combo position can differ from the slot index. For
		// example, with slots 0 and 3 filled the combo holds two items, and the second one is slot
		// 3.
		for (int i = 0; i < 10; i++) {
			ProjectBaseline baseline = project.getProjectBaselineAt(i);
			if(baseline != null) {
				baselineList.add(baseline);
			}
		}
		
		baselines = new JComboBox(baselineList);
		// Requires at least one stored baseline, since setSelectedIndex(0) on an empty combo
		// throws IllegalArgumentException.
		baselines.setSelectedIndex(0);
		baselines.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, 
			                                              Object value, 
					                                      int index, 
					                                      boolean isSelected, 
					                                      boolean cellHasFocus) {
				DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy"); //$NON-NLS-1$
				
				ProjectBaseline baseline = (ProjectBaseline)value;
				String baselineName = baseline.getDescription();
				// A missing description is left out entirely. A present one is followed by "; " so
				// it stays separated from the date.
				if(baselineName == null) {
					baselineName = ""; //$NON-NLS-1$
				} else {
					baselineName = baselineName + "; "; //$NON-NLS-1$
				}
				// A baseline in slot 2 with description "Draft" renders as the localized label,
				// "3", then "(Draft; " followed by its date in dd-MM-yyyy form and ")". With
				// neither a description nor a date, the parentheses are empty.
				String text = I18nTexts.I18N_RP.getString("baseline") + " " +   //$NON-NLS-1$//$NON-NLS-2$
					          (project.getProjectBaselineIndex(baseline)+1) + 
					          //+ 1 because we want to display "Baseline 1" for index 0 etc.
					          " (" + //$NON-NLS-1$
					          baselineName +
					          (baseline.getDate() != null ? DATE_FORMAT.format(baseline.getDate()) : "") + //$NON-NLS-1$
					          ")"; //$NON-NLS-1$
				// Passing the built string to the superclass keeps the default selection colours
				// and focus border.
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}});
		
		mainPanel.add(
		      new JLabel(I18nTexts.I18N_RP.getString("other.name") + ":"), //$NON-NLS-1$ //$NON-NLS-2$
		      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
		    		  GridBagConstraints.NONE, insets, 0, 0));
		mainPanel.add(baselines, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				 GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		mainPanel.add(createButtonsPanel(), 
		      new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
		    		                 GridBagConstraints.NONE, insets, 0, 0));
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
 		getRootPane().setDefaultButton(okButton);
 		buttonsPanel.add(okButton);
 		buttonsPanel.add(cancelButton);
 		return buttonsPanel;
 	}
 	
 	protected void okAction() {
 		// Converts the selected item back to its slot index, which can differ from its position in
 		// the combo.
 		int baselineIndex = 
 			project.getProjectBaselineIndex((ProjectBaseline)baselines.getSelectedItem());
 		BaselineManager bm = BaselineManager.getInstance();
 		bm.setVisibleBaseline(baselineIndex);
 		// The visible baseline index is set before baseline display is switched on.
 		bm.setShowBaseline(true);
 		setVisible(false);
 	}
}
