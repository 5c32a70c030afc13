/*
 * Shows a modal notice built from the `lockedFile.notLocked.message` text, with an OK button and a
 * "do not show again" check box. Ticking the box writes `false` to the `NETWORK_LOCKING`
 * configuration setting at once, before OK is pressed. The constructor builds the content, packs
 * it and centres it on the given frame.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JLockingDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private JCheckBox checkBox;

    public JLockingDialog(Frame frame, String title) {
        super(frame, title, true);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContent(), BorderLayout.CENTER);
        // `pack` runs before `setLocationRelativeTo`, so the centring uses the dialog's final
        // size.
        pack();
        setLocationRelativeTo(frame);
        setResizable(false);
    }

    private JPanel createContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);

        JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JLockingDialog.this.setVisible(false);
            }
        });

        this.checkBox = new JCheckBox(I18nTexts.I18N_RP
                .getString("other.doNotShowAgain"));
        // The box starts unticked each time the dialog is built.
        this.checkBox.setSelected(false);
        this.checkBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only the SELECTED change acts. Unticking afterwards does not set
                // `NETWORK_LOCKING` back, and closing the dialog without OK keeps the value
                // already written.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    SwingCommon.getConfiguration().setValue(ConfigurationSetting.NETWORK_LOCKING,
                            false);
            }
        });

        String message =  I18nTexts.I18N_MESSAGES
                .getString("lockedFile.notLocked.message");
        panel.add(new JLabel(message), new GridBagConstraints(0, 0, 2, 1,
                0.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, insets, 0, 0));
        // OK is right-aligned in column 1 of row 1, under the message, and the check box sits
        // alone at the left of row 2.
        panel.add(okButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(this.checkBox,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                        GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
                        0));

        return panel;
    }
}
