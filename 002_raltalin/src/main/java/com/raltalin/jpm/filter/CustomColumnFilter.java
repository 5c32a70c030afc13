package com.raltalin.jpm.filter;

import java.util.LinkedList;
import java.util.List;

public class CustomColumnFilter extends AbstractFilter {

   /**
    * Starts empty; operator defaults to MATCH_ALL until assigned.
    */
   private List<Filter> filters;
   private Operator operator = Operator.MATCH_ALL;
   
   /**
    * The enum Operator defines possible filter conditions.<br>
    * It is used to define how different filters are combined.
    */
   public static enum Operator {
      /**
       * Apply all combined filters.
       */
      MATCH_ALL("##Match all"),
      /**
       * Match if any of the combined filters matches.
       */
      MATCH_ANY("##Match any");

      private String name;

      Operator(String name) {
         this.name = name;
      }

      public String toString() {
         return name;
      }
   }

   public CustomColumnFilter() {
      filters = new LinkedList<Filter>();
      name = "##" + "filter.customColumnFilter" + "...";
   }

   /**
    * MATCH_ALL starts from true and requires every child to match; MATCH_ANY starts from false
    * and requires at least one child to match.
    */
   public boolean filter(Object object) {
      boolean filter = false;

      switch (operator) {
         case MATCH_ALL:
            filter = true;
            for (Filter f : filters) {
               filter = filter && f.filter(object);
            }
            break;
         case MATCH_ANY:
            for (Filter f : filters) {
               filter = filter || f.filter(object);
            }
            break;
      }

      return filter;
   }
   
   public void setFilters(List<Filter> filters) {
      this.filters = filters;
   }

   /**
    * Returns null, so a switch over getType(), as in FilterManager.filter, throws
    * NullPointerException for this filter.
    */
   public FilterType getType() {
      return null;
   }
}
