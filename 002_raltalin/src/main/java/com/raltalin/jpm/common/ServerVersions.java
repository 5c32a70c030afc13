/*
 * Read-only view of the version negotiation result, returned by the handshakes and implemented by
 * ServerResponse.
 */
package com.raltalin.jpm.common;

import java.io.Serializable;
import java.util.List;

public interface ServerVersions extends Serializable {
	public String getServerVersion();
	public List<String> getKnownVersions();
	public String getPreferredVersion();
	public List<String> getAcceptableVersions();
}
