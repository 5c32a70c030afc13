/*
 * Modal dialog for choosing a date range, with the start picker preset to midnight today and the
 * finish picker to the last millisecond of the day seven days later. Only OK copies the picker
 * values into the fields behind the getters; Cancel and closing just hide the dialog. Because the
 * dialog is modal, a caller can call setVisible(true), which blocks, and then read the getters.
 * Null from them means OK was never pressed, and after a cancel they keep whatever the last OK
 * stored.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JDateRangeFilterDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written only by okAction, so both stay null until the first OK and are not cleared by a
	 * later cancel.
	 */
	private Date startDate,
				 finishDate;
	
	private JDatePicker startPicker, finishPicker;
	
	public JDateRangeFilterDialog(Frame owner, String title) {
		// The true flag makes the dialog modal, so setVisible(true) does not return until one of
		// the buttons hides it.
		super(owner, title, true);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		
		// pack runs after the content is added, so the fixed, non-resizable size fits the pickers
		// and buttons.
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
	}
	
	public Date getFinishDate() {
		return finishDate;
	}
	
	public Date getStartDate() {
		return startDate;
	}
	
	private JPanel createContent() {
		JPanel main = new JPanel(new GridBagLayout());
		
		Insets ins = new Insets(4, 4, 4, 4);
		
		Calendar cal = Calendar.getInstance();
		
		startPicker = new JDatePicker(false);
		// Disallowing an empty selection means a picker always holds a date, so okAction never
		// reads an empty choice; the checked exception is ignored here.
		try {
			startPicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
		}
		startPicker.setEmptySelectionText("");
		
		// Clears the time fields so the default start is 00:00:00.000 today.
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		startPicker.setSelectedDate(cal.getTime());
		
		startPicker.setDateFormat(new SimpleDateFormat(UIManager.getInstance().getDateFormat()));
		
		finishPicker = new JDatePicker(false);
		try {
			finishPicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
		}
		finishPicker.setEmptySelectionText("");
		finishPicker.setDateFormat(new SimpleDateFormat(UIManager.getInstance().getDateFormat()));
		
		// Still at midnight today: adding 7 days gives midnight of day D+7, and setting
		// HOUR_OF_DAY to 24 rolls leniently to midnight of D+8. Subtracting 1 ms then yields
		// 23:59:59.999 on D+7, so the whole seventh day lies inside the range.
		cal.add(Calendar.DATE, 7);
		cal.set(Calendar.HOUR_OF_DAY, 24);
		cal.setTimeInMillis(cal.getTimeInMillis() -1);
		
		finishPicker.setSelectedDate(cal.getTime());
		
		main.add(new JLabel(I18nTexts.I18N_RP.getString("filter.task.dateRange") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
		main.add(new JLabel(I18nTexts.I18N_RP.getString("task.startDate") + ":"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
		main.add(startPicker, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
		main.add(new JLabel(I18nTexts.I18N_RP.getString("task.endDate") + ":"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
		main.add(finishPicker, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, ins, 0, 0));
		
		// The buttons row spans both grid columns and is aligned to the line end, under the
		// pickers.
		main.add(createButtonsPanel(), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, ins, 0, 0));
		
		return main;
	}
	
	private JPanel createButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout());
		
		final JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancel.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		final JButton ok = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		ok.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
		
		// Makes Enter trigger OK.
		getRootPane().setDefaultButton(ok);
		
		panel.add(ok);
		panel.add(cancel);
		
		return panel;
	}
	
	/**
	 * Reads both pickers, then hides the dialog, which releases the caller blocked in
	 * setVisible(true); subclasses may override it.
	 */
	protected void okAction() {
		startDate = startPicker.getSelectedDate();
		finishDate = finishPicker.getSelectedDate();
		
		setVisible(false);
	}
}
