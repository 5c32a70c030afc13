/*
 * Shows a modal registration dialog where the user picks a license file and learns whether it
 * covers the required version. The browse action reads a serial from the file, resolves it through
 * the serial manager and passes the result to licenseProvided. licenseProvided records the
 * license, colors the status label and enables Continue only for a sufficient license. Continue
 * writes the configuration and clears the trial flag, while the trial button, shown only at
 * startup, just closes the dialog. Closing the window at startup exits the program; otherwise it
 * only hides the dialog.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.images.ImageConstants;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.jpm.util.Utils;
import com.raltalin.util.LicenseUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JLicenseRequestDialog extends JDialog {
	
	/**
	 * Store page URLs built from the secure home address plus a page path. getUpgradeLink falls
	 * back to buyPage, and getDowngradeLink always returns oldVersionsPage.
	 */
	private String buyPage = Constants.getRationalplanHomeSecure() + Constants.getBuyPage();
	private String oldVersionsPage = Constants.getRationalplanHomeSecure() + Constants.getOlderVersionsPage();
	
	private static final long serialVersionUID = 1L;

	private JComponent messageTextArea;

	private JLabel locationLabel;

	private JLabel licenseFileLabel;

	protected JButton browseButton;

	private JButton trialButton;

	protected JLabel statusLabel;

	protected JButton continueButton;

	/**
	 * When true, the trial button is added and closing the window ends the process.
	 */
	protected boolean startup;

	/**
	 * requiredVersion is checked against a license's highest allowed major version to accept it.
	 * requiredUpgradeVersion is checked against its major version to choose an upgrade link over a
	 * buy link.
	 */
	protected int requiredVersion;
	protected int requiredUpgradeVersion;

	/**
	 * The last result given to licenseProvided, or null after a failed file. Callers read it
	 * through getProvidedLicense once the modal dialog returns.
	 */
	protected License licenseProvided;

	/**
	 * Appends the upgrade coupon code to the buy link, so the same product-code rules apply.
	 */
	public String getAvangateUpgradeLink(String quantity, String productCode) {
		return getAvangateBuyLink(quantity, productCode) + Constants.getAvangateupgradecouponcode();
	}

	public String getAvangateBuyLink(String quantity, String productCode) {
		// Only the codes multi and single are accepted. Any other code throws, and a null code
		// fails on the equals call.
		if (productCode.equals("multi")) {
			return Constants.getAvangateMultiLicense(quantity);
		} else if (productCode.equals("single")) {
			return Constants.getAvangateSingleLicense(quantity);
		} else {
			throw new RuntimeException("Invalid product code");
		}
	}
	
	
	/**
	 * The default body is a thank-you line with the product name. Overriding versions can use the
	 * license and trial-start arguments.
	 */
	protected JComponent getInfoComponent(License license, Date upgradeTrialStart) {
		Object[] arguments = new Object[]{BuildFlags.getProductName()};
		String message = MessageFormat.format(I18nTexts.I18N_RP.getString("other.thankYou"), arguments);
		return new JLabel(message);
	}

	public JLicenseRequestDialog(License license, Date upgradeTrialStart, int requiredVersion, int requiredUpgradeVersion, boolean startup) {
		super(new LicenseDialogFrame(""));

		this.requiredVersion = requiredVersion;
		this.requiredUpgradeVersion = requiredUpgradeVersion;
		this.startup = startup;

		String productName = BuildFlags.getProductName(); 
		this.setTitle(productName + " " + I18nTexts.I18N_RP.getString("other.registration"));
		setIconImages(Utils.createIcons());
		
		this.setModal(true);
		this.setResizable(false);
		double scale = UIManager.getInstance().getFontScale();
		// The size follows the UI font scale; for example, a scale of 1.5 gives 825 by 270 pixels.
		this.setSize((int) (550 * scale), (int) (180 * scale));

		locationLabel = new JLabel(I18nTexts.I18N_RP.getString("other.location") + ": ");
		licenseFileLabel= new JLabel(I18nTexts.I18N_RP.getString("other.selectALicenseFile"));

		browseButton = new JButton(I18nTexts.I18N_RP.getString("other.browse"),new ImageIcon(getClass().getResource( "/com/raltalin/jpm/ui/images/" + ImageConstants.getHDPIName("openFile.png" ))));
		browseButton.setMargin(new Insets(0, 0, 0, 0));
		
		statusLabel = new JLabel();

		continueButton = new JButton(I18nTexts.I18N_RP.getString("other.continue"));
		continueButton.setEnabled(false);
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding first ends the modal wait. The configuration is then stored, which
				// includes any serial number set by the browse action, and the application leaves
				// trial mode.
				setVisible(false);
				SwingCommon.getConfiguration().store();
				JApplication jApplication = SwingCommon.getApplication();
				BuildFlags.TRIAL = false;
				jApplication.setTrialFlag(BuildFlags.TRIAL);
			}
		});

		trialButton = new JButton(I18nTexts.I18N_RP.getString("other.trialVersion"));

		trialButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

	
		browseButton.addActionListener(new BrowseLicenseFileAction(licenseFileLabel, statusLabel, continueButton));

		messageTextArea = getInfoComponent(license, upgradeTrialStart);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (JLicenseRequestDialog.this.startup) {
					System.exit(0);
				} else {
					setVisible(false);
				}
			}
		});
		this.setLocationRelativeTo(null);
	}

	
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The owning frame is hidden together with the dialog, but showing the dialog leaves the
		// frame unchanged.
		if (!visible) {
			((LicenseDialogFrame) getParent()).setVisible(visible);
		}
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		// Row 0 spans all three columns. Row 1 holds the location label, a file label that takes
		// the spare width, and the browse button.
		panel.add(messageTextArea, new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, insets, 0, 0));

		panel.add(locationLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		panel.add(licenseFileLabel, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		panel.add(browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		// The status row has vertical weight 1, so it absorbs any spare height in the fixed-size
		// dialog.
		panel.add(statusLabel, new GridBagConstraints(0, 2, 3, 1, 1, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.BOTH, insets, 0, 0));

		if (startup) {
			panel.add(trialButton, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.LAST_LINE_START,
							GridBagConstraints.NONE, insets, 0, 0));
		}

		panel.add(continueButton, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.LAST_LINE_END,
				GridBagConstraints.NONE, insets, 0, 0));
		return panel;
	}

	class BrowseLicenseFileAction implements ActionListener {
		private JButton continueButton;
		private JLabel licenseFileLabel;
		public BrowseLicenseFileAction(JLabel licenseFileLabel, JLabel statusLabel, JButton continueButton) {
			this.licenseFileLabel = licenseFileLabel;
			this.continueButton = continueButton;
		}
		public void actionPerformed(ActionEvent e) {
			String currentDir = (String) SwingCommon.getConfiguration().getValue(ConfigurationSetting.CURRENT_DIR);
			// When the APP_STORE build flag is set on macOS, an AWT file dialog is used. Otherwise
			// a Swing chooser opens, and both start in the stored current directory.
			if (SystemUtilities.isOSMac() && BuildFlags.APP_STORE ) {
				FileDialog fd = new FileDialog(SwingCommon.getApplication());
				fd.setDirectory(currentDir);
				fd.setVisible(true);
				if(fd.getFile() != null){
					File file = new File(fd.getDirectory() == null ? "" : fd.getDirectory() + fd.getFile());
					handleLicenseFile(file);
				}
			} else {
				JFileChooser fileChooser = new JFileChooser(new File(currentDir));
				int answer = fileChooser.showOpenDialog(continueButton);
				if (answer == JFileChooser.APPROVE_OPTION) {
					File licenseFile = fileChooser.getSelectedFile();
					handleLicenseFile(licenseFile);
				}
			}
		}

		/**
		 * A missing serial, an unknown serial or a read error each reports null, which disables
		 * Continue. Only a recognised serial is put into the configuration. The path label is
		 * updated unless reading the file threw.
		 */
		private void handleLicenseFile(File file) {
			try {
				LOGGER.log("Handling license file");
				String serialNumber = LicenseUtil.getSerial(file);
				if (serialNumber != null) {
					License license = SNManager.getInstance().handle(serialNumber);
					if (license != null) {
						ConfigurationBasic c = SwingCommon.getConfiguration();
						c.setValue(ConfigurationSetting.SERIAL_NUMBER, serialNumber);
						licenseProvided(license);
					} else {
						licenseProvided(null);
					}
				} else {
					licenseProvided(null);
				}
				licenseFileLabel.setText(file.getAbsolutePath());
			} catch (IOException ioe) {
				LOGGER.logException("Error:", ioe);
				licenseProvided(null);
			}
		}
	}

	/**
	 * With no license the general buy page is returned. Otherwise a license whose major version
	 * reaches requiredUpgradeVersion gets the coupon upgrade link. For example, with a required
	 * version of 4, major 4 gets the upgrade link and major 3 gets a plain buy link for the same
	 * quantity and product.
	 */
	protected String getUpgradeLink(License license) {
		String message;
		if (license != null) {
			String quantity = license.getQuantity();
			String productId = license.getProductId();

			if (license.getMajorVersionNumber() >= requiredUpgradeVersion) {
				message = getAvangateUpgradeLink(quantity,productId);
			} else {
				message = getAvangateBuyLink(quantity,productId);
			}

		} else {
			message = buyPage;
		}

		return message;
	}

	protected String getDowngradeLink(License license) {

		return oldVersionsPage;
	}
	
	public License getProvidedLicense() {
		return licenseProvided;
	}

	/**
	 * A license is accepted only when its highest allowed major version is at least
	 * requiredVersion. With requiredVersion 5, a maximum of 5 turns the status green and enables
	 * Continue, while 4 shows the trial message in red with Continue disabled.
	 */
	protected void licenseProvided(License license) {
		licenseProvided = license;
		String message;
		if (license == null) {
			continueButton.setEnabled(false);
			statusLabel.setForeground(new Color(210, 30, 30));
			message = I18nTexts.I18N_MESSAGES.getString("license.serial.invalid"); 
		} else {
			if (license.getMaxMajorVersionNumberAllowedToBeUsed() >= requiredVersion) {
				continueButton.setEnabled(true);
				statusLabel.setForeground(new Color(30, 110, 30));
				message = I18nTexts.I18N_MESSAGES.getString("license.serial.valid"); 
			} else {
				continueButton.setEnabled(false);
				statusLabel.setForeground(new Color(210, 30, 30));
				
				message = I18nTexts.I18N_MESSAGES.getString("license.30Days.trial"); 
				
			}
		}
		statusLabel.setText(message);
	}

}
