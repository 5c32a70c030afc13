/*
 * Built-in filter that combines a list of child filters and applies to both tasks and resources
 * (MIX); its name is the localized text with "..." appended and cannot be renamed.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.i18n.I18nTexts;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="compound-filter")
public class CompoundFilter extends PredefinedFilter {
   
   private List<Filter> filters;

   /**
    * Default constructor
    */
   public CompoundFilter() {
      filters = new LinkedList<Filter>();
      name = I18nTexts.I18N_RP.getString("filter.compound") + "...";
      id = FilterContainer.FilterId.COMPOUND;
   }
   
   public boolean filter(Object object) {
      boolean filter = false;

      // Returns true when any child returns true, and false for an empty list. Because ||
      // short-circuits, children after the first true one are not called at all.
      for (Filter f : filters) {
         filter = filter || f.filter(object);
      }
      
      return filter;
   }
   
   @XmlElementWrapper(name="filters")
   @XmlAnyElement(lax=true)
   public List<Filter> getFilters() {
      return filters;
   }

   public void setFilters(List<Filter> filters) {
      this.filters = filters;
   }

   public FilterType getType() {
      return FilterType.MIX;
   }
}
