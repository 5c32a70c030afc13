/*
 * Records the assignment of a new responsible user to a task as an edit that can be stored and
 * replayed. serialize drops the live task and keeps only its unique id. deserialize then resolves
 * that id through the shared map of already-resolved objects, or falls back to a company lookup,
 * before execute applies the change.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResponsibleSelectEdit implements SerializableEdit
{
  private static final long serialVersionUID = 1L;
  
  private Task task;
  /**
   * Kept so the task can be found again after serialize clears the reference.
   */
  private long taskUniqueId;
  private User newUser; 
  
  /**
   * The user argument is not stored; only newUser is.
   */
  public SerialResponsibleSelectEdit (Task node, User user, User newUser)
  {
    this.task = node;
    taskUniqueId = node.getUniqueId();
    this.newUser = newUser;
  }
 
  public void serialize()
  {
    task=null;   
  }
  
  public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> deserializedObjects, UniqueIdContainer container,
      User user)
  {
    deserialize(company, deserializedObjects, container, user);
    return execute(user);
  }
    
  public void deserialize(Company company, HashMap<Long, UniqueId> deserializedObjects, UniqueIdContainer container, User user)
  {
    task = (Task) deserializedObjects.get(taskUniqueId); 
    if (task==null)
    {
      task = company.getTaskForUniqueId(taskUniqueId);//find node
    }
    if (task!=null)
    {
      // Caching the resolved task lets later edits in the same replay reuse this instance.
      deserializedObjects.put(taskUniqueId, task);
    }
  }
 
  public EditResult execute(User user)
  {
    // The result starts as successful, and each failed check below turns it false.
    EditResult ret = new EditResult();
    ret.setFailedEdits(null);
    ret.setSuccess(true);
   
    if (task !=null)
    {  
      // Permission is checked against the user replaying the edit.
      if (Permission.canAssignProjectManagers(user, task))
      {
        task.assignResponsible(newUser);
      }
      else
      {
        ret.setSuccess(false);
      }
    }
    else
    {
      ret.setSuccess(false);
    }
    
    return ret;
  }  
}
