/*
 * Runs the exit sequence and returns whether the application may quit. All project documents are
 * closed first, then the email default text is persisted. False is returned when closing is
 * refused or throws a DocumentException.
 */
package com.raltalin.jpm.util;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.mail.EmailManager;

import javax.swing.JOptionPane;

public class ShutdownHook {
	
   /**
     * When shutting down, ensure document is correctly saved 
     */
    public static boolean shutdown() {
    	
    	DocumentManager projectDocumentManager = SwingCommon.getProjectDocumentManager();
        try {
            // A refused close returns false before any email settings are touched.
            if (!projectDocumentManager.closeAll())
                return false;
            
            EmailManager em = EmailManager.getInstance();
            String text = em.getDefaultText();
            // The current text is captured before loadSettings and set again after it, so the
            // stored settings keep it.
            if(text != null) {
                em.loadSettings();
                em.setDefaultText(text);
                em.storeSettings();
            }
            
        } catch (DocumentException dex) {
        	LOGGER.logException("Error:", dex);
            JOptionPane.showMessageDialog(
                SwingCommon.getApplication(), 
                I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"),
                I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"),
                JOptionPane.ERROR_MESSAGE
            );
            return false;

        } 
        
		return true;
    }

}
