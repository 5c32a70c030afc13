/*
 * Shows the project WBS view when fired: it selects its view button, disables guide navigation,
 * loads guide data entry 0 from the shared ActionManager and enables the settings-options action.
 * The project is looked up from the application workspace on each firing. Enablement follows
 * document selection after registerAsDocumentManagerListener attaches a handler.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.core.Data;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ActionViewWBS extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionViewWBS() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("view.wbs"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("view.wbs.tooltip"));
	}

	public void actionPerformed(ActionEvent e) {
		JProject next = SwingCommon.getApplication().getWorkspace().getJProject();
		next.getAreaView().setActiveView(JAreaView.PROJECT_WBS);
		// Clearing runs before the WBS button is selected, so the selection made next is left
		// standing.
		next.deselectViewButtons();
		next.getWbsButton().setSelected(true);
		next.getGuidePanel().disableNavigation();
		Data d = ActionManager.getActionManager().getData(0);
		next.getGuidePanel().setData(d);
		next.getGuidePanel().getDetailsTitleLabel().setText(d.getName());
		next.getAreaView().grabFocus();
		// Of the view actions here, only this one enables the settings-options action; the others
		// leave its state unchanged.
		ActionManager.getActionManager().getAction(ActionID.SETTINGS_OPTIONS).setEnabled(true);
	}
	
	public void registerAsDocumentManagerListener(DocumentManager documentManager) {
		documentManager.addDocumentManagerListener(new DocumentManagerHandler());
	}
	
	/**
	 * Non-static, so setEnabled in the callback changes the enclosing action.
	 */
	class DocumentManagerHandler extends DocumentManagerAdapter {
		
		public DocumentManagerHandler() {
			super();
		}
		
		public void documentSelectionChanged(DocumentManagerEvent e) {
			//Enable or disable the Action based on the value of the new selected 
			//document (enable if the new selected document is not null, disable otherwise).
			//Nothing to do with the old selected document.
			if(e.getNewDocument() != null) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	}

}
