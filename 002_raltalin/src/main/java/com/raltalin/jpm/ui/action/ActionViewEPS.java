/*
 * Switches the current project to the portfolio view when fired: it shows that view, marks its
 * toolbar button, turns off guide navigation and fills the guide panel with the ActionManager's
 * data entry 8. The project is looked up from the application workspace on each firing, so the
 * action follows whichever project is current. Enablement tracks document selection once
 * registerAsDocumentManagerListener has attached a handler.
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

class ActionViewEPS extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionViewEPS() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS
				.getString("view.projectPortfolio"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("view.projectPortfolio.tooltip"));
	}

	public void actionPerformed(ActionEvent e) {
		JProject next = SwingCommon.getApplication().getWorkspace()
				.getJProject();
		next.getAreaView().setActiveView(JAreaView.PORTFOLIO);
		// Clearing the view buttons runs before the portfolio button is selected, so the selection
		// made next is the one left standing.
		next.deselectViewButtons();
		next.getEPSButton().setSelected(true);
		next.getGuidePanel().disableNavigation();
		Data d = ActionManager.getActionManager().getData(8);
		next.getGuidePanel().setData(d);
		// The details title is read from the same Data object just handed to the guide panel, so
		// title and content stay in step.
		next.getGuidePanel().getDetailsTitleLabel().setText(d.getName());
		next.getAreaView().grabFocus();
	}
	
	public void registerAsDocumentManagerListener(DocumentManager documentManager) {
		documentManager.addDocumentManagerListener(new DocumentManagerHandler());
	}
	
	/**
	 * Inner rather than static, so setEnabled in the callback toggles the enclosing action.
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
