package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog used to pick a project from a list
 */
public class JProjectListDialog extends JDialog
{

	// /////////////////////////ATTRIBUTES//////////////////////////////////////
	private static final long serialVersionUID = 1L;
	private JList list;
	private Task project;

	// /////////////////////////CREATORS////////////////////////////////////////
	/**
	 * Creates a modal dialog listing the projects of the company
	 * 
	 * @param project
	 *            The project selected initially
	 * @param title
	 *            The title of the dialog, also displayed across the top of
	 *            the list
	 */
	public JProjectListDialog(Task project, String title)
	{
		// Modal: setVisible(true) blocks until OK or Cancel hides the dialog, then the caller
		// reads getProject().
		super(SwingCommon.getApplication(), title, true);
		this.project = project;

		// Set the default size and layout manager
		setPreferredSize(new Dimension(450, 500));
		setLayout(new GridBagLayout());

		// Set the default close operation
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing from the title bar clears the choice, so it reads the same as Cancel.
				JProjectListDialog.this.project = null;
			}
		});

		// Build a list without its first item and select the given project
		Vector<Task> data = new Vector<Task>(project.getCompany().getRootTask()
				.getProjectTaskList());
		// The copy is changed, not the company's list; the first entry is always dropped, and an
		// empty list makes remove(0) throw.
		data.remove(0);
		list = new JList(data);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Becomes null when the selection is cleared.
				JProjectListDialog.this.project = (Task) JProjectListDialog.this.list
						.getSelectedValue();
			}
		});
        // The listener is already attached, so a selection made here also sets project.
        list.setSelectedValue(project, true);

		// Create two buttons
		JButton okButton = new JButton(I18nTexts.I18N_RP
				.getString("other.ok"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only hidden, not disposed; project keeps the last list selection.
				JProjectListDialog.this.setVisible(false);
			}
		});
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton(I18nTexts.I18N_RP
				.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cleared before hiding so the caller, released from the modal wait, sees null.
				JProjectListDialog.this.project = null;
				JProjectListDialog.this.setVisible(false);
			}
		});
		getRootPane().setDefaultButton(okButton);

		// Create the components
		Insets pad = new Insets(5, 5, 5, 5);
		JScrollPane scrollPane = new JScrollPane(list);
		add(new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 0D, 0D,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, pad, 0, 0));
		// Only the list has weights, so it takes all extra space; the buttons stay right-aligned
		// below it.
		add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1D, 1D,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, pad, 0, 0));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 0D, 0D,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE, pad, 0, 0));
	}

	/**
	 * Retrieves the selected project, or null if the dialog was cancelled
	 * 
	 * @return Task
	 */
	public Task getProject()
	{
		return this.project;
	}
}
