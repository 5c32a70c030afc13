/*
 * Modal dialog that lets the user choose a start and finish date for a filter. The dates come from
 * the constructor, or default to today at midnight and to the last millisecond of the day seven
 * days later. The caller builds it, shows it (which blocks because it is modal), then reads
 * isCanceled and the two getters. OK copies the pickers' selections into the fields and hides the
 * dialog. Cancel, Escape and closing the window set canceled and leave the fields as they were
 * passed in.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JCustomDatePicker;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class JDateRangeFilterDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	private Date startDate;
	private Date finishDate;
	
	private JDatePicker startPicker, finishPicker;
	
	/**
	 * Starts false and is set true by Cancel, Escape or closing the window; only okAction sets it
	 * back to false.
	 */
	private boolean canceled;
	
	public JDateRangeFilterDialog(Frame frame, String title, Date startDate, Date finishDate) {
		
		// The true flag makes the dialog modal, so showing it blocks the caller until an action
		// hides it.
		super(frame, title, true);
		
		this.startDate = startDate;
		this.finishDate = finishDate;
		
		setIconImage(SwingCommon.getApplication().getIconImage());
		
		getContentPane().setLayout(new BorderLayout());
		
		getContentPane().add(createContent(), BorderLayout.CENTER);
		
		// Packing after the content is added sizes the dialog to the pickers and buttons;
		// centering afterwards uses that final size.
		pack();
        
        setLocationRelativeTo(frame);
        
        setResizable(false);
		
		AbstractAction escapeAction = new AbstractAction() {
	
            public void actionPerformed(ActionEvent e) {
            	canceled = true;
            	setVisible(false);
            }
        };
        
        JRootPane rootPane = getRootPane();

        ActionMap actionMap = rootPane.getActionMap();

        actionMap.put("escape", escapeAction);
        
        // WHEN_IN_FOCUSED_WINDOW lets Escape work whichever picker or button has focus.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape"); 

        // Closing from the title bar also behaves like Cancel.
        addWindowListener(new WindowAdapter() {
            // Only the flag is set here; JDialog's default close operation hides the window, which
            // ends the modal wait.
            public void windowClosing(WindowEvent e) {
                canceled = true;
            }
        });
		
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * Returns the constructor's value, possibly null, unless OK was pressed.
	 */
	public Date getFinishDate() {
		return finishDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	private JPanel createContent() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		Insets in = new Insets(4, 4, 4, 4);
		
		// Truncated to midnight today in the default time zone; it seeds the start default and is
		// the base for the finish default.
		Calendar c = Calendar.getInstance();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
		
		startPicker = new JCustomDatePicker(false);
		try {
			startPicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {}
		startPicker.setEmptySelectionText("");
		if (startDate == null)
			startPicker.setSelectedDate(c.getTime());
		else
			startPicker.setSelectedDate(startDate);
		startPicker.setDateFormat(new SimpleDateFormat(UIManager.getInstance().getDateFormat()));
		
		finishPicker = new JCustomDatePicker(false);
		try {
			finishPicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {}
		finishPicker.setEmptySelectionText("");
		finishPicker.setDateFormat(new SimpleDateFormat(UIManager.getInstance().getDateFormat()));
		// Because Calendar is lenient, day D at 00:00 plus 7 days gives D+7 00:00. Setting
		// HOUR_OF_DAY to 24 rolls that to D+8 00:00, and subtracting 1 ms gives D+7 23:59:59.999,
		// so the whole last day is included.
		if (finishDate == null) {
			c.add(Calendar.DAY_OF_MONTH, 7);
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.setTimeInMillis(c.getTimeInMillis() - 1);
			finishPicker.setSelectedDate(c.getTime());
		} else
			finishPicker.setSelectedDate(finishDate);
		
		// Row 0 holds the heading label, rows 1 and 2 hold the start and finish label/picker
		// pairs, and row 3 holds the buttons, spanning both columns and aligned to the line end.
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.task.dateRange") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("task.startDate") + ":"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(startPicker, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("task.endDate") + ":"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(finishPicker, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, in, 0, 0));
		
		
		return panel;
	}
	
	private JPanel createButtonsPanel() {
		
		JPanel buttonsPanel = new JPanel(new GridLayout());
		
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
		
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
		
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		
		return buttonsPanel;
	}
	
	/**
	 * Protected so it can be overridden; the pickers' current selections become what getStartDate
	 * and getFinishDate return.
	 */
	protected void okAction() {
		
		canceled = false;
		
		startDate = startPicker.getSelectedDate();
		finishDate = finishPicker.getSelectedDate();
		
		setVisible(false);
		
	}
	
}
