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
 * Class for serialized claendar manager add special pattern undo edit
 */
public class SerialCalendarSpecialPatternAddEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // id of calendar manager holding working pattern
  private long uniqueId;
  
  // held added calendar manager between deserializing and executing
  private CalendarManager calendar;

  // pattern added
  private DayWorkingPattern pattern;

  // date patter added to
  private Calendar date; 

  // undo manager id
  private String id;

  /**
   * constructor
   * 
   * @param calendar calendar manager pattern added to
   * @param pattern pattern added
   * @param date date pattern added to
   * @param id of undo manager
   */
  public SerialCalendarSpecialPatternAddEdit(CalendarManager calendar, DayWorkingPattern pattern,
				  Calendar date, String id) {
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
    
    // Cache first so this matches any calendar already resolved in this replay.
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
    // A copy of the pattern is kept so later edits to the live pattern do not change this record.
    pattern = (DayWorkingPattern) pattern.clone();
  }

  public List<FailedSerializableEdit> execute(User user) {
    // A missing calendar is skipped without a failure report.
    if (calendar != null) {	   
      calendar.beginTransaction();
	      
      // The set is wrapped in begin and end transaction calls; keep that pairing.
      calendar.setDayPattern(date, pattern);
	      
      calendar.endTransaction();

    }
    return null;
  }

}
