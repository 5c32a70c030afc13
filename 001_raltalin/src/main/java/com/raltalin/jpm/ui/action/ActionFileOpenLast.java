/*
 * Reopens the first entry of the configured MRU_FILES list. A local entry is checked with
 * File.exists, while any other storage type is checked through the StorageManager singleton that
 * matches its type. An entry that passes the check goes to the project DocumentManager to open. A
 * wait cursor covers the whole attempt and is cleared before each error dialog and again in the
 * outer finally block, so it is restored on every path, including an empty list.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.Common;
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
		// Deferring the work to a later event-dispatch task lets the current event finish before
		// the cursor changes and the open and its dialogs run.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					SwingCommon.getApplication().setCursor(
							Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The cast requires the file-based client configuration, and the MRU_FILES
					// value must be a Storage array; an empty array goes straight to the finally
					// block.
					ClientConfigurationFileBased clientConfiguration = (ClientConfigurationFileBased) Common
							.getConfiguration();
					Storage[] files = (Storage[]) clientConfiguration
							.getValue(ConfigurationSetting.MRU_FILES);
					if (files.length > 0) {
						Storage storage = files[0];
						if (storage.getType().equals(StorageType.LOCAL)) {
							String filePath = storage.getAbsolutePath();
							File file = new File(filePath);
							if (file.exists()) {
								try {
									// open document
									DocumentManager projectDocumentManager = SwingCommon
											.getProjectDocumentManager();
									projectDocumentManager.open(storage);
								} catch (DocumentException de) {
									// message user
								    LOGGER.logException("Error:", de);
									// The cursor is cleared before the modal dialog so the wait
									// cursor is not shown while the error is read; the finally
									// block below clears it again.
									SwingCommon.getApplication()
											.setCursor(null);
									JOptionPane.showMessageDialog(
											null,
											de.getLocalizedMessage(),
											I18nTexts.I18N_MESSAGES
													.getString("file.failedToOpen"),
											JOptionPane.ERROR_MESSAGE);
								} finally {
									SwingCommon.getApplication()
											.setCursor(null);
								}
								// This is reached whether or not open threw, so CURRENT_DIR
								// becomes the file's parent (for docs/plan it is docs) even after
								// a failed open; the startup action is set afterwards.
								Common.getConfiguration().setValue(
										ConfigurationSetting.CURRENT_DIR,
										file.getParent());
								UIManager.getInstance().setStartupAction(2);
							} else {
								// The path that was not found is substituted into the
								// fileDoesNotExist pattern by MessageFormat.
								Object[] arguments = { filePath };
								SwingCommon.getApplication().setCursor(null);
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
							// The manager is chosen by comparing the type against DROPBOX, GDRIVE
							// and SKYDRIVE in turn, and the existence check below asks that
							// manager instead of the local file system.
							StorageManager storageManager = null;
							if (storage.getType().equals(StorageType.DROPBOX)) {
								storageManager = DropboxManager.getInstance();
							} else if (storage.getType().equals(
									StorageType.GDRIVE)) {
								storageManager = GDriveManager.getInstance();
							} else if (storage.getType().equals(
									StorageType.SKYDRIVE)) {
								storageManager = SkyDriveManager.getInstance();
							}
							if (storageManager.exists(storage)) {
								try {
									// open document
									DocumentManager projectDocumentManager = SwingCommon
											.getProjectDocumentManager();
									projectDocumentManager.open(storage);
								} catch (DocumentException de) {
									// message user
								    LOGGER.logException("Error:", de);
									SwingCommon.getApplication()
											.setCursor(null);
									JOptionPane.showMessageDialog(
											null,
											de.getLocalizedMessage(),
											I18nTexts.I18N_MESSAGES
													.getString("file.failedToOpen"),
											JOptionPane.ERROR_MESSAGE);
								} finally {
									SwingCommon.getApplication()
											.setCursor(null);
								}
								// Unlike the local branch, a cloud open leaves CURRENT_DIR
								// unchanged and only sets the startup action.
								UIManager.getInstance().setStartupAction(2);
							} else {
								Object[] arguments = { storage.getName() };
								SwingCommon.getApplication().setCursor(null);
								// The title puts the storage type's friendly name before " - " and
								// the failedToOpen text, so the dialog shows which storage type
								// was checked.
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
					SwingCommon.getApplication().setCursor(null);
				}

			}
			
		});
	}
}
