package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.view.JProjectViewResources;
import com.raltalin.jpm.ui.core.Data;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Swing action that switches to the resource definition view and picks the guide entry that
 * matches the selected resource tab.
 */
class ActionViewResources extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
		
	public ActionViewResources() {
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("view.resources"));
		putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("view.resources.tooltip"));
	}
	
	public void actionPerformed(ActionEvent e) {
		JProject next = SwingCommon.getApplication().getWorkspace().getJProject();
		// This must run before the cast below, because the cast relies on the active view
		// component being a JProjectViewResources.
		next.getAreaView().setActiveView(JAreaView.DEFINE_RESOURCES);
		next.deselectViewButtons();
		next.getResourceButton().setSelected(true);
		next.getGuidePanel().disableNavigation();
		// The entry is 3 when tab 0 is selected and 4 for any other tab, so adding a third tab
		// would also map it to 4.
		Data d;
		// Tab 0 holds the human resources, the other one the material resources
		if(((JProjectViewResources)next.getAreaView().getActiveViewComponent()).getSelectedTab() == 0)
			d = ActionManager.getActionManager().getData(3);
		else
			d = ActionManager.getActionManager().getData(4);
		next.getGuidePanel().setData(d);
		next.getGuidePanel().getDetailsTitleLabel().setText(d.getName());
		// Focus goes back to the area view once the panel is updated.
		next.getAreaView().grabFocus();
	}
	
	public void registerAsDocumentManagerListener(DocumentManager documentManager) {
		documentManager.addDocumentManagerListener(new DocumentManagerHandler());
	}
	
	class DocumentManagerHandler extends DocumentManagerAdapter {
		
		public DocumentManagerHandler() {
			super();
		}
		
		/**
		 * Enabled exactly when the newly selected document is not null.
		 */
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
