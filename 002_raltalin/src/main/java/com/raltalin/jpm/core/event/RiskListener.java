/*
 * Callbacks for changes to a risk's data or its response plan.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

public interface RiskListener extends EventListener {

	void dataChanged(final RiskEvent event);
	
	void responsePlanChanged(final RiskEvent event);
}
