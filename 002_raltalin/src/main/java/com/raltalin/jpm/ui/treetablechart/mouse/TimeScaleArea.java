/*
 * Turns mouse activity over the time-scale strip into cursor changes, a popup menu and one of two
 * drag interactions. A left-button press looks for a focus-date marker within 2 pixels of the
 * pointer: if one is found, a MouseMoveFocusInteraction drags an outline of the marker and, on
 * release, shifts the focus point by the dragged distance as a share of the visible width;
 * otherwise a MouseZoomInteraction zooms while the mouse moves. The popup menu is built lazily on
 * the first press or release and registered as a time-scale listener. While the chart is in split
 * or insert-task mode, a press only cancels that mode.
 */
package com.raltalin.jpm.ui.treetablechart.mouse;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.ui.treetablechart.JTimeScaleArea;
import com.raltalin.jpm.ui.treetablechart.chart.GraphicPrimitiveContainer;
import com.raltalin.jpm.ui.treetablechart.chart.PrimitiveStyle;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

/**
 * This class handles the mouse events occurred inside the time scale area.
 */
public class TimeScaleArea extends MouseSensitiveComponent {

    /**
     * Shown by mouseMoved wherever no focus-date marker lies under the pointer, since a press
     * there starts a zoom drag.
     */
    private final Cursor RESIZE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/resize.png")).getImage(), new Point(14, 16), "Resize");

    private final Cursor MOVE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/cross.png")).getImage(), new Point(14, 16), "Move");

    private final JTimeScaleArea area;

    /**
     * Stays null until createPopups runs, which both mousePressed and mouseReleased trigger on
     * first use.
     */
    protected GeneralTimeScalePopupMenu generalPopupMenu;

    public TimeScaleArea(JTimeScaleArea area, MouseInteractionListener mouseInteractionListener) {
        super(mouseInteractionListener);
        this.area = area;
    }

