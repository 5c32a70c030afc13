/*
 * A modal dialog that asks which optional sections go into the project info report: notes and
 * links, assumptions and constraints, and risks. All three start selected. OK reads the three
 * flags when it is clicked, builds a ProjectInfoMainReport from the data of the document currently
 * selected in the project document manager, hides the dialog and opens the report in a
 * JReportsViewer. Cancel only hides the dialog. The boxes keep their state while the same dialog
 * instance is reused.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectInfoMainReport;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JProjectInfoReportDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	private JPanel panel = new JPanel(new GridBagLayout());

	private JCheckBox notesLinks;
	private JCheckBox assumpConstr;
	private JCheckBox risks;

	public JProjectInfoReportDialog()
	{
		super(SwingCommon.getApplication(), true);
		
		Insets insets = new Insets(4, 4, 4, 4);

		this.notesLinks = 
				new JCheckBox(I18nTexts.I18N_RP.getString("project.notesAndLinks"));
		// Each section is included by default, so pressing OK straight away prints the full
		// report.
		this.notesLinks.setSelected(true);
		this.assumpConstr =
				new JCheckBox(I18nTexts.I18N_RP.getString("project.assumptionsAndConstraints"));
		this.assumpConstr.setSelected(true);
		this.risks = 
				new JCheckBox(I18nTexts.I18N_RP.getString("project.risks"));
		this.risks.setSelected(true);

		JLabel label = new JLabel(I18nTexts.I18N_RP.getString("reports.printDialogLabel"));

		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// il modello deve essere lo stesso del documento selezionato						
				CompanyDocument doc = (CompanyDocument) SwingCommon.getProjectDocumentManager().getSelectedDocument();
				// The cast assumes the selected document is a CompanyDocument. The three booleans
				// are passed in the order notes, assumptions, risks, matching the check boxes.
				ProjectInfoMainReport report = new ProjectInfoMainReport(doc.getData(), JProjectInfoReportDialog.this.notesLinks.isSelected(), JProjectInfoReportDialog.this.assumpConstr.isSelected(), JProjectInfoReportDialog.this.risks.isSelected());
				// The dialog is hidden before the report window opens, as in the Cancel path.
				JProjectInfoReportDialog.this.setVisible(false);
				new JReportsViewer(report.getPrint()).viewReport();
			}

		});
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				JProjectInfoReportDialog.this.setVisible(false);
			}

		});

		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(notesLinks, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(assumpConstr, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(risks, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		// OK sits in column 0 and Cancel in column 1 of the last row. The check boxes use only
		// column 0, so Cancel ends up to the right of the widest box.
		panel.add(okButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(cancelButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		// Pressing Enter triggers OK.
		this.getRootPane().setDefaultButton(okButton);
		this.setResizable(true);
		this.setModal(true);

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.panel, BorderLayout.CENTER);
		// The dialog is packed before centring so that its final size is used when it is placed on
		// the screen.
		this.pack();
		this.setLocationRelativeTo(null);
	}
}
