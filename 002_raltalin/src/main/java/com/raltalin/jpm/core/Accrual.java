/*
 * Lists three accrual modes, each paired with a lowercase string id that getId returns.
 */
package com.raltalin.jpm.core;

import java.io.Serializable;

public enum Accrual implements Serializable {
	START("start"), END("end"),
	PRORATED("prorated");

	private String id;

	Accrual(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
