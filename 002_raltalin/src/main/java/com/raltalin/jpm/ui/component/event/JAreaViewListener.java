package com.raltalin.jpm.ui.component.event;

import java.util.EventListener;

/**
 * This interface represents a listener that is used to catch the events of type
 * {@link JAreaViewEvent}, triggered when the project view changes.<br>
 * @see JAreaViewEvent
 */
public interface JAreaViewListener extends EventListener {

	/**
	 * Method that will be called when a {@link JAreaViewEvent} event is raised.
	 * @param event {@link JAreaViewEvent} type event.
	 */
	public void projectViewChanged(JAreaViewEvent event);
}
