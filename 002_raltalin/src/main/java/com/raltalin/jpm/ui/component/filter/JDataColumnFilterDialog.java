/*
 * A modal dialog where the user picks one data column by position, a comparison operator and a
 * text value, and the caller reads the outcome through getters once setVisible(true) returns. The
 * constructor stores the starting choices, then builds the row of widgets, with the column labels
 * supplied by the subclass's createColumns. Cancel, Escape and closing the window set canceled;
 * only OK copies the widgets back into the fields, so after a cancel the getters still return the
 * values passed in.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.filter.ColumnFilter;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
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

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public abstract class JDataColumnFilterDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private int column;

	private ColumnFilter.Operator operator;

	private String value;

	private JComboBox columnCombo;

	private JComboBox operatorCombo;

	private JTextField valueField;

	private boolean canceled;

	protected Company company;

	public JDataColumnFilterDialog(final Frame owner, final int column,
			final ColumnFilter.Operator operator, final String value, final Company company) {
		super(owner, I18nTexts.I18N_RP.getString("filter.dataColumns") + "...", true); //$NON-NLS-1$ //$NON-NLS-2$
		this.column = column;
		this.operator = operator;
		this.value = value;
		// Assigned before createContent runs because subclasses read company inside createColumns
		// while the content is built. Moving it below that call would hand them null.
		this.company = company;
		setIconImage(SwingCommon.getApplication().getIconImage());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);

		JRootPane rootPane = getRootPane();
		ActionMap actionMap = rootPane.getActionMap();
		// Bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so Escape works whichever widget
		// has focus. Hiding the modal dialog releases the caller blocked in setVisible(true).
		actionMap.put("escape", new AbstractAction() { //$NON-NLS-1$

					@Override
					public void actionPerformed(final ActionEvent e) {
						canceled = true;
						setVisible(false);
					}
				});
		InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape"); //$NON-NLS-1$

		// Closing from the title bar also behaves like Cancel.
		addWindowListener(new WindowAdapter() {
			// Only the flag is set here; the dialog's close operation does the hiding, which by
			// default for JDialog is HIDE_ON_CLOSE.
			public void windowClosing(WindowEvent e) {
				canceled = true;
			}
		});
	}

	public boolean isCanceled() {
		return canceled;
	}

	public int getColumn() {
		return column;
	}

	public ColumnFilter.Operator getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	protected abstract Object[] createColumns();
	
	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		columnCombo = new JComboBox(createColumns());
		// The column is a position in the createColumns array, so it must lie between -1 and the
		// array length minus one, or JComboBox throws IllegalArgumentException.
		columnCombo.setSelectedIndex(column);
		operatorCombo = new JComboBox(ColumnFilter.Operator.values());
		operatorCombo.setSelectedItem(operator);
		valueField = new JTextField(value, 10);

		panel.add(columnCombo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(operatorCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(valueField, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		// The buttons row spans all three columns of the first row and sits at the line end.
		panel.add(createButtonsPanel(),	new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		
		return panel;
	}

	private JPanel createButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout());

		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(final ActionEvent e) {
						canceled = true;
						setVisible(false);
					}
				});

		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok")); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				okAction();
			}
		});
		// Making OK the default button lets Enter in the value field confirm the dialog.
		getRootPane().setDefaultButton(okButton);

		panel.add(okButton);
		panel.add(cancelButton);

		return panel;
	}

	/**
	 * The only place the widgets are read back; the stored column is the combo's selected index,
	 * not the label text.
	 */
	protected void okAction() {
		canceled = false;
		column = columnCombo.getSelectedIndex();
		operator = (ColumnFilter.Operator) operatorCombo.getSelectedItem();
		value = valueField.getText();
		setVisible(false);
	}

}
