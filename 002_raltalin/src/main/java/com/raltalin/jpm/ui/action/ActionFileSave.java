/*
 * Defines the Save action: it sets up its label, tooltip, shortcut and icon, and keeps its enabled
 * state in step with the selected document. A `DocumentManagerHandler` registered on the manager
 * moves a single `DocumentHandler` from the old selection to the new one on each selection change.
 * The `DocumentHandler` then re-enables Save whenever that document reports a change.
 * `actionPerformed` saves the selected document. For a server document, a successful save also
 * clears the undo history and refreshes the Undo and Redo actions. Any failure is logged and shown
 * in an error dialog.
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
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

class ActionFileSave extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionFileSave() {
		putValue(NAME, I18nTexts.I18N_ACTIONS.getString("file.save"));
		String toolTipText = "<html>"
				+ I18nTexts.I18N_ACTIONS.getString("file.save.tooltip");
		// The tooltip is wrapped in HTML so the Mac command-key glyph can be written as a
		// character entity; other platforms show plain text.
		if (SystemUtilities.isOSMac())
			toolTipText += " (&#8984;S)";
		else
			toolTipText += " (Ctrl-S)";
		toolTipText += "</html>";
		putValue(SHORT_DESCRIPTION, toolTipText);
		putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_S));
		// The accelerator follows the platform: Meta+S on Mac, Ctrl+S elsewhere, matching the hint
		// written into the tooltip.
		if (SystemUtilities.isOSMac())
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
					InputEvent.META_DOWN_MASK));
		else
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
					InputEvent.CTRL_DOWN_MASK));
		putValue(SMALL_ICON, new ImageIcon(
				getClass().getResource("/com/raltalin/jpm/ui/images/save.png")));
	}

	/**
	 * Must be called once with the manager, or the action's enabled state never follows document
	 * events.
	 */
	public void registerAsDocumentManagerListener(DocumentManager dm) {
		dm.addDocumentManagerListener(new DocumentManagerHandler());
	}

	public void actionPerformed(ActionEvent e) {
		DocumentManager dm = SwingCommon.getProjectDocumentManager();
		LOGGER.getLogger().info("Preparing to Save");
		try {
			// Only server documents report success through `save()`'s return value here. The
			// result of a local save is ignored, so local undo history is left untouched.
			if (dm.getSelectedDocument().isServer()) {

				if (dm.getSelectedDocument().save()) {
					CompanyDocument companyDocument = (CompanyDocument) dm
							.getSelectedDocument();
					// The history is discarded before Undo and Redo are refreshed, so their
					// `update()` calls see an empty history and can disable themselves.
					companyDocument.getUndoManager().discardAllEdits();
					ActionManager am = ActionManager.getActionManager();
					ActionEditUndo undo = (ActionEditUndo) am
							.getAction(ActionID.EDIT_UNDO);
					undo.update();
					ActionEditRedo redo = (ActionEditRedo) am
							.getAction(ActionID.EDIT_REDO);
					redo.update();
				}
			} else {
				dm.getSelectedDocument().save();
			}
		} catch (Throwable t) {
			LOGGER.logException("Error:", t);
			LOGGER.getLogger().severe(
					"Unable to Save in ActionFileSave: " + t.getMessage());

			// log the full stack trace
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The trace is printed into an in-memory buffer so the whole stack ends up in one
			// severe log record.
			PrintStream ps = new PrintStream(baos);
			t.printStackTrace(ps);
			ps.flush();

			LOGGER.getLogger().severe("Exception: " + baos.toString());
			JOptionPane.showMessageDialog(null, t.getLocalizedMessage(),
					I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Server documents are enabled purely by their changed flag. Local documents are disabled
	 * while locked even if changed.
	 */
	class DocumentHandler extends DocumentAdapter {

		public void documentChanged(DocumentEvent e) {
			Document d = (Document) e.getSource();
			if (d.isServer()) {
				ActionFileSave.this.setEnabled(d.isChanged());
			} else if (d.isLocked())
				ActionFileSave.this.setEnabled(false);
			else
				ActionFileSave.this.setEnabled(d.isChanged());
		}

		public void documentLocked(DocumentEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

	}

	class DocumentManagerHandler extends DocumentManagerAdapter {

		/**
		 * One shared listener instance is added and removed, so the removal from the old document
		 * matches the earlier add by identity.
		 */
		private DocumentListener docHandler = new DocumentHandler();

		public void documentSelectionChanged(DocumentManagerEvent e) {
			Document oldDoc = e.getOldDocument();
			Document newDoc = e.getNewDocument();
			// The old document may be null, for example on the first selection, in which case
			// there is nothing to detach.
			if (oldDoc != null) {
				oldDoc.removeDocumentListener(docHandler);
			}
			// server versions are read-only and never become savable
			if (null != newDoc) {
				if (newDoc.isServer()) {
					if (!newDoc.isVersion()) {
						newDoc.addDocumentListener(docHandler);
						ActionFileSave.this.setEnabled(newDoc.isChanged());
					} else {
						ActionFileSave.this.setEnabled(false);
					}
				} else {
					newDoc.addDocumentListener(docHandler);
					ActionFileSave.this.setEnabled(newDoc.isChanged());
				}
			}
		}

		/**
		 * Every other manager event disables Save until a later selection change re-evaluates the
		 * new document.
		 */
		public void documentClosed(DocumentManagerEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

		public void serverOpened(DocumentManagerEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

		public void documentOpened(DocumentManagerEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

		public void documentCreated(DocumentManagerEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

		public void serverClosed(DocumentManagerEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

		@Override
		public void serverVersionOpened(DocumentManagerEvent e) {
			ActionFileSave.this.setEnabled(false);
		}

	}

}
