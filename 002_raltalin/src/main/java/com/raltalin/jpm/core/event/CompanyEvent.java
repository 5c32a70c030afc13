/*
 * Company-level event whose constructors each fill a different subset of fields: a resource with
 * its index, a resource with old and new indexes, a client with its index, a calendar, or a
 * project. Getters for fields the chosen constructor skipped return null or 0, so a listener must
 * know which kind of change it received before reading them.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;

import java.util.EventObject;

public class CompanyEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Client client;

  private Resource resource;

  private CalendarManager calendar;

  private int resourceIndex;

  /**
   * Set only by the four-argument constructor and 0 for every other kind of event.
   */
  private int resourceNewIndex;

  private int clientIndex;

  private Task project;

  public CompanyEvent(Object source) {
    super(source);
  }

  public CompanyEvent(Object source, Resource resource, int resourceIndex) {
    super(source);
    this.resource = resource;
    this.resourceIndex = resourceIndex;
  }

  public CompanyEvent(Object source, Resource resource, int resourceIndex, int resourceNewIndex) {
    super(source);
    this.resource = resource;
    this.resourceIndex = resourceIndex;
    this.resourceNewIndex = resourceNewIndex;

  }

  public int getResourceNewIndex() {
    return resourceNewIndex;
  }

  /**
   * The client's index is stored in both resourceIndex and clientIndex, so either getter returns
   * it for client events. Both three-argument constructors take (object, int), and the static type
   * of the second argument picks one, so a null there must be cast.
   */
  public CompanyEvent(Object source, Client client, int resourceIndex) {
    super(source);
    this.client = client;
    this.resourceIndex = resourceIndex;
    this.clientIndex = resourceIndex;
  }

  public CompanyEvent(Object source, CalendarManager calendar) {
    super(source);
    this.calendar = calendar;
  }

  public CompanyEvent(Object source, Task project) {
    super(source);
    this.project = project;
  }

  public Resource getResource() {
    return resource;
  }

  public int getResourceIndex() {
    return resourceIndex;
  }

  public CalendarManager getCalendar() {
    return calendar;
  }

  public Task getProject() {
    return project;
  }

  public Client getClient() {
    return client;
  }

  public int getClientIndex() {
    return clientIndex;
  }

}
