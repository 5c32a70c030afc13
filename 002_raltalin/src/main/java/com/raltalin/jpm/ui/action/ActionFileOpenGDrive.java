/*
 * Opens a project document from Google Drive when the action fires: a task queued on the Swing
 * event thread shows a wait cursor and asks the project document manager to open from the GDRIVE
 * storage type. A DocumentException is logged and reported in a dialog, after which the
 * server-save action is disabled.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.images.ImageConstants;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ActionFileOpenGDrive extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The icon resource name comes from ImageConstants applied to gdrive.png within the images
	 * package.
	 */
	public ActionFileOpenGDrive() {
		putValue(NAME, "Google Drive");
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("gdrive.png"))));
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					SwingCommon.getApplication().setCursor(
							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					DocumentManager pdm = SwingCommon
							.getProjectDocumentManager();
					pdm.open(StorageType.GDRIVE);
				} catch (DocumentException de) {
					LOGGER.logException("Error:", de);
					LOGGER.logException(
							"Error while opening a file from Google Drive", de);
					de.printStackTrace();
					// Reset here so the modal error dialog does not keep the wait cursor; finally
					// resets it once more after the dialog closes.
					SwingCommon.getApplication().setCursor(null);
					JOptionPane
							.showMessageDialog(
									null,
									de.getLocalizedMessage(),
									I18nTexts.I18N_MESSAGES
											.getString("file.failedToOpen"),
									JOptionPane.ERROR_MESSAGE);
				} finally {
					SwingCommon.getApplication().setCursor(null);
				}
				// Runs after both success and a caught DocumentException.
				ActionManager.getActionManager().getAction(ActionID.SERVER_SAVE)
						.setEnabled(false);
			}
		};
		SwingUtilities.invokeLater(task);
	}

}
