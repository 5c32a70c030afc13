/*
 * Turns off baseline display for the whole application with no dialog or per-task input.
 * actionPerformed clears the show flag on the BaselineManager singleton and repaints the
 * application so views redraw without baselines. Enablement follows document selection. Each
 * selected company document gets a listener that, on a change of current project, disables the
 * action at a task without a parent and otherwise follows canSeeProjectInfo for the session user.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.BaselineManager;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ActionToolsHideBaseline extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public ActionToolsHideBaseline() {
    super();
    putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("baselines.hide") + "...");
    putValue(Action.SHORT_DESCRIPTION,
    	I18nTexts.I18N_ACTIONS.getString("baselines.hide.tooltip"));
  }

  public void registerAsDocumentManagerListener(DocumentManager manager) {
    manager.addDocumentManagerListener(new DocumentManagerHandler());
  }

  public void actionPerformed(ActionEvent e) {
    BaselineManager bm = BaselineManager.getInstance();
    // The flag lives in the singleton, so hiding applies to every view that reads it, not just the
    // selected document.
    bm.setShowBaseline(false);
    // The repaint is needed because changing the flag alone does not redraw views that already
    // show baselines.
    SwingCommon.getApplication().repaint();
  }

  
  /**
   * Main document manager handler for this action;
   */
  class DocumentManagerHandler extends DocumentManagerAdapter {

    public void documentSelectionChanged(DocumentManagerEvent event) {
      Document doc = event.getNewDocument();
      if (doc != null) {
      	// The action is enabled at once on selection; the permission rule only takes effect at the
      	// next change of current project.
      	setEnabled(true);
    		// Only enable the action if the user has permission to
    		// see the info of the current project
    		CompanyDocument docs = (CompanyDocument)doc;
    		docs.getData().addCompanyListener(new CompanyAdapter() {
    			public void currentProjectChanged(CompanyEvent e) {
    				Task task = e.getProject();
    				// A task with no parent is the top of the tree, and the action is always
    				// disabled there.
    				if (task.getParent() == null) {
    			    setEnabled(false);  // if you're at the top
    				}
    				else {
    					User user = SessionManager.getInstance().getUser();
    					// This reads the user from the session singleton at event time, so the
    					// result follows whoever is logged in then.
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
