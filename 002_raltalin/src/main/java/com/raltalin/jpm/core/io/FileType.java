/*
 * Each file kind is paired with its extension, and fromString maps an extension back to its kind.
 */
package com.raltalin.jpm.core.io;

public enum FileType {
	SETTINGS(".settings"), XRP(".xrp"), SRP(".srp"), MRP(".mrp"), RRP(".rrp"), MSPROJECT_XML(
			".xml"), MSPROJECT_MPP(".mpp"), MSPROJECT_MPT(".mpt"), MSPROJECT_MPX(
			".mpx"), XLS(".xls"), UNKNOWN(""), PDF(".pdf"), PNG(".png");

	/**
	 * The program's own format, the ".xrp" file.
	 */
	public static final FileType PROPRIETARY = XRP;

	private String extension = "";

	private FileType(String extension) {
		this.extension = extension;
	}

	public String toString() {
		return extension;
	}

	public static FileType fromString(String text) {
		if (text != null) {
			for (FileType b : FileType.values()) {
				// Constants are compared without case, in declaration order, so ".XRP" gives XRP
				// and an empty string gives UNKNOWN. Null or unmatched text falls through and
				// returns null, not UNKNOWN.
				if (text.equalsIgnoreCase(b.extension)) {
					return b;
				}
			}
		}
		return null;
	}
}
