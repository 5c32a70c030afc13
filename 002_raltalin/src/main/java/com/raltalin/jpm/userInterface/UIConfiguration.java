/*
 * Holds the chart font and a ColorSet of chart colors, and starts every color at a class default.
 * Nearly all color getters and setters delegate to the current ColorSet, so replacing it with
 * setColorSet changes what each of them reads and writes afterward. getDefaultColor picks a task's
 * base bar color from the kind of task.
 */
package com.raltalin.jpm.userInterface;

import com.raltalin.jpm.core.Task;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

import javax.swing.UIManager;

public class UIConfiguration implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Final, so the font chosen at construction cannot change later; only the colors are mutable.
	 */
	protected final Font chartFont;
	/**
	 * This field initializer runs before the constructor body, so the setters called there already
	 * have a ColorSet to write to.
	 */
	private ColorSet colorset = new ColorSet();

	public UIConfiguration() {
		// Delegates with the installed Swing look and feel's label font from UIManager, so the
		// chart font follows that look and feel.
		this((Font) UIManager.get("Label.font"));
	}
	
	public static final Color TASK_DEFAULT_COLOR = new Color(166, 207, 255);

	public static final Color TASK_COMPLETION_DEFAULT_COLOR = new Color(50,
			50, 50);

	public static final Color TASK_COMPLETED_DEFAULT_COLOR = new Color(166,
			207, 255);

	public static final Color PHASE_DEFAULT_COLOR = new Color(62, 62, 62);// Gray

	public static final Color TASK_CRITICAL_DEFAULT_COLOR = new Color(255,
			166, 166);

	public static final Color TASK_DEADLINE_DEFAULT_COLOR = new Color(255,
			0, 0);

	public static final Color TASK_LATE_DEFAULT_COLOR = new Color(244,
			128, 66);

	public static final Color PROJECT_DEFAULT_COLOR = Color.GRAY;

	public static final Color MILESTONE_DEFAULT_COLOR = new Color(243, 174, 37);// Yellow

	public static final Color BASELINE_DEFAULT_COLOR = new Color(255, 255,
			153);// Yellow
	
	/**
	 * The fourth argument is alpha 190 of 255, which makes team planner bars partly transparent.
	 */
	public static final Color TEAM_DEFAULT_COLOR = new Color(166, 207, 255, 190);
	
	public static final Color TEAM_COMPLETION_DEFAULT_COLOR = new Color(146, 187, 235, 190);
	
	public UIConfiguration(Font chartMainFont) {
		this.chartFont = chartMainFont;

		setTaskColor(TASK_DEFAULT_COLOR);
		setTaskCompletionColor(TASK_COMPLETION_DEFAULT_COLOR);
		setTaskCompletedColor(TASK_COMPLETED_DEFAULT_COLOR);
		setTaskCriticalColor(TASK_CRITICAL_DEFAULT_COLOR);
		setTaskDeadlineColor(TASK_DEADLINE_DEFAULT_COLOR);
		setTaskLateColor(TASK_LATE_DEFAULT_COLOR);
		setPhaseTaskColor(PHASE_DEFAULT_COLOR);
		setProjectTaskColor(PROJECT_DEFAULT_COLOR);
		setMilestoneColor(MILESTONE_DEFAULT_COLOR);
		setBaselineColor(BASELINE_DEFAULT_COLOR);
		// The day-off color has no named constant, and its alpha of 175 makes it translucent.
		setDayOffColor(new Color(235, 235, 235, 175));
		setTeamPlannerColor(TEAM_DEFAULT_COLOR);
		setTeamPlannerCompletionColor(TEAM_COMPLETION_DEFAULT_COLOR);
	}

	/**
	 * The checks run in order, so a task that reports both milestone and project gets the
	 * milestone color. For example, a leaf that is neither milestone nor project gets the task
	 * color, and a non-leaf that is neither gets the phase color.
	 */
	public Color getDefaultColor(Task task) {
		if (task.isMilestone()) {
			return this.colorset.getMilestoneColor();
		} else if (task.isProject()) {
			return this.colorset.getProjectColor();
		} else if (task.isLeaf()) {
			return this.colorset.getTaskColor();
		} else {
			return this.colorset.getPhaseColor();
		}
	}

	public ColorSet getColorSet() {
		return this.colorset;
	}

	/**
	 * Stores the given set by reference without copying, so a later change to cs shows in every
	 * getter here. A null set would make every delegating getter and setter throw
	 * NullPointerException.
	 */
	public void setColorSet(ColorSet cs) {
		this.colorset = cs;
	}

	public Font getChartFont() {
		return this.chartFont;
	}

	public Color getTaskColor() {
		return this.colorset.getTaskColor();
	}

	public void setTaskColor(Color myTaskColor) {
		this.colorset.setTaskColor(myTaskColor);
	}
	
	public Color getTeamPlannerColor() {
		return this.colorset.getTeamPlannerColor();
	}

	public void setTeamPlannerColor(Color teamPlannerColor) {
		this.colorset.setTeamPlannerColor(teamPlannerColor);
	}
	
	public Color getTeamPlannerCompletionColor() {
		return this.colorset.getTeamPlannerCompletionColor();
	}

	public void setTeamPlannerCompletionColor(Color teamPlannerCompletionColor) {
		this.colorset.setTeamPlannerCompletionColor(teamPlannerCompletionColor);
	}
	
	public Color getBaselineColor() {
		return this.colorset.getBaselineColor();
	}

	public void setBaselineColor(Color color) {
		this.colorset.setBaselineColor(color);
	}

	public Color getDayOffColor() {
		return this.colorset.getDayOffColor();
	}

	public void setDayOffColor(Color dayOffColor) {
		this.colorset.setDayOffColor(dayOffColor);
	}

	public Color getPhaseTaskColor() {
		return this.colorset.getPhaseColor();
	}

	public void setPhaseTaskColor(Color color) {
		this.colorset.setPhaseColor(color);
	}

	public Color getTaskCriticalColor() {
		return this.colorset.getCriticalColor();
	}

	public void setTaskCriticalColor(Color taskCriticalColor) {
		this.colorset.setCriticalColor(taskCriticalColor);
	}
	
	public Color getTaskDeadlineColor() {
		return this.colorset.getDeadlineColor();
	}

	public void setTaskDeadlineColor(Color taskDeadlineColor) {
		this.colorset.setDeadlineColor(taskDeadlineColor);
	}
	
	public Color getTaskLateColor() {
		return this.colorset.getLateColor();
	}

	public void setTaskLateColor(Color taskLateColor) {
		this.colorset.setLateColor(taskLateColor);
	}

	public Color getProjectTaskColor() {
		return this.colorset.getProjectColor();
	}

	public void setProjectTaskColor(Color projectTaskColor) {
		this.colorset.setProjectColor(projectTaskColor);
	}

	public Color getMilestoneColor() {
		return this.colorset.getMilestoneColor();
	}

	public void setMilestoneColor(Color milestoneColor) {
		this.colorset.setMilestoneColor(milestoneColor);
	}

	public void setTaskCompletionColor(Color taskCompletionColor) {
		this.colorset.setCompletionColor(taskCompletionColor);
	}

	public Color getTaskCompletionColor() {
		return this.colorset.getCompletionColor();
	}

	public void setTaskCompletedColor(Color taskCompletedColor) {
		this.colorset.setCompletedColor(taskCompletedColor);
	}

	public Color getTaskCompletedColor() {
		return this.colorset.getCompletedColor();
	}

	/**
	 * Returns the same completion color as getTaskCompletionColor, since no separate critical
	 * completion color is stored.
	 */
	public Color getTaskCompletionCriticalColor() {
		return this.colorset.getCompletionColor();
	}

	/**
	 * Likewise shares the single completion color.
	 */
	public Color getPhaseTaskCompletionColor() {
		return this.colorset.getCompletionColor();
	}
}
