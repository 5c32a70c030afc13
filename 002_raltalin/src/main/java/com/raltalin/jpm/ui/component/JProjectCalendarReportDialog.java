/*
 * A modal dialog that lets the user pick one of a company's calendars and then shows a project
 * calendar report for it. setCompany should be called before the dialog is shown: it fills the
 * combo box with the company's calendars and preselects the one used by the current task. OK
 * builds a ProjectCalendarMainReport from the selected item, hides the dialog and opens the report
 * in a JReportsViewer. Cancel only hides it. A private helper asks for a PDF target file and
 * remembers the chosen folder in the configuration.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.PDFFileFilter;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.configuration.ConfigurationBasic;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ProjectCalendarMainReport;
import com.raltalin.jpm.reports.ui.JReportsViewer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JProjectCalendarReportDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The combo box is raw-typed. After setCompany it holds the elements of the company's calendar
	 * list, and the OK handler casts them to CalendarManager.
	 */
	private JComboBox calendarComboBox;

	
	private JPanel mainPanel;
	private JPanel calendarPanel;
	private JPanel buttonsPanel;
	
	private JLabel label = new JLabel(I18nTexts.I18N_RP.getString("reports.projectCalendar.msg"));
	private JLabel calendarLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.projectCalendar.calendar"));
	
	public JProjectCalendarReportDialog()
	{
		// The dialog is owned by the application frame and is modal.
		super(SwingCommon.getApplication(), true);
		
		calendarLabel.setLabelFor(calendarComboBox);
		calendarComboBox = new JComboBox();
		
		// create other controls
		Insets labelsInsets = new Insets(4, 4, 4, 4);
		Insets componentInsets = new Insets(4, 4, 4, 4);
		
		JButton btnOk = new JButton(
				I18nTexts.I18N_RP.getString("other.ok"));
		btnOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				
				// The selected item is cast to CalendarManager, so this relies on setCompany
				// having filled the model with CalendarManager instances.
				ProjectCalendarMainReport report =
					new ProjectCalendarMainReport((CalendarManager)calendarComboBox.getSelectedItem());
				// The dialog is hidden before the viewer is created, so the modal dialog is off
				// screen when the report appears.
				JProjectCalendarReportDialog.this.setVisible(false);
				new JReportsViewer(report.getPrint()).viewReport();
			}

		});
		JButton btnCancel = new JButton(
				I18nTexts.I18N_RP.getString("other.cancel"));
		btnCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				JProjectCalendarReportDialog.this.setVisible(false);
			}

		});

		this.calendarPanel = new JPanel(new GridBagLayout());
		this.calendarPanel.add(
				label, 
				new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, 
						GridBagConstraints.LINE_START, GridBagConstraints.NONE, 
						labelsInsets, 0, 0));
		this.calendarPanel.add(
				calendarLabel, 
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE, 
						labelsInsets, 0, 0));
		this.calendarPanel.add(
				this.calendarComboBox, 
				new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
						GridBagConstraints.LINE_START, GridBagConstraints.NONE, 
						componentInsets, 0, 0));
		
		this.buttonsPanel = new JPanel(new GridBagLayout());
		// The OK cell takes the spare horizontal space and is anchored LINE_END, so OK sits right
		// next to Cancel at the right edge.
		this.buttonsPanel.add(btnOk, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
						GridBagConstraints.LINE_END, GridBagConstraints.NONE, 
						labelsInsets, 0, 0));
		this.buttonsPanel.add(btnCancel, 
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
						GridBagConstraints.LINE_END, GridBagConstraints.NONE, 
						labelsInsets, 0, 0));
		
		this.mainPanel = new JPanel(new GridBagLayout());
		this.mainPanel.add(this.calendarPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
						GridBagConstraints.LINE_START, GridBagConstraints.NONE, 
						labelsInsets, 0, 0));
		this.mainPanel.add(this.buttonsPanel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
						GridBagConstraints.LINE_END, GridBagConstraints.NONE, 
						labelsInsets, 0, 0));
		
		// Pressing Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btnOk);
		this.setResizable(true);
		this.setModal(true);
				
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		// pack sizes the dialog first. setLocationRelativeTo(null) then centres that size on the
		// screen.
		this.pack();
		this.setLocationRelativeTo(null);

	}
	
	/**
	 * Shows a save chooser that opens in the configured current folder, filtered to PDF. It
	 * returns null on cancel, and also when the name ends in any extension other than ".pdf". The
	 * check is case-sensitive, so "plan.PDF" gives null. A name with no dot gets the extension
	 * added, so "plan" becomes "plan.pdf". Only the text after the last dot counts, so "a.b.pdf"
	 * is accepted. On success the file's parent folder is stored as the new current folder.
	 */
	@SuppressWarnings("unused")
	private File getSelectedFile() {
		ConfigurationBasic configuration = SwingCommon.getConfiguration();
		String currentDir = configuration.getValue(ConfigurationSetting.CURRENT_DIR).toString();
		JFileChooser fc = new JFileChooser(currentDir);
		
		fc.setDialogTitle(I18nTexts.I18N_ACTIONS.getString("file.printTo.tooltip"));
		fc.setFileFilter(new PDFFileFilter());
		
		if (fc.showSaveDialog(SwingCommon.getApplication()) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			int extIndex = file.getName().lastIndexOf(".");
			if (extIndex != -1) {
				if (!file.getName().substring(extIndex).equals(".pdf")) {
					return null;
				}
			} else {
				file = new File(file.getAbsolutePath() + ".pdf");
			}
			configuration.setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
			return file;
		} else {
			return null;
		}

	}
	
	/**
	 * The model is rebuilt from an array copy of the list, so later changes to the list do not
	 * show up here. The current task's calendar is then selected. In a non-editable combo box, an
	 * item that is not in the list leaves the model's default selection, the first entry, in
	 * place.
	 */
	public void setCompany(Company company) {
		List calendarList = company.getCalendarList();
		this.calendarComboBox.setModel(new DefaultComboBoxModel(calendarList.toArray()));
		this.calendarComboBox
			.setSelectedItem(company.getCurrentTask().getUsedCalendar());
		
	}
	
}
