/*
 * Empty implementation of BaselineManagerListener, so subclasses override only the callbacks they
 * need.
 */
package com.raltalin.jpm.core.baseline;

public class BaselineManagerAdapter implements BaselineManagerListener {
	
	public void baselineShown(BaselineManagerEvent event) {}
	
	public void baselineHidden(BaselineManagerEvent event) {}
}
