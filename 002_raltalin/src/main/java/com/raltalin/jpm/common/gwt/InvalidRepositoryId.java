/*
 * Checked exception for an invalid repository id, carrying only a wrapped cause.
 */
package com.raltalin.jpm.common.gwt;

public class InvalidRepositoryId extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidRepositoryId(Throwable cause)
	{
		super(cause);
	}

}
