/*
 * Builds a modal dialog that offers the upgrade to a given Product. It shows one upgrade button
 * chosen by operating system, a skip button and a do-not-show-again checkbox. createContent first
 * derives a URL fragment from the stored licence, then wires three upgrade buttons that each open
 * a different download link with that fragment and end the process. The checkbox writes to the
 * shared configuration as soon as it is ticked.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.jpm.util.Utils;
import com.raltalin.util.Product;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URI;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JUpdateDialog extends JDialog {
	private static final long	serialVersionUID	= 1L;
	private JCheckBox			checkBox;
	private Product				product;
	/**
	 * URL fragment appended to every download link; set once in createContent before any button
	 * exists, and empty when no licence matches the stored serial number.
	 */
	private String				parameter;

	public JUpdateDialog(Frame owner, Product product) {
		super(owner, I18nTexts.I18N_RP.getString("other.newVersionAvailable"), true);
		this.product = product;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		// pack must follow adding the content so the window takes its size from it; the dialog
		// then stays at that size.
		pack();
		setResizable(false);
		Utils.addEscapeListener(this);
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		ConfigurationBasic c = Common.getConfiguration();
		String serialNumber = (String) c.getValue(ConfigurationSetting.SERIAL_NUMBER);
		License license = SNManager.getInstance().getLicense(serialNumber);
		if (license != null) {
			if (license.getPurchaseDate() != null) {
				String date = license.getPurchaseDate();		
				// Adds up the numeric value of each character; Character.digit returns -1 for a
				// non-digit, so separators lower the sum, e.g. "12-3" gives 1+2-1+3 = 5.
				int sum = 0;
				for (int i = 0; i < date.length(); i++) {
					sum += Character.digit(date.charAt(i), 10);
				}
				this.parameter = "#t=" + date + "&s=" + sum;
			} else {
				// Without a purchase date, a fixed fragment of the same t/s shape is used.
				this.parameter = "#t=1024263651739&s=49";
			}
		} else {
			this.parameter = "";
		}
		
		JButton mac = new JButton(I18nTexts.I18N_RP.getString("other.upgradeNow"));
		mac.setVisible(false);
		mac.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Hides the dialog, starts the browser on its own thread, then blocks this event
				// thread for two seconds before System.exit ends the whole JVM, that thread
				// included; a browse failure is only logged, and an interrupted sleep still
				// reaches the exit.
				JUpdateDialog.this.setVisible(false);
				Thread t = new Thread() {
					public void run() {
						try {
							Desktop desktop = Desktop.getDesktop(); 
							desktop.browse(new URI(product.getLinkDmg() + parameter));
						} catch (Exception ex) {
							LOGGER.logException("Error:", ex);
						} 

					}
				};
				t.start();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Do nothing when interrupted
				}
				System.exit(0);
			}
		});

		JButton windows = new JButton(I18nTexts.I18N_RP.getString("other.upgradeNow"));
		windows.setVisible(false);
		windows.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				JUpdateDialog.this.setVisible(false);
				Thread t = new Thread() {
					public void run() {
						try {
							Desktop desktop = Desktop.getDesktop(); 
							desktop.browse(new URI(product.getLinkExe()+parameter));
						} catch (Exception ex) {
							LOGGER.logException("Error:", ex);
						} 

					}
				};
				t.start();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Do nothing when interrupted
				}
				System.exit(0);
			}
		});

		JButton cross = new JButton(I18nTexts.I18N_RP.getString("other.upgradeNow"));
		cross.setVisible(false);
		cross.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Same sequence with the getLinkDeb link; this button is shown on any system that
				// is neither Mac nor Windows.
				JUpdateDialog.this.setVisible(false);
				Thread t = new Thread() {
					public void run() {
						try {
							Desktop desktop = Desktop.getDesktop(); 
							desktop.browse(new URI(product.getLinkDeb()+parameter));
						} catch (Exception ex) {
							LOGGER.logException("Error:", ex);
						} 

					}
				};
				t.start();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// Do nothing when interrupted
				}
				System.exit(0);
			}
		});

		JButton skip = new JButton(I18nTexts.I18N_RP.getString("other.skipUpgrade"));
		skip.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; it is not disposed and the configuration is left
				// unchanged.
				JUpdateDialog.this.setVisible(false);
			}
		});
		
		checkBox = new JCheckBox(I18nTexts.I18N_RP.getString("other.doNotShowAgain"));
		checkBox.setSelected(false);
		checkBox.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// Only the SELECTED transition writes; unticking writes nothing, so once
				// STARTUP_UPDATE is false it stays false from here.
				if ( event.getStateChange() == ItemEvent.SELECTED ) // if checkbox checked
			     {
					Common.getConfiguration().setValue(ConfigurationSetting.STARTUP_UPDATE, false);
					
			     }
			}
		});

		// Exactly one of the three buttons becomes visible and the root pane's default, so Enter
		// triggers it.
		if (SystemUtilities.isOSMac()) {
			mac.setVisible(true);
			this.getRootPane().setDefaultButton(mac);
		} else if (SystemUtilities.isOSWindows()) {
			windows.setVisible(true);
			this.getRootPane().setDefaultButton(windows);
		} else {
			cross.setVisible(true);
			this.getRootPane().setDefaultButton(cross);
		}

		// Positional MessageFormat arguments: {0} is the fixed "6.1.0" string, {1} the product
		// version and {2} the application name.
		Object[] arguments = { "6.1.0", product.getVersion(), Constants.getApplicationName() };
		String message = MessageFormat.format(I18nTexts.I18N_RP.getString("other.updateToLatestVersion"), arguments);
		panel.add(new JLabel(message),
				new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
						0));

		// The three upgrade buttons share grid cell (2,5); GridBagLayout skips invisible
		// components, so only the one made visible above takes that cell.
		panel.add(mac,
				new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0,
						0));

		panel.add(windows,
				new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0,
						0));

		panel.add(cross,
				new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0,
						0));

		panel.add(skip,
				new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0,
						0));

		panel.add(checkBox,
				new GridBagConstraints(0, 6, 4, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
						0));

		return panel;
	}

}
