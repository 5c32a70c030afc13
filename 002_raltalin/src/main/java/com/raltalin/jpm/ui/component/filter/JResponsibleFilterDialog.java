/*
 * Modal dialog that lets the user pick one User from a combo box. The caller shows it and reads
 * isCanceled and getSelectedUser once setVisible returns. ESC, the Cancel button and closing the
 * window set canceled. OK, which is also the default button and so fires on Enter, runs okAction
 * to clear canceled and store the combo's selection. Until OK is pressed, selectedUser keeps the
 * preselection passed to the constructor, so a cancelled dialog reports that initial value.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class JResponsibleFilterDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @uml.property name="usersCombo"
	 * @uml.associationEnd multiplicity="(1 1)"
	 */
	private JComboBox usersCombo;

	/**
	 * @uml.property name="users"
	 */
	private List<User> users;

	/**
	 * @uml.property name="selectedUser"
	 * @uml.associationEnd
	 */
	private User selectedUser;

	/**
	 * @uml.property name="canceled"
	 */
	private boolean canceled;

	public JResponsibleFilterDialog(Frame frame, String caption, List<User> users, User selectedUser) {
		super(frame, caption, true);

		setIconImage(SwingCommon.getApplication().getIconImage());

		// A null list becomes an empty one so createContent can call toArray and size on it; the
		// combo is then empty.
		if (users == null) {
			users = new LinkedList<User>();
		}
		this.users = users;
		this.selectedUser = selectedUser;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		// pack sizes the dialog before setLocationRelativeTo, so centering on the frame uses the
		// real size.
		pack();
		setLocationRelativeTo(frame);
		setResizable(false);
		// add ESC shortcut for closing dialog
		JRootPane rootPane = getRootPane();
		ActionMap actionMap = rootPane.getActionMap();
		// Escape is bound on the root pane for the whole focused window, so it cancels whichever
		// child has focus.
		actionMap.put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

		// Closing from the title bar also behaves like Cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only the flag is set here; hiding comes from the dialog's default close
				// operation.
				canceled = true;
			}
		});
	}

	/**
	 * @return
	 * @uml.property name="canceled"
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * @return
	 * @uml.property name="selectedUser"
	 */
	public User getSelectedUser() {
		// After OK this is the combo's item, which is null when the user list was empty.
		return selectedUser;
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		usersCombo = new JComboBox(users.toArray(new User[] {}));
		// With users present, the combo shows the preselected user if one was given, otherwise the
		// first entry; an empty list leaves nothing selected.
		if (users.size() != 0) {
			if (selectedUser != null) {
				usersCombo.setSelectedItem(selectedUser);
			} else {
				usersCombo.setSelectedIndex(0);
			}
		}

		panel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.task.forResponsible") + ":"),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(usersCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		// The button row spans both grid columns and sits at the line end, below the label and
		// combo.
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		return panel;
	}

	private JPanel createButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout());
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				setVisible(false);
			}
		});
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		// Setting the default button makes Enter trigger OK.
		getRootPane().setDefaultButton(okButton);
		panel.add(okButton);
		panel.add(cancelButton);

		return panel;
	}

	protected void okAction() {
		// canceled is reset to false here, so a dialog cancelled earlier and then confirmed
		// reports not cancelled.
		canceled = false;

		selectedUser = (User) usersCombo.getSelectedItem();

		setVisible(false);
	}
}
