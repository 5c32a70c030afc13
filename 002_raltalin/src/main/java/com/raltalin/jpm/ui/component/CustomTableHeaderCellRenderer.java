/*
 * Renders table header cells by handing each one to another renderer, then forcing the cell's
 * preferred height to the height of the time scale currently in use.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class CustomTableHeaderCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private TableCellRenderer delegate;
    /**
     * Can be swapped through the setter; the next render picks up the new manager.
     */
    private TimeScaleManager timeScaleManager;

    // Set up the column renderer :
    public CustomTableHeaderCellRenderer(TableCellRenderer delegate, TimeScaleManager timeScaleManager) {
        this.delegate = delegate;
        this.timeScaleManager = timeScaleManager;

    }

    public void setTimeScaleManager(TimeScaleManager timeScaleManager) {
        this.timeScaleManager = timeScaleManager;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component cell = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The height is looked up on every render, so a scale change shows on the next header
        // repaint. A preferred width of 0 leaves the width to the column.
        cell.setPreferredSize(new Dimension(0, timeScaleManager.getCurrentScaleCombination().getHeight()));
        return cell;
    }
}
