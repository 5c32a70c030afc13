/*
 * Import action that asks the project document manager to import a document and shows the
 * exception message in an error dialog if that fails. Its name, tooltip and long description are
 * fixed English strings rather than localized ones.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Import a document
 * 
 */
class ActionFileImport extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionFileImport() {
    super("Import from...");
    String desc = "<html>";
    // Add option key only if not on linux
    if (SystemUtilities.isOSLinux()) {
      desc = desc + "Import";
    } else if (SystemUtilities.isOSMac()) {
      desc = desc + "Import (&#8984;I)";
    } else {
      desc = desc + "Import (Ctrl-I)";
    }
    desc = desc + "</html>";
    putValue(SHORT_DESCRIPTION, desc);
    putValue(LONG_DESCRIPTION, "Import a document in the application");
    putValue(MNEMONIC_KEY, KeyEvent.VK_I);
    if (SystemUtilities.isOSMac()) {
      // Use Meta (apple/command) key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_I, InputEvent.META_DOWN_MASK));
    } else {
      // Use Ctrl key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
    }
    // Add icon
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/import.png")));
  }

	
  /**
   * This class attaches no enabled-state listener, so the action does not follow whether a
   * document is open.
   */
  public void actionPerformed(ActionEvent e) {
    try {
      // Everything about the import is left to the document manager; only a DocumentException is
      // caught here.
      SwingCommon.getProjectDocumentManager().importDocument();
    } catch (DocumentException exception) {
      LOGGER.logException("Error:", exception);
      // Report exception
      exception.printStackTrace();
      JOptionPane.showMessageDialog(null, exception.getMessage(), "Failed to import file",
          JOptionPane.ERROR_MESSAGE);
    }
  }
}
