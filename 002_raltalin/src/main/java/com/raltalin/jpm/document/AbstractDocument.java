package com.raltalin.jpm.document;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.document.event.DocumentEvent;
import com.raltalin.jpm.document.event.DocumentListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JLockingDialog;
import com.raltalin.jpm.ui.component.JStorageDialog;
import com.raltalin.jpm.util.CustomNameFile;
import com.raltalin.jpm.util.LockedFile;
import com.raltalin.util.LockException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.EventListener;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * Base document that tracks the changed, locked, server and proprietary state, and fires listener
 * events when that state changes.
 */
public abstract class AbstractDocument implements Document {
	
	protected File file;
	protected boolean changed;
	protected boolean server;
	protected boolean version;
	protected boolean proprietary;
	protected boolean locked;
	protected boolean newlyCreated = true;
	/** The cloud file this document was opened from or last saved to; null for a local one. */
	protected Storage storage;
	
	private EventListenerList listeners = new EventListenerList();
	
	public boolean isServer() {
		return server;
	}

	public void setServer(boolean server) {
		this.server = server;
	}

	public boolean isVersion() {
		return version;
	}

	public void setVersion(boolean version) {
		this.version = version;
	}
	
	public void addDocumentListener(DocumentListener l) {
		listeners.add(DocumentListener.class, l);
	}

	public void removeDocumentListener(DocumentListener l) {
		listeners.remove(DocumentListener.class, l);
	}
	
	public boolean isNewlyCreated() {
		return newlyCreated;
	}
	
	public boolean isChanged() {
		return changed;
	}

	/**
	 * The changed event fires only on a real transition, so setting the same value twice notifies
	 * listeners once.
	 */
	public void setChanged(boolean changed) {
		//the document is no longer newly created once its state is set
		this.newlyCreated = false;
		if (this.changed != changed) {
			this.changed = changed;
			fireDocumentChanged();
		}
	}

	public File getFile() {
		return file;
	}

	/**
	 * Makes the cloud file the place of this document, in place of a local file.
	 */
	public void setStorage(Storage storage) {
		this.storage = storage;
		this.file = null;
	}

	public boolean saveAs(StorageType type) throws DocumentException {
		if (type == StorageType.LOCAL) {
			return saveAs();
		}
		JStorageDialog dialog = new JStorageDialog(
				AbstractDocumentManager.getStorageManager(type).getFiles(), type);
		if (dialog.showSaveDialog() != JStorageDialog.APPROVE_OPTION
				|| dialog.getSelectedStorage() == null) {
			return false;
		}
		saveToStorage(dialog.getSelectedStorage());
		return true;
	}

	/**
	 * Writes the document in the proprietary format to the local file of the store, which
	 * uploads it to the cloud file.
	 */
	protected void saveToStorage(Storage storage) throws DocumentException {
		try {
			save(AbstractDocumentManager.getCloudFile(storage.getType()), FileType.PROPRIETARY);
			AbstractDocumentManager.getStorageManager(storage.getType()).save(storage);
		} catch (DocumentException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.logException("Error saving:", e);
			throw new DocumentException(e.getLocalizedMessage());
		}
		setStorage(storage);
		setProprietary(true);
		fireDocumentFileChanged();
		setChanged(false);
	}

	protected abstract void save(File file, FileType fileType) throws DocumentException;

	@Override
	public boolean save() throws DocumentException {
		try {
			if (isChanged()) {
				LOGGER.getLogger().info("changed... ");
				if (storage != null) {
					// a cloud document goes back to its cloud file
					saveToStorage(storage);
					return true;
				} else if (isProprietary() && getFile() != null) {
					// we save with proprietary format
					save(getFile(), FileType.PROPRIETARY);
					setChanged(false);
					return true;
				} else {
					// we save as
					return saveAs();
				}
			} else {
				// nothing to save, we return a success
				return true;
			}
		} catch (Throwable e) {
			LOGGER.getLogger().severe("Unable to Save: "+e.getMessage());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			LOGGER.getLogger().severe("Exception: "+baos.toString());
			if (e instanceof DocumentException) {
				throw (DocumentException) e;
			}
			return false;
		}
	}
	
	protected abstract CustomTypeFile getSelectedFile();
	
	protected abstract CustomTypeFile getExportedFile();
	
