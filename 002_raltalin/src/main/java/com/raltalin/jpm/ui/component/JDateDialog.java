package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.i18n.I18nTexts;
import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.swing.JMonthView;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A modal dialog for selecting a date
 * 
 */
public class JDateDialog extends JDialog
{
	/**
	 * Serial identifier for persistence
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The JMonthView control
	 */
	private JMonthView monthView;
	
	/**
	 * The selected date
	 */
	private Date selectedDate;
	
	/**
	 * Constructor
	 * 
	 * @param frame The parent frame for this dialog
	 */
	public JDateDialog(JFrame frame)
	{
		super(frame, I18nTexts.I18N_RP.getString("other.selectedDate"), true);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		
		pack();
		setResizable(false);
	}
	
	/**
	 * Create the content panel
	 * 
	 * @return The content panel
	 */
	private JPanel createContent()
	{
		// Create main panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		Insets insets = new Insets(4, 4, 4, 4);
		
		// Create date selection panel
		monthView = new JMonthView();
		// The none button is hidden and no date is preselected, so the user must click a day to
		// get a value.
		monthView.setNoneButtonVisible(false);
		monthView.setSelectedDate(null);
		// Single selection means getFirstDate in the listener is the one chosen day.
		monthView.setSelectionMode(DateSelectionModel.SelectionMode.SINGLE);
		monthView.addDateSelectionListener(new DateSelectionAdapter(){
			/*
			 * (non-Javadoc)
			 * 
			 * @see com.standbysoft.component.date.event.DateSelectionListener#dateSelectionChanged(com.standbysoft.component.date.event.DateSelectionEvent)
			 */
			public void dateSelectionChanged(DateSelectionEvent e)
			{
				// Kept after every change, so after the dialog closes it holds the last clicked
				// day, or null if none was clicked.
				selectedDate = e.getFirstDate();
			}
		});
		
		// Create OK button
		JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener(){
			/*
			 * (non-Javadoc)
			 * 
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e)
			{
				// OK only hides the modal dialog, which returns control to the caller of
				// setVisible(true) so it can read getSelectedDate; closing by the window frame
				// keeps whatever was last clicked.
				setVisible(false);
			}
		});
		
		// Enter triggers OK.
		getRootPane().setDefaultButton(okButton);
		
		// Add components
		mainPanel.add(monthView, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		mainPanel.add(okButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		
		return mainPanel;
	}
	
	/**
	 * Get the selected date
	 * 
	 * @return The selected date
	 */
	public Date getSelectedDate()
	{
		return selectedDate;
	}
	
	/**
	 * Returns the JMonthView control
	 * 
	 * @return The JMonthView control
	 */
	public JMonthView getMonthView()
	{
		return monthView;
	}
}
