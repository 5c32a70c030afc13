package com.raltalin.jpm.core.event;

/**
 * 
 * listener de evento para as mudan√ßas em ResourceManager
 * 
 */
public interface ResourceManagerListener extends ResourceListener,
												 CompanyListener {
	
}
