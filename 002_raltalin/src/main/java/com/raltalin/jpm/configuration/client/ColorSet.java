package com.raltalin.jpm.configuration.client;

import java.awt.Color;

/**
 * Mutable holder for the colours used to draw view elements. Every colour starts as null until it
 * is set, so drawing code must supply its own defaults.
 */
public class ColorSet {
	private Color taskColor;
	private Color milestoneColor;
	private Color baselineColor;
	private Color phaseColor;
	private Color projectColor;
	private Color criticalColor;
	private Color completionColor;
	private Color completedColor;
	/**
	 * The day-off and team-planner colours are reachable only through ColorSet itself, because
	 * ColorLevelingViewSettings has no delegating accessors for them.
	 */
	private Color dayOffColor;
	private Color teamPlannerColor;
	private Color teamPlannerCompletionColor;

	/**
	 * @return the taskColor
	 */
	public Color getTaskColor() {
		return taskColor;
	}

	/**
	 * @param taskColor the taskColor to set
	 */
	public void setTaskColor(Color taskColor) {
		this.taskColor = taskColor;
	}

	/**
	 * @return the teamPlannerColor
	 */
	public Color getTeamPlannerColor() {
		return teamPlannerColor;
	}

	/**
	 * @param teamPlannerColor the teamPlanner color to set
	 */
	public void setTeamPlannerColor(Color teamPlannerColor) {
		this.teamPlannerColor = teamPlannerColor;
	}
	
	/**
	 * @return the teamPlannerCompletionColor
	 */
	public Color getTeamPlannerCompletionColor() {
		return teamPlannerCompletionColor;
	}

	/**
	 * @param teamPlannerCompletionColor the teamPlannerCompletionColor to set
	 */
	public void setTeamPlannerCompletionColor(Color teamPlannerCompletionColor) {
		this.teamPlannerCompletionColor = teamPlannerCompletionColor;
	}

	/**
	 * @return the milestoneColor
	 */
	public Color getMilestoneColor() {
		return milestoneColor;
	}

	/**
	 * @param milestoneColor the milestoneColor to set
	 */
	public void setMilestoneColor(Color milestoneColor) {
		this.milestoneColor = milestoneColor;
	}

	/**
	 * @return the baselineColor
	 */
	public Color getBaselineColor() {
		return baselineColor;
	}

	/**
	 * @param baselineColor the baselineColor to set
	 */
	public void setBaselineColor(Color baselineColor) {
		this.baselineColor = baselineColor;
	}

	/**
	 * @return the phaseColor
	 */
	public Color getPhaseColor() {
		return phaseColor;
	}

	/**
	 * @param phaseColor the phaseColor to set
	 */
	public void setPhaseColor(Color phaseColor) {
		this.phaseColor = phaseColor;
	}

	/**
	 * @return the projectColor
	 */
	public Color getProjectColor() {
		return projectColor;
	}

	/**
	 * @param projectColor the projectColor to set
	 */
	public void setProjectColor(Color projectColor) {
		this.projectColor = projectColor;
	}

	/**
	 * @return the completionColor
	 */
	public Color getCompletionColor() {
		return completionColor;
	}

	/**
	 * @param completionColor the completionColor to set
	 */
	public void setCompletionColor(Color completionColor) {
		this.completionColor = completionColor;
	}
	
	/**
	 * @return the completedColor
	 */
	public Color getCompletedColor() {
		return completedColor;
	}

	/**
	 * @param completedColor the completedColor to set
	 */
	public void setCompletedColor(Color completedColor) {
		this.completedColor = completedColor;
	}

	/**
	 * @return the criticalColor
	 */
	public Color getCriticalColor() {
		return criticalColor;
	}

	/**
	 * @param criticalColor the criticalColor to set
	 */
	public void setCriticalColor(Color criticalColor) {
		this.criticalColor = criticalColor;
	}
	
	/**
	 * @return the dayOffColor
	 */
	public Color getDayOffColor() {
		return dayOffColor;
	}

	/**
	 * @param dayOffColor the dayOffColor to set
	 */
	public void setDayOffColor(Color dayOffColor) {
		this.dayOffColor = dayOffColor;
	}
}
