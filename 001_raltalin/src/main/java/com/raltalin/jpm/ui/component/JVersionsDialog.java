/*
 * Modal picker that lists ServerVersion entries in a single-selection table and records the one
 * chosen. The same list backs the table model and okAction's lookup. OK is enabled only while a
 * row is selected, and a caller reads getSelectedVersion after the dialog closes.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.jpm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXTable;

public class JVersionsDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private List<ServerVersion> versions;
	/**
	 * Null until okAction runs, so closing by Cancel or any other way leaves it null.
	 */
	private ServerVersion selectedVersion;
	private JXTable table;
	private JButton okButton;

	public JVersionsDialog(Frame owner, String title, List<ServerVersion> versions) {
		super(owner, title, true);
		setIconImage(SwingCommon.getApplication().getIconImage());
		this.versions = versions;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();
		// setSize after pack replaces the packed size with a fixed 800 by 350.
		setSize(800, 350);
		setLocationRelativeTo(owner);
		Utils.addEscapeListener(this);
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		table = new JXTable(new VersionTableModel(versions));
		if (SystemUtilities.isOSMac()) {
			// Mac only: striped Quaqua style with vertical lines and no horizontal lines.
			table.putClientProperty("Quaqua.Table.style", "striped");
			table.setShowHorizontalLines(false);
			table.setShowVerticalLines(true);
		}
		
		// With sorting off, view rows match model rows, so the selected row index can be used
		// directly on versions.
		table.setSortable(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped, and getSelectedRow returns -1 when nothing is
				// selected, which disables OK. okButton is created later in createButtonsPanel,
				// which runs before any selection can fire this.
				if (!e.getValueIsAdjusting()) {
					okButton.setEnabled(table.getSelectedRow() != -1);
				}
			}
		});
		table.getColumn(VersionTableModel.COMMENT).setPreferredWidth(350);
		
		// Non-null values are formatted as dates in the application's date format before the
		// default rendering; null is passed through as is.
		table.getColumn(VersionTableModel.DATE).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				if (value != null) {
					DateFormat df = new SimpleDateFormat(Common.getDateFormat());
					String text = df.format((Date)value);
					return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
				} else {
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}
			}
		});

		panel.add(new JLabel("Please select the version you want to view:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		return panel;
	}
	
	private JPanel createButtonsPanel() {
		// A no-argument GridLayout puts the buttons in one row at equal size.
		JPanel panel = new JPanel(new GridLayout());

		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		// Starts disabled because no row is selected yet.
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		// Enter activates OK only while it is enabled.
		getRootPane().setDefaultButton(okButton);
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}

	/**
	 * Relies on OK being enabled only with a selection, so the row is never -1 here.
	 */
	protected void okAction() {
		selectedVersion = versions.get(table.getSelectedRow());
		setVisible(false);
	}

	public ServerVersion getSelectedVersion() {
		return selectedVersion;
	}
}
