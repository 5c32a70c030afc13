package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JApplication;
import com.raltalin.jpm.util.SystemUtilities;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JAboutDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public JAboutDialog(JFrame owner) {
        // True makes the dialog modal, so it blocks its owner frame until hidden.
        super(owner, true);

        Object[] aboutTitleParams = new Object[]{BuildFlags.getProductName()};
        // The product name fills placeholder {0} of the localized "help.about" pattern.
        setTitle(MessageFormat.format(I18nTexts.I18N_ACTIONS.getString("help.about"), aboutTitleParams));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContent(), BorderLayout.CENTER);
        pack();
        setResizable(false);
    }

    private JPanel createContent() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        Insets standardInset = new Insets(4, 4, 4, 4);
        final JButton button = new JButton(I18nTexts.I18N_RP.getString("other.close"));
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // This only hides the dialog; it does not dispose it.
                setVisible(false);

            }
        });

        // Enter triggers the button even on Mac, where the button is never added to the panel.
        getRootPane().setDefaultButton(button);

        mainPanel.add(new JLabel(BuildFlags.getProductName() + " " + JApplication.getApplicationVersion()), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, standardInset, 0, 0));
        // Stays null for viewer builds and when no user is configured; row 1 is then left empty
        // and the rows below keep their fixed grid indexes.
        String licenceMessage = null;
        // Trial non-viewer builds show the trial notice. Licensed non-viewer builds show "licensed
        // to: <user>".
        if (BuildFlags.TRIAL) {
            if (!BuildFlags.VIEWER) {
                licenceMessage = I18nTexts.I18N_RP.getString("other.trialVersion");
            }
        } else {
            if (!BuildFlags.VIEWER) {
                Object userObject = SwingCommon.getConfiguration().getValue(ConfigurationSetting.KEY_USER);
                if (userObject != null) {
                    licenceMessage = I18nTexts.I18N_RP.getString("other.licensedTo") + ": " + userObject.toString();
                }
            }
        }

        if (licenceMessage != null) {
            mainPanel.add(new JLabel(licenceMessage), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, standardInset, 0, 0));
        }

        mainPanel.add(new JLabel(I18nTexts.I18N_RP.getString("copyright.year") + " " + "Acme Widget Works" + ". " + I18nTexts.I18N_RP.getString("copyright.message")), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, standardInset, 0, 0));

        // Fills {0} with the Java version and {1} with the vendor in the localized "other.java"
        // pattern.
        Object[] javaParams = new Object[]{
                System.getProperty("java.version"),
                System.getProperty("java.vendor")};
        mainPanel.add(new JLabel(MessageFormat.format(I18nTexts.I18N_RP.getString("other.java"), javaParams)), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, standardInset, 0, 0));
        mainPanel.add(new JLabel(I18nTexts.I18N_RP.getString("other.visit") + ":"), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, standardInset, 0, 0));

        final JLabel visitLbl = new JLabel("<html><u>" + JApplication.getApplicationSite() + "</u></html>");
        visitLbl.setForeground(Color.BLUE);

        visitLbl.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent me) {
                // The browser is launched on a separate thread so the click handler returns at
                // once. If launching fails, the link text is replaced with a "go to" message
                // naming the site.
                new Thread() {

                    @Override
                    public void run() {
                        try {

                            new BrowserLauncher().openURLinBrowser(JApplication.getApplicationSite());

                        } catch (Exception e) {
                            LOGGER.logException("Error:", e);
                            visitLbl.setText(I18nTexts.I18N_RP.getString("other.goTo") + " " + JApplication.getApplicationSite());

                        }
                    }

                }.start();

            }
        });

        mainPanel.add(visitLbl, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, standardInset, 0, 0));
        if (!SystemUtilities.isOSMac()) {
            // Shares grid cell (0,5) with the link. The link anchors at LINE_START and the button
            // at LINE_END, so both sit on the last row.
            mainPanel.add(button, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, standardInset, 0, 0));
        }
        return mainPanel;

    }

}
