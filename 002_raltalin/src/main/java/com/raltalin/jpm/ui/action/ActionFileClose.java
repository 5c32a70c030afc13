/*
 * Close action for the selected document, bound to W with Command on macOS or Ctrl elsewhere.
 * actionPerformed sends server documents to the document manager's closeServer and others to
 * close, and shows an error dialog on failure. A listener on the document manager turns the action
 * on when a document, server document or server version is opened or created, and checks the state
 * again or turns it off when one is closed.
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

public class ActionFileClose extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionFileClose() {
    putValue(NAME, I18nTexts.I18N_ACTIONS.getString("file.close"));
    putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.close.tooltip"));
    putValue(MNEMONIC_KEY, KeyEvent.VK_C);
    if (SystemUtilities.isOSMac()) {
      // Use Meta (apple/command) key
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK));
    } else {
      // Use Ctrl key
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
    }
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/empty.png")));
  }

   
  /**
   * Must be called with the project document manager, or the enabled state never follows open and
   * close events.
   */
  public void registerAsDocumentManagerListener(DocumentManager documentManager) {
    documentManager.addDocumentManagerListener(new DocumentManagerHandler());
  }

   
  public void actionPerformed(ActionEvent e) {
    DocumentManager documentManager = SwingCommon.getProjectDocumentManager();
    Document currentDocument = documentManager.getSelectedDocument();
    try {
      // The document decides which close path applies; both may throw DocumentException.
      if (currentDocument.isServer()) {
        documentManager.closeServer(currentDocument);
      } else {
        documentManager.close(currentDocument);
      }
    } catch (DocumentException exception) {
      LOGGER.logException("Error:", exception);
      // The dialog text is the failed-to-save-on-close message, so a DocumentException from either
      // close path is reported that way.
      JOptionPane.showMessageDialog(SwingCommon.getApplication(),
          I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"),
          I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

   
  /**
   * The enabled state follows the last open or close event; closing a document leaves it enabled
   * while another document remains selected.
   */
  class DocumentManagerHandler extends DocumentManagerAdapter {

     
    /**
     * Closing one document can leave another selected, so the state is read from the manager
     * rather than set to false.
     */
    public void documentClosed(DocumentManagerEvent event) {
      setEnabled(SwingCommon.getProjectDocumentManager().getSelectedDocument() != null);
    }

     
    public void documentOpened(DocumentManagerEvent event) {
      setEnabled(true);
    }

     
    public void documentCreated(DocumentManagerEvent event) {
      setEnabled(true);
    }

     
    /**
     * Unlike documentClosed, closing a server document disables the action without checking for
     * another selected document.
     */
    public void serverClosed(DocumentManagerEvent event) {
      setEnabled(false);
    }

     
    public void serverOpened(DocumentManagerEvent event) {
      setEnabled(true);
    }

     
    public void serverVersionOpened(DocumentManagerEvent event) {
      setEnabled(true);
    }
  }
}
