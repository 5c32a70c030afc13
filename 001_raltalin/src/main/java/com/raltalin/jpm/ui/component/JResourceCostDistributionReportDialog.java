/*
 * Modal dialog that sets up and shows a cost distribution report for the resources of the current
 * task. setResources must run first: it collects the candidate resources into resourcesList and
 * the combo box, and enables OK only when there is at least one. Two radio buttons choose the
 * mode: either all candidates, filtered by the human, material and cost checkboxes, or the single
 * resource picked in the combo box. Their listeners enable only the controls that apply to the
 * chosen mode. On OK, the dialog takes the time scale from the "Work & Cost tracking" view and
 * covers the task's start-to-end span. It passes the time units, formatters, cost type and
 * project-name flag to ResourceCostDistribution, then shows the result in JReportsViewer.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.common.gwt.time.TimesheetChartDataType;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ResourceCostDistribution;
import com.raltalin.jpm.reports.ui.JReportsViewer;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.treetablechart.time.TimeFrame;
import com.raltalin.jpm.ui.treetablechart.time.TimeScaleManager;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JResourceCostDistributionReportDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    
    private JPanel mainPanel, resourcesPanel, buttonsPanel;
    private JComboBox resourcesComboBox, costTypeComboBox;
    private JRadioButton allResourcesRadioButton, selectResourceRadioButton;
    private ButtonGroup buttonGroup;
    private JLabel label, resourceLabel, costTypeLabel;
    private JButton okButton;
    private JCheckBox humanCheck, materialCheck, costCheck, showProjectNameCheckBox;
    /**
     * Holds the candidates from the last setResources call; the all-resources branch of OK filters
     * this list, and the combo box shows the same entries.
     */
    private List<Resource> resourcesList;

    public JResourceCostDistributionReportDialog() {
        super(SwingCommon.getApplication(), true);
        Utils.addEscapeListener(this);
        
        label = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.msg"));
        resourceLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
        resourcesComboBox = new JComboBox();
        resourceLabel.setLabelFor(resourcesComboBox);
        // Starts disabled to match the all-resources radio button, which is selected by default.
        resourcesComboBox.setEnabled(false);
        // Keeps the default minimum height but sets a 200-pixel minimum width, which GridBagLayout
        // falls back to when the dialog is smaller than the preferred sizes.
        resourcesComboBox.setMinimumSize(new Dimension(200, resourcesComboBox.getMinimumSize().height));
        
        humanCheck = new JCheckBox(I18nTexts.I18N_RP.getString("guide.human"));
        humanCheck.setSelected(true);
        materialCheck = new JCheckBox(I18nTexts.I18N_RP.getString("guide.material"));
        materialCheck.setSelected(true);
        costCheck = new JCheckBox(I18nTexts.I18N_RP.getString("guide.cost"));
        costCheck.setSelected(true);
        
        allResourcesRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("reports.resourceAssignments.crtProjectRes"));
        allResourcesRadioButton.setSelected(true);
        allResourcesRadioButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // In all-resources mode the type checkboxes filter resourcesList and the combo
                // choice is ignored, so only the checkboxes stay enabled.
                JResourceCostDistributionReportDialog.this.resourcesComboBox.setEnabled(false);
                JResourceCostDistributionReportDialog.this.humanCheck.setEnabled(true);
                JResourceCostDistributionReportDialog.this.materialCheck.setEnabled(true);
                JResourceCostDistributionReportDialog.this.costCheck.setEnabled(true);
            }
        });
        
        selectResourceRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
        selectResourceRadioButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // In single-resource mode only the combo choice is used, so the type checkboxes
                // are disabled.
                JResourceCostDistributionReportDialog.this.resourcesComboBox.setEnabled(true);
                JResourceCostDistributionReportDialog.this.humanCheck.setEnabled(false);
                JResourceCostDistributionReportDialog.this.materialCheck.setEnabled(false);
                JResourceCostDistributionReportDialog.this.costCheck.setEnabled(false);
            }
        });
        
        costTypeLabel=new JLabel(I18nTexts.I18N_RP.getString("reports.resourceCostDistribution.costType"));

        costTypeComboBox = new JComboBox();
        costTypeLabel.setLabelFor(costTypeComboBox);
        // The model holds the raw strings from getCostType. The renderer below only changes what
        // is displayed, so getSelectedItem still returns the raw string that is passed to the
        // report.
        costTypeComboBox.setModel(new DefaultComboBoxModel(ResourceCostDistribution.getCostType().toArray()));
        costTypeComboBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(
					JList<?> list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
				
				// A value that matches none of the four TimesheetChartDataType names is shown as
				// an empty string.
				String v="";
				if(value.equals(TimesheetChartDataType.ACTUAL.getName()))
					v=I18nTexts.I18N_RP.getString("datatype.actual");
				else if(value.equals(TimesheetChartDataType.REMAINING.getName()))
					v=I18nTexts.I18N_RP.getString("datatype.remaining");
				else if(value.equals(TimesheetChartDataType.OVERTIME.getName()))
					v=I18nTexts.I18N_RP.getString("datatype.overtime");
				else if(value.equals(TimesheetChartDataType.TOTAL.getName()))
					v=I18nTexts.I18N_RP.getString("datatype.total");
				
				return super.getListCellRendererComponent(list,
						v,
						index, isSelected, cellHasFocus);

			}
        });
        
        showProjectNameCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("reports.projectName"));
        showProjectNameCheckBox.setSelected(false);
        
        // Putting both radio buttons in one group makes exactly one mode selected at a time.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(allResourcesRadioButton);
        buttonGroup.add(selectResourceRadioButton);
        
        Insets insets = new Insets(4, 4, 4, 4);
        okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
            	// The dialog is hidden before any work starts. Every failure after this point ends
            	// in the outer Throwable handler, so nothing propagates to the event thread.
            	setVisible(false);
            	try{
            		
            		DocumentManager pdm = SwingCommon.getProjectDocumentManager();
            		JAreaView areaView = SwingCommon.getApplication().getWorkspace().getJProject().getAreaView();
            		// The view is looked up by its fixed name. A time scale manager is taken only
            		// from a JProjectViewResourceSheet; for any other view it stays null, the tier
            		// lookup below throws, and the outer handler logs the error.
            		JProjectView view = areaView.getViewComponent("Work & Cost tracking");
            		TimeScaleManager timescaleManager=null;
            		if (view instanceof JProjectViewResourceSheet) { 
            			timescaleManager =((JProjectViewResourceSheet) view).getResourceSheet().getArea().getTimeScaleManager();
            		} 

            		ResourceCostDistribution rep=null;
            		// The task comes from the selected document, not from the company passed to
            		// setResources, so the two can refer to different tasks.
            		Task project = ((CompanyDocument) pdm.getSelectedDocument()).getData().getCurrentTask();
            		// The upper tier is the renderer next above the bottom one. The upper tier
            		// supplies getTimeUnits and the bottom tier supplies getExtendedTimeUnits over
            		// the same frame, along with their text formatters.
            		TimeScaleRenderer topTier= timescaleManager.getCurrentScaleCombination().getNextBottomRenderer();
            		TimeScaleRenderer bottomTier=timescaleManager.getCurrentScaleCombination().getBottomRenderer();
            		// The report period runs from the task's start date to its end date.
            		TimeFrame timeFrame= new TimeFrame(project.getStartDate(),project.getEndDate());

            		
            		if (allResourcesRadioButton.isSelected()) {
            			List<Resource> resources = new LinkedList<Resource>();

            			// The three type tests are independent and the original order is kept.
            			// With human and cost checked and material unchecked, the list [H1, M1,
            			// C1] becomes [H1, C1]. With all three unchecked, an empty list is passed
            			// to the report.
            			for (Resource resource : resourcesList) {
            				if (resource instanceof HumanResource && humanCheck.isSelected()) {
            					resources.add(resource);
            				}
            				if (resource instanceof MaterialResource && materialCheck.isSelected()) {
            					resources.add(resource);
            				}
            				if (resource instanceof CostResource && costCheck.isSelected()) {
            					resources.add(resource);
            				}
            			}
            			
            			rep=new ResourceCostDistribution(project,resources,
            					topTier.getTimeUnits(timeFrame),
            					bottomTier.getExtendedTimeUnits(timeFrame),
            					topTier.getTextFormatter(),
            					bottomTier.getTextFormatter(),
            					(String)costTypeComboBox.getSelectedItem(),
            					showProjectNameCheckBox.isSelected());
            		} else {
            			// The single selected resource is cast to Resource and wrapped in a
            			// modifiable LinkedList, matching the list type the other branch builds.
            			rep=new ResourceCostDistribution(project,
            					new LinkedList<Resource>(Arrays.asList((Resource)resourcesComboBox.getSelectedItem())),
            					topTier.getTimeUnits(timeFrame),
            					bottomTier.getExtendedTimeUnits(timeFrame),
            					topTier.getTextFormatter(),
            					bottomTier.getTextFormatter(),
            					(String)costTypeComboBox.getSelectedItem(),
            					showProjectNameCheckBox.isSelected());
            		}
            		
            		// An exception from getPrint or the viewer is logged, printed, and shown to
            		// the user with its full stack text in an error box. A non-Exception Throwable
            		// reaches the next clause and is only logged.
            		try {
            			JReportsViewer jReportsViewer=new JReportsViewer(rep.getPrint());
            			jReportsViewer.viewReport();
            		}
            		catch (Exception e1) {
            			LOGGER.logException("failed to save report", e1);
            			e1.printStackTrace();
            			JOptionPane.showMessageDialog(null,
            					LOGGER.getExceptionStack(e1),
            					I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
            					JOptionPane.ERROR_MESSAGE);
            		} catch (final Throwable e1) {
            			LOGGER.logException("Unable to create Resource Cost Distribution report", e1);
            		}	
            	}catch(Throwable t){
            		// This catches failures from the view lookup, the time scale and building the
            		// report, logging them without any message box.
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
        
        resourcesPanel = new JPanel(new GridBagLayout());
        // Row 0 holds the message, row 1 the cost type, and row 2 the all-resources radio spanning
        // two columns. Rows 3 to 5 indent the type checkboxes into column 1, row 6 pairs the
        // single-resource radio with the combo box, and row 7 holds the project-name checkbox.
        resourcesPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0,
        		GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        
        resourcesPanel.add(costTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(costTypeComboBox, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        
        resourcesPanel.add(allResourcesRadioButton, new GridBagConstraints(0, 2, 2, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(humanCheck, new GridBagConstraints(1, 3, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(materialCheck, new GridBagConstraints(1, 4, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(costCheck, new GridBagConstraints(1, 5, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(selectResourceRadioButton, new GridBagConstraints(0, 6, 1, 1, 0, 0,
        		GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(resourcesComboBox, new GridBagConstraints(1, 6, 1, 1, 1, 0,
        		GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        resourcesPanel.add(showProjectNameCheckBox, new GridBagConstraints(0, 7, 2, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        
        buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        buttonsPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                        GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        
        mainPanel = new JPanel(new GridBagLayout());
        // The content panel sits above the button row; the buttons align to the line end.
        mainPanel.add(resourcesPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        mainPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                        GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        
        // Pressing Enter fires the OK button while it is enabled.
        getRootPane().setDefaultButton(okButton);
        setResizable(true);
        setModal(true);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
        setLocationRelativeTo(null);
    }

    public void setResources(Company company) {
        this.resourcesList = computeResources(company.getCurrentTask());
        // OK stays disabled until the candidate list has at least one entry, so the report cannot
        // be requested over an empty set.
        if(resourcesList.size() == 0){
            okButton.setEnabled(false);
        }else{
            okButton.setEnabled(true);
        }
        // A fresh model replaces any previous entries, and a non-empty DefaultComboBoxModel starts
        // with its first resource selected.
        resourcesComboBox.setModel(new DefaultComboBoxModel(resourcesList.toArray()));
    }

	/**
	 * A root task, which has no parent, takes every company resource. A subtask keeps only those
	 * for which TaskPlanner.isResourceAssigned returns true, in company order. For example,
	 * company resources [A, B, C] with only B assigned to the subtask give [B].
	 */
	private List<Resource> computeResources(final Task project) {
        List<Resource> resources = new LinkedList<Resource>();
        if(project.getParent() == null){
            // The resources are copied into a new list, so later filtering does not touch the
            // company's own collection.
            resources.addAll(project.getCompany().getResources());
        }else{
            for(Resource r: project.getCompany().getResources()){
                if(TaskPlanner.isResourceAssigned(r, project)){
                    resources.add(r);
                }
            }
        }
        return resources;
    }
}
