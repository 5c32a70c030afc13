/*
 * Lets the user pick one settings file from a folder in a modal dialog and hands the chosen file
 * name back through getSettings. createContent lists the folder's files whose lower-cased names
 * end with the settings extension, and the combo shows them without that extension. OK just hides
 * the dialog and keeps the selection. Cancel, Escape and closing the window clear the selection
 * first, so a caller reading getSettings after the modal dialog returns gets null for any of
 * these.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.core.io.FileType;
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
 * <p>
 * Providing a dialog for choosing a settings file to load.
 *
 */

public class JSettingsLoadDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	protected JComboBox settings;
	private String settingsFolder;
	
	public JSettingsLoadDialog(Frame owner, String title, String settingsFolder) {
        super(owner, title, true);
        // Must be set before createContent runs below, since that is where the folder is scanned.
        this.settingsFolder = settingsFolder;
        setIconImage(SwingCommon.getApplication().getIconImage());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContent(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
        setResizable(false);	

        Utils.addEscapeListener(this);
        // Escape and closing from the title bar clear the choice, so they read the same as Cancel.
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	settings.setSelectedItem(null);
            	setVisible(false);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	settings.setSelectedItem(null);
            }
        });
    }
	
	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);
        File folder = new File(settingsFolder);
        // Only bare names are listed, not full paths, so getSettings yields a file name without
        // its folder.
        String[] files = folder.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(FileType.SETTINGS.toString());
			}
		}) ;
        // File.list returns null when the path is not a readable directory; an empty array then
        // gives an empty combo with no selection.
        if (files == null) {
        	files = new String[0];
        }
        
        settings = new JComboBox(files);
        // With files present the first one is preselected, so pressing OK without a change returns
        // it.
        if(files.length != 0) {
        	settings.setSelectedIndex(0);
        }
        // show file names without the settings extension
        settings.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value != null) {
					String s = value.toString();
					// Cuts the name at the first occurrence of the extension in its lower-cased
					// form, so a name made of "team" followed by the extension is shown as "team".
					return super.getListCellRendererComponent(list, s.substring(0, s.toLowerCase().indexOf(FileType.SETTINGS.toString())), index, isSelected, cellHasFocus);
				} else {
					// A null value, as in the closed combo after the choice is cleared, is
					// rendered blank.
					return super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
				}
			}
		});


        panel.add(new JLabel(I18nTexts.I18N_RP.getString("other.name") + ":"), new GridBagConstraints(
                    0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    insets, 0, 0));

        
        panel.add(settings, new GridBagConstraints(
                1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                insets, 0, 0));
        

        panel.add(createButtonsPanel(), new GridBagConstraints(
                      0, 1, 2, 1, 0.0, 0.0,
                      GridBagConstraints.EAST,
                      GridBagConstraints.NONE,
                      insets, 0, 0));

        return panel;
	}
	
	private JPanel createButtonsPanel(){
		JPanel panel = new JPanel(new GridLayout());

        JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	settings.setSelectedItem(null);
            	setVisible(false);
            }
        });

        JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		        // Keeps the current selection, which getSettings then returns.
		        setVisible(false);
            }
        });

        getRootPane().setDefaultButton(okButton);

        panel.add(okButton);
        panel.add(cancelButton);

        return panel;		
	}
	
	/**
	 * Meant to be read after the modal dialog returns: gives the chosen file name, or null after
	 * Cancel, Escape or a window close, or when no settings file was found.
	 */
	public Object getSettings(){
		return settings.getSelectedItem();
	}
}
