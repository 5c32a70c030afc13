/*
 * Opens a project document through the shared project document manager, as a menu and toolbar
 * action. The constructor sets the label, an HTML tooltip that names the platform shortcut, the O
 * mnemonic and accelerator, and an icon. The label becomes a generic "file" entry when the build
 * can connect to a server. After every open attempt, whether it failed or not, the server-save
 * action is disabled.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class ActionFileOpen extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public ActionFileOpen() {
        if (BuildFlags.SERVER_CONNECT_CAPABLE) {
            // When server connection is built in, the label uses the broader "file" text instead
            // of the "file.open" text.
            putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file") + "...");
        } else {
            putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("file.open") + "...");
        }
        // The <html> prefix makes Swing render the tooltip as HTML, so the entity appended on Mac
        // shows as the Command-key symbol.
        String tooltip = "<html>" + I18nTexts.I18N_ACTIONS.getString("file.open.tooltip");
        if (SystemUtilities.isOSMac()) {
            tooltip += " (&#8984;O)"; //$NON-NLS-1$
        } else {
            tooltip += " (Ctrl-O)"; //$NON-NLS-1$
        }
        putValue(Action.SHORT_DESCRIPTION, tooltip + "</html>");
        putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_O));
        if (SystemUtilities.isOSMac()) {
            // Mac uses the Command modifier and other platforms use Control, matching the shortcut
            // named in the tooltip.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_DOWN_MASK));
        }
        else {
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        }
        putValue(Action.SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/raltalin/jpm/ui/images/openFile.png")));
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        try {
            SwingCommon.getProjectDocumentManager().open();
        }
        catch (DocumentException e) {
            LOGGER.logException("Error:", e);
            LOGGER.logException("Error while opening a file", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        }
        // This line runs after both the success path and the error path, so the server-save action
        // is off after every open attempt.
        ActionManager.getActionManager().getAction(ActionID.SERVER_SAVE).setEnabled(false);
    }
}
