/*
 * Serializable holder of a name, an email and a boxed unique id. Name and email start as empty
 * strings, and the id starts null until a constructor or setUniqueId sets it.
 */
package com.raltalin.jpm.common.gwt;

import java.io.Serializable;

public class Resource implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name = "";
	private String email = "";

	private Long uniqueId;

	public Resource() {
		super();
	}

	public Resource(long uniqueId, String name, String email) {
		super();
		this.uniqueId = uniqueId;
		this.name = name;
		this.email = email;
	}

	/**
	 * Calls the three-argument constructor with a null name and email, replacing the empty-string
	 * defaults.
	 */
	public Resource(Long uniqueId) {
		this(uniqueId, null, null);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}
}
