/*
 * Switches the workspace's area view to the calendar and updates the guide panel to match. The
 * view buttons are all deselected, guide navigation is turned off, and the panel shows the action
 * manager's data entry 6, with its name as the details title. The action is enabled exactly when
 * the document manager reports a non-null selected document.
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
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

class ActionSettingsCalendar extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionSettingsCalendar() {
		super();
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("settings.calendar"));
		putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("settings.calendar.tooltip"));
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
	}

	public void actionPerformed(ActionEvent e) {
		JProject project = SwingCommon.getApplication().getWorkspace().getJProject();
		project.getAreaView().setActiveView(JAreaView.CALENDAR);
		// Notify visual components to changes
		project.deselectViewButtons();
		project.getGuidePanel().disableNavigation();
		// The same Data object feeds both the panel and its title label, so the two always match.
		Data data = ActionManager.getActionManager().getData(6);
		project.getGuidePanel().setData(data);
		project.getGuidePanel().getDetailsTitleLabel().setText(data.getName());
		// Focus goes back to the area view so keyboard input reaches the newly activated calendar
		// view.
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
		 * Enablement depends only on whether there is a new selection. For example, closing the
		 * last document sends a null selection and disables the action.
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
