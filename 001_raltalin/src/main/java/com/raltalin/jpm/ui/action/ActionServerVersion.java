/*
 * Asks the project document manager to open an older document version on the configured server,
 * with a wait cursor shown during the call. Enablement is the reverse of the connect action: it
 * turns on after a server document or a server version is opened. Any local document event, or
 * closing the server, turns it off. None of this takes effect until a listener is attached through
 * registerAsDocumentManagerListener. With no server URL configured, an error dialog is shown
 * instead.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/*
 * open document version from server 
 */

class ActionServerVersion extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    public ActionServerVersion()
    {
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.olderVersion"));
    }
    
    
    /**
     * Catches document "opened" and "closed" events and updates the "enable" property.
     */
    public void registerAsDocumentManagerListener(DocumentManager docManager)
    {
        docManager.addDocumentManagerListener(new DocumentManagerHandler());
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
    	// An empty SERVER_URL value means no server is configured. The returned value must be
    	// non-null for equals to work.
    	if (Common.getConfiguration().getValue(ConfigurationSetting.SERVER_URL).equals("")) {
    		JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("server.URL.message"), I18nTexts.I18N_MESSAGES.getString("server.URL.title"), JOptionPane.ERROR_MESSAGE);
    	} else {
    		DocumentManager pdm = SwingCommon.getProjectDocumentManager();
    		try
    		{
        		// The wait cursor is set on the application frame before the server call. The
        		// finally block resets it whether the call returns or throws.
        		SwingCommon.getApplication().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    			pdm.openVersionOnServer();
        		SwingCommon.getApplication().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		} catch (DocumentException de) {
    			LOGGER.logException("Error:", de);
        		// The cursor is reset before the error dialog appears, so the user does not see
        		// the wait cursor while reading it. The finally block resets it again, which
        		// changes nothing.
        		SwingCommon.getApplication().setCursor(null);
    			JOptionPane.showMessageDialog(SwingCommon.getApplication(), I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.message"), I18nTexts.I18N_MESSAGES.getString("file.failedToSaveOnClose.title"), JOptionPane.ERROR_MESSAGE);
    			return;
    		} finally {
        		// Passing null makes the frame use its inherited cursor again instead of the wait
        		// cursor.
        		SwingCommon.getApplication().setCursor(null);
    		}
    	}
    }

    
    /**
     * enables / disables the "RemoteServer" menu items when a document is opened / closed
     */
    class DocumentManagerHandler extends DocumentManagerAdapter
    {
       
        @Override
        public void documentClosed(DocumentManagerEvent event)
        {
            // Local document events and serverClosed all disable the item. It is therefore
            // available only from a server open or version open until the next local or close
            // event.
            setEnabled(false);
        }
       
        @Override
        public void documentOpened(DocumentManagerEvent event)
        {
            setEnabled(false);
        }
       
        @Override
        public void documentCreated(DocumentManagerEvent event)
        {
            setEnabled(false);
        }
        
        @Override
        public void serverClosed(DocumentManagerEvent event)
        {
            setEnabled(false);
        }
       
        @Override
        public void serverOpened(DocumentManagerEvent event)
        {
            // A server document is now open, so older versions of it can be chosen.
            setEnabled(true);
        }
        
        @Override
        public void serverVersionOpened(DocumentManagerEvent event)
        {
            setEnabled(true);
        }

    }

}