	/**
	 * Returns false when the user cancels the file choice or declines to overwrite. Choosing the
	 * current file falls back to a plain save.
	 */
	public boolean saveAs() throws DocumentException {
		try {
		CustomTypeFile customFile = getSelectedFile();
		if (customFile == null) {
			//returning false means that we will not quit
			return false;
		} else {
			if (!customFile.getFile().equals(file)) {
				// we are sure we are save as a new file
				if (customFile.getFile().exists()) {
					int result = JOptionPane.showConfirmDialog(SwingCommon.getApplication(),
							I18nTexts.I18N_MESSAGES
							.getString("document.fileAlreadyExists.message"),
							I18nTexts.I18N_MESSAGES
									.getString("document.fileAlreadyExists.title"),
							JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.NO_OPTION) {
						return false;
					}
				}
				// we proceed to the save of the file
				saveAs(customFile);
			} else {
				// we are sure we are NOT in a save as but a save
				return save();
			}
		}
		return true;
		} catch (Throwable e) {
			LOGGER.getLogger().severe("Unable to Save As: "+e.getMessage());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			e.printStackTrace(ps);
			ps.flush();
			LOGGER.getLogger().severe("Exception: "+baos.toString());
			if (e instanceof DocumentException) {
				throw (DocumentException) e;
			}
			return false;
		}
	}
	
