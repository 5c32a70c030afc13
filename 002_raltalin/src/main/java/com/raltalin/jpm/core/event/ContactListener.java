/*
 * Single callback, given a ContactEvent, for changes to contact data.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface ContactListener extends EventListener {

	void dataChanged(final ContactEvent event);

}
