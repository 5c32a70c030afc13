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
 * Class for serial remove assignment undo edit
 */
public class SerialAssignmentRemoveEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // held deserialized assignment between deserializing and executing
  private Assignment assignment;

  // id of assignment
  private long assignmentId;

  // index of assignment in task
  private int taskIndex;

  // index of assignment in resource
  private int resourceIndex;

  // undo manager
  private String id;


  /**
   * constructor
   * 
   * @param ass assignment store in this action
   * @param tIndex index of assignment in task
   * @param rIndex index of assignment in resource
   * @param id undo manager
   */
  public SerialAssignmentRemoveEdit(Assignment ass, int tIndex, int rIndex, String id) {
    this.assignment = ass;
    this.taskIndex = tIndex;
    this.resourceIndex = rIndex;
    this.id = id;

    this.assignmentId = ass.getUniqueId();

  }

  /**
   * deserialize assignment
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {

    // A cache hit means an earlier edit in this replay already rebuilt the assignment; unlike the
    // other edits, a company lookup here is not stored back into the cache.
    assignment = (Assignment) deserializeCache.get(assignmentId);
    if (assignment == null) {
      assignment = company.getAssignmentForUniqueId(assignmentId);
    }

  }

  public List<FailedSerializableEdit> execute(User user) {
    // A null assignment means it was never found, and the removal is skipped silently with no
    // failure reported.
    if (assignment != null) {

      // Detaches the assignment from both its task and its resource so neither side keeps a
      // reference to it.
      assignment.getTask().removeAssignment(assignment);
      assignment.getResource().removeAssignment(assignment);
    }

    return null;
  }
  
  /**
   * serialize assignment
   */
  public void serialize() {
    // Drops the live reference; only assignmentId and the indexes are written out.
    assignment = null;
  }

}
