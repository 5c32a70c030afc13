/*
 * Event for a document-manager change that carries the document before and after the change next
 * to the source. Both documents are fixed at construction and are read back through the two
 * getters.
 */
package com.raltalin.jpm.document.event;

import com.raltalin.jpm.document.Document;

import java.util.EventObject;

public class DocumentManagerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Either document may be null, because the constructor stores what it is given without checks.
	 */
	private Document oldDoc;
	private Document newDoc;
	
	public DocumentManagerEvent(Object source, Document oldDoc, Document newDoc) {
		super(source);
		this.oldDoc = oldDoc;
		this.newDoc = newDoc;
	}

	public Document getOldDocument() {
		return oldDoc;
	}

	public Document getNewDocument() {
		return newDoc;
	}
}
