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
 * Class for serialized calendar manager remove working pattern undo edit
 */
public class SerialCalendarSpecialPatternRemoveEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // id of calendar manager whoes pattern has changed
  private long uniqueId;
  
  // held added calendar manager between deserializing and executing
  private CalendarManager calendar;

  // pattern removed
  private DayWorkingPattern pattern;

  // date pattern removed from
  private Calendar date;

  // undo manager
  private String id;

  /**
   * constructor
   * 
   * @param calendar calendar manager pattern removed
   * @param pattern pattern removed
   * @param date date pattern removed from
   * @param id undo manager
   */
  public SerialCalendarSpecialPatternRemoveEdit(CalendarManager calendar, DayWorkingPattern pattern, Calendar date, String id) {
    this.calendar = calendar;
    uniqueId = calendar.getUniqueId();

    this.pattern = pattern;
    this.date = date;

    this.id = id;

  }
  
  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    
    // Cache first, then company, with the result cached even when null.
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
    // Only the date is needed to replay a removal, so the pattern is not written out.
    pattern = null;
  }

  public List<FailedSerializableEdit> execute(User user) {
    // A missing calendar skips the removal and reports no failure.
    if (calendar != null) {	      
	      calendar.beginTransaction();
	      
	      // Removal is keyed only by date and runs inside begin and end transaction calls.
	      calendar.removeDayPattern(date);
	      
	      calendar.endTransaction();
    }

    return null;
  }

}
