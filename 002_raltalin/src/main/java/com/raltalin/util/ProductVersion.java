package com.raltalin.util;

import java.util.Date;

/**
 * Simple product version container.
 * 
 */
public class ProductVersion {

	/**
	 * Plain holder with no validation; every field may be null until set.
	 */
	private String name;

	private Date date;

	/**
	 * Kept as a Version object, so ordering against other releases is done through that type, not
	 * through name.
	 */
	private Version version;

	/**
	 * Each link field holds a download location for one package format, named by its extension;
	 * any of them may be absent.
	 */
	private String linkExe;

	private String linkZip;

	private String linkDmg;

	private String linkMsi;

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the linkMsi
	 */
	public String getLinkMsi() {
		return linkMsi;
	}

	/**
	 * @param linkMsi
	 *            the linkMsi to set
	 */
	public void setLinkMsi(String linkMsi) {
		this.linkMsi = linkMsi;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the version
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * @return the linkExe
	 */
	public String getLinkExe() {
		return linkExe;
	}

	/**
	 * @param linkExe
	 *            the linkExe to set
	 */
	public void setLinkExe(String linkExe) {
		this.linkExe = linkExe;
	}

	/**
	 * @return the linkZip
	 */
	public String getLinkZip() {
		return linkZip;
	}

	/**
	 * @param linkZip
	 *            the linkZip to set
	 */
	public void setLinkZip(String linkZip) {
		this.linkZip = linkZip;
	}

	/**
	 * @return the linkDmg
	 */
	public String getLinkDmg() {
		return linkDmg;
	}

	/**
	 * @param linkDmg
	 *            the linkDmg to set
	 */
	public void setLinkDmg(String linkDmg) {
		this.linkDmg = linkDmg;
	}

}
