/*
 * Provides a drop-down button whose popup lists every time-scale combination of a TimeScaleManager
 * as mutually exclusive check items. Picking an item sets the manager's current scale cursor. A
 * listener on the manager checks the matching item whenever the scale changes, including changes
 * from other sources. Both directions rely on the item's index in the popup being equal to its
 * scale cursor.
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

public class ZoomDropDownButton extends JAbstractDropDownButton {
  private TimeScaleManager scaleManager;
  private JPopupMenu popup;
  private JButton button;
  private ButtonGroup buttonGroup;

  public ZoomDropDownButton(JButton button, TimeScaleManager scaleManager) {
    super(button);
    this.button = button;
    this.scaleManager = scaleManager;
    // Registers the listener that keeps the checked item in step with the manager's current scale.
    setScaleManager(scaleManager);
    this.popup = new JPopupMenu();
    this.buttonGroup = new ButtonGroup();
    // Items are added in cursor order, so popup component i stands for combination i. Each item is
    // labelled with its bottom renderer's name. The ButtonGroup keeps at most one item checked.
    for (int i = 0; i < scaleManager.getScaleCombinationLength(); i++) {
      TimeScaleRendererCombination combination = scaleManager
          .getScaleCombination(i);
      JMenuItem item = new JCheckBoxMenuItem(combination.getBottomRenderer()
          .getName());
      item.addActionListener(new ScaleAction(i));
      popup.add(item);
      buttonGroup.add(item);
    }
    ((JCheckBoxMenuItem) popup.getComponent(scaleManager
        .getCurrentScaleCursor())).setSelected(true);
  }

  @Override
  public void setBackground(Color color) {
    // Passes the colour to the wrapped button as well as to this component, so both show the same
    // background.
    button.setBackground(color);
    super.setBackground(color);
  }

  @Override
  protected JPopupMenu getPopupMenu() {
    return popup;
  }

  class ScaleAction implements ActionListener {
    private int scaleCursor;

    public ScaleAction(int scaleCursor) {
      this.scaleCursor = scaleCursor;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Only changes the manager; the check mark is updated by the listener that responds to the
      // manager's change event.
      scaleManager.setCurrentScaleCursor(scaleCursor);
    }
  }

  public void setScaleManager(TimeScaleManager scaleManager) {
    this.scaleManager = scaleManager;
    scaleManager.addTimeScaleListener(new TimeScaleAdapter() {
      @Override
      public void timeScaleChanged(TimeScaleEvent event) {
        // Reads the cursor from the event's source manager, which is the one the listener was
        // registered on.
        TimeScaleManager timeScaleManager = (TimeScaleManager)event.getSource();
        ((JCheckBoxMenuItem) popup.getComponent(timeScaleManager.getCurrentScaleCursor())).setSelected(true);
      }
    });
  }
}
