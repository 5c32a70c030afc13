/*
 * Modal dialog for picking a start and finish date to filter tasks by. Each picker is filled from
 * the constructor's date, or from a default when that date is null: today at midnight for the
 * start, and the last millisecond of the day seven days later for the finish. OK copies both
 * picker values into the fields and clears the canceled flag. Cancel, Escape and the title-bar
 * close button set the flag instead and leave the fields unchanged. Because the dialog is modal,
 * the caller's setVisible(true) blocks until it is hidden; the caller should then check isCanceled
 * before reading the getters.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.i18n.I18nTexts;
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
	
	private JDatePicker startPicker;
	private JDatePicker finishPicker;

	/**
	 * Starts false and is changed only by the OK, Cancel, Escape and window-close handlers.
	 */
	private boolean canceled;

	public JDateRangeFilterDialog(Frame owner, String title, Date startDate, Date finishDate) {
		// The final true makes the dialog modal, so showing it blocks the caller until one of the
		// handlers hides it.
		super(owner, title, true);
		this.startDate = startDate;
		this.finishDate = finishDate;
		setIconImage(SwingCommon.getApplication().getIconImage());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);

		// The dialog is sized only after createContent has built every component, so the pack
		// covers the full layout.
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
		
	    JRootPane rootPane = this.getRootPane();

	    ActionMap actionMap = rootPane.getActionMap();
	    actionMap.put("escape", new AbstractAction() {
	    	@Override
	        public void actionPerformed(ActionEvent e) {
	    		JDateRangeFilterDialog.this.canceled = true;
	    		JDateRangeFilterDialog.this.setVisible(false);
	        }
	    });

	    // WHEN_IN_FOCUSED_WINDOW lets Escape cancel the dialog no matter which picker or button
	    // has focus.
	    InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
	    		, "escape");

	    // Closing from the title bar also behaves like Cancel.
	    addWindowListener(new WindowAdapter() {
	    	public void windowClosing(WindowEvent e) {
	    		canceled = true;
	    	}
	    });
	}
	
	/**
	 * Only meaningful after the dialog has been hidden again; before that it still reads false.
	 */
	public boolean isCanceled() {
		return canceled;
	}
	
	public Date getFinishDate() {
		return finishDate;
	}
	
	public Date getStartDate() {
		return startDate;
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);
		// Each field is cleared to give today at 00:00:00.000, the default start date, and the
		// base for the default finish date.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		startPicker = new JCustomDatePicker(false);
		try {
			// A DateSelectionException here is ignored, so the picker keeps its own setting.
			startPicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			// do nothing
		}
		startPicker.setEmptySelectionText("");
		if(startDate==null){
			// getTime returns a separate Date, so the later changes to c do not alter the start
			// shown here.
			startPicker.setSelectedDate(c.getTime());
		} else{
			startPicker.setSelectedDate(startDate);
		}
		startPicker.setDateFormat(new SimpleDateFormat(Common.getDateFormat()));
		finishPicker = new JCustomDatePicker(false);
		try {
			finishPicker.setEmptySelectionAllowed(false);
		} catch (DateSelectionException e) {
			// do nothing
		}
		finishPicker.setEmptySelectionText("");
		finishPicker.setDateFormat(new SimpleDateFormat(Common.getDateFormat()));
		if(finishDate==null){
			// Example: from day d at 00:00, adding 7 days gives day d+7. Hour 24 then rolls
			// leniently to day d+8 at 00:00, and subtracting 1 ms gives day d+7 at 23:59:59.999.
			// The default range therefore covers eight whole days.
			c.add(Calendar.DAY_OF_MONTH, 7);
			c.set(Calendar.HOUR_OF_DAY, 24);
			c.setTimeInMillis(c.getTimeInMillis() - 1);
			finishPicker.setSelectedDate(c.getTime());
		} else{
			finishPicker.setSelectedDate(finishDate);
		}
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("filter.task.dateRange") + ":"),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						insets, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("task.startDate") + ":"),
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						insets, 0, 0));
		panel.add(startPicker,
				new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						insets, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("task.endDate") + ":"),
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						insets, 0, 0));
		panel.add(finishPicker,
				new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						insets, 0, 0));
		// buttons
		panel.add(createButtonsPanel(), new GridBagConstraints(0, 3, 2, 1, 0.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets,
				0, 0));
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
			public void actionPerformed(ActionEvent evt) {
				okAction();
			}
		});
		// Making OK the default button means Enter in the dialog runs okAction.
		getRootPane().setDefaultButton(okButton);
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}

	/**
	 * Subclasses can override this method; it is the only place that copies the picker dates into
	 * startDate and finishDate.
	 */
	protected void okAction() {
		canceled = false;
		startDate = startPicker.getSelectedDate();
		finishDate = finishPicker.getSelectedDate();
		setVisible(false);
	}

}
