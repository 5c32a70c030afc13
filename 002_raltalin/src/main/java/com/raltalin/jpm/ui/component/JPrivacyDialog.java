/*
 * A modal dialog of check boxes that edit the export privacy flags held by the PrivacyManager
 * singleton. Each box starts from the manager's current flag and writes back on every toggle, so
 * changes take effect at once, not when OK is pressed. The resources box also shows or hides the
 * resource costs and resource notes boxes, both when the dialog is built and on each change.
 * Everything sits in one GridBagLayout column, with a filler row that pushes the OK button to the
 * bottom.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.dB.PrivacyManager;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JPrivacyDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public JPrivacyDialog(Frame owner) {
		// The third argument makes the dialog modal over the owner frame, and the title comes from
		// the same resource bundle as every label here.
		super(owner, I18nTexts.I18N_RP.getString("privacy.exportSettings"), true);
		setLayout(new BorderLayout());
		add(createContents(), BorderLayout.CENTER);
	}

	private JComponent createContents() {
		JPanel result = new JPanel();
		result.setLayout(new GridBagLayout());

		Insets insets = new Insets(2, 2, 2, 2);

		final JCheckBox taskCostsCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("privacy.taskCosts"));
		// The selection is set before the listener is attached. Because of that order, loading the
		// manager's value does not trigger a write back to the manager.
		taskCostsCheckBox.setSelected(PrivacyManager.getInstance().isHideTaskCosts());
		taskCostsCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// Item events report SELECTED or DESELECTED, so the flag always matches the box's
				// new state.
				boolean selected = event.getStateChange() == ItemEvent.SELECTED;
				PrivacyManager.getInstance().setHideTaskCosts(selected);
			}

		});

		final JCheckBox taskNotesCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("privacy.taskNotes"));
		taskNotesCheckBox.setSelected(PrivacyManager.getInstance().isHideTaskNotes());
		taskNotesCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = event.getStateChange() == ItemEvent.SELECTED;
				PrivacyManager.getInstance().setHideTaskNotes(selected);
			}

		});

		final JCheckBox resourceCostsCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("privacy.resourceCosts"));
		resourceCostsCheckBox.setSelected(PrivacyManager.getInstance().isHideResourceCosts());
		resourceCostsCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = event.getStateChange() == ItemEvent.SELECTED;
				PrivacyManager.getInstance().setHideResourceCosts(selected);
			}

		});

		final JCheckBox resourceNotesCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("privacy.resourceNotes"));
		resourceNotesCheckBox.setSelected(PrivacyManager.getInstance().isHideResourceNotes());
		resourceNotesCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				boolean selected = event.getStateChange() == ItemEvent.SELECTED;
				PrivacyManager.getInstance().setHideResourceNotes(selected);
			}

		});

		final JCheckBox resourcesCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("privacy.resources"));
		// The sub-options start hidden when resources are already hidden. Hiding a box does not
		// change its own selection, so its flag survives hiding and showing.
		boolean selected = PrivacyManager.getInstance().isHideResources();
		resourceCostsCheckBox.setVisible(!selected);
		resourceNotesCheckBox.setVisible(!selected);
		resourcesCheckBox.setSelected(selected);
		resourcesCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// Both branches update the manager first and then set the sub-options' visibility
				// to the opposite of the new flag.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					PrivacyManager.getInstance().setHideResources(true);
					resourceCostsCheckBox.setVisible(false);
					resourceNotesCheckBox.setVisible(false);
				} else {
					PrivacyManager.getInstance().setHideResources(false);
					resourceCostsCheckBox.setVisible(true);
					resourceNotesCheckBox.setVisible(true);
				}
			}

		});

		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// The dialog is only hidden, not disposed. The flags are already stored, so there
				// is nothing left to apply.
				setVisible(false);
			}

		});

		// GridLayout with no arguments gives a single row, and this panel holds only the OK
		// button.
		JPanel actionPanel = new JPanel(new GridLayout());
		actionPanel.add(okButton);

		result.add(new JLabel(I18nTexts.I18N_RP.getString("privacy.selectInformationToKeepPrivate") + ":"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		result.add(taskCostsCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		result.add(taskNotesCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		result.add(resourcesCheckBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		// A left inset of 20 indents the two resource sub-options under the resources box,
		// compared with 2 elsewhere.
		result.add(resourceCostsCheckBox, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 20, 2, 2),
				0, 0));
		result.add(resourceNotesCheckBox, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(2, 20, 2, 2),
				0, 0));
		// This empty panel has weight 1.0 in both directions and fill BOTH, so it takes any extra
		// height. That keeps the rows at the top and the OK panel, anchored LINE_END, in the
		// bottom corner.
		result.add(new JPanel(), new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
		result.add(actionPanel, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		return result;
	}

}
