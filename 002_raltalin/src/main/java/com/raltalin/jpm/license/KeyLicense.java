package com.raltalin.jpm.license;

import com.raltalin.jpm.key.License;
import com.raltalin.util.Version;

/**
 * The license restored from a license key by the key handlers.
 */
public class KeyLicense implements License
{
	/**
	 * Every value is kept as text, as read from the key. Only version is ever parsed.
	 */
	private String code;
	private String licenseId;
	private String productId;
	private String purchaseDate;
	private String quantity;
	private String user;
	private String version;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getLicenseId()
	{
		return licenseId;
	}

	public void setLicenseId(String licenseId)
	{
		this.licenseId = licenseId;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getPurchaseDate()
	{
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate)
	{
		this.purchaseDate = purchaseDate;
	}

	public String getQuantity()
	{
		return quantity;
	}

	public void setQuantity(String quantity)
	{
		this.quantity = quantity;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * The major number of the version the key was issued for, 0 for a key without a version.
	 */
	public int getMajorVersionNumber()
	{
		// A missing version gives 0 without building a Version.
		return version == null ? 0 : new Version(version).getMajor();
	}

	/**
	 * A key unlocks the major version it was issued for and none after it.
	 */
	public int getMaxMajorVersionNumberAllowedToBeUsed()
	{
		// Equal to the major version: a key issued for major 3 allows at most 3.
		return getMajorVersionNumber();
	}
}
