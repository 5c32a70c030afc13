/*
 * Switches the workspace's area view to the clients view and brings the view buttons and guide
 * panel into line with it. All view buttons are deselected and then only the client button is
 * selected, so exactly that one appears active. Guide navigation is turned off, and the panel and
 * its title show the action manager's data entry 7. The action is enabled exactly when a document
 * is selected.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.core.Data;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActionViewClients extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionViewClients() {
		super();
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("view.clients"));
		putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("view.clients.tooltip"));
	}

	public void actionPerformed(ActionEvent e) {
		JProject project = SwingCommon.getApplication().getWorkspace().getJProject();
		project.getAreaView().setActiveView(JAreaView.CLIENTS);
		project.deselectViewButtons();
		// This has to come after deselectViewButtons; in the other order the client button would
		// be cleared again.
		project.getClientButton().setSelected(true);
		project.getGuidePanel().disableNavigation();
		// One Data object feeds both the panel and its title label, so the title always names the
		// data shown.
		Data data = ActionManager.getActionManager().getData(7);
		project.getGuidePanel().setData(data);
		project.getGuidePanel().getDetailsTitleLabel().setText(data.getName());
		// Focus returns to the area view so keyboard input reaches the clients view that was just
		// activated.
		project.getAreaView().grabFocus();
	}

	public void registerAsDocumentManagerListener(DocumentManager manager) {
		manager.addDocumentManagerListener(new DocumentManagerHandler());
	}

	
	/**
	 * Main document manager handler for this action;
	 */
	class DocumentManagerHandler extends DocumentManagerAdapter {
		
		/**
		 * Only a non-null new selection enables the action; closing the last document sends null
		 * and disables it.
		 */
		public void documentSelectionChanged(DocumentManagerEvent event) {
			Document doc = event.getNewDocument();
			if (doc != null)
			  setEnabled(true);
			else
  			setEnabled(false);
		}

	}

}
