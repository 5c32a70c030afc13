/*
 * Both AlertManagerListener callbacks do nothing, so subclasses override only those they need.
 */
package com.raltalin.jpm.core.alert;

public class AlertManagerAdapter implements AlertManagerListener {
	
	public void alertAdded(AlertManagerEvent conflictMgrEvent) {
		
	}

	public void alertRemoved(AlertManagerEvent conflictMgrEvent){
		
	}

}
