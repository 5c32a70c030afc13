/*
 * Built-in resource filter that filters nothing out: each resource it is given has its filter flag
 * cleared, and every call returns false.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="resource-all-filter")
public class ResourceAllFilter extends PredefinedFilter {
   public ResourceAllFilter() {
      name = I18nTexts.I18N_RP.getString("filter.resource.all");
   }
   
   @Override
   public boolean filter(Object object) {
      // Objects other than resources are left untouched and also yield false.
      if (object instanceof Resource) {
         Resource resource = (Resource)object;
         resource.setFilter(false);
         
         return false;
      }
      
      return false;
   }
   
   public FilterType getType() {
      return FilterType.RESOURCE;
   }
}
