package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.PDFFileFilter;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskAdapter;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Base class for all report actions: their related menu item is only enabled when a project is
 * selected.
 * 
 */
public abstract class AbstractActionReports extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  /**
   * The blank icon keeps report menu items aligned with entries that carry real icons.
   */
  public AbstractActionReports() {
    this.putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/empty.png")));
  }

   
  /**
   * Each call adds a new handler, so calling it twice registers two listeners that both toggle the
   * enabled state.
   */
  public void registerAsDocumentManagerListener(DocumentManager documentManager) {
    documentManager.addDocumentManagerListener(new DocumentManagerHandler());
  }

   
  /**
   * Shows a report dialog that is made once and reused. Made before the guide switched the look
   * and feel, the dialog takes it up now, or its combos show no choice; it is then sized again.
   */
  protected void showDialog(JDialog dialog) {
    SwingUtilities.updateComponentTreeUI(dialog);
    dialog.pack();
    dialog.setVisible(true);
  }

  /**
   * Returns the chosen PDF file, or null when the dialog is cancelled or the name has an extension
   * other than ".pdf"; on success the chosen directory becomes the new CURRENT_DIR.
   */
  protected File getSelectedFile() {
    // Invoke a selector to choose the output file name
    ConfigurationBasic config = SwingCommon.getConfiguration();
    String currentDir = config.getValue(ConfigurationSetting.CURRENT_DIR).toString();
    final JFileChooser fc = new JFileChooser(currentDir);
    fc.setDialogTitle(I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
    fc.setFileFilter(new PDFFileFilter());
    int returnVal = fc.showSaveDialog(SwingCommon.getApplication());
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File chosenFile = fc.getSelectedFile();
      // lastIndexOf finds the final dot, so "report.v2" yields ".v2" and is refused, while a name
      // without a dot gets ".pdf" appended.
      int index = chosenFile.getName().lastIndexOf(".");
      if (index != -1) {
        // Security: make sure the selected file ends with ".pdf"
        if (!chosenFile.getName().substring(index).equals(".pdf")) {
          return null;
        }
      } else {
        // Add extension
        chosenFile = new File(chosenFile.getAbsolutePath() + ".pdf");
      }
      // Keep the current file dir
      config.setValue(ConfigurationSetting.CURRENT_DIR, chosenFile.getParent());
      return chosenFile;
    }
    return null;
  }

   
  /**
   * Moves the task and company listeners from the previously selected document to the new one and
   * recomputes the enabled state.
   */
  class DocumentManagerHandler extends DocumentManagerAdapter {
    
    private TaskListener taskHandler = new TaskHandler();

    
    private CompanyListener companyHandler = new CompanyHandler();

     
    public void documentSelectionChanged(DocumentManagerEvent event) {
      CompanyDocument oldProjectDocument = (CompanyDocument) event.getOldDocument();
      if (oldProjectDocument != null) {
        // Listeners are removed from the old document first so that events from a deselected
        // company no longer toggle this action.
        oldProjectDocument.getData().removeCompanyListener(companyHandler);
        oldProjectDocument.getData().getRootTask().removeTaskListener(taskHandler);
      }
      CompanyDocument projectDocument = (CompanyDocument) event.getNewDocument();
      if (projectDocument != null) {
        Company company = projectDocument.getData();
        // 2: multi-project company
        if (company.getMultiProject() == 2) {
          // The task listener is attached only for multi-project companies, because only there
          // does enablement depend on the root task.
          company.getRootTask().addTaskListener(taskHandler);
        }
        company.addCompanyListener(companyHandler);
        // Check company type
        if (company.getMultiProject() == 2) {
          // Depending on whether the root task is selected
          AbstractActionReports.this.setEnabled(!company.getRootTask().equals(company.getCurrentTask()));
        } else {
          AbstractActionReports.this.setEnabled(true);
        }
      } else {
        // With no document selected there is nothing to report on.
        AbstractActionReports.this.setEnabled(false);
      }
    }
  }

   
  /**
   * Recomputes enablement when children of the root task change, which can change what the current
   * task is.
   */
  class TaskHandler extends TaskAdapter {

     
    public void childAdded(TaskEvent event) {
      Company company = event.getTask().getCompany();
      AbstractActionReports.this.setEnabled(!company.getRootTask().equals(company.getCurrentTask()));
    }

     
    public void childRemoved(TaskEvent event) {
      Company company = event.getTask().getCompany();
      AbstractActionReports.this.setEnabled(!company.getRootTask().equals(company.getCurrentTask()));
    }
  }

   
  class CompanyHandler extends CompanyAdapter {

     
    /**
     * Non-multi-project companies always have reports enabled; multi-project ones need a current
     * task other than the root.
     */
    public void currentProjectChanged(CompanyEvent event) {
      Company company = (Company) event.getSource();
      if (company.getMultiProject() == 2) {
        // Depending on whether the root task is selected
        AbstractActionReports.this.setEnabled(!company.getRootTask().equals(company.getCurrentTask()));
      } else {
        AbstractActionReports.this.setEnabled(true);
      }
    }
  }
}
