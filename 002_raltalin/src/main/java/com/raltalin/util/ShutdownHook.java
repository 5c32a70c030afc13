package com.raltalin.util;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.mail.EmailManager;

import javax.swing.JOptionPane;

/**
 * Class that defines what has to be executed when the application is shut down.
 */
public class ShutdownHook {
    /**
     * Method run when the application shuts down.
     *
     * @return true if the application was allowed to shut down
     */
    public static boolean shutdown() {
        SwingCommon.getApplication();
        DocumentManager documentManager = SwingCommon.getProjectDocumentManager();
        try {
            if (!documentManager.closeAll()) {
                return false;
            }
            EmailManager mgr = EmailManager.getInstance();
            // The default text is read before loadSettings, which may overwrite it, and then put
            // back so the stored settings keep the in-memory value.
            String defaultText = mgr.getDefaultText();
            if (defaultText != null) {
                mgr.loadSettings();
                mgr.setDefaultText(defaultText);
                mgr.storeSettings();
            }
        } catch (DocumentException e) {
            Common.logException("Error:", e);
            JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"), I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
