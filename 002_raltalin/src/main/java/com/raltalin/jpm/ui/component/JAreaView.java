/*
 * Builds the main work area of a project window: a vertical split with the guide detail panel on
 * top and a card stack of project views below, with cards chosen by localized name. The
 * constructor creates every view once through createContents; the public setProject then gives the
 * company's root task to the portfolio view and the current task to most other views, and repeats
 * this each time the company reports a new current project. setActiveView shows a card, clears the
 * Gantt filter for some cards and notifies registered listeners, the action manager among them.
 * toggleGuide moves the view panel in or out of the split pane and writes the guide's visibility
 * to the configuration.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.Main;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.JProject;
import com.raltalin.jpm.ui.action.ActionManager;
import com.raltalin.jpm.ui.component.event.JAreaViewEvent;
import com.raltalin.jpm.ui.component.event.JAreaViewListener;
import com.raltalin.jpm.ui.component.view.JProjectViewAssumptions;
import com.raltalin.jpm.ui.component.view.JProjectViewCalendar;
import com.raltalin.jpm.ui.component.view.JProjectViewClients;
import com.raltalin.jpm.ui.component.view.JProjectViewEmpty;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.component.view.JProjectViewInfo;
import com.raltalin.jpm.ui.component.view.JProjectViewNotes;
import com.raltalin.jpm.ui.component.view.JProjectViewPortfolio;
import com.raltalin.jpm.ui.component.view.JProjectViewResourceSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewResources;
import com.raltalin.jpm.ui.component.view.JProjectViewRisks;
import com.raltalin.jpm.ui.component.view.JProjectViewTaskSheet;
import com.raltalin.jpm.ui.component.view.JProjectViewTracking;
import com.raltalin.jpm.ui.component.view.JProjectViewWBS;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;
import com.raltalin.util.SizeXY;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;

public class JAreaView extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Card names, read from the resource bundle when the class loads; the same strings are the
	 * CardLayout keys and the values compared in setActiveView and the lookup methods, so they
	 * vary with the locale.
	 */
	public static final String PROJECT = I18nTexts.I18N_RP.getString("guide.project");

	public static final String PROJECT_INFO = I18nTexts.I18N_RP.getString("guide.info");

	public static final String PROJECT_NOTES = I18nTexts.I18N_RP.getString("guide.notesAndLinks");

	public static final String CALENDAR = I18nTexts.I18N_RP.getString("guide.calendar");

	public static final String PROJECT_ASSUMPTIONS = I18nTexts.I18N_RP.getString("guide.assumptionsAndConstraints");

	public static final String PROJECT_RISKS = I18nTexts.I18N_RP.getString("guide.risks");

	public static final String PLANNING = I18nTexts.I18N_RP.getString("guide.planning");

	public static final String PROJECT_WBS = I18nTexts.I18N_RP.getString("guide.createWBS");

	public static final String DEFINE_RESOURCES = I18nTexts.I18N_RP.getString("guide.defineResources");

	public static final String PROJECT_UPDATE = I18nTexts.I18N_RP.getString("guide.updateTasksCompletion");

	public static final String GANTT = I18nTexts.I18N_RP.getString("guide.scheduleTasks");

	public static final String ASSIGN_RESOURCES = I18nTexts.I18N_RP.getString("guide.assignResources");

	public static final String TASK_SHEET = I18nTexts.I18N_RP.getString("guide.defineAdditionalCosts");

	public static final String HUMAN_RESOURCES = I18nTexts.I18N_RP.getString("guide.human");

	public static final String MATERIAL_RESOURCES = I18nTexts.I18N_RP.getString("guide.material");

	public static final String CLIENTS = I18nTexts.I18N_RP.getString("guide.clients");

	public static final String PORTFOLIO = I18nTexts.I18N_RP.getString("guide.projectPortfolio");

	public static final String LEVEL_RESOURCES = I18nTexts.I18N_RP.getString("guide.levelResources");

	public static final String RESOURCE_SHEET = I18nTexts.I18N_RP.getString("guide.workAndCostTracking");

	public static final String CONTROLING = I18nTexts.I18N_RP.getString("guide.controlling");

	/**
	 * Views created in createContents; JProjectViewGantt is used for three of these fields, and
	 * three fields hold separate JProjectViewEmpty instances.
	 */
	private JProjectView projectView;

	private JProjectView projectInfoView;

	private JProjectView projectNotesView;

	private JProjectView projectAssumptionsView;

	private JProjectView projectRisksView;

	private JProjectView projectPlanningView;

	private JProjectView projectWBSView;

	private JProjectView ganttView;

	private JProjectView assignResourcesView;

	private JProjectView taskSheetView;

	private JProjectView projectResourcesView;

	private JProjectView clientsView;

	private JProjectView portfolioView;

	private JProjectView resourceSheetView;

	private JProjectView calendarView;

	private JProjectView projectControlingView;

	private JProjectView updateView;

	private JProjectView levelingView;

	/**
	 * Name last passed to setActiveView; null until then.
	 */
	private String currentViewName;

	private JPanel area;

	private JPanel guideDetailPanel;

	private JPanel bodyPanel;

	private JPanel viewPanel;

	private JSplitPane splitPane;

	private JProject jproject;

	private boolean settingsLoaded;

	private EventListenerList listeners;

	/**
	 * Latest non-null task passed to the private setProject.
	 */
	private Task project;

	/**
	 * The whole component tree is built before the action manager is registered, so it receives
	 * only events fired by later setActiveView calls.
	 */
	public JAreaView(JProject jproject) {
		this.jproject = jproject;
		listeners = new EventListenerList();
		setLayout(new BorderLayout());
		add(createContents(), BorderLayout.CENTER);

		addJAreaViewListener(ActionManager.getActionManager());
	}

	/**
	 * A null root is ignored. Otherwise a listener is added to the company, so later
	 * current-project changes reload the task views with displayDefault true. The portfolio view
	 * gets the root task, and the other task views get the current task.
	 */
	public void setProject(final Company root, final UndoManager undoManager) {
		if (root == null) {
			return;
		}
		root.addCompanyListener(new CompanyAdapter() {
			@Override
			public void currentProjectChanged(CompanyEvent ev) {
				JAreaView.this.setProject(ev.getProject(), true, undoManager);
			}
		});
		// first portfolio
		if (!settingsLoaded) {
			// Once this runs the flag is true, so both calls below pass displayDefault as false.
			settingsLoaded = true;
		}
		portfolioView.setProject(root.getRootTask(), !settingsLoaded, undoManager);
		setProject(root.getCurrentTask(), !settingsLoaded, undoManager);
	}

	/**
	 * Hands the task to every task-dependent view; the empty views and the portfolio view are not
	 * updated here. A null task leaves all views unchanged.
	 */
	private void setProject(Task project, boolean displayDefault, UndoManager undoManager) {
		if (project == null) {
			return;
		}
		this.project = project;
		projectInfoView.setProject(project, displayDefault, undoManager);
		projectNotesView.setProject(project, displayDefault, undoManager);
		projectAssumptionsView.setProject(project, displayDefault, undoManager);
		projectRisksView.setProject(project, displayDefault, undoManager);
		projectWBSView.setProject(project, displayDefault, undoManager);
		// At this point the Gantt view still shows the previous task tree, so its expanded rows
		// are copied onto those tasks before the Gantt view is loaded below.
		this.storeExpandedState();
		ganttView.setProject(project, displayDefault, undoManager);
		assignResourcesView.setProject(project, displayDefault, undoManager);
		projectResourcesView.setProject(project, displayDefault, undoManager);
		taskSheetView.setProject(project, displayDefault, undoManager);
		clientsView.setProject(project, displayDefault, undoManager);
		calendarView.setProject(project, displayDefault, undoManager);
		updateView.setProject(project, displayDefault, undoManager);
		levelingView.setProject(project, displayDefault, undoManager);
		resourceSheetView.setProject(project, displayDefault, undoManager);
	}

	/**
	 * Walks only the rows the tree table shows now, so children of collapsed nodes are not
	 * visited. Tasks whose isEmpty is true are skipped; each other task gets setExpanded with its
	 * row's current state.
	 */
	private void storeExpandedState() {
		// save the expanded state of the tree
		JGanttChart gantt = ((JProjectViewGantt) ganttView).getGantt();
		for (int i = 0; i < gantt.getTreeTable().getRowCount(); i++) {
			Task item = (Task) gantt.getTreeTable().getPathForRow(i).getLastPathComponent();
			if (item.isEmpty()) {
				continue;
			}
			item.setExpanded(gantt.getTreeTable().isExpanded(i));
		}
	}

	/**
	 * Builds bodyPanel → splitPane (guide detail on top, viewPanel below) → area with a CardLayout
	 * holding one card per view, then applies the stored guide visibility and divider position.
	 */
	private JComponent createContents() {
		bodyPanel = new JPanel();
		bodyPanel.setLayout(new BorderLayout());
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// no key actions on splitPane
		splitPane.setFocusable(false);
		// The top component gets 30% of any extra height when the split pane is resized; the
		// divider is 3 pixels thick.
		splitPane.setResizeWeight(.3);
		splitPane.setDividerSize(3);
		guideDetailPanel = jproject.getGuidePanel().createDetailPanel();
		splitPane.add(guideDetailPanel);
		viewPanel = new JPanel();
		viewPanel.setLayout(new GridBagLayout());
		Insets insets = new Insets(0, 0, 0, 0);

		projectView = new JProjectViewEmpty();
		projectInfoView = new JProjectViewInfo();
		projectNotesView = new JProjectViewNotes();
		projectAssumptionsView = new JProjectViewAssumptions();
		// Called five times in this method, advancing the splash screen by 5 each time, 25 in all.
		Main.getInstance().splashScreen.increaseStep(5);
		projectRisksView = new JProjectViewRisks();
		projectPlanningView = new JProjectViewEmpty();
		projectWBSView = new JProjectViewWBS();
		ganttView = new JProjectViewGantt();
		Main.getInstance().splashScreen.increaseStep(5);
		assignResourcesView = new JProjectViewGantt();
		taskSheetView = new JProjectViewTaskSheet();
		projectResourcesView = new JProjectViewResources();
		clientsView = new JProjectViewClients();
		portfolioView = new JProjectViewPortfolio();
		Main.getInstance().splashScreen.increaseStep(5);
		resourceSheetView = new JProjectViewResourceSheet();
		calendarView = new JProjectViewCalendar();
		projectControlingView = new JProjectViewEmpty();
		updateView = new JProjectViewTracking();
		Main.getInstance().splashScreen.increaseStep(5);
		levelingView = new JProjectViewGantt();

		CardLayout viewLayout = new CardLayout();
		// Each view is added under its name constant; setActiveView shows a card by passing that
		// same name to CardLayout.show.
		area = new JPanel(viewLayout);

		area.add(projectView, PROJECT);
		area.add(projectPlanningView, PLANNING);
		area.add(projectResourcesView, DEFINE_RESOURCES);
		area.add(projectControlingView, CONTROLING);
		area.add(calendarView, CALENDAR);

		area.add(levelingView, LEVEL_RESOURCES);

		area.add(clientsView, CLIENTS);

		area.add(portfolioView, PORTFOLIO);

		area.add(taskSheetView, TASK_SHEET);

		area.add(ganttView, GANTT);
		area.add(assignResourcesView, ASSIGN_RESOURCES);
		area.add(projectWBSView, PROJECT_WBS);
		area.add(projectRisksView, PROJECT_RISKS);
		area.add(projectAssumptionsView, PROJECT_ASSUMPTIONS);
		area.add(projectNotesView, PROJECT_NOTES);
		area.add(projectInfoView, PROJECT_INFO);
		area.add(updateView, PROJECT_UPDATE);
		area.add(resourceSheetView, RESOURCE_SHEET);
		// Cell 0,0 with weights 1.0 and fill BOTH makes the card area take all of viewPanel's
		// space.
		viewPanel.add(area, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		splitPane.add(viewPanel);
		bodyPanel.add(splitPane, BorderLayout.CENTER);
		// Show or hide guide panel
		boolean showGuide = Boolean
				.valueOf(SwingCommon.getConfiguration().getValue(ConfigurationSetting.GUIDE_DETAILS_VISIBLE).toString());
		// Boolean.valueOf gives true only for the text "true" in any case, so any other stored
		// text hides the guide. toggleGuide also writes the new visibility back to the
		// configuration.
		if (!showGuide) {
			this.toggleGuide();
		}
		// Set divider location
		SizeXY dimensionBD = new SizeXY(50, 130);
		if (SwingCommon.getConfiguration()
				.getValue(ConfigurationSetting.GUIDE_DETAILS_SIZE) instanceof SizeXY) {
			dimensionBD = (SizeXY) SwingCommon.getConfiguration()
					.getValue(ConfigurationSetting.GUIDE_DETAILS_SIZE);
		}
		Dimension dd = new Dimension(dimensionBD.getWidth(), dimensionBD.getHeight());
		splitPane.setDividerLocation(dd.height);
		// In a viewer build a guide that would be shown is hidden, and toggleGuide records false
		// in the configuration.
		if (BuildFlags.VIEWER && showGuide) {
			toggleGuide();
		}
		Main.getInstance().splashScreen.increaseStep(5);
		return bodyPanel;
	}

	/**
	 * Shows the named card and fires projectViewChanged with the view that getActiveViewComponent
	 * finds for that name.
	 */
	public void setActiveView(String viewName) {
		currentViewName = viewName;
		// skip non dependent project views
		if (!currentViewName.equals(PROJECT_WBS)) {
			if (currentViewName.equals(GANTT)) {
				((JProjectViewGantt) ganttView).resetFilter();
			} else if (currentViewName.equals(ASSIGN_RESOURCES)) {
				((JProjectViewGantt) ganttView).resetFilter();
			} else if (!currentViewName.equals(TASK_SHEET)) {
				if (currentViewName.equals(LEVEL_RESOURCES)) {
					((JProjectViewGantt) ganttView).resetFilter();
				} else if (currentViewName.equals(PROJECT_UPDATE)) {
					((JProjectViewGantt) ganttView).resetFilter();
				}
			}
		}
		CardLayout cl = (CardLayout) (area.getLayout());
		// A name that matches no card is ignored by CardLayout.show, and the visible card stays
		// the same.
		cl.show(area, viewName);
		fireProjectViewChanged(new JAreaViewEvent(this, this.getActiveViewComponent()));
	}

	public String getCurrentViewName() {
		return currentViewName;
	}

	/**
	 * Maps the current name back to its view field; a name matching no constant gives null. It
	 * calls equals on currentViewName, so setActiveView must run first.
	 */
	public JProjectView getActiveViewComponent() {
		if (currentViewName.equals(PROJECT)) {
			return projectView;
		} else if (currentViewName.equals(PROJECT_INFO)) {
			return projectInfoView;
		} else if (currentViewName.equals(PROJECT_NOTES)) {
			return projectNotesView;
		} else if (currentViewName.equals(CALENDAR)) {
			return calendarView;
		} else if (currentViewName.equals(PROJECT_ASSUMPTIONS)) {
			return projectAssumptionsView;
		} else if (currentViewName.equals(PROJECT_RISKS)) {
			return projectRisksView;
		} else if (currentViewName.equals(PLANNING)) {
			return projectPlanningView;
		} else if (currentViewName.equals(PROJECT_WBS)) {
			return projectWBSView;
		} else if (currentViewName.equals(GANTT)) {
			return ganttView;
		} else if (currentViewName.equals(ASSIGN_RESOURCES)) {
			return assignResourcesView;
		} else if (currentViewName.equals(LEVEL_RESOURCES)) {
			return levelingView;
		} else if (currentViewName.equals(TASK_SHEET)) {
			return taskSheetView;
		} else if (currentViewName.equals(DEFINE_RESOURCES)) {
			return projectResourcesView;
		} else if (currentViewName.equals(CLIENTS)) {
			return clientsView;
		} else if (currentViewName.equals(PORTFOLIO)) {
			return portfolioView;
		} else if (currentViewName.equals(RESOURCE_SHEET)) {
			return resourceSheetView;
		} else if (currentViewName.equals(CONTROLING)) {
			return projectControlingView;
		} else if (currentViewName.equals(PROJECT_UPDATE)) {
			return updateView;
		}
		return null;
	}

	/**
	 * Same mapping as getActiveViewComponent but for any given name; an unknown name gives null,
	 * and the name must not be null.
	 */
	public JProjectView getViewComponent(String name) {
		if (name.equals(PROJECT)) {
			return projectView;
		} else if (name.equals(PROJECT_INFO)) {
			return projectInfoView;
		} else if (name.equals(PROJECT_NOTES)) {
			return projectNotesView;
		} else if (name.equals(CALENDAR)) {
			return calendarView;
		} else if (name.equals(PROJECT_ASSUMPTIONS)) {
			return projectAssumptionsView;
		} else if (name.equals(PROJECT_RISKS)) {
			return projectRisksView;
		} else if (name.equals(PLANNING)) {
			return projectPlanningView;
		} else if (name.equals(PROJECT_WBS)) {
			return projectWBSView;
		} else if (name.equals(GANTT)) {
			return ganttView;
		} else if (name.equals(ASSIGN_RESOURCES)) {
			return assignResourcesView;
		} else if (name.equals(TASK_SHEET)) {
			return taskSheetView;
		} else if (name.equals(DEFINE_RESOURCES)) {
			return projectResourcesView;
		} else if (name.equals(CLIENTS)) {
			return clientsView;
		} else if (name.equals(PORTFOLIO)) {
			return portfolioView;
		} else if (name.equals(RESOURCE_SHEET)) {
			return resourceSheetView;
		} else if (name.equals(LEVEL_RESOURCES)) {
			return levelingView;
		} else if (name.equals(CONTROLING)) {
			return projectControlingView;
		} else if (name.equals(PROJECT_UPDATE)) {
			return updateView;
		}
		return null;
	}

	/**
	 * If the guide is visible it is hidden: the split pane is removed and viewPanel is put
	 * directly into bodyPanel. Otherwise viewPanel goes back into the split pane, which is put
	 * back into bodyPanel. The new visibility is saved to the configuration each time.
	 */
	public void toggleGuide() {
		boolean hideGuide = guideDetailPanel.isVisible();
		guideDetailPanel.setVisible(!hideGuide);
		SwingCommon.getConfiguration().setValue(ConfigurationSetting.GUIDE_DETAILS_VISIBLE, !hideGuide);
		if (!hideGuide) {
			// When the guide is being shown, viewPanel is still a direct child of bodyPanel, so it
			// is taken out before it is put back into the split pane.
			bodyPanel.remove(viewPanel);
			splitPane.add(viewPanel);
			bodyPanel.add(splitPane, BorderLayout.CENTER);
			// A negative location makes the split pane set the divider from its components'
			// preferred sizes, so the saved height is not used on this path.
			splitPane.setDividerLocation(-1);
		} else {
			bodyPanel.remove(splitPane);
			bodyPanel.add(viewPanel, BorderLayout.CENTER);
		}
		// Asks Swing to lay out the changed container tree again.
		bodyPanel.revalidate();
	}

	/**
	 * The listener is kept in an EventListenerList under the JAreaViewListener type.
	 */
	public void addJAreaViewListener(JAreaViewListener listener) {
		listeners.add(JAreaViewListener.class, listener);
	}

	public void removeJAreaViewListener(JAreaViewListener listener) {
		listeners.remove(JAreaViewListener.class, listener);
	}

	/**
	 * getListeners returns a new array, so listeners added or removed while the event is being
	 * sent do not affect this loop.
	 */
	private void fireProjectViewChanged(JAreaViewEvent event) {
		EventListener[] viewListeners = listeners.getListeners(JAreaViewListener.class);
		for (int i = 0; i < viewListeners.length; i++) {
			((JAreaViewListener) viewListeners[i]).projectViewChanged(event);
		}
	}

	public JPanel getGuideDetailPanel() {
		return guideDetailPanel;
	}
}
