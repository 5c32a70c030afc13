/*
 * User-defined, renamable filter that holds its own copies of a list of filters and reports a
 * match when any copy does. Both the constructor and setFilters clone the incoming filters into a
 * new list, so later additions to or removals from the caller's list do not affect this filter.
 */
package com.raltalin.jpm.filter;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="custom-filter")
public class CustomFilter extends AbstractFilter {

   private List<Filter> filters;

   /**
    * Default constructor
    */
   public CustomFilter() {
      this("", new LinkedList<Filter>());
   }
   
   public CustomFilter(String name, List<Filter> filters) {
      this.name = name;
      this.filters = new LinkedList<Filter>();
      for (Filter f : filters) {
         // A filter whose clone fails has its stack trace printed and is left out, so the copy can
         // be shorter than the input.
         try {
            this.filters.add((Filter)f.clone());
         } catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
      }
   }

   public boolean filter(Object object) {
      boolean filter = false;

      // Short-circuits: once a child returns true the rest are skipped; an empty list gives false.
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
      this.filters = new LinkedList<Filter>();
      for (Filter f : filters) {
         try {
            this.filters.add((Filter)f.clone());
         } catch (CloneNotSupportedException e) {
            e.printStackTrace();
         }
      }
   }

   public FilterType getType() {
      return FilterType.MIX;
   }
}
