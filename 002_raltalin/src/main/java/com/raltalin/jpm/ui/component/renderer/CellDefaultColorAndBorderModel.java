/*
 * Supplies the background, foreground and border for table cells and their editors, taken from the
 * given JTable's own colors and the cell's selection and focus state. Selected cells get the
 * table's selection colors and unselected cells its normal colors, whether or not they have focus.
 * Only a cell that is both selected and focused gets the focus border.
 * CellEditorInvertedColorAndBorderModel extends this class and overrides its methods to change the
 * scheme.
 */
package com.raltalin.jpm.ui.component.renderer;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CellDefaultColorAndBorderModel {

  /**
   * Read once when the class loads, so it keeps the look and feel's border from that moment;
   * Swing's defaults return null if the key is absent.
   */
  public static final Border FOCUS_BORDER = (Border) UIManager.getDefaults().get("Table.focusSelectedCellHighlightBorder");
  public static final Border NO_BORDER = BorderFactory.createEmptyBorder();

  /**
   * The editor uses the selection colors, so an open editor blends with a selected cell.
   */
  public Color getCellEditorBackgroundColor(JTable table) {
    return table.getSelectionBackground();
  }

  public Color getCellEditorForegroundColor(JTable table) {
    return table.getSelectionForeground();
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

  /**
   * Focus alone is not enough: an unselected focused cell still gets NO_BORDER.
   */
  public Border getCellBorder(JTable table, boolean isSelected, boolean hasFocus) {
    Border border;
    if (isSelected) {
      if (hasFocus) {
        border = FOCUS_BORDER;
      } else {
        border = NO_BORDER;
      }
    } else {
      border = NO_BORDER;
    }
    return border;
  }

}
