package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Swing action that shows or hides the guide of the current project; it does not change the active
 * view.
 */
class ActionViewGuide extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionViewGuide() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("view.guide"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("view.guide.tooltip"));
	}

	public void actionPerformed(ActionEvent e) {
		JProject jProject = SwingCommon.getApplication().getWorkspace()
				.getJProject();
		// Toggles, so calling it twice returns to the starting state.
		jProject.toggleGuide();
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
		 * Enabled exactly when a document is selected, so the guide cannot be toggled with no
		 * document open.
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
