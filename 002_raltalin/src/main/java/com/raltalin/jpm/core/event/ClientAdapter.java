/*
 * Empty bodies for every ClientListener callback, so a subclass overrides only the client events
 * it needs.
 */
package com.raltalin.jpm.core.event;

public class ClientAdapter implements ClientListener {

	@Override
	public void dataChanged(ClientEvent event) {
		
	}

	@Override
	public void contactAdded(ClientEvent event) {
		
	}

	@Override
	public void contactRemoved(ClientEvent event) {
		
	}

	@Override
	public void notesChanged(ClientEvent event) {
		
	}

}
