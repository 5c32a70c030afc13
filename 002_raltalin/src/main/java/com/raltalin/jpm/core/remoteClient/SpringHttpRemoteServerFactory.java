/*
 * Loads a RemoteServerFactory by class name at run time, asks it for a JpmServer and wraps that
 * server in SwingJpmServerStub. Each call builds a fresh factory, and nothing is cached.
 */
package com.raltalin.jpm.core.remoteClient;

import com.raltalin.jpm.common.JpmServer;

public class SpringHttpRemoteServerFactory implements RemoteServerFactory
{
	public JpmServer createJmpServer()
	{
		try
		{
			// Any Throwable is printed and rethrown wrapped in RuntimeException, whether it comes
			// from a missing class, a failed instantiation, a failed cast or the created factory
			// itself.
			RemoteServerFactory remoteServerInterface = (RemoteServerFactory) Class.forName("com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer").newInstance();
			JpmServer jmpServer = remoteServerInterface.createJmpServer();
			return new SwingJpmServerStub(jmpServer);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public JpmServer createJmpServer(String url)
	{
		try
		{
			RemoteServerFactory remoteServerInterface = (RemoteServerFactory) Class.forName("com.raltalin.jpm.remoteClient.spring.http.SpringHttpRemoteServer").newInstance();
			JpmServer jmpServer = remoteServerInterface.createJmpServer(url);
			return new SwingJpmServerStub(jmpServer);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
