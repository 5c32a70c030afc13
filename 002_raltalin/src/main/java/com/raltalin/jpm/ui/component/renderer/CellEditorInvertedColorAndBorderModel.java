/*
 * Overrides the editor colors to use the table's normal background and foreground instead of its
 * selection colors, so an open editor stands out against selected cells. The cell color methods
 * pick the same colors as the parent, and the border logic is inherited unchanged.
 */
package com.raltalin.jpm.ui.component.renderer;

import java.awt.Color;

import javax.swing.JTable;

public class CellEditorInvertedColorAndBorderModel extends CellDefaultColorAndBorderModel {

  /**
   * For example, an editor in a selected row is painted with the table background, not the
   * selection background.
   */
  public Color getCellEditorBackgroundColor(JTable table) {
    return table.getBackground();
  }

  public Color getCellEditorForegroundColor(JTable table) {
    return table.getForeground();
  }

  public Color getCellBackgroundColor(JTable table, boolean isSelected, boolean hasFocus) {
    Color background;
    if (isSelected) {
      if (hasFocus) {
        background = table.getSelectionBackground();
      } else {
        background = table.getSelectionBackground();
      }
    } else {
      background = table.getBackground();
    }
    return background;
  }

  public Color getCellForegroundColor(JTable table, boolean isSelected, boolean hasFocus) {
    Color foreground;
    if (isSelected) {
      if (hasFocus) {
        foreground = table.getSelectionForeground();
      } else {
        foreground = table.getSelectionForeground();
      }
    } else {
      foreground = table.getForeground();
    }
    return foreground;
  }

}
