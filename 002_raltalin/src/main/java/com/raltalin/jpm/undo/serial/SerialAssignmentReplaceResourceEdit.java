package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * serializable asignment replace resource move edit
 */
public class SerialAssignmentReplaceResourceEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // id of assignment
  private long assignmentId;

  // id of new resource
  private long resourceId;
  
  // assignment
  private Assignment assignment;
  
  // resource
  private Resource resource;

  // id of action - task name
  private String actionId;


  // manager
  private String id;


  /**
   * @param ass assignment
   * @param newRes new resource
   * @param id id of undo manager
   */
  public SerialAssignmentReplaceResourceEdit(Assignment ass, Resource newRes, String id) {
    assignment = ass;
    resource = newRes;


    assignmentId = ass.getUniqueId();
    resourceId = newRes.getUniqueId();

    // The task name is captured now because the task may not exist at replay time, and it labels
    // any failure report.
    actionId = ass.getTask().getName();

    this.id = id;
  }
  
  /**
   * serialize
   */
  public void serialize() {
    // Both object references are dropped; the edit is rebuilt from assignmentId and resourceId on
    // deserialize.
    assignment = null;
    resource = null;
  }

  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer iContainer, User user) {
    assignment = (Assignment) deserializeCache.get(assignmentId);
   
   //if assignment is not deserialized yet.
   if (assignment == null) {
    assignment = company.getAssignmentForUniqueId(assignmentId);
    // The result is cached even when null, so later edits sharing this id get a null from the
    // cache and fall back to the company again.
    deserializeCache.put(assignmentId, assignment);
   }

    resource = (Resource) deserializeCache.get(resourceId);
    //if resource is not deserialized yet.
    if (resource == null) {
      resource = company.getResourceForUniqueId(resourceId);
      deserializeCache.put(resourceId, resource);
    }


  }

  public List<FailedSerializableEdit> execute(User user) {
    List<FailedSerializableEdit> failedTasks;
    // Both the assignment and the new resource must still exist; otherwise one failure entry is
    // returned instead of null.
    if ((assignment != null)&&(resource != null)) {
      
      // The second argument is passed as false.
      assignment.replaceResource(resource, false);

      failedTasks = null;
    }
    else {
      failedTasks = new Vector<FailedSerializableEdit>();
      failedTasks.add(new FailedSerializableEdit("assignment resource replaced edit", actionId, "Assignment or resource no longer exists."));
    }

    return failedTasks;
  }
}
