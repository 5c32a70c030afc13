/*
 * Saves the selected server document on request and keeps this action enabled only while that
 * document can and needs to be saved. After a save that returns true, actionPerformed clears the
 * document's undo history and asks the undo and redo actions to refresh. DocumentManagerHandler
 * moves one shared DocumentHandler from the previously selected document to the new one, so change
 * and lock events from the selected document decide the enabled state. Opening, creating or
 * closing documents or servers, including opening a server version, disables the action until the
 * next selection change.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentAdapter;
import com.raltalin.jpm.document.event.DocumentEvent;
import com.raltalin.jpm.document.event.DocumentListener;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

class ActionServerSave extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionServerSave() {
		super();
		putValue(Action.NAME, I18nTexts.I18N_ACTIONS.getString("server.save"));
	}

	public void actionPerformed(ActionEvent e) {
		DocumentManager manager = SwingCommon.getProjectDocumentManager();
		try {
			if (manager.getSelectedDocument().save()) {
				((CompanyDocument)manager.getSelectedDocument()).getUndoManager().discardAllEdits();
				// The undo and redo actions re-read the undo manager here, so they stop offering
				// edits that discardAllEdits has just removed.
				ActionManager am = ActionManager.getActionManager();
				((ActionEditUndo)am.getAction(ActionID.EDIT_UNDO)).update();
				((ActionEditRedo)am.getAction(ActionID.EDIT_REDO)).update();
			}
		}
		catch (Exception ex) {
			// Any failure, including a non-company document in the cast, is logged and shown, as
			// File > Save shows it; the action state is left unchanged.
			LOGGER.logException("Error:", ex);
			JOptionPane.showMessageDialog(SwingCommon.getApplication(), ex.getLocalizedMessage(),
				I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
		}
	}

	public void registerAsDocumentManagerListener(DocumentManager manager) {
		manager.addDocumentManagerListener(new DocumentManagerHandler());
	}

	
	/**
	 * Main document manager handler for this action;
	 */
	class DocumentManagerHandler extends DocumentManagerAdapter {

		/**
		 * One listener instance is shared, so the instance removed from the old document in
		 * documentSelectionChanged is the same one that was added to it.
		 */
		private DocumentListener docHandler = new DocumentHandler();

		public void documentSelectionChanged(DocumentManagerEvent event) {
			Document oldDoc = event.getOldDocument();
			Document doc = event.getNewDocument();
			// The listener is removed first, so only the newly selected document can change the
			// enabled state afterwards.
			if (oldDoc != null) oldDoc.removeDocumentListener(docHandler);
			// A null or non-server selection skips both branches and leaves the enabled state as
			// it was.
			if (doc != null && doc.isServer())
				if (!doc.isVersion()) {
					doc.addDocumentListener(docHandler);
					// The starting state comes from isChanged because documentChanged only fires
					// on later edits. For example, an unmodified server document starts disabled.
					setEnabled(doc.isChanged());
				}
				else setEnabled(false);
		}

		public void documentClosed(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void documentOpened(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void documentCreated(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void serverClosed(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void serverOpened(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void serverVersionOpened(DocumentManagerEvent event) {
      // Make sure that it is disabled.
      setEnabled(false);
		}

	}
	
	/**
	 * The handler for the selected document.
	 */
	class DocumentHandler extends DocumentAdapter {

		/**
		 * The state follows the document's changed flag, so it turns off again when an event
		 * reports the document as unchanged.
		 */
		public void documentChanged(DocumentEvent event) {
			Document doc = (Document) event.getSource();
			setEnabled(doc.isChanged());
		}

		/**
		 * A locked document can't be saved from here, so any lock disables the action.
		 */
		public void documentLocked(DocumentEvent event) {
			setEnabled(false);
		}

	}

}
