package com.raltalin.jpm.document;

import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.document.event.DocumentListener;

import java.io.File;

/**
 * A document that can be saved, saved as or exported, and that reports its change, lock and server
 * state to listeners.
 */
public interface Document {
	
	public boolean isChanged();

	public boolean isServer();

	public void setServer(boolean server);

	public boolean isVersion();

	public void setVersion(boolean version);
	
	public boolean isLocked();
	/**
	 * Return the status on the fact that the document is newly created.
	 * 
	 * @return	returns true iff the changed state of the document has not been set yet, false otherwise.
	 */
	public boolean isNewlyCreated();

	public void setChanged(boolean changed);
	
	public void setLocked(boolean locked);

	public File getFile();

	/**
	 * Returns false when the save did not happen, for example when the user cancels.
	 */
	public boolean save() throws DocumentException;

	public boolean saveAs() throws DocumentException;

	public boolean saveAs(StorageType type) throws DocumentException;
	
	public boolean export() throws DocumentException;
	
	public void addDocumentListener(DocumentListener l);

	public void removeDocumentListener(DocumentListener l);
}
