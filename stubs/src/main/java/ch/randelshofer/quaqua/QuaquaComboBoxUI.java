// Stand-in for the Quaqua combo box UI (ch.randelshofer.quaqua), which no registry serves:
// the basic Swing combo box UI.
package ch.randelshofer.quaqua;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class QuaquaComboBoxUI extends BasicComboBoxUI {
}
