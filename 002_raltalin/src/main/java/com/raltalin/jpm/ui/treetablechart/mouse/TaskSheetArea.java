package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.treetablechart.JTaskChartArea;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * <p>Mouse managment for bottom area in project view (task sheet and task editing sheet).
 */
public class TaskSheetArea extends ChartArea {

    private JMenuItem infoItem;

    /**
     * Constructor.
     *
     * @param area Area which contains this listener
     * @param tsm  Global time manager for all the component
     * @param mil  Mouse listener for tracing mouse objects
     */
    public TaskSheetArea(JTaskChartArea area, TimeScaleManager tsm, MouseInteractionListener mil) {
        // The time scale manager argument is not kept; the time scale is always taken from the
        // area.
        super(area, mil);
    }

    protected void createPopups() {
        super.createPopups();
        final JProjectViewTaskSheet tsv = (JProjectViewTaskSheet) area.getTreeTable().getProjectView();
        infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details"), new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/info.png")));
        infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
        infoItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                tsv.getInfoButton().doClick();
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
     * Starts scrolling on the first button and shows the popup menu when requested.
     *
     * @param e Mouse event information
     */
    public void mousePressed(MouseEvent e) {
        // Popups are built only on a popup trigger here, so infoItem stays null until the first
        // trigger.
        JProjectViewTaskSheet tv = (JProjectViewTaskSheet) area.getTreeTable().getProjectView();
        if (e.getButton() == MouseEvent.BUTTON1) mouseInteraction = new MouseScrollInteraction(e.getX(), e.getY());
        if (e.isPopupTrigger()) {
            if (generalPopupMenu == null) createPopups();
            // The check state is synced to the task view's visibility, since the item's action
            // only clicks the info button.
            infoItem.setSelected(tv.getTaskView().isVisible());
            generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
        // Passes whatever the field holds. For presses with other buttons that is its current
        // value, null after a completed scroll.
        startMouseInteraction(mouseInteraction);
    }

    public void mouseReleased(MouseEvent e) {
        JProjectViewTaskSheet tv = (JProjectViewTaskSheet) area.getTreeTable().getProjectView();
        // The release is checked as well because on some platforms the popup trigger arrives on
        // release.
        if (e.isPopupTrigger()) {
            if (generalPopupMenu == null) createPopups();
            infoItem.setSelected(tv.getTaskView().isVisible());
            generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
