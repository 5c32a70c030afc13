/*
 * Single callback, given a LinkEvent, for changes to link data.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface LinkListener extends EventListener {

	void dataChanged(final LinkEvent event);

}
