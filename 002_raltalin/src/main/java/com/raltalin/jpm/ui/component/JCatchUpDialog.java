/*
 * Modal dialog that asks for a date and a scope, then catches up either the project task or the
 * given tasks to that date. OK runs okAction: it calls catchUp on each chosen task and records a
 * TaskCatchUpEdit for each one in a compound reschedule edit on the project. It then reschedules
 * the project tree and passes the closed edit to the project view's undo listeners. Cancel only
 * hides the dialog and leaves every task unchanged.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.TaskCatchUpEdit;
import com.standbysoft.component.date.DateSelectionException;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

public class JCatchUpDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private JDatePicker datePicker;

  private JRadioButton projectButton;

  private JRadioButton selectedTasksButton;

  private Task project;

  private JProjectView projectView;

  /**
   * Read only when the selected-tasks option is chosen; project is always the task whose tree is
   * rescheduled and on which the compound edit is built.
   */
  private List<Task> tasks;

  public JCatchUpDialog(JProjectView projectView, List<Task> tasks, Task project) {
    super(SwingCommon.getApplication(),
      I18nTexts.I18N_RP.getString("other.updateCompletionToDate"), true); //$NON-NLS-1$
    this.tasks = tasks;
    this.project = project;
    this.projectView = projectView;
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createContent(), BorderLayout.CENTER);
    pack();
    setLocationRelativeTo(SwingCommon.getApplication());
    setResizable(false);
  }

  private JPanel createContent() {
    JPanel panel = new JPanel(new GridBagLayout());
    Insets insets = new Insets(4, 4, 4, 4);

    datePicker = new JDatePicker(true);
    // Defaults to today, so OK without touching the picker catches up to the current date.
    datePicker.setSelectedDate(new Date());
    datePicker.setDateFormat(new SimpleDateFormat(UIManager.getInstance()
        .getDateFormat()));

    // If this throws, the exception is logged and the dialog is still built, so empty selection
    // may remain allowed.
    try {
      datePicker.setEmptySelectionAllowed(false);
    } catch (DateSelectionException e) {
      LOGGER.logException("Error:", e); //$NON-NLS-1$
    }
    datePicker.setEmptySelectionText(""); //$NON-NLS-1$
    projectButton = new JRadioButton(I18nTexts.I18N_RP
        .getString("other.currentProject")); //$NON-NLS-1$
    selectedTasksButton = new JRadioButton(I18nTexts.I18N_RP
        .getString("other.selectedTasks")); //$NON-NLS-1$
    // Selected tasks is the default scope; the ButtonGroup keeps at most one of the two options
    // selected at a time.
    selectedTasksButton.setSelected(true);
    ButtonGroup group = new ButtonGroup();
    group.add(projectButton);
    group.add(selectedTasksButton);

    panel.add(new JLabel(I18nTexts.I18N_RP
      .getString("other.updateCompletionToDate") + ":"), //$NON-NLS-1$ //$NON-NLS-2$
        new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
            insets, 0, 0));
    panel.add(datePicker, new GridBagConstraints(1, 0, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE,
        insets, 0, 0));
    panel.add(projectButton, new GridBagConstraints(0, 1, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE,
        insets, 0, 0));
    panel.add(selectedTasksButton, new GridBagConstraints(0, 2, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE,
        insets, 0, 0));

    panel.add(createButtonsPanel(), new GridBagConstraints(0, 3, 2, 1, 0, 0,
        GridBagConstraints.LINE_END, GridBagConstraints.NONE,
        insets, 0, 0));

    return panel;
  }

  private JPanel createButtonsPanel() {
    JPanel panel = new JPanel(new GridLayout());
    JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel")); //$NON-NLS-1$
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok")); //$NON-NLS-1$
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okAction();
      }
    });
    // Pressing Enter anywhere in the dialog triggers OK rather than Cancel.
    getRootPane().setDefaultButton(okButton);
    panel.add(okButton);
    panel.add(cancelButton);
    return panel;
  }

  protected void okAction() {
    Date date = datePicker.getSelectedDate();
    CompoundEdit edit = ExtendedCompoundEdit
        .createRescheduleMultipleEdit(project);
    // Project scope calls catchUp only on the project task itself and ignores the tasks list.
    if (projectButton.isSelected()) {
      TaskCatchUpEdit tcue = new TaskCatchUpEdit(project, date, "09/11/09 12:43:00"); //$NON-NLS-1$
      project.catchUp(date);
      edit.addEdit(tcue);
    }
    else {
      // With an empty tasks list no catch-up edit is added, yet the tree is still rescheduled and
      // an empty compound edit is still fired.
      for (Task task : this.tasks) {
        TaskCatchUpEdit tcue = new TaskCatchUpEdit(task, date, "09/11/09 12:43:01"); //$NON-NLS-1$
        task.catchUp(date);
        edit.addEdit(tcue);
      }
    }
    // Rescheduling runs once, after every catchUp call, and the compound edit is ended only
    // afterwards, so the fired edit is complete and closed.
    TaskPlanner.rescheduleTree(project);
    edit.end();
    UndoableEditEvent uee = new UndoableEditEvent(this, edit);
    projectView.fireUndoableEditHappened(uee);
    // The dialog is hidden, not disposed, matching the Cancel button.
    setVisible(false);
  }

}
