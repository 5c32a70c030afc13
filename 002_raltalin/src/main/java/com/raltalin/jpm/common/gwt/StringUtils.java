package com.raltalin.jpm.common.gwt;

/**
 * Static string helpers for the GWT client code.
 */
public class StringUtils {

	/**
	 * Replaces < and > with ?. Returns null for a null value.
	 */
	public static String escapeString(String value) {
		if (value == null) return null;
		String result = null;
		// Only the two angle brackets are replaced. All other characters, including &, pass
		// through unchanged.
		result = value.replace('<', '?');
		result = result.replace('>', '?');
		return result;
	}
	

}
