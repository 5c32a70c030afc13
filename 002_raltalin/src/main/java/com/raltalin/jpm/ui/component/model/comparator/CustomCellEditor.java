/*
 * Edits table cells in a single reused text field with a thin black border, loading the cell's
 * current value as text before handing the field to the table.
 */
package com.raltalin.jpm.ui.component.model.comparator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class CustomCellEditor extends DefaultCellEditor
{
	private static final long serialVersionUID = 1L;
	private JTextField textField;

	public CustomCellEditor(final JTextField textField)
	{
		super(textField);
		this.textField = textField;
		textField.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));

	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The value's toString text replaces whatever the shared field held from the previous
		// edit; isSelected, row and column play no part.
		textField.setText(value.toString());

		return textField;
	}
}
