/*
 * Defines a contract for objects whose long identifier can be set and read back.
 */
package com.raltalin.jpm.core;

public interface UniqueId {
	void setUniqueId(long uniqueId);
	long getUniqueId();
}
