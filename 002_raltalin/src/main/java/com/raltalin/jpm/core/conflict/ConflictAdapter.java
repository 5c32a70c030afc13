/*
 * Empty ConflictListener implementation, so a subclass overrides conflictChanged only where it
 * needs it.
 */
package com.raltalin.jpm.core.conflict;

public class ConflictAdapter implements ConflictListener {
	
	public void conflictChanged(ConflictEvent event) {}
}
