/*
 * RateListener implementation whose dataChanged does nothing, for subclasses to override.
 */
package com.raltalin.jpm.core.event;

public class RateAdapter implements RateListener{

	@Override
	public void dataChanged(RateEvent event) {
	}
	
}
