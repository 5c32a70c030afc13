/*
 * Brings the Gantt view forward in the current project when fired: it selects its view button,
 * disables guide navigation and shows guide data entry 1 from the shared ActionManager. The
 * project is fetched fresh from the application workspace each time. The action follows document
 * selection only after registerAsDocumentManagerListener has been called.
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

class ActionViewGantt extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionViewGantt() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("view.gantt"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("view.gantt.tooltip"));
	}

	public void actionPerformed(ActionEvent e) {
		JProject next = SwingCommon.getApplication().getWorkspace()
				.getJProject();
		next.getAreaView().setActiveView(JAreaView.GANTT);
		// Button clearing comes before the Gantt button is selected, so the selection made next is
		// left standing.
		next.deselectViewButtons();
		next.getGanttButton().setSelected(true);
		next.getGuidePanel().disableNavigation();
		Data d = ActionManager.getActionManager().getData(1);
		next.getGuidePanel().setData(d);
		next.getGuidePanel().getDetailsTitleLabel().setText(d.getName());
		// Focus is grabbed last so it lands on the view after the panel and title are updated.
		next.getAreaView().grabFocus();
	}
	
	public void registerAsDocumentManagerListener(DocumentManager documentManager) {
		// A new handler is created per call, so calling this twice on one manager adds two
		// listeners.
		documentManager.addDocumentManagerListener(new DocumentManagerHandler());
	}
	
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
