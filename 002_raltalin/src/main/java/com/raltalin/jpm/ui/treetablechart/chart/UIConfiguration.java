/*
 * Chart colours and the chart font are held in one object that drawing code consults. Every colour
 * getter and setter forwards to a single ColorSet owned by the instance. The constructors store
 * the font and then fill the ColorSet with the default constants through those setters.
 * getDefaultColor then picks a colour from that set for a given task.
 */
package com.raltalin.jpm.ui.treetablechart.chart;

import com.raltalin.jpm.configuration.client.ColorSet;
import com.raltalin.jpm.core.Task;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Stores all specific config values like colors etc.
 */
public class UIConfiguration {

  /**
   * Uses the Swing look-and-feel font for labels. UIManager.get returns an Object, so a cast is
   * needed, and the result can be null if the look and feel has no entry for "Label.font".
   */
  public UIConfiguration() {
    this((Font) UIManager.get("Label.font"));
  }

  /**
   * Every colour lives here; this class keeps no colour fields of its own. The initializer runs
   * before the constructor body, so the setter calls in the constructor find it already created.
   */
  private ColorSet colorset = new ColorSet();

  public final static Color TASK_DEFAULT_COLOR =
    new Color(166, 207, 255);

  public final static Color TASK_COMPLETION_DEFAULT_COLOR =
    new Color(50, 50, 50);

  /**
   * This default has the same RGB value as TASK_DEFAULT_COLOR, so completed and uncompleted bars
   * look alike until one of the two is changed.
   */
  public final static Color TASK_COMPLETED_DEFAULT_COLOR =
    new Color(166, 207, 255);

  public final static Color PHASE_DEFAULT_COLOR = new Color(62, 62, 62);

  public final static Color TASK_CRITICAL_DEFAULT_COLOR =
    new Color(255, 166, 166);

  public final static Color PROJECT_DEFAULT_COLOR = Color.GRAY;

  public final static Color MILESTONE_DEFAULT_COLOR = new Color(243, 174, 37);

  public final static Color BASELINE_DEFAULT_COLOR = new Color(255, 255, 153);

  /**
   * An alpha value of 190 out of 255 makes team planner bars partly transparent, so content behind
   * them remains visible. The completion colour below uses the same alpha.
   */
  public final static Color TEAM_DEFAULT_COLOR = new Color(166, 207, 255, 190);

  public final static Color TEAM_COMPLETION_DEFAULT_COLOR =
    new Color(146, 187, 235, 190);


  protected final Font chartFont;

  public UIConfiguration(Font chartMainFont) {
    chartFont = chartMainFont;

    setTaskColor(TASK_DEFAULT_COLOR);
    setTaskCompletionColor(TASK_COMPLETION_DEFAULT_COLOR);
    setTaskCompletedColor(TASK_COMPLETED_DEFAULT_COLOR);
    setTaskCriticalColor(TASK_CRITICAL_DEFAULT_COLOR);
    setPhaseTaskColor(PHASE_DEFAULT_COLOR);
    setProjectTaskColor(PROJECT_DEFAULT_COLOR);
    setMilestoneColor(MILESTONE_DEFAULT_COLOR);
    setBaselineColor(BASELINE_DEFAULT_COLOR);
    // Unlike the other defaults, the day-off colour is a literal value rather than a public
    // constant, so other code cannot refer to this default. Its alpha is 175.
    setDayOffColor(new Color(235, 235, 235, 175));
    setTeamPlannerColor(TEAM_DEFAULT_COLOR);
    setTeamPlannerCompletionColor(TEAM_COMPLETION_DEFAULT_COLOR);
  }

  /**
   * Checks run in a fixed order, so the first test that matches decides the colour. For example, a
   * task that is both a milestone and a project gets the milestone colour. A task that matches
   * none of the first three checks, and is not a leaf, gets the phase colour. A null task throws
   * NullPointerException.
   */
  public Color getDefaultColor(Task currentTask) {
    Color taskColor;
    if (currentTask.isMilestone()) {
      taskColor = colorset.getMilestoneColor();
    }
    else if (currentTask.isProject()) {
      taskColor = colorset.getProjectColor();
    }
    else if (currentTask.isLeaf()) {
      taskColor = colorset.getTaskColor();
    }
    else {
      taskColor = colorset.getPhaseColor();
    }
    return taskColor;
  }

  /**
   * Returns the live ColorSet rather than a copy. Any change made through it shows up in every
   * getter of this configuration.
   */
  public ColorSet getColorSet() {
    return colorset;
  }


  /**
   * Returns the font to be applied chart components.
   * @return the font to be applied chart components.
   */
  public Font getChartFont() {
    return chartFont;
  }

  public Color getTaskColor() {
    return colorset.getTaskColor();
  }

  public void setTaskColor(Color myTaskColor) {
    colorset.setTaskColor(myTaskColor);
  }

  public Color getTeamPlannerColor() {
    return colorset.getTeamPlannerColor();
  }

  public void setTeamPlannerColor(Color teamPlannerColor) {
    colorset.setTeamPlannerColor(teamPlannerColor);
  }

  public Color getTeamPlannerCompletionColor() {
    return colorset.getTeamPlannerCompletionColor();
  }

  public void setTeamPlannerCompletionColor(Color teamPlannerCompletionColor) {
    colorset.setTeamPlannerCompletionColor(teamPlannerCompletionColor);
  }

  public Color getBaselineColor() {
    return colorset.getBaselineColor();
  }

  public void setBaselineColor(Color color) {
    colorset.setBaselineColor(color);
  }

  public Color getDayOffColor() {
    return colorset.getDayOffColor();
  }

  public void setDayOffColor(Color dayOffColor) {
    colorset.setDayOffColor(dayOffColor);
  }

  public Color getPhaseTaskColor() {
    return colorset.getPhaseColor();
  }

  public void setPhaseTaskColor(Color color) {
    colorset.setPhaseColor(color);
  }

  public Color getTaskCriticalColor() {
    return colorset.getCriticalColor();
  }

  public void setTaskCriticalColor(Color taskCriticalColor) {
    colorset.setCriticalColor(taskCriticalColor);
  }

  public Color getProjectTaskColor() {
    return colorset.getProjectColor();
  }

  public void setProjectTaskColor(Color projectTaskColor) {
    colorset.setProjectColor(projectTaskColor);
  }

  public Color getMilestoneColor() {
    return colorset.getMilestoneColor();
  }

  public void setMilestoneColor(Color milestoneColor) {
    colorset.setMilestoneColor(milestoneColor);
  }

  public void setTaskCompletionColor(Color taskCompletionColor) {
    colorset.setCompletionColor(taskCompletionColor);
  }

  public Color getTaskCompletionColor() {
    return colorset.getCompletionColor();
  }

  public void setTaskCompletedColor(Color taskCompletedColor) {
    colorset.setCompletedColor(taskCompletedColor);
  }

  public Color getTaskCompletedColor() {
    return colorset.getCompletedColor();
  }

  /**
   * This returns the same ColorSet entry as getTaskCompletionColor, so critical tasks share the
   * normal completion colour. setTaskCompletionColor changes it as well.
   */
  public Color getTaskCompletionCriticalColor() {
    return colorset.getCompletionColor();
  }

  /**
   * This also reads the shared completion colour, so phases, critical tasks and normal tasks all
   * draw completion with one colour.
   */
  public Color getPhaseTaskCompletionColor() {
    return colorset.getCompletionColor();
  }
}
