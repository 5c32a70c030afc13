/*
 * Interface whose one method hands callers a JpmServer, leaving construction to implementations.
 */
package com.raltalin.jpm.core.remoteClient;

import com.raltalin.jpm.common.JpmServer;

public interface RemoteClientFactory
{
    /**
     * Each implementing class supplies how the server is built.
     */
    public JpmServer createJmpServer();
}
