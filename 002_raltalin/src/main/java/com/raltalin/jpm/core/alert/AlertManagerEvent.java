/*
 * Carries the alert that AlertManager added or removed, with its list index: the last position
 * after adding, the former position on removal.
 */
package com.raltalin.jpm.core.alert;

import java.util.EventObject;

public class AlertManagerEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private Alert conflict;
	private int conflictIndex;
	

	public AlertManagerEvent(Object source, Alert conflict, int conflictIndex) {
		super(source);
		
		this.conflict = conflict;
		this.conflictIndex = conflictIndex;
	}

	
	public Alert getConflict() {
		return conflict;
	}

	public int getConflictIndex() {
		return conflictIndex;
	}
	
	
}
