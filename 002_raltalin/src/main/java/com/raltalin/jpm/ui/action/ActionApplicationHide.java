/*
 * Menu action that hides the main window on macOS, leaving the application running so the show
 * action can bring it back. On other systems it runs the exit action instead. Its label puts the
 * product name into a localized pattern.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Hide the Application
 */
class ActionApplicationHide extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionApplicationHide() {
    Object[] params = new Object[]{BuildFlags.getProductName()};
    putValue(NAME, MessageFormat.format(I18nTexts.I18N_ACTIONS.getString("application.hide"), params));
    putValue(SMALL_ICON, null);
  }

   
  public void actionPerformed(ActionEvent e) {
    JFrame application = SwingCommon.getApplication();
    if (SystemUtilities.isOSMac()) {
      application.setVisible(false);
    } else {
      // The exit action does not read its event, so null is passed.
      ActionManager.getActionManager().getAction(ActionID.FILE_EXIT).actionPerformed(null);
    }
  }
}
