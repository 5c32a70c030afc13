/*
 * Callbacks for changes to a client's data or notes and for added or removed contacts, each given
 * a ClientEvent.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface ClientListener extends EventListener {

	void dataChanged(final ClientEvent event);

	void notesChanged(final ClientEvent event);

	void contactAdded(final ClientEvent event);

	void contactRemoved(final ClientEvent event);

}
