/*
 * Plain event that carries only its source and adds no fields beyond EventObject.
 */
package com.raltalin.jpm.document.event;

import java.util.EventObject;

public class DocumentEvent extends EventObject{

	private static final long serialVersionUID = 1L;

	public DocumentEvent(Object source) {
		super(source);
	}

}
