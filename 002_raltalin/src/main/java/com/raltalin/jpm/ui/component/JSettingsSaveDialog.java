package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class implementation of the save settings dialog for jProjectManager's settings data structure.
 * The default <code>JSettingsSaveDialog</code> class defines dialog as a JDialog. 
 * It's implemented as a dialog, which contains a text field for the settings name and buttons
 * to confirm or cancel. 
 *
 */
public class JSettingsSaveDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Description of the current project settings.
	 */
	private JTextField description;

    /**
     * Creates a new <code>JSettingsSaveDialog</code> instance.
     */
	public JSettingsSaveDialog(Frame owner, String title)
	{
		// Modal; the caller reads getSettings once setVisible(true) returns.
		super(owner, title, true);
		setIconImage(SwingCommon.getApplication().getIconImage());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
		Utils.addEscapeListener(this);
		// Escape and closing from the title bar clear the name, so they read the same as Cancel.
		getRootPane().getActionMap().put("escape", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(final ActionEvent ae)
			{
				JSettingsSaveDialog.this.description.setText("");
				setVisible(false);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				JSettingsSaveDialog.this.description.setText("");
			}
		});
	}

	/**
	 * Creates the text field for the description of the current project settings and buttons panel.
	 */
	private JPanel createContent()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		description = new JTextField(20);
		
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("other.name") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(description, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		return panel;
	}

	/**
	 * Creates the list of buttons for this dialog. The ok button keeps the entered description,
	 * the cancel button clears it; both close the dialog.
	 */
	private JPanel createButtonsPanel()
	{
		JPanel panel = new JPanel(new GridLayout());
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(final ActionEvent ae)
			{
				// Cancel is signalled by an empty string; the caller cannot tell it from ok with
				// no name typed.
				JSettingsSaveDialog.this.description.setText("");
				setVisible(false);
			}
		});

		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(final ActionEvent ae)
			{
				setVisible(false);
			}
		});
		getRootPane().setDefaultButton(okButton);

		panel.add(okButton);
		panel.add(cancelButton);
		
		return panel;
	}
	
	/**
	 * Gets the string object containig the description of the current project settings.
	 */
	public String getSettings() {
		// Returns the text as typed, with no trimming or validation.
		return description.getText();
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Clears the field every time the dialog is shown, so a reused instance never returns
			// the previous name.
			description.setText("");
		}
		super.setVisible(b);
	}

}