    protected void createPopups() {
        generalPopupMenu = new GeneralTimeScalePopupMenu(area.getArea().getChartArea());
        area.getTimeScaleManager().addTimeScaleListener(generalPopupMenu);
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {

        // In split or insert-task mode the application's cursor is copied onto the strip so that
        // the mode's cursor stays visible here too.
        if (area.getArea().isSplit() == true || area.getArea().isInsertTask()) {
            area.setCursor((SwingCommon.getApplication().getCursor()));
        } else {
            // Uses the same 2-pixel tolerances and FOCUS_DATE style as mousePressed, so the move
            // cursor appears exactly where a press would start a focus drag.
            GraphicPrimitiveContainer.GraphicPrimitive selectablePrimitiveBelow = area.getTimeScaleManager().getSelectablePrimitive(mouseEvent.getX(),
                    2, mouseEvent.getY(), 2, PrimitiveStyle.FOCUS_DATE);
            if (selectablePrimitiveBelow != null) {
                area.setCursor(MOVE_CURSOR);
            } else {
                area.setCursor(RESIZE_CURSOR);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        final int xTolerance = 2;
        final int yTolerance = 2;

        if (generalPopupMenu == null) {
            createPopups();
        }
        // A press in split or insert-task mode cancels both modes and restores the default cursor
        // without starting any interaction.
        if (area.getArea().isSplit() || area.getArea().isInsertTask()) {
            SwingCommon.getApplication().setCursor(Cursor.getDefaultCursor());
            area.getArea().setSplit(false);
            area.getArea().setInsertTask(false);
        } else {
            GraphicPrimitiveContainer.GraphicPrimitive selectablePrimitive = area.getTimeScaleManager().getSelectablePrimitive(mouseEvent.getX(),
                    xTolerance, mouseEvent.getY(), yTolerance, PrimitiveStyle.FOCUS_DATE);

            // A left-button press picks a focus drag if it landed on the marker and a zoom drag
            // otherwise.
            if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
                if (selectablePrimitive != null) {
                    mouseInteraction = new MouseMoveFocusInteraction(mouseEvent.getX(), mouseEvent.getY());
                } else {
                    mouseInteraction = new MouseZoomInteraction(mouseEvent.getX(), mouseEvent.getY());
                }
            }
            // Swing reports the popup trigger on press on some platforms and on release on others,
            // so both handlers check it.
            if (mouseEvent.isPopupTrigger()) {
                generalPopupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
            }
            startMouseInteraction(mouseInteraction);
        }
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
        if (generalPopupMenu == null) {
            createPopups();
        }
        if (mouseEvent.isPopupTrigger()) {
            generalPopupMenu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        }
    }

    /**
     * Drags an outline of the focus marker horizontally and applies the move only on release,
     * converting the pixel offset into a change of the focus percentage.
     */
    class MouseMoveFocusInteraction extends MouseInteraction {

        private Rectangle2D rectangle;

        int initialY, initialX, currentY, currentX;

        public MouseMoveFocusInteraction(int x, int y) {
            // The marker's bounds at press time fix the outline's size and vertical position, so
            // only X follows the mouse.
            rectangle = area.getTimeScaleManager().getFocusRectangle();
            currentX = x;
            initialX = x;
            currentY = initialY = (int) rectangle.getY();
        }

        @Override
        public void mouseDragged(MouseEvent mouseEvent) {
            int x = mouseEvent.getX();
            // Keeps the outline at least 10 pixels inside the visible rectangle; with a visible x
            // of 0 and a width of 500, X stays within 10 to 490.
            if (x < area.getVisibleRect().x + 10) {
                x = area.getVisibleRect().x + 10;
            }
            if (x > area.getVisibleRect().x + area.getVisibleRect().width - 10) {
                x = area.getVisibleRect().x + area.getVisibleRect().width - 10;
            }
            currentX = x;
            area.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
            // A drag of 50 pixels across a 500-pixel-wide view gives a ratio of 10, which is added
            // to the current focus percentage.
            double changeRatio = (double) ((currentX - initialX) * 100d) / (double) area.getVisibleRect().width;
            final double newPercent = area.getTimeScaleManager().getFocusPointPercent() + changeRatio;
            area.getTimeScaleManager().setFocusPointPercent(newPercent, area.getArea().getVisibleTimeFrame());
            // The interaction ends and then the field is cleared, so the next press builds a new
            // one.
            endMouseInteraction(mouseInteraction);
            mouseInteraction = null;
        }

        @Override
        public void paint(Graphics g) {
            // Draws a downward triangle whose top edge spans the marker's width at currentX and
            // whose apex sits mid-width at the marker's bottom.
            int[] xs = new int[3];
            int[] ys = new int[3];
            xs[0] = currentX;
            ys[0] = currentY;
            xs[1] = currentX + (int) rectangle.getWidth();
            ys[1] = currentY;
            xs[2] = currentX + (int) (rectangle.getWidth() / 2.0d);
            ys[2] = currentY + (int) rectangle.getHeight();
            g.drawPolygon(xs, ys, 3);
        }
    }

    /**
     * Zooms continuously while the mouse is dragged, feeding each horizontal step to the
     * time-scale manager.
     */
    class MouseZoomInteraction extends MouseInteraction {

        int currentX, currentY;

        public MouseZoomInteraction(int initialX, int initialY) {
            currentX = initialX;
            currentY = initialY;
        }

        @Override
        public void mouseDragged(MouseEvent mouseEvent) {
            // The step is measured from the X that zoom last returned rather than from the press
            // point, so every call sees only the movement since the previous one.
            int xChange = mouseEvent.getX() - currentX;
            currentX = area.getTimeScaleManager().zoom(xChange, mouseEvent.getX(), true);
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
            // Only a left-button release ends the zoom; releases of other buttons leave it
            // running.
            if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
                endMouseInteraction(mouseInteraction);
                mouseInteraction = null;
            }
        }
    }
}