	/**
	 * Only the proprietary format takes a lock. Exactly one of three paths runs: lock obtained,
	 * lock held elsewhere, or lock I/O failure.
	 */
	protected void saveAs(CustomTypeFile customFile) throws DocumentException {
		if (BuildFlags.VIEWER) {
			// the viewer saves without locking
			save(customFile.getFile(), customFile.getFileType());
			file = customFile.getFile();
			setProprietary(customFile.getFileType().equals(FileType.PROPRIETARY));
			fireDocumentFileChanged();
			setChanged(false);
		} else if (customFile.getFileType().equals(FileType.PROPRIETARY)) {
			// only in the proprietary format we handle locking
			LockedFile lockedFile = null;
			// true when the locked file could be created and is to be used for the save
			boolean lockObtained = false;
			try {
				lockedFile = LockedFile.createOpenedLockedFile(customFile.getFile());
				lockObtained = true;
			} catch (LockException e) {
				LOGGER.getLogger().severe("Unable to create locked file in Save(File, FileType): "+e.getMessage());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);
				ps.flush();
				LOGGER.getLogger().severe("Exception: "+baos.toString());
				
				// when we do not have the locked file,
				// another name is used for file saving
				
				JOptionPane.showMessageDialog(SwingCommon.getApplication(), 
						I18nTexts.I18N_MESSAGES.getString("document.fileInUseOnSave.message"), 
						I18nTexts.I18N_MESSAGES.getString("document.fileInUse.title"), 
						JOptionPane.ERROR_MESSAGE);
				
				if (getFile() instanceof LockedFile) {
					LockedFile tmpLckFile = (LockedFile) getFile();
					try {
						if (tmpLckFile != null) {
							tmpLckFile.unlock();
						}
					} catch (IOException e1) {
						LOGGER.logException("Error:", e1);
					}
				}
				
				//we generate the file name to use now, backup.rpb
				String systemName = customFile.getFile().getAbsolutePath();
				// Drops the last four characters on the assumption of a three-letter extension.
				// For example, plan.xrp becomes plan.backup.rpb.
				systemName = systemName.substring(0, systemName.length() - 4) + ".backup.rpb";
				try {
					file = new CustomNameFile(systemName);
					save(file, FileType.PROPRIETARY);
				} catch (Exception e1) {
					LOGGER.logException("Error saving:", e1);
					throw new DocumentException(e1.getLocalizedMessage());
				}
				//we set the document as locked
				setLocked(true);
			} catch (IOException e) {
				LOGGER.logException("Error:", e);
				if (Boolean.parseBoolean(SwingCommon.getConfiguration().getValue(ConfigurationSetting.NETWORK_LOCKING).toString())) {
					//Display a dialog that says that there is currently no network, but that the save goes through anyway.
					JLockingDialog d = new JLockingDialog(SwingCommon.getApplication(), e.getLocalizedMessage());
					d.setVisible(true);
				}

				// we still need the old locked file handler to be able to unlock it.
				LockedFile tmpLckFile = null;
				if (getFile() instanceof LockedFile) {
					tmpLckFile = (LockedFile) getFile();
				}
				//save as without locking
				try {
					save(customFile.getFile(), FileType.PROPRIETARY);
				} catch (Throwable e1) {
					LOGGER.getLogger().severe("Unable to Save(CustomFile) without locking: "+e1.getMessage());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintStream ps = new PrintStream(baos);
					e1.printStackTrace(ps);
					ps.flush();
					LOGGER.getLogger().severe("Exception: "+baos.toString());
					throw new DocumentException(e1.getLocalizedMessage());
				}
				try {
					customFile.backup();
				} catch (IOException e1) {
					LOGGER.logException("Error:", e1);
					e1.printStackTrace();
				}
				
				// This unlocks only when the current file is still the old locked file, before the
				// file field is replaced.
				if (getFile() instanceof LockedFile) {
					if (tmpLckFile != null) {
						try {
							tmpLckFile.unlock();
						} catch (IOException e1) {
							LOGGER.logException("Error:", e1);
						}
					}
				}
				
				file = customFile.getFile();
			}
			if (lockObtained) {
				// the locked file instance is used for save,
				// but we still need the old locked file handler to be able to unlock it.
				LockedFile tmpLckFile = null;
				if (getFile() instanceof LockedFile) {
					tmpLckFile = (LockedFile) getFile();
				}
				// the file was opened for save as locking.
				try {
					save(lockedFile, FileType.PROPRIETARY);
				} catch (Throwable e) {
					LOGGER.getLogger().severe("Unable to Save(CustomFile): "+e.getMessage());
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					PrintStream ps = new PrintStream(baos);
					e.printStackTrace(ps);
					ps.flush();
					LOGGER.getLogger().severe("Exception: "+baos.toString());
					throw new DocumentException(e.getLocalizedMessage());
				}
				//we create a backup of the saved file
				try {
					lockedFile.backup();
				} catch (IOException e) {
					e.printStackTrace();
					LOGGER.logException("Error:", e);
				}
				
				if (getFile() instanceof LockedFile) {
					if (tmpLckFile != null) {
						try {
							tmpLckFile.unlock();
						} catch (IOException e) {
							LOGGER.logException("Error:", e);
						}
					}
				}

				file = lockedFile;
			}
			// After any proprietary save the document counts as local, so the server session is
			// closed.
			setProprietary(true);			
			// the document now lives in a local file, not in a cloud file
			storage = null;
			// disconnect from the session manager
			SessionManager.getInstance().disconnect();
			// we set the server to false as we have saved on the local disk 
			setServer(false);
			fireDocumentFileChanged();
			setChanged(false);
		} else {
			//we save in another format that proprietary without locking
			try {
				save(customFile.getFile(), customFile.getFileType());
			} catch (Exception e) {
				LOGGER.getLogger().severe("Unable to Save(CustomFile) for not proprietary formats: "+e.getMessage());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				e.printStackTrace(ps);
				ps.flush();
				LOGGER.getLogger().severe("Exception: "+baos.toString());
				throw new DocumentException(e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * A LockedFile target is re-locked for the duration of the export. When that lock fails, a
	 * message is shown and nothing is written.
	 */
	protected void export(File file, FileType fileType) throws DocumentException {
		try {
			if (file instanceof LockedFile) {
				LockedFile lockedFile = null;
				try {
					lockedFile = LockedFile.createOpenedLockedFile(file);
				} catch (Exception e) {
					LOGGER.logException("Error:", e);
					JOptionPane.showMessageDialog(SwingCommon.getApplication(), 
							I18nTexts.I18N_MESSAGES.getString("document.fileInUseOnExport.message"), 
							I18nTexts.I18N_MESSAGES.getString("document.fileInUse.title"), 
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				save(lockedFile, fileType);
				lockedFile.unlock();
			} else {
				save(file, fileType);
			}
		} catch (Exception e) {
			LOGGER.logException("Error exporting file:", e);
			throw new DocumentException(e.getLocalizedMessage());
		}
	}
	
	public boolean export() throws DocumentException {
		CustomTypeFile customFile = getExportedFile();
		if (customFile == null || customFile.getFile() == null) {
			return false;
		} else {
			export(customFile.getFile(), customFile.getFileType());
		}
		return true;
	}
	
	protected void fireDocumentChanged() {
		DocumentEvent evt = new DocumentEvent(this);
		EventListener[] l = listeners.getListeners(DocumentListener.class);
		// The count comes from all listener types, not only DocumentListener. It matches the array
		// only while DocumentListener is the only type registered.
		int listenerCount = listeners.getListenerCount();
		for (int i = 0; i < listenerCount; i++) {
			((DocumentListener) l[i]).documentChanged(evt);
		}

	}

	protected void fireDocumentLocked() {
		DocumentEvent evt = new DocumentEvent(this);
		EventListener[] l = listeners.getListeners(DocumentListener.class);
		int listenerCount = listeners.getListenerCount();
		for (int i = 0; i < listenerCount; i++) {
			((DocumentListener) l[i]).documentLocked(evt);
		}
	}
	
	protected void fireDocumentFileChanged() {
		DocumentEvent evt = new DocumentEvent(this);
		EventListener[] l = listeners.getListeners(DocumentListener.class);
		int listenerCount = listeners.getListenerCount();
		for (int i = 0; i < listenerCount; i++) {
			((DocumentListener) l[i]).documentFileChanged(evt);
		}
	}
	
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		fireDocumentLocked();
	}

	public boolean isProprietary() {
		return proprietary;
	}

	public void setProprietary(boolean proprietary) {
		this.proprietary = proprietary;
	}
}
