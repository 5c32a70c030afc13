/*
 * Lets the user pick a license file and shows whether it is valid, enabling the continue button
 * only for a valid license. A click opens a file chooser. An approved file then goes through
 * handleLicenseFile, which reads it, asks LicenseUtil to validate it and reports the result in the
 * status label. The two display helpers share one rule: an error message disables the continue
 * button and a success message enables it.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.LicenseUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

class BrowseLicenseFileAction implements ActionListener {

    private JButton continueButton;
    private JLabel licenseFileLabel;
    private JLabel statusLabel;
    /**
     * Created on the first click and then kept, so later dialogs open in whatever directory the
     * user last browsed to.
     */
    private JFileChooser fileChooser;

    public BrowseLicenseFileAction(JLabel licenseFileLabel, JLabel statusLabel, JButton continueButton) {
        this.licenseFileLabel = licenseFileLabel;
        this.statusLabel = statusLabel;
        this.continueButton = continueButton;
    }

    public void actionPerformed(ActionEvent ae) {
        if (fileChooser == null) {
            // The CURRENT_DIR setting is read only once, when the chooser is built; later changes
            // to that setting do not move an existing chooser.
            String currentDir = (String) SwingCommon.getConfiguration().getValue(ConfigurationSetting.CURRENT_DIR);
            fileChooser = new JFileChooser(new File(currentDir));
        }
        // The continue button is the dialog's parent, so the dialog opens over the window that
        // holds the button.
        int returnVal = fileChooser.showOpenDialog(continueButton);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            handleLicenseFile(fileChooser.getSelectedFile());
        }
    }

    private void displayError(String message) {
        statusLabel.setForeground(new Color(210, 30, 30));
        statusLabel.setText(message);
        continueButton.setEnabled(false);
    }

    private void displayMessage(String message) {
        statusLabel.setForeground(new Color(30, 110, 30));
        statusLabel.setText(message);
        continueButton.setEnabled(true);
    }

    private void handleLicenseFile(File f) {

        try {
            LOGGER.getLogger().info("Handling license file");
            // Only the length of these bytes is used, for logging. A read failure here jumps to
            // the catch block before LicenseUtil ever sees the file.
            byte[] license = readBinary(f);
            LOGGER.getLogger().info("Serial length: " + license.length);
            if (LicenseUtil.handleLicenseFile(f)) {
                displayMessage("<html>" + I18nTexts.I18N_MESSAGES.getString("license.validSerialNumber") + "</html>");
            } else {
                displayError("<html>" + I18nTexts.I18N_MESSAGES.getString("license.invalidSerialNumber") + "</html>");
            }
            // The path is shown for both valid and invalid licenses, but not when reading failed.
            licenseFileLabel.setText(f.getAbsolutePath());
        } catch (IOException ioe) {
            LOGGER.logException("Error:", ioe);
            displayError("<html>" + I18nTexts.I18N_MESSAGES.getString("license.failedToRead") + "</html>");
        }

    }

    private byte[] readBinary(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        byte[] result = new byte[fis.available()];
        fis.read(result);
        fis.close();
        return result;
    }

}
