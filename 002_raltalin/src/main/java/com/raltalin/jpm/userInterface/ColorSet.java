package com.raltalin.jpm.userInterface;

import java.awt.Color;
import java.io.Serializable;

/**
 * Mutable holder for the chart colours; every field starts null and stays null until a setter
 * runs, so callers reading a ColorSet built directly (not through UIConfiguration) may get null
 * for any colour.
 */
public class ColorSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private Color taskColor;
	private Color milestoneColor;
	private Color baselineColor;
	private Color phaseColor;
	private Color projectColor;
	private Color criticalColor;
	private Color deadlineColor;
	private Color lateColor;
	/**
	 * Colour for the completed portion of a bar, distinct from completedColor below, which is for
	 * a fully completed task.
	 */
	private Color completionColor;
	private Color completedColor;
	/**
	 * Used for non-working days; the default set by UIConfiguration carries alpha 175 so the grid
	 * shows through.
	 */
	private Color dayOffColor;
	/**
	 * The two team planner colours are separate from taskColor so the team view can be styled on
	 * its own.
	 */
	private Color teamPlannerColor;
	private Color teamPlannerCompletionColor;
	
	/**
	 * @return the taskColor
	 */
	public Color getTaskColor() {
		return taskColor;
	}
	/**
	 * @param standardColor the taskColor to set
	 */
	public void setTaskColor(Color standardColor) {
		this.taskColor = standardColor;
	}
	/**
	 * @return the teamPlannerColor
	 */
	public Color getTeamPlannerColor() {
		return teamPlannerColor;
	}
	/**
	 * @param teamPlannerColor the teamPlannerColor to set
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
	 * @return the deadlineColor
	 */
	public Color getDeadlineColor() {
		return deadlineColor;
	}
	/**
	 * @param deadlineColor the deadlineColor to set
	 */
	public void setDeadlineColor(Color deadlineColor) {
		this.deadlineColor = deadlineColor;
	}
	/**
	 * @return the lateColor
	 */
	public Color getLateColor() {
		return lateColor;
	}
	/**
	 * @param lateColor the lateColor to set
	 */
	public void setLateColor(Color lateColor) {
		this.lateColor = lateColor;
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
