/*
 * Event passed to RateListener.dataChanged, carrying nothing beyond its source.
 */
package com.raltalin.jpm.core.event;

import java.util.EventObject;

public class RateEvent extends EventObject{
	private static final long serialVersionUID = 1L;
	
	public RateEvent(Object source) {
		super(source);
	}

}
