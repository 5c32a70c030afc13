/*
 * Callbacks for resource changes, each receiving a ResourceEvent; ResourceAdapter gives all six
 * empty bodies, and ResourceManagerListener combines this interface with CompanyListener.
 */
package com.raltalin.jpm.core.event;

import java.util.EventListener;

/**
 * 
 * listener de evento para as mudan√ßas em ResourceManager
 * 
 */
public interface ResourceListener extends EventListener {
	
	public void dataChanged(ResourceEvent event);
	
	public void notesChanged(ResourceEvent event);
	
	public void assignmentAdded(ResourceEvent event);
	
	public void assignmentRemoved(ResourceEvent event);
	
	public void rateAdded(ResourceEvent event);
	
	public void rateRemoved(ResourceEvent event);
	
}
