/*
 * Alert calls conflictChanged on each registered listener whenever setMessage changes its message.
 */
package com.raltalin.jpm.core.alert;

import java.util.EventListener;

public interface AlertListener extends EventListener
{
	public void conflictChanged(AlertEvent conflictEvent);
}
