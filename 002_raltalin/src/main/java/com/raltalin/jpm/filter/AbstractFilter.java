/*
 * Base for every filter: it holds the display name and the FilterContainer.FilterId, leaves the
 * actual test to subclasses, and makes filters cloneable. Its @XmlSeeAlso list lets JAXB bind the
 * listed concrete filter classes whenever AbstractFilter is put into a context, as FilterManager
 * does.
 */
package com.raltalin.jpm.filter;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Abstract super class of all filter classes.
 */
@XmlSeeAlso({CustomFilter.class, CompoundFilter.class, ResourceAllFilter.class, ResourceCurrentProjectFilter.class, TaskAllFilter.class, TaskCurrentProjectFilter.class, TaskStatusFilter.class, TaskAssignmentFilter.class, TaskCalendarFilter.class, TaskColumnFilter.class, TaskCompleteFilter.class, TaskConflictFilter.class, TaskCriticalFilter.class, TaskDateRangeFilter.class, TaskDeadlineFilter.class, TaskIncompleteFilter.class, TaskLateFilter.class, TaskMilestoneFilter.class, TaskResponsibleFilter.class, TaskSummaryFilter.class})
public abstract class AbstractFilter implements Filter {
   
   protected String name;
   // Set by subclass constructors; stays null for any subclass that never assigns it.
   protected FilterContainer.FilterId id;

   @Override
   public abstract boolean filter(Object object);

   public String getName() {
      return name;
   }
   
   public void setName(String name) {
      this.name = name;
   }
   
   @Override
   public String toString() {
      return name;
   }

   public String getDetails() {
      return "";
   }

   public FilterContainer.FilterId getId() {
      return id;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Field-by-field Object.clone, which is permitted because Filter extends Cloneable.
      return super.clone();
   }
}
