/*
 * Lists three link kinds, each paired with a fixed lowercase text label that getText returns.
 */
package com.raltalin.jpm.core;

import java.io.Serializable;

public enum LinkType implements Serializable {

	URL("url"), AMAZON_DOC("amazon_doc"), SERVER_DOCUMENT("server_document");

	private String text;

	private LinkType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
