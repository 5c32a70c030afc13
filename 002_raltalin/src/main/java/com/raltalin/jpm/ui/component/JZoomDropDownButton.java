/*
 * Wraps a button with a popup of check-box items, one for each time-scale renderer combination of
 * the manager, each named after its bottom renderer. Item i sits at popup index i and belongs to a
 * shared button group, so at most one item is checked. Choosing an item sets the manager's scale
 * cursor. A listener on the manager checks the item at the current cursor whenever a scale change
 * is reported, keeping the menu and the manager in step.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleAdapter;
import com.raltalin.jpm.ui.treetablechart.time.event.TimeScaleEvent;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRendererCombination;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Button, der die Renderer-Kombinationen des Zeitmassstabs als Popup-Menue
 * zur Auswahl anbietet.
 *
 */
public class JZoomDropDownButton extends JAbstractDropDownButton {

    private TimeScaleManager scaleManager;
    private JPopupMenu popup;
    private ButtonGroup buttonGroup;
    private JButton button;

    /**
     * Constructor.
     *
     * @param button       Button
     * @param scaleManager TimeScaleManager
     */
    public JZoomDropDownButton(final JButton button, final TimeScaleManager scaleManager) {
        super(button);
        this.button = button;
        this.scaleManager = scaleManager;
        // Registers the change listener; the listener only reads popup when it is called, so the
        // popup can be created after this line.
        this.setScaleManager(scaleManager);
        this.popup = new JPopupMenu();
        this.buttonGroup = new ButtonGroup();
        JMenuItem item;
        // Adding items in combination order makes the popup index equal the combination index,
        // which the initial check below and the listener rely on.
        for (int i = 0; i < scaleManager.getScaleCombinationLength(); i++) {
            TimeScaleRendererCombination scale = scaleManager.getScaleCombination(i);
            item = new JCheckBoxMenuItem(scale.getBottomRenderer().getName());
            item.addActionListener(new ScaleAction(i));
            this.popup.add(item);
            this.buttonGroup.add(item);
        }
        ((JCheckBoxMenuItem) this.popup.getComponent(scaleManager.getCurrentScaleCursor())).setSelected(true);
    }

    /**
     * @see JAbstractDropDownButton#setBackground(java.awt.Color)
     */
    @Override
    public void setBackground(final Color bg) {
        // Colors the wrapped button as well as this component so both parts match.
        this.button.setBackground(bg);
        super.setBackground(bg);
    }

    /**
     * @see JAbstractDropDownButton#getPopupMenu()
     */
    @Override
    protected JPopupMenu getPopupMenu() {
        return this.popup;
    }

    /**
     * Setzt den benötigten TimeScaleManager.
     *
     * @param manager TimeScaleManager
     */
    public void setScaleManager(final TimeScaleManager manager) {
        this.scaleManager = manager;
        // Each call adds one listener; it casts the event source to a manager and checks the popup
        // item at that manager's current cursor.
        manager.addTimeScaleListener(new TimeScaleAdapter() {

            @Override
            public void timeScaleChanged(final TimeScaleEvent event) {
                TimeScaleManager manager = (TimeScaleManager) event.getSource();
                ((JCheckBoxMenuItem) JZoomDropDownButton.this.popup.getComponent(manager.getCurrentScaleCursor())).setSelected(true);
            }
        });
    }

    /**
     * Inner class, an ActionListener for the Predefined Zoom Factor menu items.
     */
    class ScaleAction implements ActionListener {

        /**
         * Index into the manager's renderer combinations, fixed when the listener is built.
         */
        private int scaleCursor;

        /**
         * Constructs an listener for the given scale cursor.
         *
         * @param scaleCursor position in the ScaleCombination Array
         */
        public ScaleAction(final int scaleCursor) {
            this.scaleCursor = scaleCursor;
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent event) {
            // Only moves the cursor; the check mark follows through the button group and the
            // manager's change listener.
            JZoomDropDownButton.this.scaleManager.setCurrentScaleCursor(this.scaleCursor);
        }
    }
}
