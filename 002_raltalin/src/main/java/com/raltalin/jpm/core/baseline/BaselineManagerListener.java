/*
 * Listener contract with two callbacks, baselineShown and baselineHidden, each given a
 * BaselineManagerEvent; it extends the EventListener marker interface.
 */
package com.raltalin.jpm.core.baseline;

import java.util.EventListener;

public interface BaselineManagerListener extends EventListener {
	
	public void baselineShown(BaselineManagerEvent event);
	
	public void baselineHidden(BaselineManagerEvent event);
}
