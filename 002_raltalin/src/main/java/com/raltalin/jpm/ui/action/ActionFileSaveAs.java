/*
 * Defines the Save As action, which asks the selected document to save itself under a new
 * location. Its label, tooltip, mnemonic Alt+A and icon come from localized resources. A
 * `DocumentManagerHandler` registered on the manager toggles the action: opening, creating or
 * selecting anything enables it, and closing disables it. Unlike Save, it ignores whether the
 * document has changed, so it stays usable for unchanged files and server versions.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

class ActionFileSaveAs extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionFileSaveAs() {
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("file.saveAs") + "...");
		putValue(SHORT_DESCRIPTION, I18nTexts.I18N_ACTIONS
				.getString("file.saveAs.tooltip"));
		putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_A));
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/saveAs.png")));
	}

	public void registerAsDocumentManagerListener(DocumentManager dm) {
		dm.addDocumentManagerListener(new DocumentManagerHandler());
	}

	/**
	 * Any `Throwable` from `saveAs()`, including runtime errors, is caught. It is logged with its
	 * full stack trace and reported to the user rather than propagated to the event thread.
	 */
	public void actionPerformed(ActionEvent e) {
		LOGGER.getLogger().info("Preparing to Save As");
		try {
			SwingCommon.getProjectDocumentManager().getSelectedDocument()
					.saveAs();
		} catch (Throwable t) {
			LOGGER.getLogger().severe(
					"Unable to Save As in ActionFileSaveAs: " + t.getMessage());

			// log the full stack trace
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			t.printStackTrace(ps);
			ps.flush();

			LOGGER.getLogger().severe("Exception: " + baos.toString());
			JOptionPane.showMessageDialog(null, t.getMessage(),
					I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	class DocumentManagerHandler extends DocumentManagerAdapter {

		public void documentOpened(DocumentManagerEvent e) {
			ActionFileSaveAs.this.setEnabled(true);
		}

		public void documentCreated(DocumentManagerEvent e) {
			ActionFileSaveAs.this.setEnabled(true);
		}

		public void documentClosed(DocumentManagerEvent e) {
			ActionFileSaveAs.this.setEnabled(false);
		}

		public void documentSelectionChanged(DocumentManagerEvent e) {
			// The action is enabled exactly when a document is now selected. A selection change to
			// null disables it.
			ActionFileSaveAs.this.setEnabled(e.getNewDocument() != null);
		}

		public void serverClosed(DocumentManagerEvent e) {
			ActionFileSaveAs.this.setEnabled(false);
		}

		public void serverOpened(DocumentManagerEvent e) {
			ActionFileSaveAs.this.setEnabled(true);
		}

		/**
		 * Server versions are enabled here, whereas Save keeps them disabled, so Save As is the
		 * only save route for them.
		 */
		public void serverVersionOpened(DocumentManagerEvent e) {
			ActionFileSaveAs.this.setEnabled(true);
		}
	}

}
