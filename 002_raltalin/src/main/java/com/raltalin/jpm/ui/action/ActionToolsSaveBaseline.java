/*
 * Opens a dialog that saves a baseline for the current task of the selected company document.
 * Unlike the clear and compare actions, it does not check existing baselines before opening
 * JSaveBaselineDialog. Selecting a document enables the action and registers a company listener on
 * that document's company. When the current project changes, the listener disables the action at a
 * task without a parent and otherwise enables it only if the session user may change that
 * project's info.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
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
import com.raltalin.jpm.ui.component.JSaveBaselineDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ActionToolsSaveBaseline extends AbstractAction {

  private static final long serialVersionUID = 1L;

  public ActionToolsSaveBaseline() {
    super();
    putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("baselines.save") + "...");
    putValue(Action.SHORT_DESCRIPTION,
    	I18nTexts.I18N_ACTIONS.getString("baselines.save.tooltip"));
  }

  public void registerAsDocumentManagerListener(DocumentManager manager) {
    manager.addDocumentManagerListener(new DocumentManagerHandler());
  }

  public void actionPerformed(ActionEvent e) {
    // The cast assumes the selected document is a CompanyDocument; with no selection the handler
    // keeps the action disabled.
    Company company = ((CompanyDocument)SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();
    JSaveBaselineDialog dialog = new JSaveBaselineDialog(SwingCommon.getApplication(),
    	I18nTexts.I18N_ACTIONS.getString("baselines.save.tooltip"), company.getCurrentTask());
    dialog.setVisible(true);
    // The application is repainted after setVisible returns, so views can show the baseline state
    // once the dialog is done.
    SwingCommon.getApplication().repaint();
  }

  
  /**
   * Main document manager handler for this action;
   */
  class DocumentManagerHandler extends DocumentManagerAdapter {

    public void documentSelectionChanged(DocumentManagerEvent event) {
      Document doc = event.getNewDocument();
      if (doc != null) {
        // The action starts enabled for a newly selected document; the permission rule below only
        // applies from the next change of current project.
        setEnabled(true);
        // Only enable the action if the user has permission to
  	    // modify the info of the current project
      	CompanyDocument docs = (CompanyDocument)doc;
  	    docs.getData().addCompanyListener(new CompanyAdapter() {
  			  public void currentProjectChanged(CompanyEvent e) {
  			    Task task = e.getProject();
  			    // A task with no parent is the top of the tree, so no baseline can be saved from
  			    // there.
  			    if (task.getParent() == null) {
  				    setEnabled(false);  // if you're at the top
  			    }
  			    else {
  				    User user = SessionManager.getInstance().getUser();
  				    // Saving a baseline counts as changing project info, so this needs
  				    // canChangeProjectInfo rather than the read check.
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
