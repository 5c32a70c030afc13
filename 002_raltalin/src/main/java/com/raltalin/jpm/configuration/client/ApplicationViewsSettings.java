package com.raltalin.jpm.configuration.client;

/**
 * Holds per-view display settings for the client UI, one field per view, plus the name of the view
 * that is currently active.
 */
public class ApplicationViewsSettings {

	private String activeView;	
	private ViewSettings portfolioSettings;
	private ViewSettings riskSettings;
	private ViewSettings wbsSettings;
	/**
	 * The Gantt, assign-resources, level-resources and project-update views use
	 * ColorLevelingViewSettings because they also carry leveling settings and a colour set; the
	 * other views use plain ViewSettings.
	 */
	private ColorLevelingViewSettings ganttSettings;
	private ViewSettings humanSettings;
	private ViewSettings materialSettings;
	private ViewSettings costsResourcesSettings;	
	private ViewSettings clientsSettings;
	private ColorLevelingViewSettings assignResourcesSettings;
	private ColorLevelingViewSettings levelResourcesSettings;
	private ViewSettings taskSheetSettings;
	private ColorLevelingViewSettings projectUpdateSettings;
	private ViewSettings resourceSheetSettings;

	/**
	 * @return the portfolioSettings
	 */
	public ViewSettings getPortfolioSettings() {
		return portfolioSettings;
	}

	/**
	 * @param portfolioSettings the portfolioSettings to set
	 */
	public void setPortfolioSettings(ViewSettings portfolioSettings) {
		this.portfolioSettings = portfolioSettings;
	}

	/**
	 * @return the wbsSettings
	 */
	public ViewSettings getWbsSettings() {
		return wbsSettings;
	}

	/**
	 * @param wbsSettings the wbsSettings to set
	 */
	public void setWbsSettings(ViewSettings wbsSettings) {
		this.wbsSettings = wbsSettings;
	}

	/**
	 * @return the ganttSettings
	 */
	public LevelingViewSettings getGanttSettings() {
		return ganttSettings;
	}

	/**
	 * @param ganttSettings the ganttSettings to set
	 */
	public void setGanttSettings(ColorLevelingViewSettings ganttSettings) {
		this.ganttSettings = ganttSettings;
	}

	/**
	 * @return the humanSettings
	 */
	public ViewSettings getHumanSettings() {
		return humanSettings;
	}

	/**
	 * @param humanSettings the humanSettings to set
	 */
	public void setHumanSettings(ViewSettings humanSettings) {
		this.humanSettings = humanSettings;
	}

	/**
	 * @return the materialSettings
	 */
	public ViewSettings getMaterialSettings() {
		return materialSettings;
	}

	/**
	 * @param materialSettings the materialSettings to set
	 */
	public void setMaterialSettings(ViewSettings materialSettings) {
		this.materialSettings = materialSettings;
	}

	/**
	 * @return the costsResourcesSettings
	 */
	public ViewSettings getCostsResourcesSettings() {
		return costsResourcesSettings;
	}

	/**
	 * @param costsResourcesSettings the costsResourcesSettings to set
	 */
	public void setCostsResourcesSettings(ViewSettings costsResourcesSettings) {
		this.costsResourcesSettings = costsResourcesSettings;
	}

	/**
	 * @return the clientsSettings
	 */
	public ViewSettings getClientsSettings() {
		return clientsSettings;
	}

	/**
	 * @param clientsSettings the clientsSettings to set
	 */
	public void setClientsSettings(ViewSettings clientsSettings) {
		this.clientsSettings = clientsSettings;
	}

	/**
	 * @return the assignResourcesSettings
	 */
	public LevelingViewSettings getAssignResourcesSettings() {
		return assignResourcesSettings;
	}

	/**
	 * @param assignResourcesSettings the assignResourcesSettings to set
	 */
	public void setAssignResourcesSettings(ColorLevelingViewSettings assignResourcesSettings) {
		this.assignResourcesSettings = assignResourcesSettings;
	}

	/**
	 * @return the levelResourcesSettings
	 */
	public ColorLevelingViewSettings getLevelResourcesSettings() {
		return levelResourcesSettings;
	}

