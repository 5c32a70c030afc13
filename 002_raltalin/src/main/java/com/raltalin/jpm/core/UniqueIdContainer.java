package com.raltalin.jpm.core;

import java.io.Serializable;
import java.util.HashMap;

/**
 * UniqueIdContainer is an element which holds Elements having an UniqueId.
 * 
 */
public interface UniqueIdContainer extends Serializable {
	/**
	 * Called for each element created with a unique id, so the container can register it.
	 */
	public void newElement(UniqueId element);

	/**
	 * Registers an element sent by a client: it is kept in the map under the id the client gave
	 * it, then passed to newElement.
	 */
	public default void addClientIdElement(UniqueId element, HashMap<Long, UniqueId> map) {
		map.put(element.getUniqueId(), element);
		newElement(element);
	}

	/**
	 * Registers an element created here: it is passed to newElement, then kept in the map under
	 * the id it has then.
	 */
	public default void addServerIdElement(UniqueId element, HashMap<Long, UniqueId> map) {
		newElement(element);
		map.put(element.getUniqueId(), element);
	}
	
}
