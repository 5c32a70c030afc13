/*
 * Provides an ID generator that is a DefaultIDGenerator built with its constructor flag set to
 * false.
 */
package com.raltalin.jpm.core.remoteClient;

import com.raltalin.jpm.common.IDsGenerator.DefaultIDGenerator;

public class ClientIdGenerator extends DefaultIDGenerator
{
	private static final long serialVersionUID = 1L;

	public ClientIdGenerator()
	{
		super(false);
	}



}
