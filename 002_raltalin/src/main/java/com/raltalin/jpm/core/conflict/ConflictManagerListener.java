/*
 * Listener contract with two callbacks, conflictAdded and conflictRemoved, each given a
 * ConflictManagerEvent; it extends the EventListener marker interface.
 */
package com.raltalin.jpm.core.conflict;

import java.util.EventListener;

public interface ConflictManagerListener extends EventListener {
	
	public void conflictAdded(ConflictManagerEvent event);
	
	public void conflictRemoved(ConflictManagerEvent event);
}
