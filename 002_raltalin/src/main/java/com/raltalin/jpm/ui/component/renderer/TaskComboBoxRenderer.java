/*
 * Turns a Task cell value into display text and passes that string to ComboBoxRenderer, which does
 * the actual rendering.
 */
package com.raltalin.jpm.ui.component.renderer;

import com.raltalin.jpm.core.Task;

import java.awt.Component;

import javax.swing.JTable;

public class TaskComboBoxRenderer extends ComboBoxRenderer {

  public TaskComboBoxRenderer(Object[] items, CellDefaultColorAndBorderModel mod, boolean opaque, boolean editable, boolean comboShowOnlyAtFocus) {
    super(items, mod, opaque, editable, comboShowOnlyAtFocus);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    String stringValue;
    if (value != null) {
      // Any non-null value must be a Task, or this cast throws ClassCastException.
      Task task = (Task) value;
      // Uses the application's own UIManager, not Swing's; with the outline setting on, outline
      // "1.2" and name "Design" render as "1.2 Design".
      stringValue = com.raltalin.jpm.ui.UIManager.getInstance().isShowTaskOutline() ? task.getOutlineNumber() + " " + task.getName() : task.getName();
    } else {
      // A null cell renders as empty text.
      stringValue = "";
    }
    return super.getTableCellRendererComponent(table, stringValue, isSelected, hasFocus, row, column);
  }
}
