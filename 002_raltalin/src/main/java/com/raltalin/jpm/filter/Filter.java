package com.raltalin.jpm.filter;

import javax.xml.bind.annotation.XmlElement;

/**
 * The Filter interface is the base interface of all filter classes that are
 * applied to the gantt chart or timesheet table.
 */
public interface Filter extends Cloneable {

   /**
    * The enum FilterType defines which classes can be filtered. For example a
    * task filter or a resource filter.
    */
   public static enum FilterType {
      /** Task filtering. */
      TASK,
      /** Resource filtering. */
      RESOURCE,
      /** Filtering of tasks and resources. */
      MIX
   };

   /**
    * Filter the given element.
    * @param obj element of type Task or Resource
    * @return <code>true</code> if the element is filtered out otherwise
    *         <code>false</code>
    */
   public boolean filter(Object obj);
   
   /**
    * Get the filter name.
    * 
    * @return The filter name.
    */
   @XmlElement(name="name")
   public String getName();
   
   /**
    * Set the filter name.
    * 
    * @param name The filter name to set.
    */
   public void setName(String name);
   
   /**
    * Identifies which predefined filter this is; it may be null for filters that do not set one.
    */
   public FilterContainer.FilterId getId();

   /**
    * Get the filter details.
    * 
    * @return filter details
    */
   public String getDetails();

   /**
    * Creates and returns a copy of this object.
    * 
    * @return a clone of this instance.
    * @throws CloneNotSupportedException if the object's class does not support
    *            the Cloneable interface. Subclasses that override the clone
    *            method can also throw this exception to indicate that an
    *            instance cannot be cloned.
    */
   public Object clone() throws CloneNotSupportedException;

   /**
    * Get the filter type.
    * <p>
    * The FilterType defines wether the filter can be applied to tasks, resources
    * or both.
    * 
    * @return The type of the filter.
    */
   public FilterType getType();
}
