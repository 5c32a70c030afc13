/*
 * Declares the operations for creating, opening, importing and closing documents, opened with or
 * without a given file, storage type or storage entry, or from a server. It also covers the list
 * of open documents, the selected document and the listeners for manager events.
 */
package com.raltalin.jpm.document;

import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.document.event.DocumentManagerListener;

import java.io.File;
import java.util.List;

public interface DocumentManager {

	public void create() throws DocumentException ;
	
	public void open() throws DocumentException;
	
	public void importDocument() throws DocumentException;
	
	public void open(File file) throws DocumentException;
	
	public void open(StorageType type) throws DocumentException;
	
	public void open(Storage storage) throws DocumentException;
	
	public boolean openServer() throws DocumentException ;
	
	public void openVersionOnServer() throws DocumentException;
	
	public boolean close(Document document) throws DocumentException;
	
	public boolean closeServer(Document document) throws DocumentException ;
	
	public boolean closeAll() throws DocumentException;
	
	public List<Document> getDocuments();
	
	public Document getSelectedDocument();
	
	public void setSelectedDocument(Document document);

	public void addDocumentManagerListener(DocumentManagerListener l);

	public void removeDocumentManagerListener(DocumentManagerListener l);
}
