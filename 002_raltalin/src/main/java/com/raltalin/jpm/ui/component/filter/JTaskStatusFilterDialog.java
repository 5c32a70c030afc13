/*
 * A modal dialog that lets the user tick task statuses in a two-column table and reports whether
 * the choice was confirmed. The constructor builds the table and buttons, then binds Escape and
 * the window close button so that both set the canceled flag. Callers show the dialog with
 * setVisible(true), which blocks until it hides, and then read isCanceled and getSelectedStatuses.
 * The list passed in goes straight to TaskStatusTableModel, so ticking a checkbox edits that list
 * in place.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.filter.model.TaskStatusTableModel;
import com.raltalin.jpm.ui.component.renderer.TaskCellRenderer;
import com.raltalin.jpm.ui.treetablechart.JPortfolioTable;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.jdesktop.swingx.JXTable;

public class JTaskStatusFilterDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as the caller's list. okAction replaces it with the model's list, which is the same
	 * object the model was given.
	 */
	protected List<String> selectedStatuses;

	protected TaskStatusTableModel customFilterTableModel;

	/**
	 * Defaults to false. Escape, Cancel and the close button set it to true, and only OK sets it
	 * back to false.
	 */
	protected boolean canceled;

	public JTaskStatusFilterDialog(Frame owner, String title,
			List<String> selectedStatuses) {
		// The third argument makes the dialog modal, so setVisible(true) does not return until the
		// dialog is hidden.
		super(owner, title, true);

		this.selectedStatuses = selectedStatuses;

		getContentPane().setLayout(new BorderLayout());
		// The content must be added before pack so the packed size includes the table. Building
		// the content also creates the model and registers the default button.
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();

		// This runs after pack because centring on the owner needs the final size.
		setLocationRelativeTo(owner);
		setResizable(true);

		JRootPane rootPane = getRootPane();
		ActionMap actionMap = rootPane.getActionMap();
		// The escape action does the same as the Cancel button: it marks the dialog canceled and
		// hides it.
		actionMap.put("escape", new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});

		InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever child has focus, including while the
		// status table is being edited.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

		// Closing from the title bar also behaves like Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only the flag is set here, because JDialog's default close operation already
				// hides the window.
				canceled = true;
			}
		});
	}

	public boolean isCanceled() {
		return canceled;
	}

	protected JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		panel.add(createFiltersContent(),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.BOTH, insets, 0, 0));

		// The zero weights and fill NONE keep the buttons at their natural size, anchored at the
		// bottom right below the table.
		panel.add(createButtonsPanel(),
				new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.LAST_LINE_END,
						GridBagConstraints.NONE, insets, 0, 0));

		return panel;
	}

	protected JPanel createFiltersContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		// The model is stored in a field because okAction reads the ticked statuses from it later.
		customFilterTableModel = new TaskStatusTableModel(selectedStatuses);
		final JXTable statusTable = new JXTable(customFilterTableModel);
		statusTable.setSortable(false);
		// Column widths grow with the font scale. For example, a scale of 1.5 gives the checkbox
		// column a minimum of 22 (15 * 1.5 = 22.5, truncated), a maximum of 45 and a preferred
		// width of 30, and the status column a preferred width of 450.
		float scale = UIManager.getInstance().getFontScale();
		statusTable.getColumn(statusTable.getColumnName(0)).setMinWidth((int)(15 * scale));
		statusTable.getColumn(statusTable.getColumnName(0)).setMaxWidth((int)(30 * scale));
		statusTable.getColumn(statusTable.getColumnName(0)).setPreferredWidth((int)(20 * scale));
		statusTable.getColumn(statusTable.getColumnName(1)).setPreferredWidth((int)(300 * scale));
		// The model stores English status keys, and this renderer swaps them for display labels.
		statusTable.getColumnExt(1).setCellRenderer(new StatusCellRenderer());
		// stripe
		if (SystemUtilities.isOSMac()) {
			// On macOS the table uses the striped client-property style, with only vertical grid
			// lines.
			statusTable.putClientProperty("Quaqua.Table.style", "striped");
			statusTable.setShowHorizontalLines(false);
			statusTable.setShowVerticalLines(true);
		}

		panel.add(new JScrollPane(statusTable), new GridBagConstraints(0, 1, 1, 1,
				1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		return panel;
	}

	protected JPanel createButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout());

		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});

		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});

		// As the default button, OK is triggered by pressing Enter.
		getRootPane().setDefaultButton(okButton);

		// A GridLayout with default arguments has one row, so OK and Cancel sit side by side at
		// equal width.
		panel.add(okButton);
		panel.add(cancelButton);

		return panel;
	}

	protected void okAction() {
		canceled = false;
		selectedStatuses = customFilterTableModel.getSelectedStatuses();
		setVisible(false);
	}

	public List<String> getSelectedStatuses() {
		return selectedStatuses;
	}

	/**
	 * Each status key the model holds is mapped to the matching JPortfolioTable constant. Any
	 * other value is passed through unchanged.
	 */
	private class StatusCellRenderer extends TaskCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			String stringValue = value.toString();
			String i18nValue = value.toString();

			// "Planning"
			if (stringValue.equals("Planning")) {
				i18nValue = JPortfolioTable.PLANNING;
			}
			// "Awaiting Approval"
			else if (stringValue.equals("Awaiting Approval")) {
				i18nValue = JPortfolioTable.AWAITING_APPROVAL;

			}
			// "Awaiting Closure"
			else if (stringValue.equals("Awaiting Closure")) {
				i18nValue = JPortfolioTable.AWAITING_CLOSURE;

			}
			// "In progress"
			else if (stringValue.equals("In progress")) {
				i18nValue = JPortfolioTable.IN_PROGRESS;

			}
			// "On hold"
			else if (stringValue.equals("On hold")) {
				i18nValue = JPortfolioTable.ON_HOLD;

			}
			// "Closed"
			else if (stringValue.equals("Closed")) {
				i18nValue = JPortfolioTable.CLOSED;
			}

			JLabel c = (JLabel) super.getTableCellRendererComponent(table, i18nValue,
					isSelected, hasFocus, row, column);

			return c;
		}
	}
}
