/*
 * Single-callback listener contract: conflictChanged receives a ConflictEvent, and EventListener
 * serves as a marker.
 */
package com.raltalin.jpm.core.conflict;

import java.util.EventListener;

public interface ConflictListener extends EventListener {
	
	public void conflictChanged(ConflictEvent event);
}
