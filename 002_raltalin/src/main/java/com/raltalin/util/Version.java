package com.raltalin.util;

/**
 * A version number such as "3.17.5": major, minor and revision. Missing parts count as 0.
 */
public class Version implements Comparable<Version> {
	private final int major;
	private final int minor;
	private final int revision;

	public Version(String version) {
		// "3.17" gives revision 0, and parts after the third are ignored; a null version throws
		// NullPointerException.
		String[] parts = version.trim().split("\\.");
		major = parse(parts, 0);
		minor = parse(parts, 1);
		revision = parse(parts, 2);
	}

	private static int parse(String[] parts, int index) {
		if (index >= parts.length) {
			return 0;
		}
		// Only a part's leading digits count: "5-beta" gives 5 and "rc1" gives 0. Too many digits
		// for an int throw NumberFormatException.
		String digits = parts[index].replaceAll("\\D.*$", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRevision() {
		return revision;
	}

	/**
	 * Orders by major, then minor, then revision.
	 */
	public int compareTo(Version other) {
		if (major != other.major) {
			return major < other.major ? -1 : 1;
		}
		if (minor != other.minor) {
			return minor < other.minor ? -1 : 1;
		}
		return revision == other.revision ? 0 : (revision < other.revision ? -1 : 1);
	}

	/**
	 * Same order as {@link #compareTo(Version)}.
	 */
	public int compareVersionTo(Version other) {
		return compareTo(other);
	}

	public String toString() {
		return major + "." + minor + "." + revision;
	}
}
