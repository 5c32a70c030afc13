package com.raltalin.jpm.print;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Column header renderer used while printing: the column name on white paper inside a thin black
 * frame, without the look and feel decoration of the screen header.
 */
public class EmptyHeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public EmptyHeaderRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		// Opaque so the white background is actually painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Passes false for selection and focus, so a header never prints highlighted.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// The same renderer instance is reconfigured and returned for every cell.
		return this;
	}
}
