/*
 * Reopens the first entry of the most-recently-used file list held in the client configuration.
 * The queued task takes that Storage and checks that it exists: a local entry is checked on disk
 * with java.io.File, and a cloud entry with the StorageManager for its type. Only an existing file
 * is passed to the project document manager. A missing file gives a "does not exist" dialog, a
 * DocumentException gives a "failed to open" dialog, and the outer finally restores the cursor.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.cloud.DropboxManager;
import com.raltalin.jpm.cloud.GDriveManager;
import com.raltalin.jpm.cloud.SkyDriveManager;
import com.raltalin.jpm.cloud.StorageManager;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ActionFileOpenLast extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ActionFileOpenLast() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					SwingCommon.getApplication().setCursor(
							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The configuration is cast to the file-based client type to read the MRU list
					// as Storage[]; an empty array does nothing beyond restoring the cursor.
					ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) SwingCommon
							.getConfiguration();
					Storage[] files = (Storage[]) clientConfiguration
							.getValue(ConfigurationSetting.MRU_FILES);
					if (files.length > 0) {
						// Only index 0, the most recent entry, is reopened.
						Storage storage = files[0];
						if (storage.getType().equals(StorageType.LOCAL)) {
							String filePath = storage.getAbsolutePath();
							File file = new File(filePath);
							if (file.exists()) {
								try {
									DocumentManager pdm = SwingCommon
											.getProjectDocumentManager();
									pdm.open(storage);
								} catch (DocumentException de) {
									LOGGER.logException("Error:", de);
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
								// The file's parent folder is stored as CURRENT_DIR whether the
								// open succeeded or a DocumentException was reported.
								SwingCommon
										.getConfiguration()
										.setValue(
												ConfigurationSetting.CURRENT_DIR,
												file.getParent());
								UIManager.getInstance().setStartupAction(2);
							} else {
								// Cursor is cleared before the modal dialog; MessageFormat puts
								// the full path into the fileDoesNotExist text as argument 0.
								SwingCommon.getApplication().setCursor(null);
								Object[] arguments = { filePath };
								JOptionPane
										.showMessageDialog(
												null,
												MessageFormat
														.format(I18nTexts.I18N_MESSAGES
																.getString("fileDoesNotExist"),
																arguments),
												I18nTexts.I18N_MESSAGES
														.getString("file.failedToOpen"),
												JOptionPane.ERROR_MESSAGE);
							}
						} else {
							// The manager is picked by storage type so existence can be checked in
							// that storage before opening.
							StorageManager dm = null;
							if (storage.getType().equals(StorageType.DROPBOX)) {
								dm = DropboxManager.getInstance();
							} else if (storage.getType().equals(
									StorageType.GDRIVE)) {
								dm = GDriveManager.getInstance();
							} else if (storage.getType().equals(
									StorageType.SKYDRIVE)) {
								dm = SkyDriveManager.getInstance();
							}
							if (dm.exists(storage)) {
								try {
									DocumentManager pdm = SwingCommon
											.getProjectDocumentManager();
									pdm.open(storage);
								} catch (DocumentException de) {
									LOGGER.logException("Error:", de);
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
								UIManager.getInstance().setStartupAction(2);
							} else {
								// For cloud entries the message shows the storage name rather than
								// a path, and the dialog title is prefixed with the type's
								// friendly name.
								Object[] arguments = { storage.getName() };
								SwingCommon.getApplication().setCursor(null);
								JOptionPane
										.showMessageDialog(
												null,
												MessageFormat
														.format(I18nTexts.I18N_MESSAGES
																.getString("fileDoesNotExist"),
																arguments),
												storage.getType()
														.getFriendlyName()
														+ " - "
														+ I18nTexts.I18N_MESSAGES
																.getString("file.failedToOpen"),
												JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				} finally {
					// This outer finally resets the cursor on every path, including an empty MRU
					// list.
					SwingCommon.getApplication().setCursor(null);
				}
			}
		};
		SwingUtilities.invokeLater(task);
	}

}
