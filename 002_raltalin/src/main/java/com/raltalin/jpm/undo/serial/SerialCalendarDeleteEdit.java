package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Class for serial delete caendar undo edit
 */
public class SerialCalendarDeleteEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // id calendar manager held by this undo edit
  private long uniqueId;
  
  // company containing calendar manager
  private Company company;

  // calendar manager  deleted
  private CalendarManager calendar;
  
  //id of undo manager
  private String id;



  /**
   * constructor calendar is stored inside this undo action
   * 
   * @param company company containing calendar manager
   * @param calendar calaendar manager
   * @param id undo manager
   */
  public SerialCalendarDeleteEdit(Company company, CalendarManager calendar, String id) {
    this.company = company;
    this.calendar = calendar;
    this.id = id;

    uniqueId = calendar.getUniqueId();


  }

  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    // The company passed in replaces the one cleared by serialize, since execute needs it to
    // remove the calendar.
    this.company = company;
    
    // get calendar manager being used
    calendar = (CalendarManager) deserializeCache.get(uniqueId);

    // Cache miss falls back to the company, and the result is cached for later edits.
    if (calendar == null) {
      calendar = (CalendarManager) company.getCalendarForUniqueId(uniqueId);
      deserializeCache.put(uniqueId, calendar);
    }
  }

  /**
   * serialize
   */
  public void serialize() {
    // Both references are nulled so neither the calendar nor the company is written out.
    calendar = null;
    company = null;
  }

  public List<FailedSerializableEdit> execute(User user) {
    // If the calendar is already gone the removal is skipped and no failure is reported.
    if (calendar != null) {
      company.removeCalendarManager(calendar);
    }

    return null;
  }

}
