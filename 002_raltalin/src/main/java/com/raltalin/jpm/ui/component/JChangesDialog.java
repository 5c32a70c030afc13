/*
 * Modal dialog that collects a text message and a checkbox choice and reports whether the user
 * approved. The caller shows it, and setVisible(true) blocks until OK or Cancel hides it. It then
 * reads getStatus to learn which button was pressed, getMessage for the text and isUpdate for the
 * checkbox.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class JChangesDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  public final static int APPROVE = 0;

  public final static int CANCEL = 1;

  /**
   * Holds APPROVE only after OK and CANCEL only after Cancel; closing the window another way
   * changes neither, so it stays at its default of CANCEL.
   */
  private int status = CANCEL;

  private JTextArea textArea;

  private JCheckBox updateCheck;

  /** Holds value of property message. */
  private String message;

  public int getStatus() {
    return status;
  }

  /** Getter for property message.
   * @return Value of property message.
   */
  public String getMessage() {
    // Null until OK is first pressed; the text area is copied here only in okAction, so Cancel
    // keeps whatever value an earlier OK stored.
    return this.message;
  }

  /**
   * Reads the checkbox live, so it reports the box's state even after Cancel; check getStatus
   * before acting on it.
   */
  public boolean isUpdate() {
    return updateCheck.isSelected();
  }

  public JChangesDialog() {
    super(SwingCommon.getApplication(), I18nTexts.I18N_ACTIONS.getString("server.save"), true); //$NON-NLS-1$
    setResizable(false);
    setLayout(new GridBagLayout());
    textArea = new JTextArea(10, 50);

    updateCheck = new JCheckBox(I18nTexts.I18N_RP
        .getString("other.updateFromServerAfterSave")); //$NON-NLS-1$

    JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok")); //$NON-NLS-1$
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okAction();
      }
    });

    JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel")); //$NON-NLS-1$
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Resets status when the same dialog is shown again after an earlier OK, so a later Cancel
        // is not reported as approval.
        status = CANCEL;
        setVisible(false);
      }
    });
    getRootPane().setDefaultButton(okButton);

    Insets insets = new Insets(5, 5, 5, 5);
    add(
      new JLabel(I18nTexts.I18N_RP.getString("server.enterMessageForChanges")), //$NON-NLS-1$
      new GridBagConstraints(
        0,
        0,
        1,
        1,
        0,
        0,
        GridBagConstraints.LINE_START,
        GridBagConstraints.NONE,
        insets,
        0,
        0));
    // Only the text area has non-zero weights and BOTH fill, so it alone takes any extra space in
    // the grid.
    add(
      textArea,
      new GridBagConstraints(
        0,
        1,
        1,
        1,
        1,
        1,
        GridBagConstraints.LINE_START,
        GridBagConstraints.BOTH,
        insets,
        0,
        0));
    add(
      updateCheck,
      new GridBagConstraints(
        0,
        2,
        1,
        1,
        0,
        0,
        GridBagConstraints.LINE_START,
        GridBagConstraints.NONE,
        insets,
        0,
        0));

    JPanel panel = new JPanel(new GridLayout(1, 2));
    panel.add(okButton);
    panel.add(cancelButton);
    // Weight x of 1 with LINE_END anchor and no fill keeps the OK and Cancel pair at its preferred
    // size, pushed to the trailing edge.
    add(
      panel,
      new GridBagConstraints(
        0,
        3,
        1,
        1,
        1,
        0,
        GridBagConstraints.LINE_END,
        GridBagConstraints.NONE,
        insets,
        0,
        0));
  }

  /**
   * The text is copied before hiding, so getMessage already holds it when the caller's blocking
   * setVisible call returns.
   */
  protected void okAction() {
    this.message = this.textArea.getText();
    status = APPROVE;
    setVisible(false);
  }
}
