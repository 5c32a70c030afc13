/*
 * Checked exception for an invalid user id, carrying only a wrapped cause.
 */
package com.raltalin.jpm.common.gwt;

public class InvalidUserId extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidUserId(Throwable ex)
	{
		super(ex);
	}
	
}
