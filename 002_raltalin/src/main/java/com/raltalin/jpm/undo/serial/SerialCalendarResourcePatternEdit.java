package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Class for serialized calendar manager working pattern change undo edit
 */
public class SerialCalendarResourcePatternEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // held added resource between deserializing and executing
  private HumanResource resource;
  
  // id of resource whoes pattern has changed
  private long uniqueId;
  
  //old pattern, either null when adding a new points or the previous
  //pattern setting when a modification is done
  private DayWorkingPattern oldPattern, newPattern;

  // date of pattern change
  private Calendar date;

  // id of undo manager
  private String id;

  /**
   * constructor
   * 
   * @param res resource whoes pattern has changed
   * @param oldPattern old working pattern
   * @param newPattern new working pattern
   * @param date date of calendarManager
   * @param id of undo manager 
   */
  public SerialCalendarResourcePatternEdit(HumanResource res, DayWorkingPattern oldPattern, DayWorkingPattern newPattern,
				  Calendar date, String id) {
    resource = res;
    uniqueId = res.getUniqueId();
    
    this.newPattern = newPattern;
    this.oldPattern = oldPattern;

    this.date = date;

    this.id = id;

  }
  
  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    
    // The resource is taken from the cache first so it matches any object earlier edits resolved.
    resource = (HumanResource) deserializeCache.get(uniqueId);    
    if (resource == null) {
      resource = (HumanResource) company.getHumanResourceForUniqueId(uniqueId);
      deserializeCache.put(uniqueId, resource);
      
    }
  }
  
  /**
   * serialize
   */
  public void serialize() {
    resource = null;
    // oldPattern is dropped on serialize; replay only re-applies newPattern.
    oldPattern = null;
    // newPattern is copied so later edits to the live pattern do not change what this edit
    // re-applies.
    newPattern = (DayWorkingPattern) newPattern.clone();
  }

  public List<FailedSerializableEdit> execute(User user) {
    // With no resource the edit is skipped and no failure is reported.
    if (resource != null) {
        resource.getSpecialCalendar().beginTransaction();
	      
	      // Overwrites whatever pattern is on date inside one calendar transaction.
	      resource.getSpecialCalendar().setResourceDayPattern(date, newPattern);
	      resource.getSpecialCalendar().endTransaction();

    }

    return null;
  }

}
