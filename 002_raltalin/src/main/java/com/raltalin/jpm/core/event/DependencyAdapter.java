/*
 * Empty bodies for all three DependencyListener callbacks, letting subclasses override just the
 * ones needed.
 */
package com.raltalin.jpm.core.event;

public class DependencyAdapter implements DependencyListener {

	@Override
	public void dataChanged(DependencyEvent event) {
	}

	public void typeChanged(DependencyEvent event) {
	}
	
	public void taskDelayChanged(DependencyEvent event) {
	}

}
