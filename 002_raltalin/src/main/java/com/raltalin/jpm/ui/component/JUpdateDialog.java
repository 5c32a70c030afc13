/*
 * Shows a modal notice that a newer version exists, with one upgrade button, a skip button and a
 * "do not show again" box. While the content is built, a query suffix is derived from the stored
 * serial number's purchase value. The visible upgrade button opens the platform's download link
 * with that suffix on a background thread, waits two seconds and ends the process. All three
 * upgrade buttons share one grid cell, and the operating system check makes only one of them
 * visible and the default button.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.license.KeyLicense;
import com.raltalin.jpm.license.SNManager;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.util.SystemUtilities;
import com.raltalin.util.Product;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JUpdateDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private JCheckBox checkBox;
    private Product product;
    /**
     * Suffix appended to the download link, set once in createContent: empty when no license
     * resolves, otherwise a "#t=...&s=..." fragment.
     */
    private String parameter;

    /**
     * Konstruktor des Update-Dialoges
     * @param frame der Frame
     * @param product Product
     */
    public JUpdateDialog(final Frame frame, final Product product) {
        // The third argument makes the dialog modal, so showing it blocks the caller until a
        // button hides it; pack then sizes it to the content, and the size is locked.
        super(frame, I18nTexts.I18N_RP.getString("other.newVersionAvailable"), true);
        this.product = product;
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(this.createContent(), BorderLayout.CENTER);
        this.pack();
        this.setResizable(false);
    }

    /**
     * Erzeugt den Inhalt des Dialoges
     * @return Panel
     */
    private JPanel createContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);
        JButton updateButtonMac;
        JButton updateButtonWindows;
        JButton updateButtonCross;
        JButton skipButton;

        // The configured serial number is resolved through the license manager; a null result
        // means no license, so the suffix stays empty and the link is opened unchanged.
        String strSN = (String) SwingCommon.getConfiguration().getValue(ConfigurationSetting.SERIAL_NUMBER);
        KeyLicense sn = (KeyLicense) SNManager.getInstance().handle(strSN);
        if (sn != null) {
            String crDate = sn.getPurchaseDate();
            // A license without a purchase value falls through to the fixed fragment in the else
            // branch.
            if (crDate != null) {
                // The checksum is the sum of the decimal digits of the purchase value, so "907"
                // gives 9+0+7 = 16 and the suffix "#t=907&s=16"; Character.digit returns -1 for a
                // non-digit, so each such character lowers the sum by one.
                int checksum = 0;
                for (int i = 0; i < crDate.length(); i++) {
                    checksum += Character.digit(crDate.charAt(i), 10);
                }
                this.parameter = "#t=" + crDate + "&s=" + checksum;
            } else {
                //Default wert
                this.parameter = "#t=1024263651739&s=49";
            }
        } else {
            this.parameter = "";
        }


        updateButtonMac = new JButton(I18nTexts.I18N_RP.getString("other.upgradeNow"));
        updateButtonMac.setVisible(false);
        updateButtonMac.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                // Hiding first ends the modal wait, then the browser is launched on its own thread
                // so this handler does not block on it; launch errors are only logged.
                JUpdateDialog.this.setVisible(false);
                (new Thread() {

                    public void run() {
                        try {
                            (new BrowserLauncher()).openURLinBrowser(JUpdateDialog.this.product.getLinkMac() + JUpdateDialog.this.parameter);
                        } catch (Exception ex) {
                            LOGGER.logException("Error:", ex);
                        }
                    }
                }).start();
                // The pause gives the launcher thread time to hand the link to the browser before
                // System.exit ends the JVM and every thread with it; an interrupt only shortens
                // the wait.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    //: keine maßnahme
                }
                System.exit(0);
            }
        });
        // Same flow as the macOS button, but with the Windows link.
        updateButtonWindows = new JButton(I18nTexts.I18N_RP.getString("other.upgradeNow"));
        updateButtonWindows.setVisible(false);
        updateButtonWindows.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                JUpdateDialog.this.setVisible(false);
                (new Thread() {

                    public void run() {
                        try {
                            (new BrowserLauncher()).openURLinBrowser(JUpdateDialog.this.product.getLinkWindows() + JUpdateDialog.this.parameter);
                        } catch (Exception ex) {
                            LOGGER.logException("Error:", ex);
                        }
                    }
                }).start();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    //: keine maßnahme
                }
                System.exit(0);
            }
        });

        // Same flow again with the cross-platform link, used for any operating system that is
        // neither macOS nor Windows.
        updateButtonCross = new JButton(I18nTexts.I18N_RP.getString("other.upgradeNow"));
        updateButtonCross.setVisible(false);
        updateButtonCross.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                JUpdateDialog.this.setVisible(false);
                (new Thread() {

                    public void run() {
                        try {
                            (new BrowserLauncher()).openURLinBrowser(JUpdateDialog.this.product.getLinkCross() + JUpdateDialog.this.parameter);
                        } catch (Exception ex) {
                            LOGGER.logException("Error:", ex);
                        }
                    }
                }).start();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    //: keine maßnahme
                }
                System.exit(0);
            }
        });


        skipButton = new JButton(I18nTexts.I18N_RP.getString("other.skipUpgrade"));
        skipButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                // Skip only hides the dialog, so the application keeps running.
                JUpdateDialog.this.setVisible(false);
            }
        });
        this.checkBox = new JCheckBox(I18nTexts.I18N_RP.getString("other.doNotShowAgain"));
        this.checkBox.setSelected(false);
        this.checkBox.addItemListener(new ItemListener() {

            public void itemStateChanged(final ItemEvent ev) {
                // Only the change to selected is stored, which turns off the startup update check;
                // clearing the box again does not write the setting back.
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    SwingCommon.getConfiguration().setValue(ConfigurationSetting.STARTUP_UPDATE, false);
                }
            }
        });
        // Exactly one upgrade button becomes visible and is made the root pane's default, so Enter
        // triggers the upgrade for the current operating system.
        if (SystemUtilities.isOSMac()) {
            updateButtonMac.setVisible(true);
            this.getRootPane().setDefaultButton(updateButtonMac);
        } else if (SystemUtilities.isOSWindows()) {
            updateButtonWindows.setVisible(true);
            this.getRootPane().setDefaultButton(updateButtonWindows);
        } else {
            updateButtonCross.setVisible(true);
            this.getRootPane().setDefaultButton(updateButtonCross);
        }
        // Placeholders in the localized message: {0} is the running version, {1} the offered
        // version and {2} the product name.
        Object args[] = {JApplication.getApplicationVersion(), product.getVersion(), "RationalPlan"};
        String strFormat = I18nTexts.I18N_RP.getString("other.updateToLatestVersion");
        MessageFormat messageForm = new MessageFormat(strFormat);
        strFormat = messageForm.format(args);
        panel.add(new JLabel(strFormat),
                new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        // All three upgrade buttons sit in cell (2,5); GridBagLayout skips invisible components,
        // so only the visible one takes the cell.
        panel.add(updateButtonMac,
                new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(updateButtonWindows,
                new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(updateButtonCross,
                new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(skipButton,
                new GridBagConstraints(3, 5, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(this.checkBox,
                new GridBagConstraints(0, 6, 4, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        return panel;
    }
}
