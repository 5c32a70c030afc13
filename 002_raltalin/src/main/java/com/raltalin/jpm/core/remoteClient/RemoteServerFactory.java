/*
 * Abstracts how a JpmServer is obtained, either with defaults or for a given URL.
 */
package com.raltalin.jpm.core.remoteClient;

import com.raltalin.jpm.common.JpmServer;

public interface RemoteServerFactory
{
	JpmServer createJmpServer();

	JpmServer createJmpServer(String url);
}
