/*
 * Read-only view of a license: the user, product id and quantity, plus the version numbers it
 * covers.
 */
package com.raltalin.jpm.key;

public interface License {
	public String getUser();
	public String getProductId();
	public String getQuantity();
	public int getMajorVersionNumber();
	public int getMaxMajorVersionNumberAllowedToBeUsed();
}
