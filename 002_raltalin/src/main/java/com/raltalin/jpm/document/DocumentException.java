/*
 * Document failure; because it is an IOException, IOException handlers also catch it.
 */
package com.raltalin.jpm.document;

import java.io.IOException;

public class DocumentException extends IOException {

	private static final long serialVersionUID = 1L;
	
	public DocumentException(String message) {
		super(message);
	}
}
