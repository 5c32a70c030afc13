/*
 * Handles the mouse in the resource sheet's chart area. Moving the mouse sets the hand cursor.
 * Pressing the first button starts a scroll interaction that drags the time scale, and the popup
 * trigger shows the general menu with a "details" check box. Pressing on an exception-styled
 * background primitive also selects the tree row under the pointer and gives that special day to
 * the human view. Double-clicking such a primitive presses the view's info button. The popup and
 * the view reference are created lazily on the first press or release.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.treetablechart.JResourceChartArea;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * <p>Mouse managment for bottom area in resource view (human sheet)
 */
public class ResourceSheetArea extends ChartArea {

    /**
     * Assigned only in createPopups, so it is null until the first press or release.
     */
    private JProjectViewResourceSheet view;

    /**
     * Check box whose ticked state is set from the human view's visibility just before each
     * showing of the menu.
     */
    private JMenuItem infoItem;

    /**
     * Constructor
     *
     * @param area Area of the component tracing mouse interactions
     * @param mil  Mouse interaction listener
     */
    public ResourceSheetArea(JResourceChartArea area, MouseInteractionListener mil) {
        super(area, mil);
    }

    protected void createPopups() {
        super.createPopups();
        this.view = (JProjectViewResourceSheet) area.getTreeTable().getProjectView();
        final JProjectViewResourceSheet resourceView = (JProjectViewResourceSheet) area.getTreeTable().getProjectView();
        infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
        infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
        infoItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The click is forwarded to the view's info button, so that button's own action
                // does the work.
                resourceView.getInfoButton().doClick();
            }
        });
        generalPopupMenu.add(infoItem);
    }

    /**
     * Sets the hand cursor on the chart area.
     *
     * @param e Mouse event information
     */
    public void mouseMoved(MouseEvent e) {
        area.setCursor(HAND_CURSOR);
    }

    /**
     * Selects the special day under the mouse, starts scrolling on the first button
     * and shows the popup menu when requested.
     *
     * @param e Mouse event information
     */
    public void mousePressed(MouseEvent e) {
        if (generalPopupMenu == null) createPopups();
        // Looks for an EXCEPTION-styled background primitive at the pointer; its model object is
        // then cast to SpecialDay, so primitives of that style must carry one.
        GraphicPrimitiveContainer.GraphicPrimitive gp = area.getBackgroundManager().getSelectablePrimitive(e.getX(), 2, e.getY(), 0, PrimitiveStyle.EXCEPTION);
        if (gp != null) {
            // The row is found at x 10 in the tree table and at the pointer's y, so the pointer's
            // horizontal place in the chart does not change which row is picked.
            select(area.getTreeTable().getPathForLocation(10, e.getY()), (CalendarManager.SpecialDay) gp.getModelObject());
            if (e.getButton() == MouseEvent.BUTTON1) mouseInteraction = new MouseScrollInteraction(e.getX(), e.getY());
            // The menu is checked on both press and release because Swing reports the popup
            // trigger on press on some platforms and on release on others.
            if (e.isPopupTrigger()) {
                infoItem.setSelected(view.getHumanView().isVisible());
                generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        } else {
            if (e.getButton() == MouseEvent.BUTTON1) mouseInteraction = new MouseScrollInteraction(e.getX(), e.getY());
            if (e.isPopupTrigger()) {
                infoItem.setSelected(view.getHumanView().isVisible());
                generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        // Hands the interaction to the listener, which sends later drags to it until a
        // first-button release ends it.
        startMouseInteraction(mouseInteraction);
    }

    public void mouseReleased(MouseEvent e) {
        if (generalPopupMenu == null) createPopups();
        GraphicPrimitiveContainer.GraphicPrimitive gp = area.getBackgroundManager().getSelectablePrimitive(e.getX(), 2, e.getY(), 0, PrimitiveStyle.EXCEPTION);
        if (gp != null) {
            if (e.isPopupTrigger()) {
                infoItem.setSelected(view.getHumanView().isVisible());
                generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        } else if (e.isPopupTrigger()) {
            infoItem.setSelected(view.getHumanView().isVisible());
            generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    public void mouseClicked(MouseEvent e) {
        GraphicPrimitiveContainer.GraphicPrimitive gp = area.getBackgroundManager().getSelectablePrimitive(e.getX(), 2, e.getY(), 0, PrimitiveStyle.EXCEPTION);
        // Only a first-button double click over a special day opens the details.
        if (gp != null) if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) view.getInfoButton().doClick();
    }

    private void select(TreePath path, CalendarManager.SpecialDay day) {

        JTreeTable tt = area.getTreeTable();

        int sel = tt.getRowForPath(path);
        // Selecting from sel to sel leaves exactly one row selected.
        tt.setRowSelectionInterval(sel, sel);

        (view.getHumanView()).setSpecialDay(day);
    }
}
