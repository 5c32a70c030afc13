/*
 * A modal, fixed-size registration dialog that shows a thank-you message, a row for choosing a
 * license file, a status line, and trial and continue buttons. The browse button's
 * BrowseLicenseFileAction is handed the license-file label, the status label and the continue
 * button, which starts disabled. Trial and continue both only hide the dialog, so a caller blocked
 * in setVisible(true) resumes. Closing the window ends the process instead.
 */
package com.raltalin.jpm.ui.component;

import static com.raltalin.jpm.common.gwt.BuildFlags.getProductName;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_RP;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class JStartDialogBinary extends JDialog {

  private static final long serialVersionUID = 1L;
  private JLabel            messageTextArea;
  private JLabel            locationLabel;
  private JLabel            licenseFileLabel;
  private JButton           browseButton;
  private JButton           trialButton;
  private JLabel            statusLabel;
  private JButton           continueButton;

  public JStartDialogBinary() {
    super();
    // The title joins the product name and the localized registration word with one space.
    setTitle(getProductName() + " " + I18N_RP.getString("other.registration"));
    setModal(true);
    setResizable(false);
    setSize(550, 180);

    // The product name is passed as argument 0 to the localized thank-you pattern.
    String text = MessageFormat.format(I18N_RP.getString("other.thankYou"), new Object[] { getProductName() });
    messageTextArea = new JLabel(text);

    locationLabel = new JLabel(I18N_RP.getString("other.location") + ": ");
    licenseFileLabel = new JLabel(I18N_RP.getString("other.selectALicenseFile"));
    // The icon is loaded from the classpath, and a zero margin keeps the button no larger than its
    // text and icon.
    browseButton = new JButton(I18N_RP.getString("other.browse"), new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Open16.gif")));
    browseButton.setMargin(new Insets(0, 0, 0, 0));
    statusLabel = new JLabel();

    continueButton = new JButton(I18N_RP.getString("other.continue"));
    // Continue starts disabled; the only shown code that gets a reference to it is the browse
    // action below.
    continueButton.setEnabled(false);
    continueButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    trialButton = new JButton(I18N_RP.getString("other.trialVersion"));
    trialButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    browseButton.addActionListener(new BrowseLicenseFileAction(this.licenseFileLabel, this.statusLabel, this.continueButton));

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createContent(), BorderLayout.CENTER);

    // The default close is turned off so the listener alone decides; closing exits the JVM with
    // status 0 rather than returning to the caller.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        System.exit(0);
      };
    });

    // A null reference centers the dialog on the screen.
    setLocationRelativeTo(null);
  }

  /**
   * Rows advance with gridy++ once each row is complete: row 0 holds the message across three
   * columns; row 1 holds the location label, the file label (weightx 1 takes the spare width) and
   * browse; row 2 holds the status line, whose weights absorb the spare height; row 3 holds trial
   * at bottom-left and continue at bottom-right.
   */
  private JPanel createContent() {
    JPanel panel = new JPanel(new GridBagLayout());
    int gridy = 0;
    Insets insets = new Insets(4, 4, 4, 4);

    panel.add(messageTextArea, new GridBagConstraints(0, gridy++, 3, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.BOTH, insets, 0, 0));

    panel.add(locationLabel, new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    panel.add(licenseFileLabel, new GridBagConstraints(1, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    panel.add(browseButton, new GridBagConstraints(2, gridy++, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

    panel.add(statusLabel, new GridBagConstraints(0, gridy++, 3, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
        GridBagConstraints.BOTH, insets, 0, 0));

    panel.add(trialButton, new GridBagConstraints(0, gridy, 2, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    panel.add(continueButton, new GridBagConstraints(2, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.LAST_LINE_END, GridBagConstraints.NONE, insets, 0, 0));

    return panel;
  }

}
