/*
 * Shows a modal dialog for editing the server URL stored in the shared client configuration. The
 * constructor builds the form from the stored value. `update()` reloads the field from the
 * configuration before the dialog is shown again. OK writes the field text into the configuration
 * and saves it to file. Cancel only hides the dialog, and Restore Defaults only changes the field
 * text.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JServerSettingsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/////////////////////////////////////////////////////////////////////////////////	
	// Global objects
	/////////////////////////////////////////////////////////////////////////////////	

	private JLabel serverUrlLabel;
	private JTextField serverUrlTextField;

	/////////////////////////////////////////////////////////////////////////////////	
	// Constructor
	/////////////////////////////////////////////////////////////////////////////////	

	public JServerSettingsDialog(JFrame parent) {
		// Passing `true` makes the dialog modal, so `setVisible(true)` blocks the caller until one
		// of the buttons hides the dialog.
		super(parent, I18nTexts.I18N_ACTIONS.getString("server.settings"), true);

		getContentPane().add(createContent());
		// The content must be added before packing, because packing sizes the dialog to its
		// components' preferred sizes.
		pack();
		setResizable(false);
		// This runs after `pack()` because centring over the parent uses the dialog's final size.
		setLocationRelativeTo(parent);
	}

	/////////////////////////////////////////////////////////////////////////////////	
	// Update methods
	/////////////////////////////////////////////////////////////////////////////////	

	public void update() {
		// The field keeps any unsaved edits after Cancel or Restore Defaults. Calling this before
		// showing the dialog again replaces those edits with the stored value.
		serverUrlTextField.setText(SwingCommon.getConfiguration().getValue(ConfigurationSetting.SERVER_URL).toString());
	}

	/////////////////////////////////////////////////////////////////////////////////	
	// Methods that create the GUI components
	/////////////////////////////////////////////////////////////////////////////////	

	private JPanel createSchedulePane() {
		JPanel contentPane = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		// Server URL related components
		serverUrlLabel = new JLabel(I18nTexts.I18N_RP.getString("serverURL") + ":");
		// The value 40 is a column count, which sets the field's preferred width.
		serverUrlTextField = new JTextField(SwingCommon.getConfiguration().getValue(ConfigurationSetting.SERVER_URL).toString(), 40);

		contentPane.add(serverUrlLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		contentPane.add(serverUrlTextField, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));

		// Create OK, Cancel and Restore Defaults buttons
		JPanel buttonsPanel = new JPanel(new GridBagLayout());
		JButton restoreDefaultsButton = new JButton(I18nTexts.I18N_RP.getString("restoreDefaults"));
		restoreDefaultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the text field changes here. The configuration keeps its old value until OK
				// is pressed.
				serverUrlTextField.setText("http://localhost:8080/RationalPlan/RationalPlanMainService");
			}
		});
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text is stored exactly as typed, with no trimming or checks. It must be
				// stored before the file is written on the next step, or the old URL would be
				// saved.
				SwingCommon.getConfiguration().setValue(ConfigurationSetting.SERVER_URL, serverUrlTextField.getText());

				// Save the configuration file
				((ClientConfigurationFileBased) SwingCommon.getConfiguration()).createServerConfigurationFile();

				// Hiding the dialog, rather than disposing of it, keeps this instance for reuse
				// with `update()`.
				setVisible(false);
			}
		});

		buttonsPanel.add(restoreDefaultsButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		buttonsPanel.add(okButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END,
				GridBagConstraints.NONE, insets, 0, 0));
		buttonsPanel.add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END,
				GridBagConstraints.NONE, insets, 0, 0));
		// GridBagLayout gives empty rows no height, so row 8 sits directly below the field. The
		// weights give this cell the spare space, and SOUTH keeps the buttons at the bottom.
		contentPane.add(buttonsPanel, new GridBagConstraints(0, 8, 4, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE,
				insets, 0, 0));

		return contentPane;
	}

	private JPanel createContent() {
		JPanel contentPane = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		// A fill of BOTH with weights stretches the inner pane to fill the dialog.
		contentPane.add(createSchedulePane(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
				GridBagConstraints.BOTH, insets, 0, 0));

		return contentPane;
	}
}
