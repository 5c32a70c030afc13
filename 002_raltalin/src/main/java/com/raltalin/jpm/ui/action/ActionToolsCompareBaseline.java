/*
 * Opens a comparison dialog for the saved baselines of the current task, or tells the user there
 * are none to compare. actionPerformed goes from the project document manager through the selected
 * CompanyDocument's company to its current task. A count of zero non-empty baselines shows an
 * information message; otherwise JBaselineDialog opens for that task. Selecting a document enables
 * the action and adds a company listener. When the current project changes, that listener disables
 * the action at the top task and otherwise enables it only if the session user may see that
 * project's info.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JBaselineDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

class ActionToolsCompareBaseline extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public ActionToolsCompareBaseline() {
    super();
    putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("baselines.show") + "...");
    putValue(Action.SHORT_DESCRIPTION,
      I18nTexts.I18N_ACTIONS.getString("baselines.show.tooltip"));
  }

  public void registerAsDocumentManagerListener(DocumentManager manager) {
    manager.addDocumentManagerListener(new DocumentManagerHandler());
  }

  public void actionPerformed(ActionEvent e) {
  	DocumentManager projectmgr = SwingCommon.getProjectDocumentManager();
    // The cast assumes the selected document is a CompanyDocument, and the action is only enabled
    // while a document is selected.
    Task task = ((CompanyDocument)projectmgr.getSelectedDocument()).getData().getCurrentTask();
    // For example, a count of 0 shows the noSavedBaselineToCompare message and opens no dialog.
    if (task.getNonEmptyBaselinesNo() == 0)
      JOptionPane.showMessageDialog(SwingCommon.getApplication(), 
        I18nTexts.I18N_MESSAGES.getString("baseline.noSavedBaselineToCompare.message"),
        I18nTexts.I18N_MESSAGES.getString("baseline.noSavedBaselineToCompare.title"),
        JOptionPane.INFORMATION_MESSAGE);
    else {
      // The dialog's task is fetched again through the same chain, so within this call it is the
      // task whose baselines were just counted.
      JBaselineDialog dialog = new JBaselineDialog(SwingCommon.getApplication(),
        I18nTexts.I18N_ACTIONS.getString("baselines.show.tooltip"),
        ((CompanyDocument)projectmgr.getSelectedDocument()).getData().getCurrentTask());
      dialog.setVisible(true);
      // Repainting after the dialog returns lets the main window redraw over the area it covered.
      SwingCommon.getApplication().repaint();
    }
  }

  
  /**
   * Main document manager handler for this action;
   */
  class DocumentManagerHandler extends DocumentManagerAdapter {

    public void documentSelectionChanged(DocumentManagerEvent event) {
      Document doc = event.getNewDocument();
      if (doc != null) {
        // The action is enabled on selection before any permission check; permission is only
        // applied when the current project changes.
        setEnabled(true);
        // Only enable the action if the user has permission to
    		// see the info of the current project
    		CompanyDocument docs = (CompanyDocument)doc;
    		docs.getData().addCompanyListener(new CompanyAdapter() {
    			public void currentProjectChanged(CompanyEvent e) {
    				Task task = e.getProject();
    				// A task with no parent is the top of the tree, so the action is turned off
    				// there whatever the user's permissions.
    				if (task.getParent() == null) {
    			    setEnabled(false);  // if you're at the top
    				}
    				else {
    					User user = SessionManager.getInstance().getUser();
    					// Viewing baselines only needs read permission, so this uses
    					// canSeeProjectInfo rather than canChangeProjectInfo.
    					setEnabled(Permission.canSeeProjectInfo(user,task));
    				}
    			}
    			});
      } else {
        setEnabled(false);
      }
    }

  }

}
