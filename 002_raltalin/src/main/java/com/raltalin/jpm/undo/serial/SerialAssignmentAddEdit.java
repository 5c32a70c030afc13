package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Class for serial add assignment undo action
 */
public class SerialAssignmentAddEdit implements SerializableEdit {
  private static final long serialVersionUID = 1L;
  
  // hold deserialized assignment between deserializing and executing
  private Assignment assignment;

  // id of assignment
  private long assignmentId;
  
  // id of task
  private long taskId;

  // id of resource
  private long resourceId;


  // undo manager
  private String id;


  /**
   * constructor assignment is stored in this undo edit
   */
  public SerialAssignmentAddEdit(Assignment assignment, String id) {
    this.assignment = assignment;
    this.id = id;


    
    assignmentId = assignment.getUniqueId();
    taskId = assignment.getTask().getUniqueId();
    resourceId = assignment.getResource().getUniqueId();
    

  }

  /**
   * deserialize assignment, task company  must alerady be deserialized
   */
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializeCache, UniqueIdContainer container, User user) {


    // The task is looked up in the shared cache before the company, so an assignment added by an
    // earlier edit in the same replay resolves to the same task object.
    Task task = (Task) deserializeCache.get(taskId);
    if (task == null) {
      task = company.getTaskForUniqueId(taskId);
      deserializeCache.put(taskId, task);
    }
    
    Resource resource = (Resource) deserializeCache.get(resourceId);
    if (resource == null) {
      resource = company.getResourceForUniqueId(resourceId);
      deserializeCache.put(resourceId, resource);
    }
    
    
    // If either end no longer exists, or the user may not change the task's schedule, no
    // assignment is rebuilt and the field stays null.
    if ((task != null) && (resource != null)) {
      if (!Permission.canChangeTaskSchedule(user, task)) {
        return;
      }
      // The assignment is rebuilt with its recorded id so later edits that look up assignmentId
      // find this object.
      try {
        assignment = new Assignment(assignmentId, (Task) task, (Resource) resource);
      } catch (InvalidOperationException e) {
        LOGGER.logException(e.getMessage(), e);
        return;
      }
      task.addAssignment(assignment);
      resource.addAssignment(assignment);
      deserializeCache.put(assignmentId, assignment);
      // Registers the rebuilt assignment with the container as a newly created element.
      container.newElement(assignment);
    }
  }


  /**
   * All work happens in deserialize; execute has nothing left to apply and reports no failures.
   */
  public List<FailedSerializableEdit> execute(User user) {

    return null;
  }
  
  /**
   * serialize assignment
   */
  public void serialize() {
    // Only the ids survive serialization; the live assignment is dropped so it is not written out.
    assignment = null;
  }

}
