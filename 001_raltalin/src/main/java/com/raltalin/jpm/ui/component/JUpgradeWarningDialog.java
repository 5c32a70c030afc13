/*
 * Builds the warning shown for a licence, sized by font scale and platform. Its information panel
 * holds a warning icon, a heading, a details line and an offer to download an older version.
 * getDetails supplies the details text and can be overridden, as JUpgradeForceDialog does.
 * getInfoComponent fetches versions.xml from the product home and picks a version released within
 * a year of the licence's purchase date. It names that version in the offer, and clicking the link
 * opens the downgrade link from a background thread.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.dB.xml.ClientVersionLoader;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.JLink;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.Product;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JUpgradeWarningDialog extends JLicenseRequestDialog {
	private static final long serialVersionUID = 1L;

	public JUpgradeWarningDialog(License license, Date upgradeTrialStart) {
		super(license, upgradeTrialStart, true);

		// Sizes scale with the font scale, e.g. 1.5 gives 975 by 480 on Mac and 975 by 405
		// elsewhere.
		double scale = UIManager.getInstance().getFontScale();
		if (SystemUtilities.isOSMac()) {
			this.setSize((int) (650 * scale), (int) (320 * scale));
		} else {
			this.setSize((int) (650 * scale), (int) (270 * scale));
		}
	}

	/**
	 * The deadline is the trial start plus 30 days, with Calendar carrying into the next month or
	 * year; only the local reference is reassigned, so the caller's Date is untouched.
	 */
	protected String getDetails(Date upgradeTrialStart) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(upgradeTrialStart);
		calendar.add(Calendar.DAY_OF_MONTH, 30);
		upgradeTrialStart = calendar.getTime();
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

		Object[] arguments = { dateFormat.format(upgradeTrialStart), browseButton.getText() };
		String details = MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("license.30Days.details"), arguments);
		return details;
	}

	@Override
	protected JComponent getInfoComponent(final License license, Date upgradeTrialStart) {
		String text1 = I18nTexts.I18N_MESSAGES.getString("license.newer");
		String details = getDetails(upgradeTrialStart);
		JPanel result = new JPanel(new GridBagLayout());
		Insets insets;
		if (SystemUtilities.isOSMac()) {
			insets = new Insets(0, 0, 0, 0);
		} else {
			insets = new Insets(3, 3, 3, 3);
		}
		Icon icon = javax.swing.UIManager.getIcon("OptionPane.warningIcon");
		result.add(new JLabel(icon), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		result.add(new JLabel(text1), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));
		// The details label spans both columns and takes all spare space.
		result.add(new JLabel(details), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.LINE_START,
				GridBagConstraints.BOTH, insets, 0, 0));

		JPanel olderVersionPanel = new JPanel(new GridBagLayout());
		// Stays null if loading fails or no entry qualifies, which selects the fallback text
		// below.
		Product maxProduct = null;

		try {

			URL site = new URL(Constants.getRationalplanHome() + "versions.xml");
			LOGGER.log("loading versions from url");

			// The list is loaded inline while this panel is built; any failure, from the network
			// or from the licence date, lands in the catch below.
			List<Product> products = new ClientVersionLoader().loadProducts(site, null);
			
			/* Calculate the maximum date of the upgrade*/
			Date maxUpgradeDate = license.getPurchaseDateAsDate();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(maxUpgradeDate);
			calendar.add(Calendar.YEAR, 1);
			maxUpgradeDate = calendar.getTime();
			
			/* Find the product version of the upgrade interval*/
			for (Product product : products) {
				// Takes the first entry, in the order loadProducts returns them, whose name
				// matches this build's product and whose date is strictly before the cutoff; a
				// later qualifying entry is not considered.
				if (product.getName().equals(BuildFlags.getProductName())) {
					Date siteDate = product.getDate();
					if (maxUpgradeDate.after(siteDate)) {
						maxProduct = product;
						break;
					}
				}
			}

		} catch (Throwable exc) {
			LOGGER.logException("Exception while Checking for updates", exc);
		}
		
		String text;
		if (maxProduct == null) {
			// "3.x" fills the same pattern when no version was found.
			text = MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("license.downloadOlderVersion"), "3.x");
		} else {
			text = MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("license.downloadOlderVersion"), maxProduct.getVersion().toString());
		}
		
		olderVersionPanel.add(new JLabel(text),
				new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

		// Final so the background thread can change its text; on a browse failure the link shows a
		// go-to message with the application site instead.
		final JLink olderVersionLink = new JLink(I18nTexts.I18N_MESSAGES.getString("license.here"));
		olderVersionLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				Thread t = new Thread() {
					public void run() {
						try {
							Desktop desktop = Desktop.getDesktop();
							desktop.browse(new URI(getDowngradeLink(license)));
						} catch (Exception ex) {
							LOGGER.logException("Error:", ex);
							olderVersionLink.setText(I18nTexts.I18N_RP.getString("other.goTo") + " "
									+ JApplication.getApplicationSite());
						}

					}
				};
				t.start();
			}
		});
		olderVersionPanel.add(olderVersionLink,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
						0, 0));

		result.add(olderVersionPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, insets, 0, 0));

		return result;
	}
}
