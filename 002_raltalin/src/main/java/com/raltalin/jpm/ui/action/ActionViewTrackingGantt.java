package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.component.JAreaView;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Action associated with showing the tracking gantt chart.
 * 
 * 
 */
class ActionViewTrackingGantt extends AbstractAction {
    
  /**
   * Fixed serial version for this Serializable action.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Allocates the action.
   */
    public ActionViewTrackingGantt() {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("view.trackinggantt")); //$NON-NLS-1$
        putValue(Action.SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("view.trackinggantt.tooltip")); //$NON-NLS-1$
    }
    
    // ActionListener interface

    /** 
     * {@inheritDoc}
     * 
     * Turns on the tracking-gantt chart view.
     */
    public void actionPerformed(ActionEvent evt) {
        JProject jproject = SwingCommon.getApplication().getWorkspace().getJProject();
    
        // Switches the area view to the tracking Gantt chart before the buttons are updated.
        jproject.getAreaView().setActiveView(JAreaView.PROJECT_UPDATE);
        jproject.deselectViewButtons();
        // The tracking view shows the critical path, as the guide's update entry does.
        ((JProjectViewGantt) jproject.getAreaView().getActiveViewComponent()).getShowCriticalPathButton().setSelected(true);
        jproject.getCompany().setShowCriticalPath(true);
        // Focus moves to the area view so keyboard input reaches the new view.
        jproject.getAreaView().grabFocus();
    }
    
    /**
     * Adds this action as document manager listener.
     * 
     * @param docManager the document manager.
     */
    public void registerAsDocumentManagerListener(DocumentManager docManager) {
        // Each call adds a new listener; call once per document manager.
        docManager.addDocumentManagerListener(new DocumentManagerHandler());
    }

    // Inner classes
    
    /**
     * The document manager handler. 
     * Responsible for enabling/disabling the action.
     */
    class DocumentManagerHandler extends DocumentManagerAdapter {
        
        /**
         * {@inheritDoc}
         */
        public void documentSelectionChanged(DocumentManagerEvent e) {
            // Enabled only while a document is selected, since the view needs project data.
            Document newDoc = e.getNewDocument();
            if (newDoc != null) {
                setEnabled(true);
            }
            else {
                setEnabled(false);
            }            
        }
    }
}
