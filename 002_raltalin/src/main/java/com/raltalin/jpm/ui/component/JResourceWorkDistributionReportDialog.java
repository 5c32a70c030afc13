/*
 * Shows a modal dialog for building a resource work distribution report and then displays that
 * report. The user picks a work type, chooses either every resource in the current scope or one
 * resource from a combo box, and decides whether project names are shown. setResources must run
 * before the user presses OK, because it fills both the shared resourcesList and the combo box
 * from the company's current task. On OK the dialog hides, reads the time scale from the resource
 * sheet view, passes the choices to ResourceWorkDistribution, and opens the result in a
 * JReportsViewer.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ResourceWorkDistribution;
import com.raltalin.jpm.reports.ui.JReportsViewer;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JResourceWorkDistributionReportDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  
  private JPanel mainPanel, resourcesPanel, buttonsPanel;
  
  private JComboBox resourcesComboBox, workTypeComboBox;
  
  private JRadioButton allResourcesRadioButton, selectResourceRadioButton;

  private ButtonGroup buttonGroup;
  
  private JLabel label, resourceLabel, workTypeLabel;
  
  private JButton okButton;

  private JCheckBox showProjectNameCheckBox;
    
  /**
   * Set only by setResources and read by the OK handler when the all-resources option is selected,
   * so it is null until setResources has been called.
   */
  private List<HumanResource> resourcesList;
  
  public JResourceWorkDistributionReportDialog() {
    super(SwingCommon.getApplication(), true);
    
    Utils.addEscapeListener(this);
    
    label = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.msg"));

    resourceLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
    resourceLabel.setLabelFor(resourcesComboBox);

    resourcesComboBox = new JComboBox();
    // Starts disabled because the all-resources option is selected by default; the two radio
    // button listeners below switch it on and off.
    resourcesComboBox.setEnabled(false);
    resourcesComboBox.setMinimumSize(new Dimension(200, resourcesComboBox.getMinimumSize().height));

    allResourcesRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("reports.resourceAssignments.crtProjectRes"));
    allResourcesRadioButton.setSelected(true);
    allResourcesRadioButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        resourcesComboBox.setEnabled(false);
      }
    });

    selectResourceRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
    selectResourceRadioButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        resourcesComboBox.setEnabled(true);
      }
    });
    
    buttonGroup = new ButtonGroup();
    buttonGroup.add(allResourcesRadioButton);
    // The group keeps the two options exclusive, so the OK handler only needs to test
    // allResourcesRadioButton to know which branch applies.
    buttonGroup.add(selectResourceRadioButton);
    
    workTypeLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceWorkDistribution.workType"));
    workTypeLabel.setLabelFor(workTypeComboBox);
    
    workTypeComboBox = new JComboBox();
    // The choices come from ResourceWorkDistribution.getWorkType(), and the selected item is later
    // cast to String, so that list is expected to hold strings.
    workTypeComboBox.setModel(new DefaultComboBoxModel(ResourceWorkDistribution.getWorkType().toArray()));
    
    showProjectNameCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("reports.projectName"));
    showProjectNameCheckBox.setSelected(false);
    
    Insets insets = new Insets(4, 4, 4, 4);
    
    okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
    okButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // The dialog is hidden before the report is built, so it closes even when generation
        // fails.
        setVisible(false);

        try {
          DocumentManager pdm = SwingCommon.getProjectDocumentManager();
          
          JAreaView areaView = SwingCommon.getApplication().getWorkspace().getJProject().getAreaView();
          // The time scale comes from the resource sheet view.
          JProjectView view = areaView.getViewComponent(JAreaView.RESOURCE_SHEET);
          // Stays null unless the resource sheet view is a JProjectViewResourceSheet; the renderer
          // calls below then throw, and the catch block logs the error.
          TimeScaleManager timescaleManager = null;
          if (view instanceof JProjectViewResourceSheet) {
            timescaleManager = ((JProjectViewResourceSheet) view).getResourceSheet().getArea().getTimeScaleManager();
          }

          ResourceWorkDistribution resourceWorkDistribution = null;
          // Both branches pass the bottom renderer and the next bottom renderer of the current
          // time scale combination, together with the selected work type and the project-name
          // flag; only the resource list differs.
          if (allResourcesRadioButton.isSelected()) {
            resourceWorkDistribution = new ResourceWorkDistribution(((CompanyDocument) pdm.getSelectedDocument()).getData(), resourcesList, timescaleManager.getCurrentScaleCombination().getNextBottomRenderer(), timescaleManager.getCurrentScaleCombination().getBottomRenderer(), (String) workTypeComboBox.getSelectedItem(), showProjectNameCheckBox.isSelected());
          } else {
            // Wraps the single resource chosen in the combo box in a one-element LinkedList, so
            // the report receives the same list form as in the all-resources branch.
            resourceWorkDistribution = new ResourceWorkDistribution(((CompanyDocument) pdm.getSelectedDocument()).getData(), new LinkedList(Arrays.asList(new HumanResource[] { (HumanResource) resourcesComboBox.getSelectedItem() })), timescaleManager.getCurrentScaleCombination().getNextBottomRenderer(), timescaleManager.getCurrentScaleCombination().getBottomRenderer(), (String)
                workTypeComboBox.getSelectedItem(), showProjectNameCheckBox.isSelected());
          }

          JReportsViewer jReportsViewer = new JReportsViewer(resourceWorkDistribution.getPrint());
          jReportsViewer.viewReport();
        } catch (Throwable t) {
          SwingLOGGER.logException("Error generating report", t);
        }
      }
    });

    JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
    cancelButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    // Rows from top to bottom: message, work type, all-resources option, single-resource option
    // with its combo box, then the project-name check box.
    resourcesPanel = new JPanel(new GridBagLayout());
    resourcesPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    resourcesPanel.add(workTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    resourcesPanel.add(workTypeComboBox, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    resourcesPanel.add(allResourcesRadioButton, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    resourcesPanel.add(selectResourceRadioButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    // Only the combo box column has horizontal weight, so extra width goes to it when the dialog
    // is resized.
    resourcesPanel.add(resourcesComboBox, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    resourcesPanel.add(showProjectNameCheckBox, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    
    buttonsPanel = new JPanel(new GridBagLayout());
    // The OK button's weight of 1 together with LINE_END pushes both buttons to the right edge of
    // their panel.
    buttonsPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
    buttonsPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
    
    mainPanel = new JPanel(new GridBagLayout());
    mainPanel.add(resourcesPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
    mainPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

    // Pressing Enter anywhere in the dialog triggers the OK action.
    getRootPane().setDefaultButton(okButton);

    setResizable(true);
    setModal(true);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // pack sizes the window to its content first; passing null then centres it on the screen.
    pack();
    setLocationRelativeTo(null);
  }

  /**
   * Recomputes the resources from the company's current task and refills the combo box from the
   * same list. If the list is empty, for example for a subtask with no assigned resources, OK is
   * disabled, so no report can be requested.
   */
  public void setResources(Company company) {
    resourcesList = computeResources(company.getCurrentTask());
    if (resourcesList.size() == 0) {
      okButton.setEnabled(false);
    } else {
      okButton.setEnabled(true);
    }

    resourcesComboBox.setModel(new DefaultComboBoxModel(resourcesList.toArray()));
  }

  /**
   * For the root task, the one with no parent, every human resource of the company is returned.
   * For any other task, only those that TaskPlanner reports as assigned to it are returned. Either
   * way the company's order is kept, and the result may be empty.
   */
  private List<HumanResource> computeResources(Task project) {
    List<HumanResource> resources = new LinkedList<HumanResource>();

    // if we are on root task, add all project resources
    if (project.getParent() == null) {
      resources.addAll(project.getCompany().getHumanResources());
    } else {
      for (HumanResource r : project.getCompany().getHumanResources()) {
        if (TaskPlanner.isResourceAssigned(r, project)) {
          resources.add(r);
        }
      }
    }

    return resources;
  }  
}
