/*
 * Callback contract for document-manager notifications. Each of the seven callbacks receives a
 * DocumentManagerEvent holding the old and new document, and DocumentManagerAdapter gives an empty
 * body for all of them.
 */
package com.raltalin.jpm.document.event;

import java.util.EventListener;

public interface DocumentManagerListener extends EventListener {

	public void documentClosed(DocumentManagerEvent e);

	public void serverClosed(DocumentManagerEvent e);

	public void serverOpened(DocumentManagerEvent e);

	public void serverVersionOpened(DocumentManagerEvent e);

	public void documentOpened(DocumentManagerEvent e);

	public void documentSelectionChanged(DocumentManagerEvent e);

	public void documentCreated(DocumentManagerEvent e);
}
