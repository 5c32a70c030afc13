/*
 * Menu action that makes the main application window visible again, the counterpart of the macOS
 * hide path; its label puts the product name into a localized pattern through MessageFormat.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;

/**
 * Show the Application
 */
class ActionApplicationShow extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionApplicationShow() {
    Object[] params = new Object[]{BuildFlags.getProductName()};
    putValue(NAME, MessageFormat.format(I18nTexts.I18N_ACTIONS.getString("application.show"), params));
    putValue(SMALL_ICON, null);
  }

   
  public void actionPerformed(ActionEvent e) {
    SwingCommon.getApplication().setVisible(true);
  }
}
