/*
 * Base for the built-in filters, whose names are set in their constructors. setName ignores every
 * call, so the constructor's name stays in place whoever tries to rename it. Its @XmlSeeAlso list
 * registers the built-in subclasses with JAXB.
 */
package com.raltalin.jpm.filter;

import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({CompoundFilter.class, ResourceAllFilter.class, ResourceCurrentProjectFilter.class, TimesheetColumnFilter.class, TaskAllFilter.class, TaskCurrentProjectFilter.class, TaskStatusFilter.class, TaskAssignmentFilter.class, TaskCalendarFilter.class, TaskColumnFilter.class, TaskCompleteFilter.class, TaskConflictFilter.class, TaskCriticalFilter.class, TaskDateRangeFilter.class, TaskDeadlineFilter.class, TaskIncompleteFilter.class, TaskLateFilter.class, TaskMilestoneFilter.class, TaskResponsibleFilter.class, TaskSummaryFilter.class})
public abstract class PredefinedFilter extends AbstractFilter {

   // names of predefined filters cannot be changed
   public void setName(String name) {
   }
}
