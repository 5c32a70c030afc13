package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.JChartArea;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * <p>General interactions and managment of mouse events for a chart area.
 */
public abstract class ChartArea extends MouseSensitiveComponent {

    protected final JChartArea area;

    /**
     * Built once per instance from classpath images. The Point is the hotspot, the pixel of the
     * image that follows the pointer; the string is only the cursor's accessible name.
     */
    protected final Cursor RESIZE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/resize.png")).getImage(), new Point(14, 16), "Resize");
    protected final Cursor PERCENT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/complete.png")).getImage(), new Point(2, 5), "Percent complete");
    protected final Cursor LINK_POINT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/linkPointCursor.png")).getImage(), new Point(0,0), "Dependency");
    protected final Cursor NEW_LINK_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/newLinkCursor.png")).getImage(), new Point(16,16), "Create Dependency");
    protected final Cursor VALID_LINK_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/validLinkCursor.png")).getImage(), new Point(16,16), "Create Dependency");
    protected final Cursor INVALID_LINK_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/invalidLinkCursor.png")).getImage(), new Point(16,16), "Create Dependency");
    protected final Cursor HAND_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/openhand.png")).getImage(), new Point(14, 16), "Hand");
    protected final Cursor MOVE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/cross.png")).getImage(), new Point(14, 16), "Move");
    protected final Cursor PARENT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/pointinghand.png")).getImage(), new Point(14, 16), "Move");
    /**
     * ARROW_CURSOR holds the plain system arrow, while DEFAULT_CURSOR holds the system hand
     * cursor, not Cursor.DEFAULT_CURSOR.
     */
    protected final Cursor ARROW_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    protected final Cursor DEFAULT_CURSOR = new Cursor(Cursor.HAND_CURSOR);

    /**
     * List object to handle the undoable edit operations
     */
    protected EventListenerList listeners;

    /**
     * Contextual popup menu for usual operations
     */
    protected GeneralChartPopupMenu generalPopupMenu;

    /**
     * Constructor.
     *
     * @param area Related chart area
     * @param mil  Mouse listener to signal tracing mouse interactions
     */
    public ChartArea(JChartArea area, MouseInteractionListener mil) {
        super(mil);
        this.area = area;
        // Created in the constructor so undo listeners can be added or removed before any popup or
        // interaction exists.
        listeners = new EventListenerList();
    }

    /**
     * Uses the same action as the item in the general popup menu, so both paths change the view
     * the same way.
     */
    public void switchCalendaristicView() {
        area.getCalendaristicAction().switchCalendaristicView();
    }

    /**
     * Creates the different types of popu menus
     */
    protected void createPopups() {
        // Subclasses call this lazily and guard with a null check. The menu is registered as a
        // time scale listener so its zoom items stay enabled only while zooming is possible.
        this.generalPopupMenu = new GeneralChartPopupMenu();
        this.area.getTimeScaleManager().addTimeScaleListener(generalPopupMenu);
    }

    /**
     * Adds the interested listener
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    /**
     * Removes the interested listener
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
        listeners.remove(UndoableEditListener.class, l);
    }

    /**
     * Fires the edit operation
     */
    protected void fireUndoableEditHappened(UndoableEditEvent e) {
        // getListeners returns an array, so a listener added or removed during dispatch does not
        // change the current loop. Listeners are called in the order they were added.
        Object[] l = listeners.getListeners(UndoableEditListener.class);
        for (int i = 0; i < l.length; i++) ((UndoableEditListener) l[i]).undoableEditHappened(e);
    }

    /**
     * <p>Mouse managment for shifting the chart area horizontally.
     */
    class MouseScrollInteraction extends MouseInteraction {

        /**
         * Fixed at the press point and never updated, so each drag passes the total offset since
         * the press, not a step. Pressing at x=100 and dragging to 80 shifts by 20; moving on to
         * 70 shifts by 30. Dragging left gives a positive delta.
         */
        int currentX, currentY;

        /**
         * Constructor.
         *
         * @param x Current horizontal position
         * @param y Current vertical position
         */
        public MouseScrollInteraction(int x, int y) {
            currentX = x;
            currentY = y;
        }

        /**
         * Shifts the chart area if the mouse is dragged.
         *
         * @param e Mouse event information
         */
        public void mouseDragged(MouseEvent e) {
            int delta = currentX - e.getX();
            area.getTimeScaleManager().shift(delta);
        }

        /**
         * Stops tracing the mouse interactions
         *
         * @param e Mouse event information
         */
        public void mouseReleased(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                // Only the first button ends the scroll. Clearing the outer field stops a later
                // press on another button from restarting this interaction.
                endMouseInteraction(mouseInteraction);
                mouseInteraction = null;
            }
        }
    }

    /**
     * <p>General popup menu for time scale managment.
     */
    class GeneralChartPopupMenu extends GeneralTimeScalePopupMenu {

        private static final long serialVersionUID = 1L;

        /**
         * Constructor
         */
        public GeneralChartPopupMenu() {
            // The area must come from the enclosing ChartArea because the inherited field is not
            // set until super returns. Both then refer to the same object.
            super(ChartArea.this.area);
            // Built from the shared action so enabled state follows it. The text is set afterwards
            // to replace the name the action supplies.
            JMenuItem calendaristicItem = new JMenuItem(area.getCalendaristicAction());
            calendaristicItem.setText(I18nTexts.I18N_RP.getString("other.roundNormalView"));
            add(calendaristicItem);
        }
    }
}
