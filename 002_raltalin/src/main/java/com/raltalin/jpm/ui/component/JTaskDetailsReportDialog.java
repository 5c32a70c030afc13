/*
 * A modal dialog that selects one task of the currently selected company document by numeric ID,
 * shows it in a disabled detail view and prints a task-details report. OK looks the ID up and
 * stores the result in selectedTask. On success it enables print and the three subreport check
 * boxes and shows the task; on failure it disables print and reports the typed text. Print builds
 * TaskDetailsMainReport from selectedTask and the check-box states, hides the dialog and opens the
 * report viewer.
 */
package com.raltalin.jpm.ui.component;

import static com.raltalin.jpm.i18n.I18nTexts.I18N_MESSAGES;
import static com.raltalin.jpm.i18n.I18nTexts.I18N_RP;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.TaskDetailsMainReport;
import com.raltalin.jpm.reports.ui.JReportsViewer;
import com.raltalin.jpm.ui.component.task.JTaskDetailsView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class JTaskDetailsReportDialog extends JDialog {

  private static final long    serialVersionUID = 1L;

  /**
   * The detail view is kept disabled and only displays the task found by OK.
   */
  private JTaskDetailsView     taskDetailsView;

  private JPanel               mainPanel;
  private JPanel               taskPanel;
  private JPanel               subreportsPanel;
  private JCheckBox            resourcesCheckBox;
  private JCheckBox            predecessorsCheckBox;
  private JCheckBox            successorsCheckBox;

  private JFormattedTextField  taskIdTextField;
  private JButton              okButton;
  private JButton              print;
  private JButton              cancel;
  private JLabel               taskIdLabel;
  /**
   * Written only by OK's listener and read only by print's listener.
   */
  private Task                 selectedTask;

  public JTaskDetailsReportDialog() {

    // The application frame owns the dialog, and true makes it modal.
    super(SwingCommon.getApplication(), true);
    Insets insets = new Insets(4, 4, 4, 4);

    this.taskDetailsView = new JTaskDetailsView();
    this.taskDetailsView.setEnabled(false);

    this.taskIdLabel = new JLabel(I18N_RP.getString("reports.taskDetails.taskId"));

    this.okButton = new JButton(I18N_RP.getString("other.ok"));
    this.okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The company is fetched on every click, so the lookup uses whichever document is selected
        // at that moment; the cast requires it to be a CompanyDocument.
        Company company = ((CompanyDocument)SwingCommon.getProjectDocumentManager().getSelectedDocument()).getData();
        // An empty field is ignored without a message; otherwise the ID is the field's committed
        // value, since the shown text carries grouping separators such as "1,000".
        if (!"".equals(taskIdTextField.getText())) {
          // An unknown ID replaces the previous selectedTask by null, so print is disabled again.
          selectedTask = company.getTaskForId(((Number) taskIdTextField.getValue()).longValue());
          if (selectedTask != null) {
            print.setEnabled(true);

            // The check boxes are enabled on the first successful lookup; a later failed lookup
            // disables only print.
            resourcesCheckBox.setEnabled(true);
            predecessorsCheckBox.setEnabled(true);
            successorsCheckBox.setEnabled(true);
            // setTasks takes a list, so the single task is wrapped in a one-element list.
            List<Task> taskList = new LinkedList<Task>();
            taskList.add(selectedTask);
            taskDetailsView.setTasks(taskList);
            // The view is disabled again after loading so it stays display-only.
            taskDetailsView.setEnabled(false);
          }
          else {
            print.setEnabled(false);
            // The message shows the field's text as displayed, for example "1,000" with its
            // separator.
            JOptionPane.showMessageDialog(SwingCommon.getApplication(), MessageFormat.format(I18N_MESSAGES.getString("reports.taskDetails.message"), new Object[] { taskIdTextField.getText() }), "", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });

    // The integer formatter rejects non-numeric input and commits each valid edit, so OK reads
    // the typed ID as the value even before the field reformats it with grouping separators.
    NumberFormatter regCodeFormatter = new NumberFormatter(NumberFormat.getIntegerInstance());
    regCodeFormatter.setCommitsOnValidEdit(true);
    // The field starts at 0, so it is not empty and an immediate OK looks up task ID 0.
    this.taskIdTextField = new JFormattedTextField(new Integer(0));
    // Three columns set the preferred width; the 50x30 minimum keeps the field usable when the
    // layout is short of space.
    this.taskIdTextField.setColumns(3);
    this.taskIdTextField.setMinimumSize(new Dimension(50, 30));
    this.taskIdTextField.setFormatterFactory(new DefaultFormatterFactory(regCodeFormatter));
    // Linking the label to the field lets the label's mnemonic move focus to it.
    this.taskIdLabel.setLabelFor(taskIdTextField);

    this.resourcesCheckBox = new JCheckBox(I18N_RP.getString("reports.taskDetails.resources"));
    // All three subreports start selected but stay disabled until a task is found.
    this.resourcesCheckBox.setSelected(true);
    this.resourcesCheckBox.setEnabled(false);
    this.predecessorsCheckBox = new JCheckBox(I18N_RP.getString("reports.taskDetails.predecessors"));
    this.predecessorsCheckBox.setSelected(true);
    this.predecessorsCheckBox.setEnabled(false);
    this.successorsCheckBox = new JCheckBox(I18N_RP.getString("reports.taskDetails.successors"));
    this.successorsCheckBox.setSelected(true);
    this.successorsCheckBox.setEnabled(false);

    this.subreportsPanel = new JPanel(new GridBagLayout());
    this.subreportsPanel.setBorder(new TitledBorder(I18N_RP.getString("reports.printDialogLabel")));
    this.subreportsPanel.add(resourcesCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    this.subreportsPanel.add(predecessorsCheckBox, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    this.subreportsPanel.add(successorsCheckBox, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

    this.taskPanel = new JPanel(new GridBagLayout());
    this.taskPanel.setBorder(new TitledBorder(I18N_RP.getString("reports.taskDetails.task")));
    this.taskPanel.add(taskIdLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    this.taskPanel.add(taskIdTextField, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    this.taskPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    // The detail view sits below the ID row across all three columns, and its weights take all
    // spare space in the task panel.
    this.taskPanel.add(taskDetailsView, new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));

    this.mainPanel = new JPanel(new GridBagLayout());

    // Print uses the same localized "ok" text as the lookup button.
    this.print = new JButton(I18N_RP.getString("other.ok"));
    // Print is enabled only while the last lookup found a task, so selectedTask is non-null when
    // the report is built.
    this.print.setEnabled(false);
    this.print.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The check boxes are read at click time, so the report includes exactly the subreports
        // selected then.
        TaskDetailsMainReport taskDetailsReport = new TaskDetailsMainReport(selectedTask,
            resourcesCheckBox.isSelected(),
            predecessorsCheckBox.isSelected(),
            successorsCheckBox.isSelected());
        // The dialog is hidden before the report is generated and shown in the viewer.
        setVisible(false);
        new JReportsViewer(taskDetailsReport.getPrint()).viewReport();
      }
    });

    this.cancel = new JButton(I18N_RP.getString("other.cancel"));
    this.cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    // The task panel fills row 0 and absorbs resizing. Row 1 is empty, so subreports in row 2 sit
    // directly below. Print's weightx 1 with LINE_END pushes it right, against cancel in row 3.
    this.mainPanel.add(taskPanel, new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
    this.mainPanel.add(subreportsPanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    this.mainPanel.add(print,  new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
    this.mainPanel.add(cancel, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

    // Enter triggers print, which responds only while it is enabled.
    getRootPane().setDefaultButton(this.print);
    this.setResizable(true);
    this.setModal(true);
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(this.mainPanel, BorderLayout.CENTER);
    this.pack();
    // A null reference centers the dialog on the screen.
    this.setLocationRelativeTo(null);
  }
}
