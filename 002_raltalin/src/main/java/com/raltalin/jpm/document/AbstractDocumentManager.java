/*
 * Keeps the list of open project documents and the selected one, and tells listeners when
 * documents are opened, selected or closed. Documents come from a default template, local files,
 * cloud stores or a project server. Subclasses supply the default document, the file loader, the
 * file choosers and the save prompt. Each open path first offers to save a changed document, then
 * closes it with forcedClose, then adds the new document and selects it through open(Document).
 * Proprietary files are held under a file lock and can be converted in memory from single-project
 * to multi-project form, while server data is read whole or in parallel chunks by LoaderThread.
 */
package com.raltalin.jpm.document;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.cloud.DropboxManager;
import com.raltalin.jpm.cloud.GDriveManager;
import com.raltalin.jpm.cloud.SkyDriveManager;
import com.raltalin.jpm.cloud.StorageManager;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.common.SessionException;
import com.raltalin.jpm.common.datatransfer.TransactionalTransferData;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.core.remoteClient.ClientIdGenerator;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.document.event.DocumentManagerListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JLockingDialog;
import com.raltalin.jpm.ui.component.JStorageDialog;
import com.raltalin.jpm.ui.component.JVersionsDialog;
import com.raltalin.jpm.util.CustomNameFile;
import com.raltalin.jpm.util.LockedFile;
import com.raltalin.util.Compress;
import com.raltalin.util.LockException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.EventListener;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public abstract class AbstractDocumentManager implements DocumentManager {
	/**
	 * Set only through setSelectedDocument; server documents are selected here without ever being
	 * added to documents, so this can be non-null while the list is empty.
	 */
	private Document selectedDocument;
	/**
	 * Open documents in opening order; getDocuments hands out this live Vector, and after a close
	 * the last element becomes the selection.
	 */
	private List<Document> documents;
	/**
	 * Holds only DocumentManagerListener entries, added and removed through the listener methods
	 * near the end of the class.
	 */
	protected EventListenerList listeners;

	/**
	 * Sent to the server as the compression request for a chunked transfer and for each part;
	 * every returned payload is still checked for its own compressed flag.
	 */
	private boolean COMPRESSED = true;

	/**
	 * if true, getCompanyData() retrieves the company data in chunks that are
	 * loaded in parallel.
	 */
	private boolean CHUNKS_GET = false;

	/**
	 * Upper bound on LoaderThread instances; with fewer remaining parts than this, one thread per
	 * part is used.
	 */
	private static int noMaxThreads = 6;

	/**
	 * A Vector is used for the list, so single calls on it are synchronized.
	 */
	public AbstractDocumentManager() {
		super();
		documents = new Vector<Document>();
		listeners = new EventListenerList();
	}

	/**
	 * Called by create(); a null result leaves no document opened after the old one has been
	 * closed.
	 */
	protected abstract Document createDefaultDocument();

	/**
	 * Every caller in this class passes null as the time zone.
	 */
	protected abstract Document create(File f, FileType type,
			TimeZone destinationTimeZone) throws Exception;

	/**
	 * Replaces the selected document with a fresh default document, asking first whether to keep
	 * unsaved changes.
	 */
	public void create() throws DocumentException {
		Document doc = getSelectedDocument();
		// Only a document that is unlocked, not newly created, not a server version and changed is
		// asked about; YES saves and a failed save aborts, CANCEL aborts, NO drops the changes.
		if (doc != null) {
			// should create a new one and there is an old active one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()
					&& !doc.isVersion()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onNew"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return;
				}
			}
			// The server session is dropped before the old document is closed, even for a purely
			// local document.
			SessionManager.getInstance().disconnect();
			forcedClose(doc);
		}

		// Built only after the old document is gone, so at most the new one is selected
		// afterwards.
		Document newDoc = createDefaultDocument();
		if (newDoc != null) {
			open(newDoc);
		}
	}

	/**
	 * Registers a loaded document and makes it current; a null document is ignored.
	 */
	protected void open(Document doc) {
		if (doc != null) {
			documents.add(doc);
			// The opened event is fired with the outgoing selection before setSelectedDocument
			// fires its own selection-changed event.
			fireDocumentOpened(new DocumentManagerEvent(this, selectedDocument,
					doc));
			this.setSelectedDocument(doc);
		}
	}

	/**
	 * Returns the file the user chose to open, or null when nothing was chosen, in which case
	 * open() does nothing further.
	 */
	protected abstract CustomTypeFile getSelectedFile();

	/**
	 * Opens the given file. A proprietary (single user) file is locked for
	 * editing; if it is already locked by someone else, its backup file is
	 * opened as a locked document instead.
	 */
	private void open(Document doc, CustomTypeFile file)
			throws DocumentException {

		// locking below would create a missing file; the viewer, which doesn't lock, tries its backup
		if (!BuildFlags.VIEWER && !file.getFile().exists()) {
			// The missing-file check comes before the old document is closed, so an absent file
			// leaves the current document untouched.
			throw new DocumentException(MessageFormat.format(I18nTexts.I18N_MESSAGES
					.getString("fileDoesNotExist"), file.getFile().getAbsolutePath()));
		}
		// From here on the old document is closed before the new one is loaded, so a load failure
		// leaves the previous document closed.
		if (doc != null) {
			forcedClose(doc);
		}
		Document newDoc = null;
		LockedFile lockedFile = null;
		// The viewer never locks files and falls back to the backup on any load error.
		if (BuildFlags.VIEWER) {
			if (file.getFileType().equals(FileType.PROPRIETARY)) {
				try {
					newDoc = create(file.getFile(), FileType.PROPRIETARY, null);
				} catch (Exception e) {
					LOGGER.logException("Error:", e);
					String absolutePath = file.getFile().getAbsolutePath();
					// The last four characters are cut off and ".backup.rpb" added, e.g.
					// "/a/plan.rpb" becomes "/a/plan.backup.rpb".
					String backupPath = absolutePath.substring(0,
							absolutePath.length() - 4)
							+ ".backup" + ".rpb";
					try {
						newDoc = create(new CustomNameFile(backupPath),
								FileType.PROPRIETARY, null);
					} catch (Exception e1) {
						LOGGER.logException("Error opening file:", e1);
						// When the backup fails too, the message of the first failure, on the
						// original file, is reported.
						throw new DocumentException(e.getLocalizedMessage());
					}
				}
			} else {
				try {
					newDoc = create(file.getFile(), file.getFileType(), null);
				} catch (Exception e) {
					e.printStackTrace();
					LOGGER.logException("Error opening file:", e);
					throw new DocumentException(e.getLocalizedMessage());
				}
			}
		} else {
			// Outside the viewer a proprietary file is opened through a file lock; other file
			// types are loaded without locking.
			if (file.getFileType().equals(FileType.PROPRIETARY)) {
				boolean lockAcquired = false;
				try {
					// LockException means another user holds the lock and leads to the backup;
					// IOException means the locking itself failed and leads to opening the
					// original unlocked.
					lockedFile = LockedFile
							.createOpenedLockedFile(file.getFile());
					lockAcquired = true;
				} catch (LockException e) {
					LOGGER.logException("Error:", e);
					// already locked by someone else
					JOptionPane.showMessageDialog(SwingCommon.getApplication(),
							I18nTexts.I18N_MESSAGES
									.getString("document.fileInUseOnSave.message"),
							I18nTexts.I18N_MESSAGES
									.getString("document.fileInUse.title"),
							JOptionPane.ERROR_MESSAGE);

					// Same backup naming rule as in the viewer branch: last four characters
					// replaced by ".backup.rpb".
					String absolutePath = file.getFile().getAbsolutePath();
					String backupPath = absolutePath.substring(0,
							absolutePath.length() - 4)
							+ ".backup" + ".rpb";
					try {
						newDoc = create(new CustomNameFile(backupPath),
								FileType.PROPRIETARY, null);
						// A single-project file opened in a multi-project build is converted in
						// memory. A new "all projects" root is created, the old root is placed
						// under it and gives it its dates, the old root stays current, and the mode is
						// set to 2.
						Company company = ((CompanyDocument) newDoc).getData();
						if ((company.getMultiProject() == 1)
								&& BuildFlags.MULTIPROJECT) {
							((AbstractDocument) newDoc).setProprietary(false);
							Task oldRoot = company.getRootTask();
							Task newRoot = new Task(company.getIdGenerator()
									.getNewId(), I18nTexts.I18N_RP
									.getString("other.allProjects"), company
									.getTimeZone());
							company.setRootTask(newRoot);
							newRoot.setCompany(company);
							newRoot.addChild(oldRoot, false);
							TaskPlanner.computePhaseFromKids(newRoot);
							company.setCurrentTask(oldRoot);
							company.setMultiProject(2);
							// the conversion itself does not mark the
							// document as changed
							newDoc.setChanged(false);
						}
					} catch (Exception e1) {
						LOGGER.logException("Error opening document:", e1);
						throw new DocumentException(
								e1.getLocalizedMessage());
					}
					// Marked locked so that the save prompts in create, open, close and
					// closeServer skip this backup copy.
					newDoc.setLocked(true);
				} catch (IOException e) {
					LOGGER.logException("Error:", e);
					// there is a problem with the network locking:
					// the document is still opened, but the user is told
					// that the locking failed
					if (Boolean
							.parseBoolean(SwingCommon
									.getConfiguration()
									.getValue(ConfigurationSetting.NETWORK_LOCKING)
									.toString())) {
						// The locking problem is reported only when the NETWORK_LOCKING setting
						// reads true; otherwise the file opens silently without a lock.
						new JLockingDialog(SwingCommon.getApplication(), e
								.getLocalizedMessage()).setVisible(true);
					}

					// Without a lock the original file itself is loaded, and the same
					// single-to-multi-project conversion is applied.
					try {
						newDoc = create(file.getFile(), FileType.PROPRIETARY,
								null);
						// check if multiproject
						Company company = ((CompanyDocument) newDoc).getData();
						if ((company.getMultiProject() == 1)
								&& BuildFlags.MULTIPROJECT) {
							((AbstractDocument) newDoc).setProprietary(false);
							Task oldRoot = company.getRootTask();
							Task newRoot = new Task(company.getIdGenerator()
									.getNewId(), I18nTexts.I18N_RP
									.getString("other.allProjects"), company
									.getTimeZone());
							company.setRootTask(newRoot);
							newRoot.setCompany(company);
							newRoot.addChild(oldRoot, false);
							TaskPlanner.computePhaseFromKids(newRoot);
							company.setCurrentTask(oldRoot);
							company.setMultiProject(2);
						}
					} catch (Exception e1) {
						LOGGER.logException("Error opening file:", e1);
						throw new DocumentException(
								e1.getLocalizedMessage());
					}

					// A backup failure is only logged; the document stays open.
					try {
						file.backup();
					} catch (IOException e1) {
						LOGGER.logException("Error copying file:", e1);
						e1.printStackTrace();
					}

				}
				// On a successful lock the document is loaded from the LockedFile itself, so its
				// file is a LockedFile that forcedClose later unlocks.
				if (lockAcquired) {
					try {
						// Same conversion as above: a mode 1 company becomes mode 2 under a new
						// "all projects" root when the build is multi-project.
						newDoc = create(lockedFile, FileType.PROPRIETARY, null);
						// check if multiproject
						Company company = ((CompanyDocument) newDoc).getData();
						if ((company.getMultiProject() == 1)
								&& BuildFlags.MULTIPROJECT) {
							((AbstractDocument) newDoc).setProprietary(false);
							Task oldRoot = company.getRootTask();
							Task newRoot = new Task(company.getIdGenerator()
									.getNewId(),
									I18nTexts.I18N_RP.getString("other.allProjects"),
									company.getTimeZone());
							company.setRootTask(newRoot);
							newRoot.setCompany(company);
							newRoot.addChild(oldRoot, false);
							TaskPlanner.computePhaseFromKids(newRoot);
							company.setCurrentTask(oldRoot);
							company.setMultiProject(2);
						}
					} catch (Exception e) {
						LOGGER.logException(
								"Error while opening Single into Multi", e);
						e.printStackTrace();
						// On a load failure the lock is released before the error is rethrown, so
						// the file is not left locked by a document that never opened.
						try {
							lockedFile.unlock();
						} catch (IOException e1) {
							LOGGER.logException("Error:", e1);
							e1.printStackTrace();
						}
						throw new DocumentException(e.getLocalizedMessage());
					}
					// The backup is written only after a successful load; a failure here is logged
					// and the document stays open.
					try {
						lockedFile.backup();
					} catch (IOException e) {
						e.printStackTrace();
						LOGGER.logException("Error:", e);
					}
				}
			} else {
				try {
					newDoc = create(file.getFile(), file.getFileType(), null);
				} catch (Exception e) {
					e.printStackTrace();
					LOGGER.logException("Error creating file:", e);
					throw new DocumentException(e.getLocalizedMessage());
				}
			}
		}
		// Non-proprietary documents are registered straight away; proprietary ones first pass the
		// multi-project mode check below.
		if (!file.getFileType().equals(FileType.PROPRIETARY)) {
			try {
				open(newDoc);
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.logException("Error opening file:", e);
				throw new DocumentException(e.getLocalizedMessage());
			}
		} else {
			// In a multi-project build, companies of mode 1 or 2 are opened; other mode values are
			// not opened.
			if (BuildFlags.MULTIPROJECT) { // if this is an enterprise and the
											// file is proprietary
				Company c = ((CompanyDocument) newDoc).getData();
				if (c.getMultiProject() == 2) { // if the file is OK for multi
												// user, open it
					open(newDoc);
				} else if (c.getMultiProject() == 1) {
					if (BuildFlags.VIEWER) {
						open(newDoc);
					} else {
						open(newDoc);
					}
				}
			} else {
				// In a single-project build only mode 1 opens; mode 2 is refused and any other
				// value opens nothing.
				Company c = ((CompanyDocument) newDoc).getData();
				if (c.getMultiProject() == 2) {
					// a single project build cannot open a multi project file
					// TODO i18n
					Object[] options = { "Multi", "Single" };
					JOptionPane
							.showMessageDialog(
									SwingCommon.getApplication(),
									MessageFormat
											.format(I18nTexts.I18N_MESSAGES
													.getString("document.singleCannotOpenMulti"),
													options),
									I18nTexts.I18N_MESSAGES
											.getString("file.failedToOpen"),
									JOptionPane.ERROR_MESSAGE);
					// release lock
					if (lockedFile != null) {
						try {
							lockedFile.unlock();
						} catch (IOException e) {
							LOGGER.logException("Error:", e);
							e.printStackTrace();
						}
					}

				} else if (c.getMultiProject() == 1) {
					// Mode 1 needs no conversion in a single-project build.
					open(newDoc);
				}
			}
		}
	}

	/**
	 * Asks about unsaved changes, then lets the user pick a file and opens it.
	 */
	public void open() throws DocumentException {
		Document doc = getSelectedDocument();
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()
					&& !doc.isVersion()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onOpen"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return;
				}
			}
		}
		// The server session is dropped before the file chooser is shown, so even a cancelled
		// choice ends the session.
		SessionManager.getInstance().disconnect();
		// A null file means the chooser was cancelled; the current document then stays open.
		CustomTypeFile file = getSelectedFile();
		if (file != null) {
			open(doc, file);
		}
	}

	/**
	 * Opens a given file with the same save prompt and session drop as open().
	 */
	public void open(File file) throws DocumentException {
		Document doc = getSelectedDocument();
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()
					&& !doc.isVersion()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onOpen"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return;
				}
			}
		}
		SessionManager.getInstance().disconnect();
		// A file whose type is not recognised yields a null file type and is ignored without any
		// message.
		CustomTypeFile customFile = new CustomTypeFile(file);
		// doc is passed on so the private open closes it once the file is known to be usable.
		if (customFile.getFileType() != null) {
			open(doc, customFile);
		}
	}

	/**
	 * The store of a cloud storage type; null for LOCAL.
	 */
	static StorageManager getStorageManager(StorageType type) {
		// The three cloud types map to their shared manager instances; LOCAL and any other value
		// give null.
		switch (type) {
		case DROPBOX:
			return DropboxManager.getInstance();
		case GDRIVE:
			return GDriveManager.getInstance();
		case SKYDRIVE:
			return SkyDriveManager.getInstance();
		default:
			return null;
		}
	}

	/**
	 * The local file, in the settings directory, through which a document goes to and from a
	 * cloud store. The stores upload it and delete it.
	 */
	static File getCloudFile(StorageType type) {
		// One fixed file name per storage type, so each transfer of that type reuses and
		// overwrites the same file.
		return new File(((ConfigurationFilesBased) SwingCommon.getConfiguration())
				.getSettingsDirectory() + type);
	}

	/**
	 * LOCAL asks for a file as open() does; a cloud type lists the files of its store to choose
	 * from.
	 */
	public void open(StorageType type) throws DocumentException {
		// LOCAL goes through the normal chooser; cloud types list the files of their store in a
		// storage dialog.
		if (type == StorageType.LOCAL) {
			open();
			return;
		}
		// The listing is fetched before the dialog is shown, so a slow store delays the dialog.
		JStorageDialog dialog = new JStorageDialog(getStorageManager(type).getFiles(), type);
		// A cancelled dialog or an empty selection opens nothing and keeps the current document.
		if (dialog.showOpenDialog() == JStorageDialog.APPROVE_OPTION
				&& dialog.getSelectedStorage() != null) {
			open(dialog.getSelectedStorage());
		}
	}

	/**
	 * Opens a local file, or a cloud file through a local copy. A document opened from a cloud
	 * file keeps it as its storage and is saved back to it.
	 */
	public void open(Storage storage) throws DocumentException {
		if (storage.getType() == StorageType.LOCAL) {
			open(new File(storage.getAbsolutePath()));
			return;
		}
		Document doc = getSelectedDocument();
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()
					&& !doc.isVersion()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onOpen"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return;
				}
			}
		}
		SessionManager.getInstance().disconnect();
		// The cloud file is first downloaded into the fixed local file for its type and loaded
		// from there.
		File copy = getCloudFile(storage.getType());
		try {
			// A null stream means the store returned nothing; the storage name becomes the error
			// message.
			InputStream in = getStorageManager(storage.getType()).getInputStream(storage);
			if (in == null) {
				throw new DocumentException(storage.getName());
			}
			try {
				Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			// The old document is closed only after the download succeeds, so a failed download
			// keeps it open.
			if (doc != null) {
				forcedClose(doc);
			}
			// The file type is taken from the storage entry, and the storage is kept on the
			// document so a save goes back to the store.
			Document newDoc = create(copy, new CustomTypeStorage(storage).getFileType(), null);
			((AbstractDocument) newDoc).setStorage(storage);
			open(newDoc);
		} catch (DocumentException e) {
			// Rethrown unchanged so an error already shaped as a DocumentException is not wrapped
			// or logged a second time.
			throw e;
		} catch (Exception e) {
			LOGGER.logException("Error opening file:", e);
			throw new DocumentException(e.getLocalizedMessage());
		} finally {
			// The local copy is deleted on success and failure alike, once create has read it.
			copy.delete();
		}
	}

	/**
	 * Returns the file chosen for import, or null when the user cancelled.
	 */
	protected abstract CustomTypeFile getImportedFile();

	/**
	 * Loads a foreign file as a new document in place of the selected one.
	 */
	public void importDocument() throws DocumentException {
		Document doc = getSelectedDocument();
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()) {
				// Unlike the open paths, this prompt does not exclude server version documents,
				// and no server session is dropped.
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onImport"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return;
				}
			}
		}
		// The old document is closed only once a file has been chosen.
		CustomTypeFile file = getImportedFile();
		if (file != null) {
			// The closed document is replaced even if the import then fails, leaving no document
			// open in that case.
			if (doc != null) {
				forcedClose(doc);
			}
			try {
				open(create(file.getFile(), file.getFileType(), null));
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.logException("Error importing file:", e);
				throw new DocumentException(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Returns YES, NO or CANCEL for the given question; callers abort on CANCEL and on a failed
	 * save after YES.
	 */
	protected abstract Answer shouldSaveDocument(String text);

	/**
	 * @return true if document closed
	 */
	public boolean close(Document doc) throws DocumentException {
		// A null document counts as closed and returns true; false means the user cancelled or the
		// save failed.
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()
					&& !doc.isVersion()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onClose"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return false;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return false;
				}
			}
			// The server session is dropped before the document's lock and custom names are
			// released in forcedClose.
			SessionManager.getInstance().disconnect();
			forcedClose(doc);
		}
		return true;
	}

	/**
	 * Closes without asking: clears custom field names, releases the file lock and picks the next
	 * selection.
	 */
	protected void forcedClose(Document doc) throws DocumentException {
		if (doc != null) {
			((CompanyDocument) doc).getData().getFieldManager().resetCustomNames();
			// The viewer never locked the file, so it skips unlocking; unlock failures are logged
			// and closing goes on.
			if (!BuildFlags.VIEWER) {
				try {
					if (doc.getFile() != null
							&& doc.getFile() instanceof LockedFile) {
						((LockedFile) doc.getFile()).unlock();
					}
				} catch (IOException e) {
					LOGGER.logException("Error:", e);
				}
			}
			// The closed document leaves the list before the new selection is chosen, so it can
			// never be reselected.
			documents.remove(doc);
			// The last remaining document becomes current, e.g. closing B from [A, B, C] selects
			// C; an empty list selects null.
			if (documents.isEmpty()) {
				setSelectedDocument(null);
			} else {
				setSelectedDocument(documents.get(documents.size() - 1));
			}
			// The event carries the new selection and the closed document, after
			// setSelectedDocument has already fired its own event.
			fireDocumentClosed(new DocumentManagerEvent(this, selectedDocument,
					doc));
		}
		// UI settings are stored even when doc is null.
		UIManager.getInstance().storeUISettings();
	}

	/**
	 * @return true if all documents closed
	 */
	public boolean closeAll() throws DocumentException {
		// The size is read once because each close shrinks the list; each pass closes whatever is
		// selected, and forcedClose then selects the last remaining document.
		int size = documents.size();
		for (int i = 0; i < size; i++) {
			// The first refusal stops the loop and returns false, leaving the rest open.
			if (!close(getSelectedDocument())) {
				return false;
			}
		}
		// With no listed documents the selection can still be a server document, since server
		// documents are selected without being listed.
		if (size == 0 && selectedDocument != null) {
			if (selectedDocument.isServer()
					&& !closeServer(getSelectedDocument())) {
				return false;
			}
			UIManager.getInstance().storeUISettings();
		}
		return true;
	}

	/**
	 * The returned list is the live internal Vector, so changes to it affect this manager
	 * directly.
	 */
	public List<Document> getDocuments() {
		return documents;
	}

	/**
	 * May be a server document that does not appear in getDocuments().
	 */
	public Document getSelectedDocument() {
		return selectedDocument;
	}

	/**
	 * Changes the current document and tells listeners, passing both the old and the new
	 * selection.
	 */
	public void setSelectedDocument(Document selectedDocument) {
		// The event is built before the field changes so that it still holds the outgoing
		// document.
		DocumentManagerEvent evt = new DocumentManagerEvent(this,
				this.selectedDocument, selectedDocument);
		this.selectedDocument = selectedDocument;
		// Only the new document's names are set here; clearing the old ones is left to forcedClose
		// and closeServer.
		if (this.selectedDocument != null
				&& this.selectedDocument instanceof CompanyDocument) {
			// The views show the data field names of the selected company document.
			((CompanyDocument) this.selectedDocument).getData().getFieldManager().setCustomNames();
		}
		fireDocumentSelectionChanged(evt);
	}

	/**
	 * Connects to the project server as needed and loads its company as the selected document;
	 * false means nothing was opened.
	 */
	public boolean openServer() throws DocumentException {
		Document doc = getSelectedDocument();
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && !doc.isVersion()
					&& doc.isChanged()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onOpen"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return false;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return false;
				}
			}
		}
		// The connection steps run in order: open a session if none exists, do the version
		// handshake once, then fetch the user info once.
		JpmServer jpmServer = SessionManager.getInstance().createJpmServer();

		// A null session id means no session or an expired one; a failed connect returns false
		// with the current document still open.
		if (SessionManager.getInstance().getSessionId() == null) { // connect to
																	// the
																	// server
			// try first time to connect to the server
			if (!SessionManager.getInstance().connect(jpmServer)) {
				return false;
			}

		}

		// The handshake is skipped once a communication version is stored, so it runs once per
		// session.
		if (SessionManager.getInstance().getCommunicationVersion() == null
				&& !SessionManager.getInstance().versionHandshake(jpmServer)) {
			return false;
		}

		// The result of the user-info fetch is not checked; loading goes on regardless.
		if (SessionManager.getInstance().getUser() == null)
			// only if the user infos are not already retrieved
			SessionManager.getInstance().retriveUserInfo(jpmServer);

		// The current document is closed only inside this call, after the connection has
		// succeeded.
		return openServer(jpmServer, doc);
	}

	/**
	 * Obtain the company data from the server.
	 * 
	 * The content can be returned in chunks. chunks are loaded in parallel.
	 * 
	 * @param jpmServer
	 *            the server to read from
	 * @return the company data
	 */
	private byte[] getCompanyData(JpmServer jpmServer)
			throws SessionException, Exception {
		// With CHUNKS_GET false, the whole company is fetched in one call; otherwise part 0 comes
		// with the transaction start and the remaining parts are fetched in parallel.
		byte[] data = null;

		// The transaction response carries the key, full size, part count and the first payload.
		if (CHUNKS_GET) {
			// The same session id is handed to every loader thread, so the session must stay valid
			// until all parts arrive.
			String sessionId = SessionManager.getInstance().getSessionId();
			TransactionalTransferData trT = jpmServer
					.startGetCompanyTransaction(sessionId, COMPRESSED);

			// The target buffer is sized from fullSize, and every part is decompressed and copied
			// straight into its place in it.
			data = new byte[trT.fullSize];

			byte[] decomp;

			// The payload is decompressed only when the server flagged it as compressed.
			if (!trT.compressed) {
				decomp = trT.payload;
			} else {
				decomp = Compress.uncompress(trT.payload);
			}

			int pos = 0;
			// The first part always lands at offset 0.
			System.arraycopy(decomp, 0, data, pos, decomp.length);
			pos += trT.payload.length;
			// release the returned payload it is not needed, this save half of
			// memory
			trT.payload = new byte[0];

			// The start response counts as part 0, so the remaining parts are numbered from 1.
			trT.currentPart++;

			// E.g. noOfParts 10 gives 9 remaining parts and min(9, 6) = 6 threads; a single part
			// gives 0 threads and nothing is started.
			int noParts = trT.noOfParts - 1;
			int noThreads = noParts < noMaxThreads ? noParts : noMaxThreads;
			LoaderThread[] threads = new LoaderThread[noThreads];

			// E.g. ceil(9 / 6.0) = 2 parts per thread.
			int partsPerThread = (int) Math.ceil(noParts / (float) noThreads);

			// i walks the part numbers in order across threads; for 9 parts and 6 threads this
			// yields [1,2], [3,4], [5,6], [7,8], [9] and an empty array.
			for (int i = 1, j = 0; j < threads.length; j++) {
				// The last threads take only what is left, so the count never goes past the
				// remaining parts.
				int partsNo = noParts < partsPerThread ? noParts
						: partsPerThread;
				int[] parts = new int[partsNo];
				for (int p = 0; p < parts.length; p++) {
					parts[p] = i++;
				}

				// All threads share the one data array and write only the byte ranges the server
				// gives for their parts.
				threads[j] = new LoaderThread(data, jpmServer, sessionId, trT,
						parts);
				// The threads start at once, as soon as their share is known.
				noParts -= parts.length;
				// start it
				threads[j].start();
			}
			// wait for all threads to finish
			for (int j = 0; j < threads.length; j++) {
				// join makes the writes and any error of that thread visible here.
				threads[j].join();

				// The first failing thread, in start order, ends the wait with a SessionException
				// carrying its message.
				if (threads[j].getError() != null) {
					throw new SessionException(threads[j].getError()
							.getMessage());
				}
			}

			// The transaction is closed only after all parts have arrived without error.
			jpmServer.closeGetCompanyTransaction(sessionId, trT);
		} else {
			// The single-call path uses the current session id directly.
			data = jpmServer.getCompanyData(SessionManager.getInstance()
					.getSessionId());
		}

		return data;
	}

	/**
	 * Closes the given document, reads the server company and selects it as a server document;
	 * false means loading failed.
	 */
	private boolean openServer(JpmServer jpmServer, Document newDoc)
			throws DocumentException {
		// The passed document is closed before the data is read, so a failed read leaves nothing
		// selected except the next listed document.
		if (newDoc != null) {
			forcedClose(newDoc);
		}

		Company company = null;

		System.out.println("jpmServer.getCompany() ... "
				+ System.currentTimeMillis());
		System.currentTimeMillis();
		
		try {
			// The server bytes are parsed with the RRP project reader from memory.
			byte[] data = getCompanyData(jpmServer);

			ByteArrayInputStream is = new ByteArrayInputStream(data);

			// A null second argument is passed to the loader.
			company = Common.getProjectIOManager().getProjectIO(
					FileType.RRP).load(is, null);

		} catch (SessionException e) {

			// Clearing the session id makes the next openServer log in again instead of reusing
			// the expired session.
			SessionManager.getInstance().setSessionId(null);
			JOptionPane
					.showMessageDialog(
							SwingCommon.getApplication(),
							I18nTexts.I18N_MESSAGES
									.getString("server.sessionExpired.message"),
							I18nTexts.I18N_MESSAGES
									.getString("server.sessionExpired"),
							JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Exception e) {
			LOGGER.logException("Error:", e);
			// The failure message shows the configured server URL and the error text.
			Object[] txt = {
					SwingCommon.getConfiguration().getValue(
							ConfigurationSetting.SERVER_URL),
					e.getLocalizedMessage() };
			JOptionPane.showMessageDialog(SwingCommon.getApplication(),
					MessageFormat.format(I18nTexts.I18N_MESSAGES
							.getString("server.failedToConnect.message"),
							txt), I18nTexts.I18N_MESSAGES
							.getString("server.failedToConnect"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A client-side id generator replaces the loaded one, so tasks created on this client get
		// their ids from it.
		company.setIdGenerator(new ClientIdGenerator());
		Document doc = new CompanyDocument(company);
		if (doc != null) {
			// Flagged as a proprietary server document; it is selected but never added to
			// documents.
			doc.setServer(true);
			((AbstractDocument) doc).setProprietary(true);
			// serverOpened fires before the selection change, mirroring open(Document).
			fireDocumentOpenedOnServer(new DocumentManagerEvent(this,
					selectedDocument, doc));
			this.setSelectedDocument(doc);
		}
		// Names are cleared now and set again later on the event thread below.
		company.getFieldManager().resetCustomNames();

		UIManager.getInstance().storeUISettings();

		company.setCurrentTask(company.getCurrentTask());

		final Company comp = company;

		// Runs after the events already queued on the Swing event thread, so the views see the new
		// selection first.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// the custom names are set while the company is marked as
				// not loaded
				try {
					// The company is flagged as not loaded while the names are set and flagged
					// loaded again in finally, even if setting them throws.
					comp.setLoaded(false);
					comp.getFieldManager().setCustomNames();
				} finally {
					comp.setLoaded(true);
				}
			}

		});

		return true;

	}

	/**
	 * Lets the user pick a stored version on the server and opens it as a read-only server
	 * document.
	 */
	public void openVersionOnServer() throws DocumentException {
		Document doc = getSelectedDocument();
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()) {
				// This prompt does not exclude server version documents.
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onOpen"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return;
				}
			}
		}
		RemoteClientFactory breviaRemoteClient;
		try {
			// The remote client is loaded by class name, so any failure to find or build it,
			// including errors, shows a message and returns.
			breviaRemoteClient = (RemoteClientFactory) Class
					.forName(
							"com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer")
					.newInstance();
		} catch (Throwable e) {
			LOGGER.logException("Error:", e);
			JOptionPane.showMessageDialog(SwingCommon.getApplication(), e
					.toString(), I18nTexts.I18N_MESSAGES
					.getString("file.failedToOpen"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// A failed first connect leaves connected false and the method returns without any
		// message.
		boolean connected = true;

		// The version path builds its server proxy from this remote client rather than from
		// SessionManager.createJpmServer.
		JpmServer jpmServer = breviaRemoteClient.createJmpServer();

		// A fresh session is opened only when none exists; an existing one is reused.
		if (SessionManager.getInstance().getSessionId() == null) { // connect to
																	// the
																	// server
			// try first time to connect to the server
			if (!SessionManager.getInstance().connect(jpmServer)) {
				connected = false;
			}

		}

		// Nothing else runs without a connection.
		if (connected) {
			List<ServerVersion> versions = null;
			try {
				// Gives the version list shown in the dialog.
				versions = jpmServer.readFromHistory(SessionManager
						.getInstance().getSessionId());
			} catch (SessionException e) {
				// An expired session is cleared and one reconnect and retry is made; a second
				// expiry shows the session message and stops.
				SessionManager.getInstance().setSessionId(null);
				// try to re connect
				SessionManager.getInstance().connect(jpmServer);
				// The reconnect result is not checked; a failed reconnect shows up as an error of
				// this retry.
				try {
					versions = jpmServer.readFromHistory(SessionManager
							.getInstance().getSessionId());
				} catch (SessionException e1) {
					LOGGER
							.logException(
									"Error on connecting when reading the list of versions: ",
									e1);
					JOptionPane
							.showMessageDialog(
									SwingCommon.getApplication(),
									I18nTexts.I18N_MESSAGES
											.getString("server.sessionExpired.message"),
									I18nTexts.I18N_MESSAGES
											.getString("server.sessionExpired"),
									JOptionPane.ERROR_MESSAGE);
					return;
				} catch (Exception e1) {
					LOGGER.logException("Error:", e1);
					return;
				}
			} catch (Exception e) {
				LOGGER.logException("Error:", e);
				Object[] txt = {
						SwingCommon.getConfiguration().getValue(
								ConfigurationSetting.SERVER_URL),
						e.getLocalizedMessage() };
				JOptionPane.showMessageDialog(SwingCommon.getApplication(),
						MessageFormat.format(I18nTexts.I18N_MESSAGES
								.getString("server.failedToConnect.message"),
								txt), I18nTexts.I18N_MESSAGES
								.getString("server.failedToConnect"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The dialog is shown and closed before getSelectedVersion is read.
			JVersionsDialog dialog = new JVersionsDialog(SwingCommon
					.getApplication(), I18nTexts.I18N_ACTIONS
					.getString("server.version"), versions);
			dialog.setVisible(true);
			// Null means the dialog was closed without choosing a version.
			ServerVersion version = dialog.getSelectedVersion();
			// Without a chosen version the current document is kept.
			if (version != null) {
				// The old document is closed before the version is read, so a failed read leaves
				// it closed.
				if (doc != null) {
					forcedClose(doc);
				}
				Company company = null;

				// The same expire, reconnect once and retry pattern as the history read applies
				// here.
				try {
					company = jpmServer.readVersion(version.getUniqueId(),
							SessionManager.getInstance().getSessionId());
				} catch (SessionException e) {
					SessionManager.getInstance().setSessionId(null);
					// try to re connect
					SessionManager.getInstance().connect(jpmServer);
					try {
						company = jpmServer.readVersion(version.getUniqueId(),
								SessionManager.getInstance().getSessionId());
					} catch (SessionException e1) {
						LOGGER
								.logException(
										"Error on connecting when reading a version: ",
										e1);
						JOptionPane
								.showMessageDialog(
										SwingCommon.getApplication(),
										I18nTexts.I18N_MESSAGES
												.getString("server.sessionExpired.message"),
										I18nTexts.I18N_MESSAGES
												.getString("server.sessionExpired"),
										JOptionPane.ERROR_MESSAGE);
						return;
					} catch (Exception e1) {
						LOGGER.logException("Error:", e1);
						return;
					}
				} catch (Exception e) {
					LOGGER.logException("Error:", e);
					Object[] txt = {
							SwingCommon.getConfiguration().getValue(
									ConfigurationSetting.SERVER_URL),
							e.getLocalizedMessage() };
					JOptionPane.showMessageDialog(SwingCommon
							.getApplication(), MessageFormat.format(
							I18nTexts.I18N_MESSAGES
									.getString("server.failedToConnect.message"),
							txt), I18nTexts.I18N_MESSAGES
							.getString("server.failedToConnect"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// The version document is flagged server, version and proprietary; the version
				// flag makes the save prompts in create, open, close and closeServer skip it.
				company.setIdGenerator(new ClientIdGenerator());
				doc = new CompanyDocument(company);
				if (doc != null) {
					// Like the live server document, it is selected without being added to
					// documents.
					doc.setServer(true);
					doc.setVersion(true);
					((AbstractDocument) doc).setProprietary(true);
					fireVersionOpenedOnServer(new DocumentManagerEvent(this,
							this.selectedDocument, doc));
					this.setSelectedDocument(doc);
				}
				// The read-only notice is shown with the error message type.
				JOptionPane.showMessageDialog(SwingCommon.getApplication(),
						I18nTexts.I18N_MESSAGES
								.getString("readOnlyAccess.message"),
						I18nTexts.I18N_MESSAGES
								.getString("readOnlyAccess.title"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Closes a server document: asks about unsaved changes, ends the session and reselects a
	 * listed document.
	 */
	public boolean closeServer(Document doc) throws DocumentException {
		if (doc != null) {
			// check if the existent one is an used new one
			if (!doc.isLocked() && !doc.isNewlyCreated() && doc.isChanged()
					&& !doc.isVersion()) {
				Answer answer = shouldSaveDocument(I18nTexts.I18N_MESSAGES
						.getString("document.saveQuestion.onClose"));
				if (answer.equals(Answer.YES)) {
					if (!doc.save()) {
						return false;
					}
				} else if (answer.equals(Answer.CANCEL)) {
					return false;
				}
			}
			// The session is dropped before the custom names are cleared.
			SessionManager.getInstance().disconnect();
			((CompanyDocument) doc).getData().getFieldManager().resetCustomNames();

			// The server document was never listed, so nothing is removed; the last listed
			// document, or null, is selected.
			if (documents.isEmpty()) {
				setSelectedDocument(null);
			} else {
				setSelectedDocument(documents.get(documents.size() - 1));
			}
			// The event carries the new selection and the closed server document.
			fireDocumentClosedOnServer(new DocumentManagerEvent(this,
					selectedDocument, doc));
		}
		// UI settings are stored even when doc is null, and true is returned in that case.
		UIManager.getInstance().storeUISettings();
		return true;
	}

	/**
	 * getListeners returns a fresh array, so listeners added or removed during dispatch do not
	 * change this loop.
	 */
	protected void fireDocumentOpened(DocumentManagerEvent event) {
		// Only entries registered under DocumentManagerListener.class are returned, so the cast
		// below holds.
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener).documentOpened(event);
		}
	}

	protected void fireDocumentOpenedOnServer(DocumentManagerEvent event) {
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener).serverOpened(event);
		}
	}

	protected void fireVersionOpenedOnServer(DocumentManagerEvent event) {
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener).serverVersionOpened(event);
		}
	}

	protected void fireDocumentSelectionChanged(DocumentManagerEvent event) {
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener)
					.documentSelectionChanged(event);
		}
	}

	protected void fireDocumentClosed(DocumentManagerEvent event) {
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener).documentClosed(event);
		}
	}

	protected void fireDocumentClosedOnServer(DocumentManagerEvent event) {
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener).serverClosed(event);
		}
	}

	/**
	 * Same dispatch pattern as the other fire methods, calling documentCreated.
	 */
	protected void fireDocumentCreated(DocumentManagerEvent event) {
		EventListener[] listeners = this.listeners
				.getListeners(DocumentManagerListener.class);
		for (EventListener listener : listeners) {
			((DocumentManagerListener) listener).documentCreated(event);
		}
	}

	/**
	 * Listeners are kept under DocumentManagerListener.class, the key every fire method looks up.
	 */
	public void addDocumentManagerListener(DocumentManagerListener listener) {
		listeners.add(DocumentManagerListener.class, listener);
	}

	public void removeDocumentManagerListener(DocumentManagerListener listener) {
		listeners.remove(DocumentManagerListener.class, listener);
	}

	/**
	 * Fetches an assigned set of chunk parts from the server and copies each into the shared
	 * buffer; it is an inner class so it reads the outer COMPRESSED flag.
	 */
	class LoaderThread extends Thread {

		/**
		 * Holds the latest request or response; its pos tells where the current part goes.
		 */
		TransactionalTransferData localTrt;
		JpmServer jpmServer;
		String sessionId;
		int[] parts;

		/**
		 * Shared with all other loader threads; the parts are disjoint, so each thread writes its
		 * own ranges.
		 */
		byte[] allData;
		/**
		 * Set on the first failure and read by getCompanyData only after join.
		 */
		Throwable error;

		/**
		 * Only key, fullSize and noOfParts are taken from the given transfer data; part number and
		 * position start as -1.
		 */
		public LoaderThread(byte[] allData, JpmServer jpmServer, String sessionId,
				TransactionalTransferData trT, int[] parts) {
			// The initial payload is empty, so the thread holds no data from the start response.
			localTrt = new TransactionalTransferData(trT.key, trT.fullSize,
					trT.noOfParts, -1, -1, new byte[0], true);
			this.jpmServer = jpmServer;
			this.sessionId = sessionId;
			this.parts = parts;
			this.allData = allData;
		}

		public Throwable getError() {
			return error;
		}

		@Override
		public void run() {

			// Parts are fetched one after another within a thread; parallelism comes only from
			// running several threads.
			for (int i = 0; i < parts.length; i++) {
				// Each request names one part and asks for compression per COMPRESSED, with an
				// empty payload.
				localTrt = new TransactionalTransferData(localTrt.key,
						localTrt.fullSize, localTrt.noOfParts, parts[i], -1,
						new byte[0], COMPRESSED);
				try {
					// The response replaces localTrt, so pos and the compressed flag below belong
					// to this part.
					localTrt = jpmServer.retrieveDataPart(sessionId, localTrt);
					byte[] decomp;

					if (!localTrt.compressed) {
						decomp = localTrt.payload;
					} else {
						decomp = Compress.uncompress(localTrt.payload);
					}

					// The decompressed part is copied to the offset the server gave for it.
					System.arraycopy(decomp, 0, allData, localTrt.pos, decomp.length);
				} catch (Throwable e) {
					e.printStackTrace();
					// Any Throwable stops this thread at once, so its remaining parts are not
					// fetched.
					error = e;
					return;
				}
			}
		}
	}

}
