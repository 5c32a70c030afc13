/*
 * Clears saved baselines of the current task through a dialog, or says there are none.
 * actionPerformed reads the current task of the selected company document. With no non-empty
 * baselines it shows an information message; otherwise it opens JClearBaselineDialog for that
 * task. Selecting a document enables the action right away and adds a company listener. On each
 * later change of current project, the listener disables the action for a task without a parent,
 * and otherwise allows it only if the session user may change that project's info.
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
import com.raltalin.jpm.ui.component.JClearBaselineDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

class ActionToolsClearBaseline extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public ActionToolsClearBaseline() {
    super();
    putValue(Action.NAME,
    	I18nTexts.I18N_ACTIONS.getString("baselines.clear") + "...");
    putValue(Action.SHORT_DESCRIPTION,
    	I18nTexts.I18N_ACTIONS.getString("baselines.clear.tooltip"));
  }

  public void registerAsDocumentManagerListener(DocumentManager manager) {
    manager.addDocumentManagerListener(new DocumentManagerHandler());
  }

  public void actionPerformed(ActionEvent e) {
  	DocumentManager projectmgr = SwingCommon.getProjectDocumentManager();
  	// The cast and the dereference below expect a selected CompanyDocument; with no selection the
  	// handler has already disabled the action.
  	CompanyDocument doc = (CompanyDocument) projectmgr.getSelectedDocument();
    Task task = doc.getData().getCurrentTask();
    // For example, a task with 0 non-empty baselines gets only the information message and no
    // dialog.
    if (task.getNonEmptyBaselinesNo() == 0)
      JOptionPane.showMessageDialog(SwingCommon.getApplication(), 
        I18nTexts.I18N_MESSAGES.getString("baseline.noSavedBaseline.message"),
        I18nTexts.I18N_MESSAGES.getString("baseline.noSavedBaseline.title"),
        JOptionPane.INFORMATION_MESSAGE);
    else {
      JClearBaselineDialog dialog = new JClearBaselineDialog(SwingCommon.getApplication(),
      	I18nTexts.I18N_ACTIONS.getString("baselines.clear.tooltip"), task);
      dialog.setVisible(true);
      // The whole application is repainted after setVisible returns, so views redraw once the
      // dialog call is over.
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
        // Until the current project changes, the action stays enabled with no permission check.
        setEnabled(true);
        // Disable the action if the user does not have permission to
    		// change the info of the current project
    		CompanyDocument docs = (CompanyDocument)doc;
    		docs.getData().addCompanyListener(new CompanyAdapter() {
    			public void currentProjectChanged(CompanyEvent e) {
    				Task task = e.getProject();
    				// A task with no parent is the top of the tree, and the action is always off
    				// there.
    				if (task.getParent() == null) {
    			    setEnabled(false);  // if you're at the top
    				}
    				else {
    					// The user is looked up from the session singleton each time the event
    					// fires, not stored when the listener is added.
    					User user = SessionManager.getInstance().getUser();
    					setEnabled(Permission.canChangeProjectInfo(user,task));
    				}
    			}
    			});
      } else {
        setEnabled(false);
      }
    }

  }

}
