package com.raltalin.jpm.common.gwt.document;

import java.io.Serializable;

/**
 * A document stored on the project server, as listed to the client: its unique id, its name and
 * the unique id of the user who owns it.
 */
public class Document implements Serializable {
	private static final long serialVersionUID = 1L;

	private long uniqueId;
	/**
	 * Empty only for the no-argument constructor. The other constructor stores what it is given,
	 * null included.
	 */
	private String name = "";
	/**
	 * Boxed, so unlike uniqueId it can be null.
	 */
	private Long ownerUniqueId;

	public Document() {
	}

	public Document(long uniqueId, String name, Long ownerUniqueId) {
		this.uniqueId = uniqueId;
		this.name = name;
		this.ownerUniqueId = ownerUniqueId;
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public String getName() {
		return name;
	}

	public Long getOwnerUniqueId() {
		return ownerUniqueId;
	}
}
