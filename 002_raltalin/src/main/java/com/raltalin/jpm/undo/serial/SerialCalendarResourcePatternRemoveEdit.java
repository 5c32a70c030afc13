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
public class SerialCalendarResourcePatternRemoveEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // held added resource between deserializing and executing
  private HumanResource resource;
  
  // id of resource whoes pattern has changed
  private long uniqueId;

  // pattern removed
  private DayWorkingPattern pattern;

  // date of pattern change
  private Calendar date;

  // id of undo manager
  private String id;

  /**
   * constructor
   * 
   * @param res resource whoes pattern has changed
   * @param pattern old working pattern
   * @param date date of calendarManager
   * @param manager id of undo manager
   */
  public SerialCalendarResourcePatternRemoveEdit(HumanResource res, DayWorkingPattern pattern, Calendar date, String manager) {
    resource = res;
    uniqueId = res.getUniqueId();
    

    this.pattern = pattern;

    this.date = date;

    this.id = manager;

  }
  
  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    // Cache first, then company; the lookup result is cached even when null.
    resource = (HumanResource) deserializeCache.get(uniqueId);    
    if (resource == null) {
      resource = company.getHumanResourceForUniqueId(uniqueId);
      deserializeCache.put(uniqueId, resource);
    }
    
  }

  /**
   * serialize
   */
  public void serialize() {
    resource = null;
    // The removed pattern is not written out, since replay only needs the date to remove.
    pattern = null;
  }

  public List<FailedSerializableEdit> execute(User user) {
    // A missing resource skips the removal silently.
    if (resource != null) {
      resource.getSpecialCalendar().beginTransaction();
	      
      // Only the date identifies what to remove, so this works even though pattern was nulled.
      resource.getSpecialCalendar().removeDayPattern(date);
	      
      resource.getSpecialCalendar().endTransaction();
    }

    return null;
  }

}
