/*
 * Swing action that saves the selected project document to OneDrive storage, using the SKYDRIVE
 * storage type. The constructor sets the label and icon. A document manager listener keeps the
 * enabled state in step with open, close and selection events for documents and servers. The save
 * is queued on the event dispatch thread under a wait cursor; any failure is logged with its stack
 * trace and reported in an error dialog.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.images.ImageConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ActionFileSaveSkyDrive extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionFileSaveSkyDrive() {
		putValue(NAME, "OneDrive");
		putValue(SMALL_ICON, new ImageIcon(this.getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("skydrive.png"))));
	}

	public void registerAsDocumentManagerListener(DocumentManager docManager) {
		// The handler is an inner class, so its setEnabled calls change this action's enabled
		// state; each call registers another handler.
		docManager.addDocumentManagerListener(new DocumentManagerHandler());
	}

	public void actionPerformed(ActionEvent evt) {

		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				LOGGER.info("Preparing to Save to OneDrive");
				try {
					SwingCommon.getApplication().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					DocumentManager pdm = SwingCommon.getProjectDocumentManager();
					// A null selected document makes this line throw, and that failure goes
					// through the same logging and dialog path as a failed save.
					pdm.getSelectedDocument().saveAs(StorageType.SKYDRIVE);
				} catch (Throwable de) {
					LOGGER.severe("Unable to Save to OneDrive: " + de.getMessage());

					// Get full stack trace to pass to logfile
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					// Printing the stack trace into a byte buffer turns it into a string that can
					// go into a single log entry.
					PrintStream ps = new PrintStream(bas);
					de.printStackTrace(ps);
					ps.flush();

					SwingCommon.getApplication().setCursor(null);
					LOGGER.severe("Exception: " + bas.toString());
					JOptionPane.showMessageDialog(null, de.getMessage(),
							I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
					// The cursor is reset before the dialog, and the finally block resets it again
					// after this return.
					return;
				} finally {
					SwingCommon.getApplication().setCursor(null);
				}
			}
		});
	}

	class DocumentManagerHandler extends DocumentManagerAdapter {
		public void documentOpened(DocumentManagerEvent event) {
			setEnabled(true);
		}

		public void documentCreated(DocumentManagerEvent event) {
			setEnabled(true);
		}

		public void documentClosed(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void documentSelectionChanged(DocumentManagerEvent event) {
			// Selection changes enable the action only when a document is now selected.
			setEnabled(event.getNewDocument() != null);
		}

		public void serverClosed(DocumentManagerEvent event) {
			setEnabled(false);
		}

		public void serverOpened(DocumentManagerEvent event) {
			setEnabled(true);
		}

		public void serverVersionOpened(DocumentManagerEvent event) {
			setEnabled(true);
		}
	}

}
