/*
 * Eagerly created singleton that fronts a FilterContainer. It applies a chosen filter to a
 * Company's task tree and resources and clears those results. It edits the custom filter lists and
 * notifies FilterManagerListeners with the filter's index in the combined list. It also saves or
 * loads the container as XML through JAXB. Loading swaps in a freshly unmarshalled container, so
 * lists obtained earlier from the live getters no longer reflect the manager's state.
 */
package com.raltalin.jpm.filter;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.filter.event.FilterManagerEvent;
import com.raltalin.jpm.filter.event.FilterManagerListener;
import com.raltalin.util.EventListenerList;

import java.io.File;
import java.io.InputStream;
import java.util.EventListener;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The FilterManager retrieves the filters.
 */
public class FilterManager {

   private static FilterManager instance = new FilterManager();
   private EventListenerList listeners = new EventListenerList();
   /**
    * Replaced wholesale by unMarshal; every filter-list accessor reads through this field.
    */
   private FilterContainer filterContainer = new FilterContainer();

   /**
    * Return the single FilterManager instance.
    * 
    * @return The FilterManager instance.
    */
   public static FilterManager getInstance() {
      return instance;
   }

   private FilterManager() {
   }

   /**
    * Same post-order walk as FilterContainer.filter: children first, empty tasks marked filtered,
    * and other tasks left to the filter to flag.
    */
   private static final void filterTask(Task task, Filter filter) {
      for (Task t : task.getChildList()) {
         filterTask(t, filter);
      }

      if (!task.isEmpty()) {
         filter.filter(task);
      } else {
         task.setFilter(true);
      }
   }

   private static final void resetFilter(Task task) {
      for (Task t : task.getChildList()) {
         resetFilter(t);
      }
      task.setFilter(false);
   }

   /**
    * Picks targets from the filter type. TASK walks from the root when useRoot is true, otherwise
    * only the current task's subtree. MIX always walks from the root and also filters resources.
    * Afterwards the project flag on the current task and/or the company's resource flag are set to
    * record that filtering is active.
    */
   public static final void filter(Company company, Filter filter, boolean useRoot) {
      switch (filter.getType()) {
         case TASK:
            Task task = useRoot ? company.getRootTask() : company.getCurrentTask();
            filterTask(task, filter);
            company.getCurrentTask().setProjectFilter(true);
            break;
         case RESOURCE:
            filterResources(company, filter);
            company.setResourceFilter(true);
            break;
         case MIX:
            filterTask(company.getRootTask(), filter);
            filterResources(company, filter);
            company.getCurrentTask().setProjectFilter(true);
            company.setResourceFilter(true);
            break;
      }
   }

   /**
    * Empty resources are marked filtered without consulting the filter, matching how empty tasks
    * are treated.
    */
   private static final void filterResources(Company company, Filter filter) {
      for (Resource resource : company.getResources()) {
         if (!resource.isEmpty()) {
            filter.filter(resource);
         } else {
            resource.setFilter(true);
         }
      }
   }

   /**
    * Undoes filter: clears both company-level flags, every resource's flag and the whole task tree
    * from the root, regardless of which filter type was applied.
    */
   public static final void resetFilter(Company company) {
      company.setResourceFilter(false);
      company.getCurrentTask().setProjectFilter(false);
      for (Resource resource : company.getResources()) {
         resource.setFilter(false);
      }

      resetFilter(company.getRootTask());
   }

   public List<Filter> getTaskFilters() {
      return filterContainer.getTaskFilters();
   }

   public List<Filter> getTimesheetFilters() {
      return filterContainer.getTimesheetFilters();
   }

   public List<Filter> getStandardTaskFilters() {
      return filterContainer.getStandardTaskFilters();
   }

   public List<Filter> getCustomTaskFilters() {
      return filterContainer.getCustomTaskFilters();
   }

   public List<Filter> getStandardTimesheetFilters() {
      return filterContainer.getStandardTimesheetFilters();
   }

   public List<Filter> getCustomTimesheetFilters() {
      return filterContainer.getCustomTimesheetFilters();
   }

   public void addCustomTaskFilter(Filter filter) {
      filterContainer.addCustomTaskFilter(filter);

      // The index is looked up after adding, in the combined standard-plus-custom list; with 15
      // standard task filters the first custom one reports 15, and the first custom timesheet
      // filter likewise reports 16.
      fireTaskFilterAdded(filter, getTaskFilters().indexOf(filter));
   }

   /**
    * Remove the filter from the custom task filters.
    * @param filter A task filter.
    */
   public void removeCustomTaskFilter(Filter filter) {
      // The index must be taken before removal, since indexOf afterwards returns -1. A filter that
      // was never in the list also yields -1, and listeners are still notified.
      int index = getTaskFilters().indexOf(filter);

      filterContainer.removeCustomTaskFilter(filter);

      fireTaskFilterRemoved(filter, index);
   }

   public void updateCustomTaskFilter(Filter filter) {
      // Changes nothing itself; it only tells listeners about a filter already edited in place.
      fireTaskFilterUpdated(filter, getTaskFilters().indexOf(filter));
   }

   /**
    * Add the filter to the custom timesheet filters.
    * @param filter A filter.
    */
   public void addCustomTimesheetFilter(Filter filter) {
      filterContainer.addCustomTimesheetFilter(filter);

      fireTimesheetFilterAdded(filter, getTimesheetFilters().indexOf(filter));
   }

