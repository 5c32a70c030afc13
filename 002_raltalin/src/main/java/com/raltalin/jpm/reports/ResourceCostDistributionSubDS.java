/*
 * Feeds JasperReports one cost value per cell of a grid whose rows are each resource followed by
 * each of its assignments, and whose columns are the slots between consecutive bottomDates.
 * Cursors shared across calls (resourceIndex, taskIndex, which is -1 on a resource's own row, and
 * bottomTierIndex with topTierIndex for the labels) identify the current cell. Reading VALUE
 * computes that cell's cost and then moves the cursors to the next cell, so within a record it
 * must be read once and after the other fields that depend on the cursors. next() only counts
 * records against the precomputed cell total.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.TimeDistributionSubDS;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.ui.treetablechart.time.textFormatter.TextFormatter;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ResourceCostDistributionSubDS extends TimeDistributionSubDS {
  private List<Resource> resourceList;
  private int resourceIndex;
  /**
   * Total grid rows: one per resource plus one per assignment from getAssignmentNumber(false). For
   * example, two resources with 3 and 0 assignments give 5.
   */
  private int rows;
  private String costType;
  private boolean showProjectColumn;

  public ResourceCostDistributionSubDS(Task project, List<Resource> resources, TimeScaleRenderer topTier,
                                       TimeScaleRenderer bottomTier, String costType) {
    super(project, topTier, bottomTier);

    // -1 marks the resource's summary row, so the first record is the first resource's own row.
    taskIndex = -1;
    resourceIndex = 0;
    resourceList = resources;
    rows = 0;
    this.costType = costType;

    // one row per resource plus one row per assignment of that resource
    for (Resource r : resourceList) {
      rows++;
      rows += r.getAssignmentNumber(false);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getFieldValue(JRField jrField) throws JRException {
    String fieldName = jrField.getName();
    Resource resource = resourceList.get(resourceIndex);
    Assignment assignment = null;
    Task task = null;

    // On an assignment row the assignment at taskIndex and its task are looked up. On a summary
    // row both stay null, which the branches below use to tell the two row kinds apart.
    if (taskIndex != -1) {
      assignment = resource.getAssignmentAt(taskIndex, false);
      task = assignment.getTask();
    }

    if (fieldName.equals("TASK_NAME")) {
      // Summary rows show the resource name. Assignment rows are indented by five spaces and, when
      // showProjectColumn is set, followed by "; " and the task's project task.
      if (task == null) return resource.getName();
      else
        if (showProjectColumn) return "     " + task.getName() + "; " + task.getProjectTask();
        else return "     " + task.getName();
    } else if (fieldName.equals("TOP_TIER")) {
      TextFormatter textFormatter = topTier.getTextFormatter();
      String text = textFormatter.getText(topDates[topTierIndex]);
      return text;
    } else if (fieldName.equals("BOTTOM_TIER")) {
      TextFormatter textFormatter = bottomTier.getTextFormatter();
      String text = textFormatter.getText(bottomDates[bottomTierIndex]);
      return text;
    } else if (fieldName.equals("TASK_ID")) {
      // Assignment ids join the task id and the resource position, e.g. task 12 under the third
      // resource gives "12-2", so the same task under two resources yields distinct ids.
      if (task == null) return resource.getId();
      else return task.getId() + "-" + resourceIndex;
    } else if (fieldName.equals("TASK_CURRENCY")) {
      if (task == null) {
        // An empty resource has no owner currency to report, so its summary row returns an empty
        // string. Assignment rows take the unit from the task company's root task instead.
        if (!resource.isEmpty()) return resource.getOwner().getRootTask().getCurrencyUnit();
        else return "";
      }
      else return task.getCompany().getRootTask().getCurrencyUnit();
    } else if (fieldName.equals("VALUE")) {
      Date start = bottomDates[bottomTierIndex];
      // A slot spans two consecutive boundaries, which is why there are bottomDates.length - 1
      // slots and bottomTierIndex never passes length - 2.
      Date end = bottomDates[bottomTierIndex + 1];
      Double value = null;

      if (task == null) {
        if (!resource.isEmpty()) {
          if (resource instanceof HumanResource) {
            HumanResource hr = (HumanResource) resource;
            hr.computeWork(start, end);
            if (costType.equals(ResourceCostDistribution.TOTAL_COST)) {
              Double overtimeCost = hr.getOvertimeCost(start, end, false);
              Double standardCost = hr.getStandardCost(start, end, false);
              Double cost = null;

              // Total cost adds standard and overtime cost while tolerating either being null: 100
              // standard with null overtime gives 100, and both null give null.
              if (standardCost != null) cost = standardCost;
              if (overtimeCost != null) {
                if (cost != null) cost += overtimeCost;
                else cost = overtimeCost;
              }
              value = cost;
            } else if (costType.equals(ResourceCostDistribution.ACTUAL_COST))
              value = hr.getActualCost(start, end, false);

            if (costType.equals(ResourceCostDistribution.REMAINING_COST))
              value = hr.getRemainingCost(start, end, false);

            if (costType.equals(ResourceCostDistribution.OVERTIME_COST))
              value = hr.getOvertimeCost(start, end, false);
          } else {
            if (costType.equals(ResourceCostDistribution.TOTAL_COST))
              value = resource.getCost(start, end, false);
            else if (costType.equals(ResourceCostDistribution.ACTUAL_COST))
              value = resource.getActualCost(start, end, false);

            if (costType.equals(ResourceCostDistribution.REMAINING_COST))
              value = resource.getRemainingCost(start, end, false);

            // Non-human resources have no overtime figure here, so OVERTIME_COST yields null for
            // them.
            if (costType.equals(ResourceCostDistribution.OVERTIME_COST))
              value = null;
          }
        }
      }
      else {
        if (resource instanceof HumanResource) {
          HumanResource hr = (HumanResource) resource;
          // Interval work for the assignment is computed, bounded by its task's completion date,
          // before that assignment's costs are queried for the same slot.
          assignment.computeIntervalWork(start, end, assignment.getTask().getCompletionDate());
          if (costType.equals(ResourceCostDistribution.TOTAL_COST)) {
            Double overtimeCost = hr.getOvertimeCost(assignment, start, end);
            Double standardCost = hr.getStandardCost(assignment, start, end);
            Double cost = null;

            if (standardCost != null) cost = standardCost;
            if (overtimeCost != null) {
              if (cost != null) cost += overtimeCost;
              else cost = overtimeCost;
            }
            value = cost;
          } else if (costType.equals(ResourceCostDistribution.ACTUAL_COST))
            value = hr.getActualCost(assignment, start, end);

          if (costType.equals(ResourceCostDistribution.REMAINING_COST))
            value = hr.getRemainingCost(assignment, start, end);

          if (costType.equals(ResourceCostDistribution.OVERTIME_COST))
            value = hr.getOvertimeCost(assignment, start, end);
        } else {
          if (costType.equals(ResourceCostDistribution.TOTAL_COST))
            value = resource.getCost(assignment, start, end);
          else if (costType.equals(ResourceCostDistribution.ACTUAL_COST))
            value = resource.getActualCost(assignment, start, end);

          if (costType.equals(ResourceCostDistribution.REMAINING_COST))
            value = resource.getRemainingCost(assignment, start, end);

          if (costType.equals(ResourceCostDistribution.OVERTIME_COST))
            value = null;
        }
      }

      // advance to the next cell: next time slot, or the next assignment/resource row
      if (bottomTierIndex == bottomDates.length - 2) {
        // At the last slot the row wraps. After the last assignment the cursor moves to the next
        // resource's summary row. A resource with no assignments has getAssignmentNumber(false) -
        // 1 = -1, equal to taskIndex, so it goes straight to the next resource.
        if (taskIndex == resource.getAssignmentNumber(false) - 1) {
          taskIndex = -1;
          resourceIndex++;
        } else
          taskIndex++;
        bottomTierIndex = 0;
        topTierIndex = 0;
      } else {
        // The top-tier label advances only when the next bottom boundary reaches the next top
        // boundary. For example, weekly top and daily bottom dates keep topTierIndex until the day
        // slot that starts the next week. The length check keeps topDates[topTierIndex + 1] in
        // bounds.
        if (topTierIndex < topDates.length - 1) {
          if (topDates[topTierIndex + 1].after(bottomDates[bottomTierIndex + 1]));
          else topTierIndex++;
        }
        bottomTierIndex++;
      }
      return value;
    }

    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean next() throws JRException {
    index++;
    // The limit is rows times slots, e.g. 5 rows and 8 bottom dates give 35, matching the cells
    // VALUE walks through.
    return (index < (rows * (bottomDates.length - 1)));
  }

  /**
   * Affects only TASK_NAME on assignment rows and defaults to false.
   */
  public void setShowProjectColumn(boolean showProjectColumn) {
    this.showProjectColumn = showProjectColumn;
  }
}
