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
import java.util.Vector;

/**
 * Class for serialized calendar manaager name change undo edit
 */
public class SerialCalendarNameEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // id of calendar manager whoes name has changed
  private long uniqueId;

  // held calendar manager between deserializing and executing
  private CalendarManager calendar;

  // old name
  private String oldName;

  // new name
  private String newName;

  // action id
  private String actionId;

  // undo manager id
  private String id;

  /**
   * constructor
   * 
   * @param cal calendar manager name changed
   * @param oldN old name
   * @param newN new name
   * @param id undo manager id
   */
  public SerialCalendarNameEdit(CalendarManager cal, String oldN, String newN, String id) {
    calendar = cal;
    uniqueId = cal.getUniqueId();

    oldName = oldN;
    newName = newN;

    this.id = id;

    // The new name labels a failure report, because the calendar may not exist to be named at
    // replay time.
    actionId = newN;
  }

  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    // A calendar already resolved by an earlier edit in this replay is taken from the cache.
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
    // Only uniqueId and the two names are written out.
    calendar = null;
  }

  public List<FailedSerializableEdit> execute(User user) {
    List<FailedSerializableEdit> failedTasks;
    // A missing calendar produces one failure entry rather than a silent skip.
    if (calendar != null) {

      calendar.setName(newName);

      failedTasks = null;
    }
    else {
      failedTasks = new Vector<FailedSerializableEdit>();
      failedTasks.add(new FailedSerializableEdit("calendar name edit", actionId, "Calendar no longer exists."));
    }

    return failedTasks;
  }
}
