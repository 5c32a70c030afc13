/*
 * Shows a resizable error dialog that lists the edits a server reported as failed, one table row
 * per edit. The constructor stores the result and sizes the window. The details panel wraps that
 * same result in a table model. The model copies the failed edits into its own vector and answers
 * each cell with a localized operation name, failure reason or details string.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.ServerResult;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.undo.EditCodes;
import com.raltalin.jpm.undo.FailedSerializableEdit;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

public class JErrorSavingEditsDialog extends JErrorDialog {

	private static final long serialVersionUID = 1L;
	public static final String CODE = I18nTexts.I18N_RP.getString("column.failedOperation");
	public static final String DETAILS = I18nTexts.I18N_RP.getString("column.failureReason");
	public static final String MORE_DETAILS = I18nTexts.I18N_RP.getString("column.details");

	private ServerResult result;

	public JErrorSavingEditsDialog(JFrame owner, String title, String message, ServerResult result) {
		super(owner, title, message);
		this.result = result;
		// With no failed edits the details table would be empty, so the toggle is disabled.
		detailsToggleBtn.setEnabled(result.getFailedSerializedEdits().size() != 0);
		setResizable(true);
		// The cast truncates the font scale, so 1.5 gives 1 and a 500 by 200 window, while 2.0
		// gives 1000 by 400.
		int scale = (int) UIManager.getInstance().getFontScale();
		setSize(500 * scale, 200 * scale);
	}

	@Override
	protected JComponent getDetailsPanel() {
		// The three column widths here follow the column order set up in the model's titles list.
		JXTable errorsTable = new JXTable(new ErrorsTableMode(result));
		int scale = (int) UIManager.getInstance().getFontScale();
		errorsTable.getColumn(0).setPreferredWidth(100 * scale);
		errorsTable.getColumn(1).setPreferredWidth(250 * scale);
		errorsTable.getColumn(2).setPreferredWidth(250 * scale);
		return errorsTable;
	}

	class ErrorsTableMode extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Holds the edits in display order, so row i is element i.
		 */
		private Vector<FailedSerializableEdit> failedEdits = new Vector<FailedSerializableEdit>();
		protected List<String> titles;
		protected List<Object> columnsType;

		public ErrorsTableMode(ServerResult result) {

			// Failed edits are listed in reverse order
			if (result != null && result.getFailedSerializedEdits() != null) {
				for (int i = result.getFailedSerializedEdits().size() - 1; i >= 0; i--)
					failedEdits.add(result.getFailedSerializedEdits().elementAt(i));
			}

			// titles and columnsType must keep the same length and order as the column cases in
			// getValueAt, since getColumnCount reads titles and getColumnClass indexes
			// columnsType.
			titles = new LinkedList<String>();
			columnsType = new LinkedList<Object>();

			titles.add(CODE);
			titles.add(DETAILS);
			titles.add(MORE_DETAILS);

			columnsType.add(String.class);
			columnsType.add(String.class);
			columnsType.add(String.class);

		}

		@Override
		public int getRowCount() {
			return failedEdits.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Each call looks up the edit for the row, then maps column 0, 1 or 2 to one localized
			// text.
			FailedSerializableEdit edit = failedEdits.elementAt(rowIndex);

			if (columnIndex == 0)
				return EditCodes.getI18NActionName(edit);
			if (columnIndex == 1)
				return EditCodes.getI18NFailureReson(edit);
			if (columnIndex == 2)
				return EditCodes.getI18NErrorDetails(edit);

			// Any column index outside 0 to 2 yields an empty cell value.
			return null;
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			// Every stored entry is String.class, so the cast back to Class holds.
			return (Class) columnsType.get(columnIndex);
		}

		@Override
		public String getColumnName(int column) {
			return titles.get(column);
		}

		@Override
		public int getColumnCount() {
			return titles.size();
		}

	}
}