	/**
	 * @param levelResourcesSettings the levelResourcesSettings to set
	 */
	public void setLevelResourcesSettings(ColorLevelingViewSettings levelResourcesSettings) {
		this.levelResourcesSettings = levelResourcesSettings;
	}

	/**
	 * @return the taskSheetSettings
	 */
	public ViewSettings getTaskSheetSettings() {
		return taskSheetSettings;
	}

	/**
	 * @param taskSheetSettings the taskSheetSettings to set
	 */
	public void setTaskSheetSettings(ViewSettings taskSheetSettings) {
		this.taskSheetSettings = taskSheetSettings;
	}

	/**
	 * @return the projectUpdateSettings
	 */
	public LevelingViewSettings getProjectUpdateSettings() {
		return projectUpdateSettings;
	}

	/**
	 * @param projectUpdateSettings the projectUpdateSettings to set
	 */
	public void setProjectUpdateSettings(ColorLevelingViewSettings projectUpdateSettings) {
		this.projectUpdateSettings = projectUpdateSettings;
	}

	/**
	 * @return the resourceSheetSettings
	 */
	public ViewSettings getResourceSheetSettings() {
		return resourceSheetSettings;
	}

	/**
	 * @param resourceSheetSettings the resourceSheetSettings to set
	 */
	public void setResourceSheetSettings(ViewSettings resourceSheetSettings) {
		this.resourceSheetSettings = resourceSheetSettings;
	}

	/**
	 * @return the riskSettings
	 */
	public ViewSettings getRiskSettings() {
		return riskSettings;
	}

	/**
	 * @param riskSettings the riskSettings to set
	 */
	public void setRiskSettings(ViewSettings riskSettings) {
		this.riskSettings = riskSettings;
	}

	/**
	 * @return the activeView
	 */
	public String getActiveView() {
		return activeView;
	}

	/**
	 * @param activeView the activeView to set
	 */
	public void setActiveView(String activeView) {
		this.activeView = activeView;
	}
	
	/**
	 * Maps a view's display name to its settings object. Matching is exact and case-sensitive, so
	 * renaming a view label without updating this method makes it silently return null.
	 */
	public ViewSettings getViewSettings(final String name) {
		// A null name returns null here instead of throwing from equals().
		if (name == null) {
			return null;
		}				
			
		ViewSettings result = null;
		
		// These views and any unknown name all return null, so callers must handle null for valid
		// view names as well as for unrecognised ones.
		if (name.equals("Info")) {
			result = null;
		} else if (name.equals("Notes & Links")) {
			result = null;
		} else if (name.equals("Calendar")) {
			result = null;
		} else if (name.equals("Assumptions & Constraints")) {
			result = null;
		} else if (name.equals("Planning")) {			
			result = null;
		} else if (name.equals("Project portfolio")) {
			result = getPortfolioSettings();
		} else if (name.equals("Risks")) {
			result = getRiskSettings();
		} else if (name.equals("Create WBS")) {
			result = getWbsSettings();
		} else if (name.equals("Schedule tasks")) {
			// This returns the Gantt settings through the LevelingViewSettings getter, which still
			// widens cleanly to ViewSettings.
			result = getGanttSettings();
		} else if (name.equals("Human & Equipment")) {
			result = getHumanSettings();
		} else if (name.equals("Materials")) {
			result = getMaterialSettings();
		} else if (name.equals("Costs")) {
			result = getCostsResourcesSettings();
		} else if (name.equals("Clients")) {
			result = getClientsSettings();
		} else if (name.equals("Assign resources")) {
			result = getAssignResourcesSettings();
		} else if (name.equals("Level resources")) {
			result = getLevelResourcesSettings();
		} else if (name.equals("Define additional costs for tasks")) {
			result = getTaskSheetSettings();
		} else if (name.equals("Update tasks completion")) {
			result = getProjectUpdateSettings();
		} else if (name.equals("Work & Cost tracking")) {
			result = getResourceSheetSettings();
		} else if (name.equals("Define resources")) {
			result = null;
		} else if (name.equals("Controlling")) {
			result = null;
		} else {
			result = null;
		}
		
		return result;
	}
}
