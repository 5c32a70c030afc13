/*
 * Handles mouse input over the team planner chart. Moving the pointer hit-tests the chart's
 * primitives through the tree table manager, marks the hovered model object with a hover status
 * and picks a cursor. Pressing the first button starts a scroll interaction, and a popup trigger
 * on press or release shows the inherited general popup menu. That menu is built on the first
 * trigger and gains a details check item that mirrors the task view's visibility. The hovered
 * element is kept in a field so it can be reset before another one is marked.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.core.MouseHoover;
import com.raltalin.jpm.core.MouseHooverStatus;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewTeamPlanner;
import com.raltalin.jpm.ui.treetablechart.JTeamChartArea;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer.GraphicPrimitive;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;
import com.raltalin.jpm.ui.treetablechart.time.TeamTreeTableManager;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Specific mouse functionality for Team Planner Area
 */
public class TeamArea extends ChartArea {

    /**
     * Supplies the primitive under a given pointer position for hit-testing.
     */
    private TeamTreeTableManager taskManager;
    private JMenuItem infoItem;
    /**
     * Model object currently marked as hovered, or null when none; it is set back to NO_HOOVER
     * before another element is marked or when the pointer leaves all primitives.
     */
    private MouseHoover mouseHooverElement;

    public TeamArea(JTeamChartArea area, TeamTreeTableManager taskManager,
        MouseInteractionListener mouseInteractionListener) {
        super(area, mouseInteractionListener);
        this.taskManager = taskManager;
    }

    protected void createPopups() {
        super.createPopups();
        // Captured as final so the listener below can use it; the cast requires the tree table's
        // project view to be a team planner view.
        final JProjectViewTeamPlanner resourceView = (JProjectViewTeamPlanner) area.getTreeTable().
            getProjectView();

        infoItem = new JCheckBoxMenuItem(I18nTexts.I18N_ACTIONS.getString("details"), new ImageIcon(getClass().
            getResource("/com/raltalin/jpm/ui/images/info.png")));
        infoItem.setToolTipText(I18nTexts.I18N_ACTIONS.getString("details.tooltip"));
        infoItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The menu item triggers the same action as the view's info button rather than
                // changing the task view itself.
                resourceView.getInfoButton().doClick();
            }
        });
        generalPopupMenu.add(infoItem);
    }

    private void mouseHoovering(GraphicPrimitive primitive,
        ValidMouseLandDestination validMouseLandDestination) {

        if (primitive != null) {
            Object hooverObject = primitive.getModelObject();
            if (hooverObject instanceof MouseHoover) {
                MouseHoover element = (MouseHoover) hooverObject;
                // Statuses are only updated and the area only repainted when the element under the
                // pointer changes, so moving within one primitive does nothing.
                if (mouseHooverElement != element) {
                    if (mouseHooverElement != null) {
                        mouseHooverElement.setMouseHoover(MouseHooverStatus.NO_HOOVER);
                    }

                    // A null check accepts every element; otherwise the new element is marked only
                    // if the check accepts it.
                    if (validMouseLandDestination == null) {
                        mouseHooverElement = element;
                        mouseHooverElement.setMouseHoover(MouseHooverStatus.VALID);
                    } else if (validMouseLandDestination.validMouseLandDestination(element)) {
                        mouseHooverElement = element;
                        mouseHooverElement.setMouseHoover(MouseHooverStatus.VALID);
                    }
                    area.repaint();
                }
            }
        } else if (mouseHooverElement != null) {
            mouseHooverElement.setMouseHoover(MouseHooverStatus.NO_HOOVER);
            mouseHooverElement = null;
            area.repaint();
        }
    }

    Cursor ganntMouseMoved(MouseEvent e, ValidMouseLandDestination validMouseLandDestination) {
        // Hit tolerance is 2 pixels horizontally and none vertically.
        int xThreshold = 2;
        int yThreshold = 0;
        Cursor cursor = DEFAULT_CURSOR;
        GraphicPrimitive primitive = taskManager.getSelectablePrimitive(e.getX(), xThreshold,
            e.getY(), yThreshold, PrimitiveStyle.TEAM_PLANNER);
        // Bars are tested first. A hit on a completion mark keeps the parent cursor but leaves the
        // hover state unchanged. Missing both clears the hover and shows the hand cursor.
        if (primitive != null) {
            mouseHoovering(primitive, validMouseLandDestination);
            cursor = PARENT_CURSOR;
        } else {
            primitive = taskManager.getSelectablePrimitive(e.getX(), xThreshold, e.getY(),
                yThreshold,
                PrimitiveStyle.TEAM_PLANNER_COMPLETION);
            if (primitive != null) {
                cursor = PARENT_CURSOR;
            } else {
                mouseHoovering(null, validMouseLandDestination);
                cursor = HAND_CURSOR;
            }
        }
        return cursor;
    }

    public void mouseMoved(MouseEvent e) {
        // With no landing check, any hoverable element under the pointer is marked valid.
        Cursor cursor = ganntMouseMoved(e, null);
        area.setCursor(cursor);
    }

    public void mousePressed(MouseEvent e) {
        JProjectViewTeamPlanner ganttView = ((JProjectViewTeamPlanner) area.getTreeTable().
            getProjectView());
        if (e.getButton() == MouseEvent.BUTTON1) {
            // A left press starts a scroll interaction anchored at the press point.
            mouseInteraction = new MouseScrollInteraction(e.getX(), e.getY());
        }
        // The popup trigger is checked on both press and release because Swing platforms report it
        // on different events. The menu is created on first use.
        if (e.isPopupTrigger()) {
            if (generalPopupMenu == null) {
                createPopups();
            }
            // The check mark is synced with the task view's current visibility before the menu is
            // shown.
            infoItem.setSelected(ganttView.getTaskView().isVisible());
            generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
        startMouseInteraction(mouseInteraction);
    }

    public void mouseReleased(MouseEvent e) {
        JProjectViewTeamPlanner ganttView = ((JProjectViewTeamPlanner) area.getTreeTable().
            getProjectView());
        if (e.isPopupTrigger()) {
            if (generalPopupMenu == null) {
                createPopups();
            }
            infoItem.setSelected(ganttView.getTaskView().isVisible());
            generalPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

}
