/*
 * A serializable undo edit that stores a new accrual type for one assignment, drops the live
 * assignment reference on serialize, and later finds it again by unique id in a company before
 * applying the change. deserializeExecute runs deserialize then execute, so execute always sees
 * the re-resolved assignment; a missing assignment or lacking schedule permission makes it report
 * failure.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.ResourceAccrualTypeEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialAssignmentAccrualTypeEdit implements SerializableEdit {

  private static final long serialVersionUID = 1L;

  /**
   * Kept so the assignment can be found again after serialize clears the object reference.
   */
  private long assignmentUniqueId;
  private Assignment assignment;
  private Character newResType;

  @SuppressWarnings("unused")
  private String id;

  public SerialAssignmentAccrualTypeEdit(Assignment assignment, Character newResType, String id) {
    this.assignment = assignment;
    this.assignmentUniqueId = assignment.getUniqueId();

    this.newResType = newResType;
    this.id = id;
    LOGGER.log("Action: " + id + " - assginment accrual type changed - resource: "
        + assignment.getResource().getName() + " new value: " + newResType);
  }

  @Override
  public void serialize() {
    // Only the id survives, so calling execute now without deserialize returns a failed result.
    assignment = null;
  }

  @Override
  public EditResult deserializeExecute(Company company,
      HashMap<Long, UniqueId> oldToNewIdMap,
      UniqueIdContainer container,
      User user) {
    this.deserialize(company, oldToNewIdMap, container, user);
    return this.execute(user);
  }

  public void deserialize(Company company,
      HashMap<Long, UniqueId> oldToNewIdMap,
      UniqueIdContainer container,
      User user) {
    // The id map is checked first, then the company; any assignment found is put into the map so
    // later edits reuse it.
    assignment = (Assignment) oldToNewIdMap.get(assignmentUniqueId);
    if (assignment == null) {
      assignment = company.getAssignmentForUniqueId(assignmentUniqueId);
    }
    if (assignment != null) {
      oldToNewIdMap.put(assignmentUniqueId, assignment);
    }
  }

  public EditResult execute(User user) {
    EditResult result = new EditResult();

    // Success starts true and is cleared only on each early return.
    result.setFailedEdits(null);
    result.setSuccess(true);

    if (assignment == null) {
      result.setSuccess(false);
      return result;
    }

    // Checked before the change, so a denied user leaves the assignment untouched.
    if (!Permission.canChangeTaskSchedule(user, assignment.getTask())) {
      result.setSuccess(false);
      return result;
    }

    assignment.setAccrual(ResourceAccrualTypeEdit.getAccrual(newResType));

    return result;
  }

}
