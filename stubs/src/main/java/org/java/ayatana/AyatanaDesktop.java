// Stand-in for the Java Ayatana library (org.java.ayatana), which no registry serves. Without
// its native part no global menu can be installed, so the desktop reports no support.
package org.java.ayatana;

public class AyatanaDesktop {

	/**
	 * @return false: the native global menu support is not present
	 */
	public static boolean isSupported() {
		return false;
	}
}
