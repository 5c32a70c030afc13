package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Swing action that shows or hides the guide details inside the area view of the current project.
 */
class ActionViewGuideDetails extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionViewGuideDetails() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS
				.getString("view.guideDetails"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("view.guideDetails.tooltip"));
	}

	public void actionPerformed(ActionEvent e) {
		// Unlike the guide action, this toggles on the area view, not on the project itself.
		SwingCommon.getApplication().getWorkspace().getJProject()
				.getAreaView().toggleGuide();
	}

	public void registerAsDocumentManagerListener(
			DocumentManager documentManager) {
		documentManager.addDocumentManagerListener(new DocumentManagerHandler());
	}

	class DocumentManagerHandler extends DocumentManagerAdapter {

		public DocumentManagerHandler() {
			super();
		}

		/**
		 * Enabled only while a document is selected; a null new document disables it.
		 */
		public void documentSelectionChanged(DocumentManagerEvent e) {
			// Enable or disable the Action based on the value of the new
			// selected
			// document (enable if the new selected document is not null,
			// disable otherwise).
			// Nothing to do with the old selected document.
			if (e.getNewDocument() != null) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	}

}
