/*
 * Callback interface whose single method receives a RateEvent on data changes.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface RateListener extends EventListener {
	public void dataChanged(RateEvent event);
}
