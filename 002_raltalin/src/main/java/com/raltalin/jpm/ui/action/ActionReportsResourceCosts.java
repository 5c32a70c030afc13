/*
 * Fills a resource cost distribution dialog with the company data of the selected document and
 * shows it. The dialog is built once with the action and reused on each click. Its resources are
 * reset first on every click, so it always reflects the document selected at that time.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JResourceCostDistributionReportDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action on the report - Resource cost distribution
 * 
 */
public class ActionReportsResourceCosts extends AbstractActionReports {

	private static final long serialVersionUID = 1L;
	/**
	 * Created in the constructor and kept for the action's lifetime.
	 */
	private JResourceCostDistributionReportDialog dialog;

	public ActionReportsResourceCosts() {
		super();
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.resource.costDistribution"));
		dialog = new JResourceCostDistributionReportDialog();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DocumentManager pdm = SwingCommon.getProjectDocumentManager();
		Company company = ((CompanyDocument) pdm.getSelectedDocument()).getData();
		// The cast fails with a ClassCastException if the selected document is not a
		// CompanyDocument. No catch exists here.
		dialog.setResources(company);
		// Display goes through the inherited showDialog.
		showDialog(dialog);
	}
}
