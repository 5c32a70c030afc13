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
 * Class for serialized calendar manaager working pattern change undo edit
 */
public class SerialCalendarResourcePatternAddEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // id of resource whoes pattern has changed
  private long uniqueId;
 
  // held added resource between deserializing and executing
  private HumanResource resource;

  // pattern added
  private DayWorkingPattern pattern;

  // date of pattern change
  private Calendar date;

  // id of undo manager
  private String id;

  /**
   * constructor
   * 
   * @param res resource whoes pattern has changed
   * @param pattern new day pattern
   * @param date date of calendarManager
   * @param id of undo manager
   */
  public SerialCalendarResourcePatternAddEdit(HumanResource res, DayWorkingPattern pattern, Calendar date, String id) {
    resource = res;
    uniqueId = res.getUniqueId();

    this.pattern = pattern;

    this.date = date;

    this.id = id;

  }

  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {

    // Resources are not rebuilt here; a missing one is only looked up in the company.
    resource = (HumanResource) deserializeCache.get(uniqueId);
    //first time creating this resource
    if (resource == null) {
     resource = company.getHumanResourceForUniqueId(uniqueId);
     //top level element so we don't added to undo manager, 
     //just insert into hashtable
     deserializeCache.put(uniqueId, resource);
    }
    
  }
  
  /**
   * serialize
   */
  public void serialize() {
    resource = null;
    // A copy of the pattern is stored so later changes to the live pattern do not alter the
    // recorded one.
    pattern = (DayWorkingPattern) pattern.clone();
  }

  public List<FailedSerializableEdit> execute(User user) {
    // A missing resource is skipped without reporting a failure.
    if (resource != null) {
//    add the  new days patern information
      resource.getSpecialCalendar().beginTransaction();

      // The set runs between beginTransaction and endTransaction; keep the three calls in this
      // order.
      resource.getSpecialCalendar().setResourceDayPattern(date, pattern);
      resource.getSpecialCalendar().endTransaction();
    }

    return null;
  }

}
