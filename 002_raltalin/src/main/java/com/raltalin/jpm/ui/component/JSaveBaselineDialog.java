/*
 * Offers a modal dialog for saving the project's current state into one of ten baseline slots. The
 * combo box lists every slot, showing filled ones by number, description and date and empty ones
 * by number, and it preselects the first empty slot. Choosing a slot copies its description into
 * the text field. On OK, a filled slot first needs a Yes in a confirmation prompt; the slot is
 * then saved, given the typed description, and recorded as an undoable edit on the selected
 * document's undo manager, after which the dialog hides and the project view repaints. Cancel only
 * hides the dialog.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ProjectBaselineEdit;
import com.raltalin.jpm.undo.UndoHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;

public class JSaveBaselineDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private Task project;

	private JComboBox baselines;

	private JTextField description;

	public JSaveBaselineDialog(Frame aParent, String aTitle, Task aProject) {
		// The dialog is modal, so showing it blocks the caller until it is hidden.
		super(aParent, aTitle, true);
		project = aProject;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		// pack runs before setLocationRelativeTo so the final size is known when the dialog is
		// centred on the parent.
		pack();
		setLocationRelativeTo(aParent);
		this.setResizable(false);
	}

	/**
	 * Suppresses the raw-type warnings from a JComboBox built on a Vector.
	 */
	@SuppressWarnings("unchecked")
	private JPanel createContent() {
		JPanel contentPanel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		ProjectBaseline selectedBaseline = null;
		Vector<ProjectBaseline> items = new Vector<ProjectBaseline>();
		// The 10 slots are indexes 0 to 9. Every empty slot has its own placeholder
		// ProjectBaseline, and the first one is the item selected when any slot is empty.
		for (int i = 0; i < 10; i++) {
			ProjectBaseline baseline = project.getProjectBaselineAt(i);
			if (baseline != null) {
				items.add(baseline);
			} else {
				ProjectBaseline placeholder = new ProjectBaseline();
				if (selectedBaseline == null) {
					selectedBaseline = placeholder;
				}
				items.add(placeholder);
			}
		}

		baselines = new JComboBox(items);
		// Index 0 is the fallback selection, overridden below when an empty slot exists; with
		// slots 0 and 1 filled and slot 2 empty, slot 2 ends up selected.
		baselines.setSelectedIndex(0);
		baselines.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(
					JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				String baselineName;
				DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				ProjectBaseline baseline = (ProjectBaseline) value;
				if (!baseline.isEmpty()) {
					String description = baseline.getDescription();
					description = (description != null) ? description + "; "
							: "";
					// A filled slot is numbered one-based from its position in the project,
					// followed in parentheses by the description and "; " and then the date as
					// dd-MM-yyyy; a null description leaves only the date.
					baselineName = I18nTexts.I18N_RP
							.getString("baseline")
							+ " "
							+ (project.getProjectBaselineIndex(baseline) + 1)
							+ "("
							+ description
							+ formatter.format(baseline.getDate()) + ")";
				} else {
					// index is -1 when the closed combo box renders its shown value. The selected
					// index is used instead, so the name of an empty placeholder shows the
					// slot actually chosen.
					if (index == -1) {
						index = baselines.getSelectedIndex();
					}

					// Empty slots are labelled by their one-based row position, so the third row
					// reads as baseline 3.
					baselineName = I18nTexts.I18N_RP
							.getString("baseline")
							+ " "
							+ (index + 1);
				}

				return super.getListCellRendererComponent(list,
						baselineName, index, isSelected, cellHasFocus);
			}
		});

		if (selectedBaseline != null) {
			baselines.setSelectedItem(selectedBaseline);
		}

		// Added after the initial selection, so it cannot run before description exists. It fires
		// for both deselection and selection, and each run reads the currently selected item, so
		// both runs give the same result.
		baselines.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				ProjectBaseline baseline;
				baseline = (ProjectBaseline) baselines.getSelectedItem();
				if (baseline.isEmpty()) {
					description.setText("");
				} else {
					description.setText(baseline.getDescription());
				}

			}
		});

		description = new JTextField(20);
		// The field starts with slot 0's description when that slot is filled, and is empty
		// otherwise.
		if (project.getProjectBaselineAt(0) != null) {
			description.setText(project
					.getProjectBaselineAt(0).getDescription());
		}

		contentPanel.add(new JLabel(I18nTexts.I18N_RP.getString("other.name")
				+ ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
				0));

		contentPanel.add(baselines, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
				0));
		contentPanel.add(new JLabel(I18nTexts.I18N_RP
				.getString("baseline.description")
				+ ":"), new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
				0));
		contentPanel.add(description, new GridBagConstraints(1, 1, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
				0));
		// The buttons row spans both columns and sits at the trailing edge.
		contentPanel.add(createButtonsPanel(), new GridBagConstraints(0, 2, 2,
				1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				insets, 0, 0));

		return contentPanel;
	}

	private JPanel createButtonsPanel() {
		// A one-row GridLayout gives OK and Cancel equal widths.
		JPanel panel = new JPanel(new GridLayout());

		JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Cancel only hides the dialog; no slot is changed.
				setVisible(false);
			}
		});

		JButton saveAs = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		saveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String message;
				String title;
				// The slot number is the combo index, because an empty slot's placeholder
				// item does not record its position.
				int baselineNumb = baselines.getSelectedIndex();
				ProjectBaseline baseline = (ProjectBaseline) baselines
						.getSelectedItem();
				if (!baseline.isEmpty()) {
					message = I18nTexts.I18N_MESSAGES.getString("baseline.overwrite.message");
					title = I18nTexts.I18N_MESSAGES.getString("baseline.overwrite.title");

					// Any answer other than YES_OPTION (0), including closing the prompt, aborts
					// the save and leaves the dialog open.
					if (JOptionPane.showConfirmDialog(SwingCommon.getApplication(),
							message, title, JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE) != 0) {
						return;
					}
					JSaveBaselineDialog.this.setVisible(false);
					SwingCommon.getApplication().getWorkspace().getJProject().repaint();
				}

				// The edit is built before saveBaselineAt, so anything it reads from the project
				// at construction still reflects the slot before it is overwritten.
				ProjectBaselineEdit edit = new ProjectBaselineEdit(
						JSaveBaselineDialog.this.project, baselineNumb,
						description.getText(), "02/10/2009 13:43:00");
				project.saveBaselineAt(baselineNumb);
				// saveBaselineAt has just filled the slot, so this lookup relies on getting a
				// non-null baseline back.
				project.getProjectBaselineAt(baselineNumb)
						.setDescription(description.getText());

				UndoableEditEvent evt = new UndoableEditEvent(this, edit);
				UndoHandler undoHandler = new UndoHandler(
						((CompanyDocument) SwingCommon.getProjectDocumentManager()
								.getSelectedDocument()).getUndoManager());
				// The edit goes straight to a new UndoHandler on the selected document's undo
				// manager rather than through listeners.
				undoHandler.undoableEditHappened(evt);
				JSaveBaselineDialog.this.setVisible(false);
				SwingCommon.getApplication().getWorkspace().getJProject().repaint();
			}
		});

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(saveAs);
		panel.add(saveAs);
		panel.add(cancel);
		return panel;
	}
}
