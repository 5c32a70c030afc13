/*
 * Event type that adds nothing to EventObject beyond the source passed in.
 */
package com.raltalin.jpm.ui.event;

import java.util.EventObject;

public class JApplicationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public JApplicationEvent(Object source) {

		super(source);
	}  
}
