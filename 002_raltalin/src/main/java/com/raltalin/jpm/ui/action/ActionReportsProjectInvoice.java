/*
 * Builds a project invoice report from the company data of the selected document and opens it in a
 * report viewer. The whole chain runs inside one catch, so any failure, including a selected
 * document that is not a CompanyDocument, is logged rather than thrown back to the caller.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectInvoice;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ActionReportsProjectInvoice extends AbstractActionReports {

	private static final long serialVersionUID = 1L;

	public ActionReportsProjectInvoice() {
		// The menu label comes from the actions resource bundle under "reports.projectInvoice".
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("reports.projectInvoice"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			DocumentManager pdm = SwingCommon.getProjectDocumentManager();
			// The report is built fresh on every click from whatever document is selected at that
			// moment.
			ProjectInvoice projectInvoice = new ProjectInvoice(((CompanyDocument) pdm.getSelectedDocument()).getData());
			JReportsViewer jReportsViewer = new JReportsViewer(projectInvoice.getPrint());
			jReportsViewer.viewReport();
		} catch (Throwable t) {
			// Catching Throwable also covers errors the report code may raise.
			SwingLOGGER.logException("Error generating report", t);
		}
	}
}
