/*
 * Shows the application's options dialog for the company of the selected document, creating that
 * dialog once and reusing it. The optionsDialog field is shared by actionPerformed,
 * getOptionsDialog and DocumentManagerHandler. getOptionsDialog creates the dialog on first use
 * and refreshes it on every call. After that, the handler points the existing dialog at each newly
 * selected document's company.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.component.JOptionsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class ActionSettingsOptions extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * This field stays null until the first getOptionsDialog call, and the selection handler
	 * ignores changes until then.
	 */
	private JOptionsDialog optionsDialog;

	public ActionSettingsOptions() {
		super();
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("settings.options"));
		putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.options.tooltip"));
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_O));
	}

	public void registerAsDocumentManagerListener(DocumentManager manager) {
		manager.addDocumentManagerListener(new DocumentManagerHandler());
	}

	public void actionPerformed(ActionEvent e) {
		optionsDialog = getOptionsDialog();
		optionsDialog.setVisible(true);
	}

	public JOptionsDialog getOptionsDialog() {
		JApplication application = SwingCommon.getApplication();
		DocumentManager manager = SwingCommon.getProjectDocumentManager();
		CompanyDocument doc = (CompanyDocument) manager.getSelectedDocument();
		// The company stays null when no document is selected, so the dialog can be built with no
		// company.
		Company company = null;
		if (doc != null) company = doc.getData();
		// The company is only passed at construction; later calls rely on the selection handler to
		// keep the dialog's company current and just call update.
		if (optionsDialog == null)
			optionsDialog = new JOptionsDialog(application, company);
		optionsDialog.update();
		return optionsDialog;
	}

	
	/**
	 * Main document manager handler for this action;
	 */
	class DocumentManagerHandler extends DocumentManagerAdapter {

		public void documentSelectionChanged(DocumentManagerEvent event) {
			Document doc = event.getNewDocument();
			// Before the dialog exists there is nothing to retarget; the current company is read
			// when the dialog is first created.
			if (optionsDialog != null)
				if (doc != null) {
					// The cast assumes every selected document is a CompanyDocument.
					Company company = ((CompanyDocument) doc).getData();
					optionsDialog.setCompany(company);
				} else
					optionsDialog.setCompany(null);
		}

	}

}
