/*
 * Named drawing styles are defined as a fixed set of shared constants that chart code passes along
 * with each primitive it draws. Each constant is an otherwise empty object, and the private
 * constructor prevents new ones from being created. A style is therefore told apart only by object
 * identity, so code compares styles with == against these constants. Every constant is created
 * once, when the class is initialised.
 */
package com.raltalin.jpm.ui.treetablechart.chart;

/**
 * Represents a style of a primitive to be drawn to the chart.
 */
public class PrimitiveStyle {

  /**
   * Private so that the constants below stay the only instances, which keeps reference comparison
   * with == reliable. The class has no fields and does not override equals, so two styles are
   * equal only if they are the same object.
   */
  private PrimitiveStyle() {
  }

  // regular task styles
  final public static PrimitiveStyle
    SUPERTASK = new PrimitiveStyle();
  final public static PrimitiveStyle
    MILESTONE = new PrimitiveStyle();
  final public static PrimitiveStyle
    PROJECT = new PrimitiveStyle();
  final public static PrimitiveStyle
    TASK = new PrimitiveStyle();
  final public static PrimitiveStyle
    SPLITTED_TASK = new PrimitiveStyle();
  final public static PrimitiveStyle
    SPLITTED_TASK_PART = new PrimitiveStyle();
  final public static PrimitiveStyle
    ROLLUP_TASK = new PrimitiveStyle();
  final public static PrimitiveStyle
    ROLLUP_TASK_PART = new PrimitiveStyle();
  final public static PrimitiveStyle
    ROLLUP_TASK_PART_COMPLETION = new PrimitiveStyle();
  final public static PrimitiveStyle
    BASELINE = new PrimitiveStyle();
  final public static PrimitiveStyle
    BASELINE_MILESTONE = new PrimitiveStyle();
  final public static PrimitiveStyle
    BASELINE_COMPLETION = new PrimitiveStyle();
  final public static PrimitiveStyle
    TASK_COMPLETION = new PrimitiveStyle();
  final public static PrimitiveStyle
    TEAM_PLANNER_COMPLETION = new PrimitiveStyle();

  // helper styles

  final public static PrimitiveStyle
    TEAM_PLANNER = new PrimitiveStyle();
  final public static PrimitiveStyle
    SPLITTED_TASK_PART_COMPLETION = new PrimitiveStyle();
  final public static PrimitiveStyle
    SUPERTASK_COMPLETION = new PrimitiveStyle();
  final public static PrimitiveStyle
    DEPENDENCY = new PrimitiveStyle();
  final public static PrimitiveStyle
    ASSIGNED_RESOURCES = new PrimitiveStyle();
  final public static PrimitiveStyle
    DEADLINE = new PrimitiveStyle();

  final public static PrimitiveStyle
    TREETABLE_TEXT = new PrimitiveStyle();

  final public static PrimitiveStyle PERIOD = new PrimitiveStyle();
  final public static PrimitiveStyle
    UNIT_DELIMITER = new PrimitiveStyle();
  final public static PrimitiveStyle
    GRID_UNIT_DELIMITER = new PrimitiveStyle();
  final public static PrimitiveStyle
    TIMESCALE_BACKGROUND = new PrimitiveStyle();
  final public static PrimitiveStyle
    TIMESCALE_UNIT_DELIMITER = new PrimitiveStyle();

  final public static PrimitiveStyle
    PROJECT_START_DATE = new PrimitiveStyle();
  final public static PrimitiveStyle
    PROJECT_ESTIMATED_START_DATE = new PrimitiveStyle();
  final public static PrimitiveStyle
    PROJECT_RESCHEDULE_DATE = new PrimitiveStyle();
  final public static PrimitiveStyle
    PROJECT_END_DATE = new PrimitiveStyle();
  final public static PrimitiveStyle CURRENT_DATE = new PrimitiveStyle();
  final public static PrimitiveStyle
    FOCUS_DATE = new PrimitiveStyle();
  final public static PrimitiveStyle
    SELECTION = new PrimitiveStyle();
  final public static PrimitiveStyle
    EXCEPTION = new PrimitiveStyle();
  final public static PrimitiveStyle
    WORKLOAD = new PrimitiveStyle();

}
