// Stand-in for the Java Ayatana library (org.java.ayatana), which no registry serves. Without
// its native part the menu of a window cannot be exported to the desktop's global menu bar.
package org.java.ayatana;

import javax.swing.JFrame;

public class ApplicationMenu {

	/**
	 * @return false: the menu bar stays in the window
	 */
	public static boolean tryInstall(JFrame frame) {
		return false;
	}
}
