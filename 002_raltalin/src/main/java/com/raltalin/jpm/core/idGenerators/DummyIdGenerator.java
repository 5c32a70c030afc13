/*
 * Implements an ID generator whose every call returns the same constant, Long.MIN_VALUE.
 */
package com.raltalin.jpm.core.idGenerators;

public class DummyIdGenerator implements IDGeneratorInterface {

	@Override
	public long getNewId() {
		return Long.MIN_VALUE;
	}

}
