package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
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
public class SerialCalendarSpecialPatternEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // held added calendar manager between deserializing and executing
  private CalendarManager calendar;
  
  // id of calendar manager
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
   * @param cal calendar manager whoes special pattern has changed
   * @param oldPattern old working pattern
   * @param newPattern new working pattern
   * @param date date of calendarManager
   * @param id of undo manager 
   */
  public SerialCalendarSpecialPatternEdit(CalendarManager cal, DayWorkingPattern oldPattern, DayWorkingPattern newPattern,
				  Calendar date, String id) {
    this.calendar = cal;
    uniqueId = cal.getUniqueId();
    
    this.newPattern = newPattern;
    this.oldPattern = oldPattern;

    this.date = date;

    this.id = id;

  }

  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    
    // Cache first, then company, with the result cached for later edits.
    calendar = (CalendarManager) deserializeCache.get(uniqueId);    
    if (calendar == null) {
      calendar = (CalendarManager) company.getCalendarForUniqueId(uniqueId);
      deserializeCache.put(uniqueId, calendar);
      
    }
  }
  
  /**
   * serialize
   */
  public void serialize() {
    calendar = null;
    // oldPattern is discarded; replay needs only the new pattern.
    oldPattern = null;
    // newPattern is copied so the recorded value stays fixed after serialization.
    newPattern = (DayWorkingPattern) newPattern.clone();
  }

  public List<FailedSerializableEdit> execute(User user) {
    // A missing calendar skips the change and reports no failure.
    if (calendar != null) {
        calendar.beginTransaction();
	      
        // Replaces whatever special pattern is on date inside one transaction.
        calendar.setDayPattern(date, newPattern);
	      
        calendar.endTransaction();
    }

    return null;
  }

}
