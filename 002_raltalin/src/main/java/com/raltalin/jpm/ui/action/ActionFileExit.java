/*
 * Exit action: it asks ShutdownHook.shutdown() whether the application may stop and, only when
 * that returns true, ends the JVM with status 0.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.ShutdownHook;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

class ActionFileExit extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionFileExit() {
    putValue(NAME, I18nTexts.I18N_ACTIONS.getString("file.exit"));
    putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS.getString("file.exit.tooltip"));
    putValue(MNEMONIC_KEY, KeyEvent.VK_X);
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
        "/com/raltalin/jpm/ui/images/empty.png")));
  }

   
  public void actionPerformed(ActionEvent e) {
    if (ShutdownHook.shutdown()) {
      // System.exit is queued on the event thread so the event being handled finishes first.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          System.exit(0);
        }
      });
    }
  }
}
