/*
 * AlertManager calls alertAdded after appending an alert and alertRemoved after removing one.
 */
package com.raltalin.jpm.core.alert;

import java.util.EventListener;

public interface AlertManagerListener extends EventListener {
	public void alertAdded(AlertManagerEvent conflictMgrEvent);

	public void alertRemoved(AlertManagerEvent conflictMgrEvent);
}
