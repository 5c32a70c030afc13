/*
 * New-document action bound to N with Command on macOS or Ctrl elsewhere. actionPerformed asks the
 * project document manager to create a document, reports a DocumentException in an error dialog,
 * and then turns off the server-save action through ActionManager.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class ActionFileNew extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionFileNew() {
    putValue(NAME, I18nTexts.I18N_ACTIONS.getString("file.new"));
    String desc = "<html>" + I18nTexts.I18N_ACTIONS.getString("file.new.tooltip");
    if (SystemUtilities.isOSMac()) {
      desc = desc + " (&#8984;N)";
    } else {
      desc = desc + " (Ctrl-N)";
    }
    desc = desc + "</html>";
    putValue(SHORT_DESCRIPTION, desc);
    // Mnemonic and accelerator both use N, matching the hint built into the tooltip.
    putValue(MNEMONIC_KEY, KeyEvent.VK_N);
    if (SystemUtilities.isOSMac()) {
      // Use Meta (apple/command) key
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_DOWN_MASK));
    } else {
      // Use Ctrl key
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));
    }
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/newFile.png")));
  }

   
  public void actionPerformed(ActionEvent e) {
    DocumentManager documentManager = SwingCommon.getProjectDocumentManager();
    // The new document's company has its own field manager, so it starts from the default field
    // names.
    try {
      // Creation is left to the document manager; failures come back as DocumentException.
      documentManager.create();
    } catch (DocumentException exception) {
      LOGGER.logException("Error:", exception);
      // The dialog reuses the failed-to-save-on-close texts, so a creation failure is shown with
      // that message.
      JOptionPane.showMessageDialog(SwingCommon.getApplication(),
          I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"),
          I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"),
          JOptionPane.ERROR_MESSAGE);
    }
    // Disable save to server
    ActionManager actionManager = ActionManager.getActionManager();
    // This line follows the try block, so server save is disabled whether creation succeeded or
    // failed.
    actionManager.getAction(ActionID.SERVER_SAVE).setEnabled(false);
  }
}
