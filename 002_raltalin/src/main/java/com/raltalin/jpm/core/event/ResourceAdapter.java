/*
 * Implements every ResourceListener method with an empty body, so a subclass can override only the
 * callbacks it needs and ignore the rest.
 */
package com.raltalin.jpm.core.event;

public class ResourceAdapter implements ResourceListener{

	@Override
	public void dataChanged(ResourceEvent event) {
	}

	@Override
	public void assignmentAdded(ResourceEvent event) {

	}

	@Override
	public void assignmentRemoved(ResourceEvent event) {
	}

	@Override
	public void notesChanged(ResourceEvent event) {
	}

	@Override
	public void rateAdded(ResourceEvent event) {
	}

	@Override
	public void rateRemoved(ResourceEvent event) {
	}
	
}
