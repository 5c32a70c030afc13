/*
 * A checked exception that carries only a message string.
 */
package com.raltalin.util;

public class LockException extends Exception
{
	private static final long serialVersionUID = 1L;
	public LockException(String s)
	{
		super(s);
	}
}
