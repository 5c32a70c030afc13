/*
 * Defines a one-method interface whose implementers answer a boolean emptiness query.
 */
package com.raltalin.jpm.core;

public interface IsEmpty {
	public boolean isEmpty();
}
