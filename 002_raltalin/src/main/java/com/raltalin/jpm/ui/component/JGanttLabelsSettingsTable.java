/*
 * Shows a table over the given model in which column index 2 is edited with a combo box offering
 * left, right and inside positions. Only one row can be selected at a time. On Mac the table is
 * striped and shows vertical lines only.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.util.Position;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * @brief Shows labels and positions of the gantt view
 */
public class JGanttLabelsSettingsTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * @param dm model containing labels and positions
	 */
	public JGanttLabelsSettingsTable(TableModel dm) {
		super();
		// The model must be set before the columns are looked up, since the column model is built
		// from it; the model needs at least three columns for column index 2 to exist.
		setModel(dm);

		//position editors
		getColumnModel().getColumn(2).setCellEditor(new PositionEditor(new JComboBox()));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//striped table style on Mac
		if (SystemUtilities.isOSMac()) {
			putClientProperty("Quaqua.Table.style", "striped");
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}

	}

	private class PositionEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;
		/**
		 * Fixed order of the choices in the editor: left, right, inside.
		 */
		private List<Position> positions = new LinkedList<Position>();

		public PositionEditor(JComboBox c) {
			super(c);
			positions.add(Position.LEFT);
			positions.add(Position.RIGHT);
			positions.add(Position.INSIDE);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JComboBox c = (JComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);

			// Builds a fresh combo model for each edit and preselects the cell's current value so
			// the editor opens on it.
			c.setModel(new DefaultComboBoxModel(positions.toArray()));
			c.setSelectedItem(value);

			return c;
		}

	}

}
