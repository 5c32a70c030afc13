package com.raltalin.jpm.core.idGenerators;

/**
 * Source of new unique ids.
 */
public interface IDGeneratorInterface {

	/**
	 * Each call returns an id not handed out before.
	 */
	long getNewId();
}
