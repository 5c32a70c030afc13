/*
 * Holds one JpmServer in a public field that callers can read or replace directly.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.JpmServer;

public class JpmServerContainer {
	public JpmServer jpmServer;

	public JpmServerContainer(JpmServer aJpmServer) {
		jpmServer = aJpmServer;
	}
}
