/*
 * Do-nothing ConflictManagerListener whose two callbacks ignore their event, so subclasses
 * override just the one they use.
 */
package com.raltalin.jpm.core.conflict;

public class ConflictManagerAdapter implements ConflictManagerListener {
	
	public void conflictAdded(ConflictManagerEvent event) {}
	
	public void conflictRemoved(ConflictManagerEvent event) {}
}
