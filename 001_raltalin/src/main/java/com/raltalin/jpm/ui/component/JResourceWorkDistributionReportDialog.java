/*
 * Collects the options for a resource work distribution report in a modal dialog and, on OK,
 * builds and shows that report. setResources must run first: it derives the candidate resources
 * from the company's current task, fills the resource combo and enables OK only when there is at
 * least one. The OK handler then reads the current task again and takes two time-scale tiers from
 * the work and cost tracking view. It spans those tiers over the task's start and end dates. It
 * passes the whole resource list or the single chosen resource, the chosen work type and the
 * project name flag to ResourceWorkDistribution, whose print is opened in JReportsViewer.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
import com.raltalin.jpm.common.gwt.time.TimesheetChartDataType;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.ResourceWorkDistribution;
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

/**
 * This class provides a dialog used to set
 * the selected resource for generating a
 * resource work distribution report
 * 
 */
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
	 * Resources offered by the last setResources call; the OK handler passes this whole list when
	 * the all-resources option is on.
	 */
	private List<Resource> resourcesList;
	
	public JResourceWorkDistributionReportDialog() {
		super(SwingCommon.getApplication(), true);
		
		Utils.addEscapeListener(this);
		
		label = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.msg"));
		
		resourceLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
		resourceLabel.setLabelFor(resourcesComboBox);
		
		resourcesComboBox = new JComboBox();
		// Starts disabled to match the preselected all-resources option; the two radio listeners
		// below keep its enabled state in step with the choice.
		resourcesComboBox.setEnabled(false);
		// Keeps the combo at least 200 pixels wide while preserving its own minimum height.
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
		
		// The group makes the two choices exclusive, so when OK reads allResourcesRadioButton, a
		// false value means the single-resource choice is on.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(allResourcesRadioButton);
		buttonGroup.add(selectResourceRadioButton);
		
		workTypeLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceWorkDistribution.workType"));
		workTypeLabel.setLabelFor(workTypeComboBox);
		
		workTypeComboBox = new JComboBox();
		// Items are the work type names supplied by ResourceWorkDistribution; the selected name is
		// passed unchanged to the report, so only the display is translated.
		workTypeComboBox.setModel(new DefaultComboBoxModel(ResourceWorkDistribution.getWorkType().toArray()));
		workTypeComboBox.setRenderer(new DefaultListCellRenderer() {
			// Maps each name to its localized label by comparing it with the four
			// TimesheetChartDataType names; a name matching none of them is shown as an empty
			// string.
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
				String v="";
				if(value.equals(TimesheetChartDataType.ACTUAL.getName())) {
					v=I18nTexts.I18N_RP.getString("datatype.actual");
				}else if(value.equals(TimesheetChartDataType.REMAINING.getName())) {
					v=I18nTexts.I18N_RP.getString("datatype.remaining");
				}else if(value.equals(TimesheetChartDataType.OVERTIME.getName())) {
					v=I18nTexts.I18N_RP.getString("datatype.overtime");
				}else if(value.equals(TimesheetChartDataType.ASSIGNED.getName())){
					v=I18nTexts.I18N_RP.getString("datatype.assigned");
				}
					return super.getListCellRendererComponent(list, v, index, isSelected, cellHasFocus);
		    } });
		
		showProjectNameCheckBox=new JCheckBox(I18nTexts.I18N_RP.getString("reports.projectName"));
		showProjectNameCheckBox.setSelected(false);
		
		Insets insets = new Insets(4, 4, 4, 4);
		
	/** ok button populates data and displays a report **/
		okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hides the dialog before any work starts, so the report viewer or an error
				// message appears without it.
				setVisible(false);
				
				try {
					DocumentManager pdm = SwingCommon.getProjectDocumentManager();
					JAreaView areaView = SwingCommon.getApplication().getWorkspace().getJProject().getAreaView();
					// Looks the view up by its display name; only a JProjectViewResourceSheet
					// supplies the time scale manager whose tiers shape the report's columns.
					JProjectView view = areaView.getViewComponent("Work & Cost tracking");
					TimeScaleManager timescaleManager=null;
					if (view instanceof JProjectViewResourceSheet) {
						timescaleManager = ((JProjectViewResourceSheet) view).getResourceSheet().getArea().getTimeScaleManager();
					}
					
					Task project=null;
					ResourceWorkDistribution resourceWorkDistribution=null;
					
				//get current task
		            project=((CompanyDocument) pdm.getSelectedDocument()).getData().getCurrentTask();
					
				//get the top/bottom tier time units
		            TimeScaleRenderer topTier = timescaleManager.getCurrentScaleCombination().getNextBottomRenderer();
		            // The tier next to the bottom one gives the upper header units through
		            // getTimeUnits, and the bottom tier gives the detailed units through
		            // getExtendedTimeUnits over the same time frame; each tier also supplies its
		            // own text formatter.
		            TimeScaleRenderer bottomTier = timescaleManager.getCurrentScaleCombination().getBottomRenderer();
					
				//determine the start and end dates/times
					TimeFrame timeFrame = new TimeFrame(project.getStartDate(), project.getEndDate());
					
		    		// With all resources chosen, the list built by setResources is passed;
		    		// otherwise a one-element list holding the combo's selected resource is
		    		// passed, with the same time units and options.
		    		if(allResourcesRadioButton.isSelected()) {
		    			resourceWorkDistribution=new ResourceWorkDistribution(project, resourcesList, 
		    		    		topTier.getTimeUnits(timeFrame), bottomTier.getExtendedTimeUnits(timeFrame), 
		    		    		topTier.getTextFormatter(), bottomTier.getTextFormatter(),
		    		    		((String)workTypeComboBox.getSelectedItem()), showProjectNameCheckBox.isSelected());
		    		//selected a resource
		    		}else {
		    			resourceWorkDistribution=new ResourceWorkDistribution(project, new LinkedList<Resource>(Arrays.asList((Resource)resourcesComboBox.getSelectedItem())),
			    				topTier.getTimeUnits(timeFrame), bottomTier.getExtendedTimeUnits(timeFrame), 
			    	    		topTier.getTextFormatter(), bottomTier.getTextFormatter(),
			    	    		((String)workTypeComboBox.getSelectedItem()), showProjectNameCheckBox.isSelected());
		    		}
		    		
		    		//print the report
		    		try {
						// getPrint produces the filled report that the viewer displays. Failures
						// here are split: an Exception is logged and shown with its stack trace in
						// an error box, while any other Throwable is only logged and printed.
						JReportsViewer jReportsViewer = new JReportsViewer(resourceWorkDistribution.getPrint());
						jReportsViewer.viewReport();
					} catch (Exception e1) {
						LOGGER.logException("failed to save report", e1);
			            e1.printStackTrace();
			            JOptionPane.showMessageDialog(null, 
			            		LOGGER.getExceptionStack(e1),
			            		I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
			            		JOptionPane.ERROR_MESSAGE);
					} catch (Throwable e1) {
						LOGGER.logException("Unable to create Resource Work Distribution report", e1);
						e1.printStackTrace();
					}
				} catch (Throwable t) {
					// Catches any failure while gathering the view, task or time units, or while
					// building the report, and hands it to SwingLOGGER; the dialog stays hidden.
					SwingLOGGER.logException("Error generating report", t);
				}
			}
		});
	
	/** cancel button **/	
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog; no report is built.
				setVisible(false);
			}
		});

	/** set up the resources panel **/
		resourcesPanel = new JPanel(new GridBagLayout());
		
		resourcesPanel.add(label, new GridBagConstraints(
			0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			insets, 0, 0));
		resourcesPanel.add(workTypeLabel, new GridBagConstraints(
			0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			insets, 0, 0));
		resourcesPanel.add(workTypeComboBox, new GridBagConstraints(
			1, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			insets, 0, 0));
		resourcesPanel.add(allResourcesRadioButton, new GridBagConstraints(
				0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				insets, 0, 0));
		resourcesPanel.add(selectResourceRadioButton, new GridBagConstraints(
				0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				insets, 0, 0));
		// The only cell in this panel with horizontal weight, so extra width goes to the resource
		// combo's column.
		resourcesPanel.add(resourcesComboBox, new GridBagConstraints(
			1, 3, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			insets, 0, 0));
		resourcesPanel.add(showProjectNameCheckBox, new GridBagConstraints(
			0, 4, 2, 1, 0.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			insets, 0, 0));

	/** create the buttons panel **/
		buttonsPanel = new JPanel(new GridBagLayout());
		
		// Weight 1.0 with an EAST anchor pushes OK and Cancel to the right edge of the buttons
		// panel.
		buttonsPanel.add(okButton, new GridBagConstraints(
			0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			insets, 0, 0));
		buttonsPanel.add(cancelButton, new GridBagConstraints(
			1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			insets, 0, 0));	

		mainPanel = new JPanel(new GridBagLayout());
		
		mainPanel.add(resourcesPanel, new GridBagConstraints(
			0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST,
			GridBagConstraints.NONE,
			insets, 0, 0));
		mainPanel.add(buttonsPanel, new GridBagConstraints(
			0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.EAST,
			GridBagConstraints.NONE,
			insets, 0, 0));	

		// Enter triggers OK.
		getRootPane().setDefaultButton(okButton);
		
		setResizable(true);
		setModal(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
	}
	

	/**
	 * Must run before the dialog is shown: it sets resourcesList, which OK relies on, and replaces
	 * the combo model with the same resources. An empty list disables OK, so no report can be
	 * requested for a task without resources.
	 */
	public void setResources(Company company){
		resourcesList=computeResources(company.getCurrentTask());
		
		if (resourcesList.size() == 0) {
			okButton.setEnabled(false);
		}else {
			okButton.setEnabled(true);
		}

		resourcesComboBox.setModel(new DefaultComboBoxModel(resourcesList.toArray()));
	}
	
    /**
     * Builds the candidate list from the company's human resources in their stored order. For the
     * root task, which has no parent, all of them are kept. For a subtask only those TaskPlanner
     * reports as assigned are kept; for example, 3 company resources with 1 assigned to the
     * subtask give a list of 1.
     */
    private List<Resource> computeResources(Task project) {
        List<Resource> resources = new LinkedList<Resource>();
        
        if (project.getParent() == null) {
        //if the parent project is selected display all human resources
            resources.addAll(project.getCompany().getHumanResources());
        }else {
        	for(HumanResource r : project.getCompany().getHumanResources()) {
        		//filter the assigned resources
        		if(TaskPlanner.isResourceAssigned(r, project)) {
        			resources.add(r);
        		}
        	}
        }

        return resources;
    }	
}
