/*
 * Ignores both RiskListener callbacks; subclasses override whichever risk events they care about.
 */
package com.raltalin.jpm.core.event;

public class RiskAdapter implements RiskListener {

	@Override
	public void dataChanged(RiskEvent event) {
		// ignore
	}

	@Override
	public void responsePlanChanged(RiskEvent event) {
		// ignore
	}
}
