/*
 * Empty implementations of all three document callbacks, so subclasses override only those they
 * need.
 */
package com.raltalin.jpm.document.event;

public class DocumentAdapter implements DocumentListener{
	
	public void documentChanged(DocumentEvent event) {
	}

	public void documentFileChanged(DocumentEvent event) {
	}

	public void documentLocked(DocumentEvent event) {
	}
}
