/*
 * Receives three kinds of document events, each delivered as a DocumentEvent; DocumentAdapter
 * supplies empty defaults.
 */
package com.raltalin.jpm.document.event;

import java.util.EventListener;

public interface DocumentListener extends EventListener {
	
	public void documentChanged(DocumentEvent event);
	public void documentLocked(DocumentEvent event);
	public void documentFileChanged(DocumentEvent event);

}
