/*
 * Shows the placeholder rows of a PlaceholderTableModel in a table that cannot be sorted, and
 * renders them so that only the three custom placeholders look enabled. Column 0 cells also show
 * their own text as a tooltip. On macOS the table uses a striped style with only vertical grid
 * lines. Typing into a cell starts editing, and the editor's text is selected when it opens.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.print.PrintManager;
import com.raltalin.jpm.ui.component.model.PlaceholderTableModel;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXTable;

public class JPlaceholderTable extends JXTable
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	public JPlaceholderTable()
	{
		super(new PlaceholderTableModel());

		// Sorting stays off because the renderer maps each view row straight to
		// Placeholder.asList()[row], so the rows must keep the placeholder order.
		setSortable(false);
		if(SystemUtilities.isOSMac()){
			putClientProperty("Quaqua.Table.style",	"striped");
			setShowHorizontalLines(false);
			setShowVerticalLines(true);
		}

		setSurrendersFocusOnKeystroke(true);
		getColumn(0).setCellRenderer(new Renderer());
		getColumn(1).setCellRenderer(new Renderer());
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column)
	{
		Component c = super.prepareEditor(editor, row, column);

		// if editor is text component, select content
		if(c instanceof JTextComponent)
		{
			((JTextField) c).selectAll();
		}
		return c;
	}

	public class Renderer extends DefaultTableCellRenderer
	{

		@Override
		public Component getTableCellRendererComponent(		JTable table,
															Object value,
															boolean isSelected,
															boolean hasFocus,
															int row,
															int column)
		{

			Component renderer = super.getTableCellRendererComponent(	table,
																		value,
																		isSelected,
																		hasFocus,
																		row,
																		column);

			// Only the custom placeholder rows are enabled.
			PrintManager.Placeholder placeholder = PrintManager.Placeholder.asList()[row];

			if(placeholder.equals(PrintManager.Placeholder.Custom1) || placeholder.equals(PrintManager.Placeholder.Custom2)
					|| placeholder.equals(PrintManager.Placeholder.Custom3))
			{
				renderer.setEnabled(true);
			}
			else
			{
				renderer.setEnabled(false);
			}

			// Set Tool Tip
			String tip = null;
			int realColumnIndex = JPlaceholderTable.this.convertColumnIndexToModel(column);
			// Checks the model column, so the tooltip stays on the first model column even if
			// columns are moved. A null tip clears the tooltip left by an earlier cell.
			if(row != -1 && realColumnIndex == 0)
			{
				tip = JPlaceholderTable.this.getValueAt(row, column).toString();
			}
			this.setToolTipText(tip);

			return renderer;
		}
	}

}
