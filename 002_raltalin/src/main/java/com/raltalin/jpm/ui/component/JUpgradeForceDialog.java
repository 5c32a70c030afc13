/*
 * Shows a dialog that cannot be skipped, telling the user that the license does not cover the
 * version they are running and offering two ways out: buy a newer license or download an older
 * version. getInfoComponent builds the message panel, and each of its two links opens a browser
 * page on its own thread. licenseProvided checks each license the user enters against the
 * inherited requiredVersion. It then updates the inherited continueButton and statusLabel so that
 * the dialog can only be continued with a license that is new enough.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.key.License;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.util.JLink;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog requiring the user to buy a new license or use an older version. It can not be skipped.
 */
public class JUpgradeForceDialog extends JLicenseRequestDialog
{
    /**
     * Constructor.
     * 
     * @param license
     *            Expired, no longer supported version of license to be updated.
     * @param upgradeTrialStart
     *            date when upgrade trial started.
     * @param requiredVersion
     *            version that should be bought.
     * @param requiredUpgradeVersion
     *            version that is required to upgrade.
     */
    public JUpgradeForceDialog(License license, Date upgradeTrialStart, int requiredVersion,
        int requiredUpgradeVersion)
    {
        super(license, upgradeTrialStart, requiredVersion, requiredUpgradeVersion, true);

        // Base sizes are multiplied by the font scale and truncated to int. With a scale of 1.5
        // the dialog is 825x480 on macOS and 825x405 elsewhere, and the extra 50 base pixels of
        // height are given to macOS only.
        double scale = UIManager.getInstance().getFontScale();
        if (SystemUtilities.isOSMac())
        {
            // Sizing after the super call means these dimensions replace any size the superclass
            // constructor may have applied.
            setSize((int)(550 * scale), (int)(320 * scale));
        }
        else
        {
            setSize((int)(550 * scale), (int)(270 * scale));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent getInfoComponent(final License license, Date upgradeTrialStart)
    {
        String text1 = I18nTexts.I18N_MESSAGES.getString("license.newer");

        // The first argument is the next major version, so a license for major version 3 gives 4.
        // The second is the browse button's current label, letting the details text refer to that
        // button by its visible name.
        Object[] arguments =
                new Object[] { license.getMajorVersionNumber() + 1, browseButton.getText() };

        String details = MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("license.30Days.expiredDetails"),
            arguments);

        JPanel result = new JPanel(new GridBagLayout());

        Insets insets;
        // On macOS the components get no padding, and elsewhere every cell gets 3 pixels on each
        // side.
        if (SystemUtilities.isOSMac())
        {
            insets = new Insets(0, 0, 0, 0);
        }
        else
        {
            insets = new Insets(3, 3, 3, 3);
        }

        Icon icon;
        icon = javax.swing.UIManager.getIcon("OptionPane.warningIcon");
        // Layout grid: row 0 has the warning icon and the headline. Row 1 has the details spanning
        // both columns, and it is the only row with vertical weight and BOTH fill, so it takes all
        // extra space. Rows 2 and 3 hold the two link panels, spanning both columns without fill.
        result.add(new JLabel(icon), new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

        result.add(new JLabel(text1), new GridBagConstraints(1, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

        result.add(new JLabel(details), new GridBagConstraints(0, 1, 2, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, insets, 0, 0));

        JPanel newLicensePanel = new JPanel();
        newLicensePanel.add(new JLabel(I18nTexts.I18N_MESSAGES.getString("license.buyNewLicense")));

        final JLink upgradeLink = new JLink(I18nTexts.I18N_MESSAGES.getString("license.here"));
        upgradeLink.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                // Desktop.browse runs on a separate thread so that a slow or hanging browser
                // launch does not freeze the dialog while it handles the click.
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Desktop desktop = Desktop.getDesktop();
                            desktop.browse(new URI(getUpgradeLink(license)));
                        }
                        catch (Exception e)
                        {
                            // Any failure, such as an unsupported desktop or a malformed URI, is
                            // logged. The link text is then replaced by the application site
                            // address so the user can go there by hand.
                            LOGGER.logException("Error:", e);
                            upgradeLink.setText(I18nTexts.I18N_RP.getString("other.goTo")
                                    + " " + JApplication.getApplicationSite());
                        }
                    }
                };
                thread.start();
            }
        });
        newLicensePanel.add(upgradeLink);

        result.add(newLicensePanel, new GridBagConstraints(0, 2, 2, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

        JPanel olderVersionPanel = new JPanel();
        olderVersionPanel.add(new JLabel(I18nTexts.I18N_MESSAGES.getString("license.downloadOlderVersion")));

        final JLink olderVersionLink = new JLink(I18nTexts.I18N_MESSAGES.getString("license.here"));
        olderVersionLink.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                // Same pattern as the upgrade link, but it targets the page for the older version
                // built from the same license.
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Desktop desktop = Desktop.getDesktop();
                            desktop.browse(new URI(getDowngradeLink(license)));
                        }
                        catch (Exception e)
                        {
                            LOGGER.logException("Error:", e);
                            olderVersionLink.setText(I18nTexts.I18N_RP.getString("other.goTo")
                                    + " " + JApplication.getApplicationSite());
                        }
                    }
                };
                thread.start();
            }
        });
        olderVersionPanel.add(olderVersionLink);

        result.add(olderVersionPanel, new GridBagConstraints(0, 3, 2, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));

        return result;
    }

    /**
     * Sets the license which was provided by user. This setter should update fields and all visible components
     * according to the given <code>newLicense</code>.
     * 
     * @param newLicense
     *            provided license.
     */
    @Override
    protected void licenseProvided(License newLicense)
    {
        // The license is stored before validation, so even a null or insufficient license replaces
        // the previous one.
        licenseProvided = newLicense;
        String message;
        // A null license means the serial could not be accepted, so continuing stays disabled and
        // the status is shown in red.
        if (newLicense == null)
        {
            continueButton.setEnabled(false);
            statusLabel.setForeground(new Color(210, 30, 30));
            message = I18nTexts.I18N_MESSAGES.getString("license.serial.invalid");
        }
        else if (newLicense.getMaxMajorVersionNumberAllowedToBeUsed() >= requiredVersion)
        {
            continueButton.setEnabled(true);
            statusLabel.setForeground(new Color(30, 110, 30));
            message = I18nTexts.I18N_MESSAGES.getString("license.serial.valid");
        }
        else
        {
            continueButton.setEnabled(false);
            statusLabel.setForeground(new Color(210, 30, 30));
            message = I18nTexts.I18N_MESSAGES.getString("license.older");
        }
        statusLabel.setText(message);
    }
}
