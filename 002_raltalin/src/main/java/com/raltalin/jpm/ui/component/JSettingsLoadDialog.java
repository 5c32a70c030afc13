package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.io.FileType;
import com.raltalin.jpm.i18n.I18nTexts;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Class implementation of the load settings dialog for jProjectManager's settings data structure.
 * The default <code>JSettingsLoadDialog</code> class defines dialog as a JDialog. 
 * It's implemented as a dialog, which contains a list of the stored settings and button that selects
 * the settings file to load. 
 *
 */
public class JSettingsLoadDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Combo box which contains the list of the currently stored settings.
	 */
	protected JComboBox settings;

	/**
	 * String object which hold the current settings folder path.
	 */
	private String settingsFolder;
	
    /**
     * Creates a new <code>JSettingsLoadDialog</code> instance.
     */
	public JSettingsLoadDialog(Frame owner, String title, String settingsFolder)
	{
		// Modal; the caller reads getSettings after setVisible(true) returns.
		super(owner, title, true);
		this.settingsFolder = settingsFolder;
		setIconImage(SwingCommon.getApplication().getIconImage());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
		Utils.addEscapeListener(this);
		// Escape and closing from the title bar clear the choice, so they read the same as Cancel.
		getRootPane().getActionMap().put("escape", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(final ActionEvent ae)
			{
				JSettingsLoadDialog.this.settings.setSelectedItem(null);
				setVisible(false);
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				JSettingsLoadDialog.this.settings.setSelectedItem(null);
			}
		});
	}

	private JPanel createContent()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		
		File folder = new File(settingsFolder);
		FilenameFilter filter = new FilenameFilter() {

	        public boolean accept(File dir, String name) {
	            // Matches case insensitively on the file name suffix taken from FileType.SETTINGS.
	            return name.toLowerCase().endsWith(FileType.SETTINGS.toString());
	        }
	    };
	    // list returns null if the folder does not exist or cannot be read; that is treated as an
	    // empty folder.
	    String[] files = folder.list(filter);
	    if (files == null) {
	        files = new String[0];
	    }
		settings = new JComboBox(files);
		// An empty folder leaves nothing selected, so getSettings returns null as for cancel.
		if (files.length != 0) {
			settings.setSelectedIndex(0);
		}
		settings.setRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				if (value != null) {
					String s = value.toString();
					// Shows the name without the suffix, e.g. "team.ext" as "team"; this searches
					// case sensitively, so a name whose suffix differs only in case gives index -1
					// and substring throws.
					return super.getListCellRendererComponent(list, 
							s.substring(0, s.indexOf(FileType.SETTINGS.toString())), index, isSelected, cellHasFocus);
				} else {
					return super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
				}
			}

		});
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("other.name") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(settings, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		return panel;
	}


	/**
	 * Creates the list of buttons for this dialog. The ok button keeps the selected settings file,
	 * the cancel button clears the selection; both close the dialog.
	 */
	private JPanel createButtonsPanel()
	{
		JPanel panel = new JPanel(new GridLayout());
		
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(final ActionEvent ae)
			{
				// Clearing the selection is how the caller tells cancel apart from ok.
				JSettingsLoadDialog.this.settings.setSelectedItem(null);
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
	 * Gets the name of the settings file that has been selected, or null if none.
	 */
	public Object getSettings() {
		// Returns the full file name including the suffix, not the shortened text that is
		// displayed.
		return settings.getSelectedItem();
	}
}
