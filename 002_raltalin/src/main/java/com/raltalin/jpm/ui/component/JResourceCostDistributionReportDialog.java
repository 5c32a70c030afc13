/*
 * Collects the options for a resource cost distribution report in a modal dialog, then builds the
 * report and shows it. Clicking OK reads resourcesList, so setResources must run before the dialog
 * is used. setResources fills that list from the company's current task and loads it into the
 * resource combo box. The two radio buttons choose the report's resources: either every listed
 * resource that passes the human, material and cost checkboxes, or the one resource picked in the
 * combo box. OK hides the dialog, takes the time scale from the resource sheet view, builds a
 * ResourceCostDistribution from the selected document's data and opens its print in a report
 * viewer.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.SwingLOGGER;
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

public class JResourceCostDistributionReportDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;
	
	private JPanel mainPanel;
	private JPanel resourcesPanel;
	private JPanel buttonsPanel;
	/**
	 * The resource combo box shows the entries of resourcesList, and the cost type combo box shows
	 * ResourceCostDistribution.getCostType(). The cost type selection is cast to String when the
	 * report is built.
	 */
	private JComboBox resourcesComboBox;
	private JComboBox costTypeComboBox;

	private JRadioButton allResourcesRadioButton;
	private JRadioButton selectResourceRadioButton;
	private ButtonGroup buttonGroup;

	private JLabel label;
	private JLabel resourceLabel;
	private JLabel costTypeLabel;

	private JButton okButton;
	
	private JCheckBox humanCheck;
	private JCheckBox materialCheck;
	private JCheckBox costCheck;
	
	private JCheckBox showProjectNameCheckBox;

	/**
	 * Stays null until setResources runs; it is replaced, not merged, on each call.
	 */
	private List<Resource> resourcesList;



	/**
	 * Builds the widgets, connects the listeners and lays out the modal dialog, with the
	 * application window as its owner.
	 */
	public JResourceCostDistributionReportDialog() 
	{
		super(SwingCommon.getApplication(), true);
		
		Utils.addEscapeListener(this);

		label = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.msg"));
		
		resourceLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));
		resourceLabel.setLabelFor(resourcesComboBox);
		resourcesComboBox = new JComboBox();
		// Starts disabled because the all-resources option is preselected. The two radio listeners
		// keep the combo box and the type checkboxes enabled in turn, so only the input that
		// affects the report can be edited.
		resourcesComboBox.setEnabled(false);
		resourcesComboBox.setMinimumSize(new Dimension(200, resourcesComboBox.getMinimumSize().height));

		humanCheck = new JCheckBox(I18nTexts.I18N_RP.getString("guide.human"), true);
		materialCheck = new JCheckBox(I18nTexts.I18N_RP.getString("guide.material"), true);
		costCheck = new JCheckBox(I18nTexts.I18N_RP.getString("guide.cost"), true);
		
		allResourcesRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("reports.resourceAssignments.crtProjectRes"));
		allResourcesRadioButton.setSelected(true);

		// Switching to all resources enables the type filters and locks the single-resource
		// picker.
		allResourcesRadioButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				resourcesComboBox.setEnabled(false);
				
				humanCheck.setEnabled(true);
				materialCheck.setEnabled(true);
				costCheck.setEnabled(true);
			}
		});

		selectResourceRadioButton = new JRadioButton(I18nTexts.I18N_RP.getString("reports.resourceAssignments.resource"));

		selectResourceRadioButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				resourcesComboBox.setEnabled(true);
				
				humanCheck.setEnabled(false);
				materialCheck.setEnabled(false);
				costCheck.setEnabled(false);
			}
		});

		costTypeLabel = new JLabel(I18nTexts.I18N_RP.getString("reports.resourceCostDistribution.costType"));
		costTypeLabel.setLabelFor(costTypeComboBox);
		costTypeComboBox = new JComboBox();
		costTypeComboBox.setModel(new DefaultComboBoxModel(ResourceCostDistribution.getCostType().toArray()));

		showProjectNameCheckBox = new JCheckBox(I18nTexts.I18N_RP.getString("reports.projectName"));
		showProjectNameCheckBox.setSelected(false);
		
		
		// Grouping the radios makes them mutually exclusive; with one preselected, exactly one is
		// always selected.
		buttonGroup = new ButtonGroup();
		buttonGroup.add(allResourcesRadioButton);
		buttonGroup.add(selectResourceRadioButton);

		Insets insets = new Insets(4, 4, 4, 4);

		okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
		okButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				// Hiding the modal dialog first lets the report viewer take focus without this
				// dialog blocking it.
				setVisible(false);

				try
				{					
					DocumentManager pdm = SwingCommon.getProjectDocumentManager();				
					JAreaView areaView = SwingCommon.getApplication().getWorkspace().getJProject().getAreaView();
					// The timescale is taken from the resource sheet view.
					JProjectView view = areaView.getViewComponent(JAreaView.RESOURCE_SHEET);
					
					// Stays null unless the resource sheet view is a JProjectViewResourceSheet. In
					// that case the calls made on it below throw, and the catch block logs the
					// error.
					TimeScaleManager timescaleManager = null;
					if(view instanceof JProjectViewResourceSheet)
						timescaleManager = ((JProjectViewResourceSheet)view).getResourceSheet().getArea().getTimeScaleManager();
					
					ResourceCostDistribution resourceCostDistribution = null;
					
					if(allResourcesRadioButton.isSelected())
					{
						List<Resource> resources = new LinkedList<Resource>();
						// Filters resources by type while keeping their order. For example, with
						// human and cost checked and material unchecked, a list of 3 human, 2
						// material and 1 cost resources gives 4 resources.
						for(Resource resource : resourcesList)
						{
							if(resource instanceof HumanResource && humanCheck.isSelected())
								resources.add(resource);
							if(resource instanceof MaterialResource && materialCheck.isSelected())
								resources.add(resource);
							if(resource instanceof CostResource && costCheck.isSelected())
								resources.add(resource);
						}
						
						// Both branches pass the same time-scale renderers, cost type and
						// project-name flag. They differ only in the resource list: the filtered
						// list here, or a one-element list holding the combo selection.
						resourceCostDistribution = new ResourceCostDistribution(((CompanyDocument)pdm.getSelectedDocument()).getData(), 
								resources, timescaleManager.getCurrentScaleCombination().getNextBottomRenderer(), 
								timescaleManager.getCurrentScaleCombination().getBottomRenderer(), (String)costTypeComboBox.getSelectedItem(),
								showProjectNameCheckBox.isSelected());
					}
					else
						resourceCostDistribution = new ResourceCostDistribution(((CompanyDocument)pdm.getSelectedDocument()).getData(), 
								new LinkedList<Resource>(Arrays.asList((Resource)resourcesComboBox.getSelectedItem())),
								timescaleManager.getCurrentScaleCombination().getNextBottomRenderer(), 
								timescaleManager.getCurrentScaleCombination().getBottomRenderer(), (String)costTypeComboBox.getSelectedItem(),
								showProjectNameCheckBox.isSelected());
					

					// The viewer displays the printed form of the report that getPrint returns.
					JReportsViewer jReportsViewer = new JReportsViewer(resourceCostDistribution.getPrint());
					jReportsViewer.viewReport();
				}	
				catch (Throwable t) 
				{
					// Every failure, including bad casts and nulls, is only logged. The dialog is
					// already hidden, so the user gets no report and no prompt.
					SwingLOGGER.logException("Error generating report", t);
				}
			}
		});

		// Cancel only hides the dialog, so the selections are kept for the next time it is shown.
		JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
		cancelButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent ae) 
			{
				setVisible(false);
			}
		});

		// Grid rows: 0 is the message, 1 the cost type, 2 the all-resources radio, 3 to 5 the type
		// checkboxes indented into column 1, 6 the single-resource radio with its combo, and 7 the
		// project-name option spanning both columns.
		resourcesPanel = new JPanel(new GridBagLayout());
		resourcesPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		
		resourcesPanel.add(costTypeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		resourcesPanel.add(costTypeComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));

		resourcesPanel.add(allResourcesRadioButton, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		
		resourcesPanel.add(humanCheck, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		resourcesPanel.add(materialCheck, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		resourcesPanel.add(costCheck, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		
		resourcesPanel.add(selectResourceRadioButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		
		resourcesPanel.add(resourcesComboBox, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));
		
		resourcesPanel.add(showProjectNameCheckBox, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets,
				0, 0));

		buttonsPanel = new JPanel(new GridBagLayout());
		// OK takes all the horizontal weight and both buttons align to the line end, so the pair
		// sits at the right edge.
		buttonsPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
		buttonsPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

		mainPanel = new JPanel(new GridBagLayout());
		mainPanel.add(resourcesPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, 
				GridBagConstraints.NONE, insets, 0, 0));
		mainPanel.add(buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
				GridBagConstraints.NONE, insets, 0, 0));

		// Pressing Enter fires OK.
		getRootPane().setDefaultButton(okButton);
		setResizable(true);
		setModal(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Packs to the preferred size, then centers on the screen, because a null reference
		// component means the screen.
		this.pack();
		this.setLocationRelativeTo(null);
	}

	


	/**
	 * Rebuilds the resource choices for the company's current task. Call this before showing the
	 * dialog.
	 */
	public void setResources(Company company) 
	{
		resourcesList = computeResources(company.getCurrentTask());
		
		// OK is disabled when the list is empty, so no report can be requested for zero resources.
		if(resourcesList.size() == 0)
			okButton.setEnabled(false);
		else
			okButton.setEnabled(true);

		// Replaces the combo model, so choices from an earlier call are discarded.
		resourcesComboBox.setModel(new DefaultComboBoxModel(resourcesList.toArray()));
	}

	
	/**
	 * A task with no parent gets every resource of its company. Any other task gets only the
	 * resources that TaskPlanner reports as assigned to it. For example, if the company has
	 * resources A, B and C and only B is assigned to a subtask, the result for that subtask is
	 * [B].
	 */
	private List<Resource> computeResources(Task project)
	{
		List<Resource> resources = new LinkedList<Resource>();

		if (project.getParent() == null) 
			resources.addAll(project.getCompany().getResources());
		else 
		{
			for (Resource r : project.getCompany().getResources()) 
			{
				if (TaskPlanner.isResourceAssigned(r, project)) 
					resources.add(r);
			}

		}

		return resources;
	}
}
