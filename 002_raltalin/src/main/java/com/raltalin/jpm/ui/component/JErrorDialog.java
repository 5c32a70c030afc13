/*
 * The constructor stores the message before calling createContent, which reads it, then packs the
 * dialog and centers it on the owner. Subclasses supply details by overriding getDetailsPanel.
 * This is only called when the toggle is first clicked, after construction has finished, so
 * subclass fields are ready by then.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Modal dialog that shows an error message with an OK button and a toggle button that shows or
 * hides the details component of {@link #getDetailsPanel()}.
 */
public class JErrorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final String message;
	protected JToggleButton detailsToggleBtn;

	public JErrorDialog(JFrame owner, String title, String message) {
		super(owner, title, true);
		this.message = message;
		setContentPane(createContent());
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * @return the details shown below the message, or null when there are none
	 */
	protected JComponent getDetailsPanel() {
		return null;
	}

	protected JPanel createContent() {
		final JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The message is wrapped in html tags, so the label renders any markup it contains.
		panel.add(new JLabel("<html>" + message + "</html>", UIManager.getIcon("OptionPane.errorIcon"), JLabel.LEADING), BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		detailsToggleBtn = new JToggleButton(I18nTexts.I18N_ACTIONS.getString("details"));
		detailsToggleBtn.addActionListener(new ActionListener() {
			// Built once and reused on every later toggle. If getDetailsPanel returns null, the
			// toggle changes state but nothing is shown.
			private JComponent details;

			public void actionPerformed(ActionEvent e) {
				if (details == null && getDetailsPanel() != null)
					details = new JScrollPane(getDetailsPanel());
				if (details == null)
					return;
				if (detailsToggleBtn.isSelected())
					panel.add(details, BorderLayout.CENTER);
				else
					panel.remove(details);
				panel.revalidate();
				panel.repaint();
				// Resizes the dialog to fit the details being shown or removed.
				pack();
			}
		});
		JButton ok = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(detailsToggleBtn);
		buttons.add(ok);
		panel.add(buttons, BorderLayout.SOUTH);
		// Enter closes the dialog.
		getRootPane().setDefaultButton(ok);
		return panel;
	}
}
