/*
 * The constructor sets the range to today through seven days later, lays out the pickers, the
 * resource table and the template, then fills the table. A change to either date rebuilds every
 * row from the task tree. OK saves the edited template as the new default and hands a copy of the
 * rows to EmailManager, together with the template, task and dates. Each row's chosen state lives
 * in NotificationResource.selected and is toggled through the table's first column.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.mail.EmailManager;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.ui.UIManager;
import com.standbysoft.component.date.event.DateSelectionAdapter;
import com.standbysoft.component.date.event.DateSelectionEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog that emails each chosen human resource the tasks it works on between a start and an end
 * date, below the given task. The body is the editable email template.
 */
public class JEmailNotificationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final Task task;
	private final JCustomDatePicker startPicker = new JCustomDatePicker(false);
	private final JCustomDatePicker endPicker = new JCustomDatePicker(false);
	private final ResourcesModel model = new ResourcesModel();

	/**
	 * A resource to notify, with its tasks in the date range and whether it is chosen.
	 */
	public static class NotificationResource {
		private final HumanResource resource;
		private final List<Task> tasks = new ArrayList<Task>();
		/**
		 * New rows start chosen, and every rebuild makes fresh rows, so a changed date re-chooses
		 * all resources.
		 */
		private boolean selected = true;

		public NotificationResource(HumanResource resource) {
			this.resource = resource;
		}

		public boolean isSelected() {
			return selected;
		}

		public HumanResource getResource() {
			return resource;
		}

		public List<Task> getTasks() {
			return tasks;
		}
	}

	public JEmailNotificationDialog(Task task) {
		super(SwingCommon.getApplication(), I18nTexts.I18N_ACTIONS.getString("emailAssignments.tooltip"), true);
		this.task = task;
		// Both dates keep the current time of day; opened on the 10th at 09:00, the range runs to
		// the 17th at 09:00.
		Calendar c = Calendar.getInstance();
		startPicker.setSelectedDate(c.getTime());
		c.add(Calendar.DATE, 7);
		endPicker.setSelectedDate(c.getTime());
		startPicker.setDateFormat(UIManager.getInstance().getDateFormat());
		endPicker.setDateFormat(UIManager.getInstance().getDateFormat());
		// One listener serves both pickers, so any date change recollects. It is added after the
		// initial dates are set, so those first settings trigger nothing.
		DateSelectionAdapter rangeHandler = new DateSelectionAdapter() {
			public void dateSelectionChanged(DateSelectionEvent event) {
				model.collect();
			}
		};
		startPicker.addDateSelectionListener(rangeHandler);
		endPicker.addDateSelectionListener(rangeHandler);

		// The text area starts from EmailManager's default text and is 6 rows by 40 columns.
		final JTextArea template = new JTextArea(EmailManager.getInstance().getDefaultText(), 6, 40);
		template.setLineWrap(true);
		template.setWrapStyleWord(true);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		Insets in = new Insets(2, 2, 2, 2);
		// Labels sit in column 0 and pickers in column 1. The table and template span both columns
		// with weight 1, so they take any extra space.
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("task.startDate") + ":"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(startPicker, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("task.endDate") + ":"), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(endPicker, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		JScrollPane tableScroll = new JScrollPane(new JTable(model));
		tableScroll.setPreferredSize(new Dimension(400, 150));
		panel.add(tableScroll, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in, 0, 0));
		panel.add(new JLabel(I18nTexts.I18N_RP.getString("emailTemplate") + ":"), new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, in, 0, 0));
		panel.add(new JScrollPane(template), new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, in, 0, 0));

		JButton ok = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog closes before sending. The default text is stored before sendEmails,
				// so it is kept even if sending throws.
				dispose();
				EmailManager.getInstance().setDefaultText(template.getText());
				// Passes a copy of every row, chosen or not, with its selected flag. A later
				// collect cannot change the list being sent.
				EmailManager.getInstance().sendEmails(new ArrayList<NotificationResource>(model.rows), template.getText(),
						JEmailNotificationDialog.this.task, startPicker.getSelectedDate(), endPicker.getSelectedDate());
			}
		});
		JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter triggers OK.
		getRootPane().setDefaultButton(ok);
		// Needed because the initial setSelectedDate calls ran before the listeners existed.
		model.collect();
	}

	/**
	 * One row per human resource assigned to a leaf task below the task that overlaps the date
	 * range; the first column chooses the resource.
	 */
	private class ResourcesModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final List<NotificationResource> rows = new ArrayList<NotificationResource>();

		/**
		 * A null task or date leaves the table empty. Only leaf tasks that overlap the range are
		 * kept, with both ends inclusive: for a range of the 10th to the 17th, a task from the 5th
		 * to the 10th stays and one from the 18th to the 20th is skipped. Non-human resources are
		 * ignored. Rows follow the order in which each resource is first seen, thanks to the
		 * LinkedHashMap. A task is added once per assignment, so two assignments of one resource
		 * list the task twice.
		 */
		void collect() {
			rows.clear();
			Date start = startPicker.getSelectedDate(), end = endPicker.getSelectedDate();
			Map<HumanResource, NotificationResource> byResource = new LinkedHashMap<HumanResource, NotificationResource>();
			if (task != null && start != null && end != null) {
				for (Task t : task.getTaskList(true)) {
					if (!t.isLeaf() || t.getStartDate().after(end) || t.getEndDate().before(start))
						continue;
					for (Assignment a : t.getAssignments()) {
						if (!(a.getResource() instanceof HumanResource))
							continue;
						HumanResource r = (HumanResource) a.getResource();
						NotificationResource n = byResource.get(r);
						if (n == null) {
							n = new NotificationResource(r);
							byResource.put(r, n);
						}
						n.tasks.add(t);
					}
				}
			}
			rows.addAll(byResource.values());
			// Tells the JTable to reread all rows.
			fireTableDataChanged();
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			// Column titles: choose, resource name, email.
			return I18nTexts.I18N_RP.getString(column == 0 ? "other.file.select" : column == 1 ? "column.resource" : "column.email");
		}

		public Class<?> getColumnClass(int column) {
			// Boolean.class makes the JTable draw and edit column 0 as a check box.
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}

		public Object getValueAt(int row, int column) {
			NotificationResource n = rows.get(row);
			return column == 0 ? Boolean.valueOf(n.selected) : column == 1 ? n.resource.getName() : n.resource.getEmail();
		}

		public void setValueAt(Object value, int row, int column) {
			// Only Boolean.TRUE checks the row; null or any other value unchecks it.
			rows.get(row).selected = Boolean.TRUE.equals(value);
		}
	}
}
