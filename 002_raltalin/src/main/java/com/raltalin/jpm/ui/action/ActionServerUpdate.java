/*
 * Swing action that refreshes from the server, inheriting its behaviour from ActionServerConnect.
 * Its enabled state follows document manager events: it turns on when a server or server version
 * is opened, and off when a document is closed, opened or created, or the server is closed. Events
 * only reach it after registerAsDocumentManagerListener has been called.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.swing.Action;

/**
 * Server refresh action.
 */
class ActionServerUpdate extends ActionServerConnect {


    /**
     * SVUID.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Constructor. 
     */
    public ActionServerUpdate() {
        // Runs after the inherited constructor, so this label replaces any name set there.
        putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.refresh"));
    }


    /**
     * Each call adds a new handler, so repeated calls register duplicate listeners on the same
     * manager.
     */
    public void registerAsDocumentManagerListener(DocumentManager projectDocumentManager) {
        projectDocumentManager.addDocumentManagerListener(new DocumentManagerHandler());
    }
    
    
    
    
    /**
     * Document Manager Handler.
     */
    class DocumentManagerHandler extends DocumentManagerAdapter {
    
        @Override
        public void documentClosed(DocumentManagerEvent event) {
            // setEnabled here acts on the enclosing action, since this is a non-static inner
            // class.
            setEnabled(false);
        }
        
        
        @Override
        public void documentOpened(DocumentManagerEvent event) {
            // Opening a local document disables refresh even if a server was open before.
            setEnabled(false);
        }
        
        
        @Override
        public void documentCreated(DocumentManagerEvent event) {
            setEnabled(false);
        }
        
           
        @Override
        public void serverClosed(DocumentManagerEvent event) {
            setEnabled(false);
        }
        
        
        @Override
        public void serverOpened(DocumentManagerEvent event) {
            // Only the two server-open events enable the action.
            setEnabled(true);
        }
        
        
        @Override
        public void serverVersionOpened(DocumentManagerEvent event) {
            setEnabled(true);
        }
    
    }
    
}
