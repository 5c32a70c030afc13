/*
 * Export action for the selected project document, bound to E with Command on macOS or Ctrl
 * elsewhere. actionPerformed hands the work to the document's own export and reports a
 * DocumentException in an error dialog. A listener on the document manager enables the action only
 * while a document is selected.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Export the project {@link com.raltalin.jpm.document.Document}
 * 
 */
class ActionFileExport extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionFileExport() {
    putValue(NAME, I18nTexts.I18N_ACTIONS.getString("file.dataExport") + "...");
    // HTML tooltip with a shortcut hint that matches the accelerator set below.
    String desc = "<html>" + I18nTexts.I18N_ACTIONS.getString("file.dataExport.tooltip");
    if (SystemUtilities.isOSMac()) {
      desc = desc + " (&#8984;E)";
    } else {
      desc = desc + " (Ctrl-E)";
    }
    desc = desc + "</html>";
    putValue(SHORT_DESCRIPTION, desc);
    putValue(MNEMONIC_KEY, KeyEvent.VK_E);
    if (SystemUtilities.isOSMac()) {
      // Use Meta (apple/command) key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_E, InputEvent.META_DOWN_MASK));
    } else {
      // Use Ctrl key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
    }
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/export.png")));
  }

   
  /**
   * Must be registered with the project document manager; until the first selection change the
   * enabled state is the AbstractAction default.
   */
  public void registerAsDocumentManagerListener(DocumentManager documentManager) {
    documentManager.addDocumentManagerListener(new DocumentManagerHandler());
  }

   
  /**
   * Assumes a selected document, which the selection listener ensures by disabling the action
   * otherwise.
   */
  public void actionPerformed(ActionEvent event) {
    try {
      Document currentDocument = SwingCommon.getProjectDocumentManager().getSelectedDocument();
      currentDocument.export();
    } catch (DocumentException exception) {
      LOGGER.logException("Error:", exception);
      // With a null parent the dialog is not tied to the main window; its text is the exception's
      // localized message.
      JOptionPane.showMessageDialog(null, exception.getLocalizedMessage(),
          I18nTexts.I18N_MESSAGES.getString("file.failedToExport"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

   
  class DocumentManagerHandler extends DocumentManagerAdapter {

     
    public void documentSelectionChanged(DocumentManagerEvent event) {
      ActionFileExport.this.setEnabled(event.getNewDocument() != null);
    }
  }
}
