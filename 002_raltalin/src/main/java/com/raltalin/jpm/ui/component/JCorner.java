/*
 * Fills a scroll-pane corner with a raised bevel panel. The bevel is rebuilt in updateUI from the
 * current table-header and grid colors, so it follows look-and-feel changes.
 */
package com.raltalin.jpm.ui.component;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class JCorner extends JPanel {

    private static final long serialVersionUID = 1L;

    @Override
    public void updateUI() {
        super.updateUI();
        Color bgNormal = UIManager.getColor("TableHeader.background");
        Color border = UIManager.getColor("Table.gridColor");
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                Color.WHITE, bgNormal, border, bgNormal));
    }
}
