package com.raltalin.jpm.core;

import java.io.Serializable;

/**
 * UniqueIdContainer is an element which holds Elements having an UniqueId.
 * 
 */
public interface UniqueIdContainer extends Serializable {
	/**
	 * Called for each element created with a unique id, so the container can register it.
	 */
	public void newElement(UniqueId element);

	
}
