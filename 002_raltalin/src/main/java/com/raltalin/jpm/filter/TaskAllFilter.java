/*
 * Built-in task filter that keeps every task: each task it receives has its filter flag cleared,
 * and every call returns false.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="task-all-filters")
public class TaskAllFilter extends PredefinedFilter {
   public TaskAllFilter() {
      name = I18nTexts.I18N_RP.getString("filter.task.all");
      id = FilterContainer.FilterId.ALL_TASKS;
   }
   
   @Override
   public boolean filter(Object object) {
      // Non-task objects are ignored; because this filter is typed TASK, FilterManager only ever
      // passes it tasks.
      if (object instanceof Task) {
         Task task = (Task)object;
         task.setFilter(false);
         
         return false;
      }
      
      return false;
   }

   public FilterType getType() {
      return FilterType.TASK;
   }
}
