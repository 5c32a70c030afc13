package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Class for serialized change assignment units undo edit
 */
public class SerialAssignmentUnitsEdit implements SerializableEdit {
  /**
   * Only newUnits is applied on replay; oldUnits is kept but not read by execute.
   */
  private static final long serialVersionUID = 1L;
  
  // id of assignment whose units have changed
  private long uniqueId;
  
  // assignment whose units have changed
  private Assignment assignment;

  // old units
  private double oldUnits;

  // new units setting
  private double newUnits;

  // undo manager id
  private String id;

  /**
   * constructor
   * 
   * @param ass assignment
   * @param oldU old assignment units
   * @param newU new assignment units
   * @param id undo manager id
   */
  public SerialAssignmentUnitsEdit(Assignment ass, double oldU, double newU, String id) {
    this.assignment = ass;
    this.id = id;

    uniqueId = ass.getUniqueId();

    oldUnits = oldU;
    newUnits = newU;
  }
  
  /**
   * serialize
   */
  public void serialize() {
    // Only uniqueId and the unit values are written out.
    assignment = null;
  }
  
  /**
   * deserialize
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    // The cache is checked first so that an assignment rebuilt by an earlier edit in this replay
    // is reused.
    assignment = (Assignment) deserializeCache.get(uniqueId);

    if (assignment == null) {
      assignment = company.getAssignmentForUniqueId(uniqueId);
      deserializeCache.put(uniqueId, assignment);
    }

  }

  public List<FailedSerializableEdit> execute(User user) {
    // A missing assignment is skipped without reporting a failure, unlike the name and replace
    // edits.
    if (assignment != null) {

      //re - set new units
      assignment.setUnits(newUnits);
    }
    return null;
  }
}