   /**
    * Remove the filter from the custom timesheetFilters.
    * @param filter A filter.
    */
   public void removeCustomTimesheetFilter(Filter filter) {
      int index = getTimesheetFilters().indexOf(filter);

      filterContainer.removeCustomTimesheetFilter(filter);

      fireTimesheetFilterRemoved(filter, index);
   }

   public List<Filter> getResourceFilters() {
      return filterContainer.getResourceFilters();
   }

   /**
    * Each fire method builds one event carrying the filter and its index and hands that same event
    * to every registered FilterManagerListener.
    */
   private void fireTaskFilterAdded(Filter filter, int index) {
      FilterManagerEvent event = new FilterManagerEvent(this, filter, index);

      EventListener[] list = listeners.getListeners(FilterManagerListener.class);
      for (int i = 0, n = list.length; i < n; i++) {
         ((FilterManagerListener)list[i]).taskFilterAdded(event);
      }
   }

   private void fireTaskFilterRemoved(Filter filter, int index) {
      FilterManagerEvent event = new FilterManagerEvent(this, filter, index);

      EventListener[] list = listeners.getListeners(FilterManagerListener.class);
      for (int i = 0, n = list.length; i < n; i++) {
         ((FilterManagerListener)list[i]).taskFilterRemoved(event);
      }
   }

   private void fireTaskFilterUpdated(Filter filter, int index) {
      FilterManagerEvent event = new FilterManagerEvent(this, filter, index);

      EventListener[] list = listeners.getListeners(FilterManagerListener.class);
      for (int i = 0, n = list.length; i < n; i++) {
         ((FilterManagerListener)list[i]).taskFilterAdded(event);
      }
   }

   private void fireTimesheetFilterAdded(Filter filter, int index) {
      FilterManagerEvent event = new FilterManagerEvent(this, filter, index);

      EventListener[] list = listeners.getListeners(FilterManagerListener.class);
      for (int i = 0, n = list.length; i < n; i++) {
         ((FilterManagerListener)list[i]).timesheetFilterAdded(event);
      }
   }

   private void fireTimesheetFilterRemoved(Filter filter, int index) {
      FilterManagerEvent event = new FilterManagerEvent(this, filter, index);

      EventListener[] list = listeners.getListeners(FilterManagerListener.class);
      for (int i = 0, n = list.length; i < n; i++) {
         ((FilterManagerListener)list[i]).timesheetFilterRemoved(event);
      }
   }

   /**
    * Listeners are stored under the FilterManagerListener class key, the same key the fire methods
    * look up.
    */
   public void addFilterListener(FilterManagerListener listener) {
      listeners.add(FilterManagerListener.class, listener);
   }

   public void removeFilterListener(FilterManagerListener listener) {
      listeners.remove(FilterManagerListener.class, listener);
   }

   public void marshal(File file) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(FilterContainer.class, AbstractFilter.class);
      Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
      jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      jaxbMarshaller.marshal(filterContainer, file);
   }

   /**
    * Reads a container from the stream through a filtered StAX reader whose factory has DTD
    * support and external entity resolution turned off. If creating the reader throws
    * XMLStreamException, it is printed and the current container is kept. Errors during
    * unmarshalling propagate as JAXBException.
    */
   public void unMarshal(InputStream inputStream) throws JAXBException {
      JAXBContext jaxbContext = JAXBContext.newInstance(FilterContainer.class, AbstractFilter.class);

      // don't unmarshal the current task filter (deprecated)
      XMLInputFactory xif = XMLInputFactory.newInstance();
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
      xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      try {
         XMLStreamReader xsr = xif.createXMLStreamReader(inputStream);
         xsr = xif.createFilteredReader(xsr, new DeprecateFilter());

         Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
         // The cast expects a filter-container root element; the result replaces the previous
         // container entirely, including its custom filters.
         filterContainer = (FilterContainer)jaxbUnmarshaller.unmarshal(xsr);
      } catch (XMLStreamException e) {
         e.printStackTrace();
      }
   }

   /**
    * Skips events from a task-currentproject-filter start tag up to its matching end tag, and that
    * end tag too. Nested children are counted, so events are accepted again only after the
    * element's own end tag.
    */
   public class DeprecateFilter implements StreamFilter {
      /**
       * accept is false while inside a skipped element; depth counts its open start tags, nested
       * ones included.
       */
      private boolean accept;
      private int depth;

      public DeprecateFilter() {
         accept = true;
      }
      
      @Override
      public boolean accept(XMLStreamReader reader) {
         // Once skipping has begun, every further start tag deepens the count whatever its name.
         // Example: task-currentproject-filter followed by a nested name element takes depth to 1
         // and then 2. The two end tags bring it to 1 and then 0, both returning false, so only
         // the next event is accepted.
         if (reader.isStartElement() && (!accept || reader.getLocalName().equals("task-currentproject-filter"))) {
            accept = false;
            depth++;
         } else if (reader.isEndElement()) {
            boolean returnValue = accept;
            if (!accept && --depth == 0) {
               accept = true;
            }
            return returnValue;
         }
         
         // Text, comments and other non-tag events follow the current state, so content inside a
         // skipped element is dropped as well.
         return accept;
      }
   }
}
