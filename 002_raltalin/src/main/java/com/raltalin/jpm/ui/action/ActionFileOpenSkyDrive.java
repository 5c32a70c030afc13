/*
 * Opens a project document from OneDrive when the action fires: a task queued on the Swing event
 * thread shows a wait cursor and asks the project document manager to open from the SKYDRIVE
 * storage type. Errors of type DocumentException are logged and shown in a dialog, and the
 * server-save action is disabled afterwards.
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

class ActionFileOpenSkyDrive extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The small icon resource is located in the images package using the ImageConstants name for
	 * skydrive.png.
	 */
	public ActionFileOpenSkyDrive() {
		putValue(NAME, "OneDrive");
		putValue(SMALL_ICON, new ImageIcon(getClass().getResource(
				"/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("skydrive.png"))));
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
					pdm.open(StorageType.SKYDRIVE);
				} catch (DocumentException de) {
					LOGGER.logException("Error:", de);
					LOGGER.logException(
							"Error while opening a file from OneDrive", de);
					de.printStackTrace();
					// The wait cursor is removed before showing the modal error so it does not
					// persist over the dialog; finally removes it again.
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
				// Executed after the try block whether opening worked or a DocumentException was
				// handled.
				ActionManager
						.getActionManager()
						.getAction(ActionID.SERVER_SAVE)
						.setEnabled(false);
			}
		};
		SwingUtilities.invokeLater(task);
	}

}
