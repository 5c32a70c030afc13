/*
 * Callbacks for changes to a dependency's data, its type, or its task delay.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface DependencyListener extends EventListener {

	void dataChanged(final DependencyEvent event);
	
	void typeChanged(final DependencyEvent event);
	
	void taskDelayChanged(final DependencyEvent event);

}
