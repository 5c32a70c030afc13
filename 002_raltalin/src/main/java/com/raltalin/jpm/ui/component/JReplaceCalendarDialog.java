package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.CompanyCalendarEdit;
import com.raltalin.jpm.undo.HResourceCalendarEdit;
import com.raltalin.jpm.undo.TaskCalendarEdit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.undo.CompoundEdit;

/**
 * EN: JReplaceCalendarDialog is a class that create the dialog thats allows to
 * change the calendar to company, tasks or human resources by other.
 * 
 * CA: JReplaceCalendarDialog es una clase que crea el dialogo para poder
 * cambiar el calendario de empresa, de tareas o de recursos humanos a otro.
 */
public class JReplaceCalendarDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private CalendarManager calendarManager;

	private CalendarManager[] calendarArray;

	private CompoundEdit compoundEdit;

	/** Main company of the project. */
	protected Company ownerCompany;

	/**
	 * EN: Constructor of the class that initialize all variables and construct
	 * the dialog panel.
	 * 
	 * CA: Constructor de la clase que inicializa todas las variables y
	 * construye el panel del dialogo.
	 * 
	 * @param company
	 *            EN: Company of the project.
	 *            CA: Empresa del proyecto.
	 * @param parent
	 *            EN: Parent frame of the dialog.
	 *            CA: Ventana padre del dialogo.
	 * @param calendarManager
	 *            EN: Calendar that must be change.
	 *            CA: Calendario que a de ser modificado.
	 * @param calendarArray
	 *            EN: Array with the calendars.
	 *            CA: Array con los calendarios.
	 * @param compoundEdit
	 *            EN: CompoundEdit of the operation.
	 *            CA: CompoundEdit de la operacion.
	 */
	public JReplaceCalendarDialog(Company company, JFrame parent, CalendarManager calendarManager, CalendarManager[] calendarArray,
			CompoundEdit compoundEdit) {
		// The dialog is modal: showing it blocks the caller until Replace or Cancel hides it.
		super(parent, I18nTexts.I18N_RP.getString("other.replaceCalendar"), true);

		this.ownerCompany = company;
		this.calendarManager = calendarManager;
		this.calendarArray = calendarArray;
		// The compound edit belongs to the caller; this dialog only adds edits to it and never
		// ends it.
		this.compoundEdit = compoundEdit;

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createContent(), BorderLayout.CENTER);
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	/**
	 * EN: Method that want change the calendar for other to company calendar,
	 * tasks calendar and human resources calendar.
	 * 
	 * CA: Metodo que viene para cambiar el calendario por otro al calendario de
	 * empresa, calendario de las tareas y calendario de los recursos humanos.
	 * 
	 * @param oldCalendar
	 *            EN: Old calendar.
	 *            CA: Calendario antiguo.
	 * @param newCalendar
	 *            EN: New calendar.
	 *            CA: Calendario nuevo.
	 * @param compoundEdit
	 *            EN: CompoundEdit of the operation.
	 *            CA: CompoundEdit de la operacion.
	 */
	public void replace(CalendarManager oldCalendar, CalendarManager newCalendar, CompoundEdit compoundEdit) {
		// Identity comparison, not equals: only holders of this exact CalendarManager instance are
		// switched, and a calendar that merely matches in content stays as it is.
		if (ownerCompany.getCalendarManager() == oldCalendar) {
			// Each edit is built from the old and new calendar before the setter runs, so undo can
			// restore the reference the holder had.
			CompanyCalendarEdit undoableEdit = new CompanyCalendarEdit(ownerCompany, oldCalendar, newCalendar, "12/05/10 17:21:02");
			ownerCompany.setCalendarManager(newCalendar);
			compoundEdit.addEdit(undoableEdit);
		}
		// Tasks are walked from the root, so every task in the tree is checked, not only the
		// top-level ones.
		replaceCalendar(ownerCompany.getRootTask(), oldCalendar, newCalendar, compoundEdit);

		// Every human resource is checked, so one replacement can add several edits to the same
		// compound edit.
		for (HumanResource hr : ownerCompany.getHumanResources()) {
			if (hr.getOwnCalendar() == oldCalendar) {
				HResourceCalendarEdit undoableEdit = new HResourceCalendarEdit(hr, hr.getOwnCalendar(), newCalendar, "12/05/10 17:36:02");
				hr.setOwnCalendar(newCalendar);
				compoundEdit.addEdit(undoableEdit);
			}
		}
	}

	private void replaceCalendar(Task task, CalendarManager oldCalendar, CalendarManager newCalendar, CompoundEdit compoundEdit) {
		// Each task that uses the old calendar gets its own TaskCalendarEdit; tasks with any other
		// calendar are left out of the compound edit.
		if (task.getCalendar() == oldCalendar) {
			TaskCalendarEdit undoableEdit = new TaskCalendarEdit(task, oldCalendar, newCalendar, "12/05/10 17:35:02");
			task.setCalendar(newCalendar);
			compoundEdit.addEdit(undoableEdit);
		}
		// Recursion depth grows with the depth of the task tree; a task with an empty child list
		// ends that branch.
		Iterator<Task> i = task.getChildList().iterator();
		while (i.hasNext()) {
			Task child = i.next();
			replaceCalendar(child, oldCalendar, newCalendar, compoundEdit);
		}
	}

	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
		Insets insets = new Insets(4, 4, 4, 4);

		final JComboBox calendarCombo = new JComboBox();
		// The combo lists the calendars from the array given to the constructor, so the calendar
		// being replaced appears only if the caller put it in that array.
		calendarCombo.setModel(new DefaultComboBoxModel<CalendarManager>(calendarArray));

		JButton replace = new JButton(I18nTexts.I18N_RP.getString("other.replace"));
		replace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				CalendarManager calendar = (CalendarManager) calendarCombo.getSelectedItem();
				// The dialog is modal, so hiding it first lets the caller's blocked
				// setVisible(true) return while the edits are still being added to the compound
				// edit.
				setVisible(false);

				// A null selection, possible when the array is empty, is passed on unchanged as
				// the new calendar.
				replace(calendarManager, calendar, compoundEdit);
			}
		});

		JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});
		// Cancel is the default button, so pressing Enter leaves every calendar as it is.
		getRootPane().setDefaultButton(cancel);

		panel.add(new JLabel(I18nTexts.I18N_RP.getString("calendar.isUsed")), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(calendarCombo, new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		panel.add(replace, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		panel.add(cancel, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		return panel;
	}

}
