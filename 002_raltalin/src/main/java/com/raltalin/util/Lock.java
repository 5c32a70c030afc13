package com.raltalin.util;

/**
 * 
 * A lock that can be taken and released.
 */
public interface Lock
{
	/**
	 * Takes the lock.
	 */
	public void lock();
	/**
	 * Releases the lock.
	 */
	public void unlock();
}
