package com.raltalin.jpm.ui.event;

import java.util.EventListener;

/**
 * Application listener
 *
 */
public interface JApplicationListener extends EventListener {

	/**
	 * Executes when project dateformat has changed
	 * @param le the event
	 */
	public void dateFormatChanged(JApplicationEvent le);
}
