/*
 * Gives an empty body for every DocumentManagerListener callback, so a subclass overrides only the
 * notifications it cares about and silently ignores the rest.
 */
package com.raltalin.jpm.document.event;

public class DocumentManagerAdapter implements DocumentManagerListener{

	@Override
	public void documentClosed(DocumentManagerEvent e) {
	}

	@Override
	public void documentOpened(DocumentManagerEvent e) {
	}

	@Override
	public void documentSelectionChanged(DocumentManagerEvent e) {
	}

	@Override
	public void documentCreated(DocumentManagerEvent e) {
	}

	@Override
	public void serverClosed(DocumentManagerEvent e) {
	}

	@Override
	public void serverOpened(DocumentManagerEvent e) {
	}

	@Override
	public void serverVersionOpened(DocumentManagerEvent e) {
	}

}
