// Stand-in for the Quaqua look and feel library (ch.randelshofer.quaqua), which no registry
// serves: it hands out the platform's own look and feel, with the set of UI delegates kept.
package ch.randelshofer.quaqua;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class QuaquaManager {

	private static Set<String> includedUIs = Collections.emptySet();

	/**
	 * Keeps the names of the UI delegates the look and feel should provide.
	 */
	public static void setIncludedUIs(Set<String> uis) {
		includedUIs = new HashSet<String>(uis);
	}

	public static Set<String> getIncludedUIs() {
		return includedUIs;
	}

	/**
	 * @return a new instance of the platform's look and feel
	 */
	public static LookAndFeel getLookAndFeel() throws Exception {
		// Ignores the included UIs, unlike Quaqua, which applies them.
		return (LookAndFeel) Class.forName(UIManager.getSystemLookAndFeelClassName())
				.getDeclaredConstructor().newInstance();
	}
}
