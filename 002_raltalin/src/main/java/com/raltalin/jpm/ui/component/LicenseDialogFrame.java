/*
 * Builds a borderless frame that is shown at once, centred on the screen, and carries the
 * application's icons.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.util.Utils;

import javax.swing.JFrame;

/**
 * Frame for License Dialog.
 */
class LicenseDialogFrame extends JFrame {

   private static final long serialVersionUID = 1L;

   public LicenseDialogFrame(String title) {
      super(title);
      // This must come before setVisible, because Swing rejects changing decoration once the frame
      // is displayable.
      setUndecorated(true);
      setVisible(true);
      setLocationRelativeTo(null);
      setIconImages(Utils.createIcons());
   }
}
