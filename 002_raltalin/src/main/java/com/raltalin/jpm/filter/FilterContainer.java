/*
 * Holds the filter sets the application offers: standard and custom task filters, standard and
 * custom timesheet filters, and resource filters, plus the recursive walk that applies a filter to
 * a task tree. The constructor rebuilds the standard lists on every instance, including one JAXB
 * creates while reading, while the custom lists are written under wrapper elements. getTaskFilters
 * and getTimesheetFilters join standard and custom entries into fresh lists whose order fixes the
 * indexes FilterManager reports to listeners.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="filter-container")
public class FilterContainer {

   /**
    * Identifiers filters keep in their id field; for example CompoundFilter uses COMPOUND and
    * TaskAllFilter uses ALL_TASKS.
    */
   public enum FilterId {
      ALL_TASKS,
      CURRENT_PROJECT,
      PROJECT_STATUS,
      INCOMPLETE,
      LATE,
      DEADLINES,
      ASSIGNMENT,
      RESPONSIBLE,
      MILESTONE,
      DATE_RANGE,
      COMPLETE,
      SUMMARY,
      CALENDAR,
      CONFLICT,
      CRITICAL,
      COLUMN,
      COMPOUND
   }

   private List<Filter> standardTaskFilters;
   /**
    * With lax set, JAXB turns each child element into the filter class registered for its root
    * element name, such as custom-filter for CustomFilter.
    */
   @XmlElementWrapper(name="custom-task-filters")
   @XmlAnyElement(lax=true)
   private List<Filter> customTaskFilters;
   private List<Filter> standardTimesheetFilters;
   @XmlElementWrapper(name="custom-timesheet-filters")
   @XmlAnyElement(lax=true)
   private List<Filter> customTimesheetFilters;
   private List<Filter> resourceFilters;

   public FilterContainer() {
      standardTaskFilters = new LinkedList<Filter>();
      customTaskFilters = new LinkedList<Filter>();
      standardTimesheetFilters = new LinkedList<Filter>();
      customTimesheetFilters = new LinkedList<Filter>();
      resourceFilters = new LinkedList<Filter>();

      // Fifteen task filters; this order is the order getTaskFilters returns, so the first custom
      // task filter lands at index 15.
      standardTaskFilters.add(new TaskAllFilter());
      standardTaskFilters.add(new TaskIncompleteFilter());
      standardTaskFilters.add(new TaskLateFilter());
      standardTaskFilters.add(new TaskDeadlineFilter());
      standardTaskFilters.add(new TaskAssignmentFilter());
      standardTaskFilters.add(new TaskResponsibleFilter());
      standardTaskFilters.add(new TaskMilestoneFilter());
      standardTaskFilters.add(new TaskDateRangeFilter());
      standardTaskFilters.add(new TaskCompleteFilter());
      standardTaskFilters.add(new TaskSummaryFilter());
      standardTaskFilters.add(new TaskCalendarFilter());
      standardTaskFilters.add(new TaskConflictFilter());
      standardTaskFilters.add(new TaskCriticalFilter());
      standardTaskFilters.add(new TaskColumnFilter());
      standardTaskFilters.add(new CompoundFilter());

      // Sixteen timesheet filters; unlike the task list it adds the current-project, status and
      // TimesheetColumnFilter entries and leaves out TaskAssignmentFilter and TaskColumnFilter.
      standardTimesheetFilters.add(new TaskAllFilter());
      standardTimesheetFilters.add(new TaskCurrentProjectFilter());
      standardTimesheetFilters.add(new TaskStatusFilter());
      standardTimesheetFilters.add(new TaskIncompleteFilter());
      standardTimesheetFilters.add(new TaskLateFilter());
      standardTimesheetFilters.add(new TaskDeadlineFilter());
      standardTimesheetFilters.add(new TaskResponsibleFilter());
      standardTimesheetFilters.add(new TaskMilestoneFilter());
      standardTimesheetFilters.add(new TaskDateRangeFilter());
      standardTimesheetFilters.add(new TaskCompleteFilter());
      standardTimesheetFilters.add(new TaskSummaryFilter());
      standardTimesheetFilters.add(new TaskCalendarFilter());
      standardTimesheetFilters.add(new TaskConflictFilter());
      standardTimesheetFilters.add(new TaskCriticalFilter());
      standardTimesheetFilters.add(new TimesheetColumnFilter());
      standardTimesheetFilters.add(new CompoundFilter());

      resourceFilters.add(new ResourceAllFilter());
      resourceFilters.add(new ResourceCurrentProjectFilter());
   }

   /**
    * Post-order walk: children are filtered before their parent. A non-empty task is passed to the
    * filter, which records its verdict on the task itself (the return value is ignored here); an
    * empty task is always marked filtered without consulting the filter.
    */
   public static final void filter(Task task, Filter filter) {
      for (Task t : task.getChildList()) {
         filter(t, filter);
      }

      if (!task.isEmpty()) {
         filter.filter(task);
      } else {
         task.setFilter(true);
      }
   }

   /**
    * Clears the filter flag on the task and every descendant, children first.
    */
   public static final void resetFilter(Task task) {
      for (Task t : task.getChildList()) {
         resetFilter(t);
      }
      task.setFilter(false);
   }

   /**
    * Builds a new list on each call, standard entries first and then custom ones; changing that
    * list does not change the container, though the filter objects are shared.
    */
   public List<Filter> getTaskFilters() {
      List<Filter> filters = new LinkedList<Filter>();
      filters.addAll(standardTaskFilters);
      filters.addAll(customTaskFilters);

      return filters;
   }

   public List<Filter> getTimesheetFilters() {
      List<Filter> filters = new LinkedList<Filter>();
      filters.addAll(standardTimesheetFilters);
      filters.addAll(customTimesheetFilters);

      return filters;
   }

   /**
    * Unlike the combined getters, these return the container's live internal lists.
    */
   public List<Filter> getStandardTaskFilters() {
      return standardTaskFilters;
   }

   public List<Filter> getCustomTaskFilters() {
      return customTaskFilters;
   }

   public List<Filter> getStandardTimesheetFilters() {
      return standardTimesheetFilters;
   }

   public List<Filter> getCustomTimesheetFilters() {
      return customTimesheetFilters;
   }

   public void addCustomTaskFilter(Filter filter) {
      customTaskFilters.add(filter);
   }

   /**
    * Removal uses equals, which AbstractFilter and CustomFilter do not override, so only that same
    * instance is removed.
    */
   public void removeCustomTaskFilter(Filter filter) {
      customTaskFilters.remove(filter);
   }

   public void addCustomTimesheetFilter(Filter filter) {
      customTimesheetFilters.add(filter);
   }

   public void removeCustomTimesheetFilter(Filter filter) {
      customTimesheetFilters.remove(filter);
   }

   public List<Filter> getResourceFilters() {
      return resourceFilters;
   }
}
