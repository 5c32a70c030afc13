/*
 * Implements AlertListener with an empty conflictChanged, for subclasses to override.
 */
package com.raltalin.jpm.core.alert;

public class AlertAdapter implements AlertListener {

	@Override
	public void conflictChanged(AlertEvent conflictEvent) {		
	}

}
