/*
 * Built-in resource filter that flags each resource not assigned to its owner's current task.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="resource-currentproject-filter")
public class ResourceCurrentProjectFilter extends PredefinedFilter {

   public ResourceCurrentProjectFilter() {
      name = I18nTexts.I18N_RP.getString("filter.project.current");
   }

   @Override
   public boolean filter(Object object) {
      if (object instanceof Resource) {
         Resource resource = (Resource)object;
         Task project = resource.getOwner().getCurrentTask();
         // The owner's current task is the project checked. An assigned resource gets false and is
         // not filtered out; an unassigned one gets true. The same value is stored on the resource
         // and returned.
         boolean filter = !TaskPlanner.isResourceAssigned(resource, project);
         resource.setFilter(filter);

         return filter;
      }

      return false;
   }

   public FilterType getType() {
      return FilterType.RESOURCE;
   }
}
