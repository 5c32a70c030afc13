package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * This edits can be used to eliminate a cost resource. It store and restore a 
 * set of variables. 
 * 
 */

public class SerialCResourceEmptySerializableEdit implements SerializableEdit 
{
  private static final long serialVersionUID = 1L;

  /**
   * It specifies the minor serial version id to keep older serial versions
   * executable and readable.
   * 
   */
  protected int minorVersionId = 1; // for compatibility changes

  private Resource oldResource;

  private long oldResourceUniqueId;

  private Resource newResource;

  private long newResourceUniqueId;
  
  private int oldIndex;

  private Company company;

  private String id;

  /**
   * Creates an edit instance.
   * 
   */

  public SerialCResourceEmptySerializableEdit(int tableIndex, Resource oldResource, Resource newResource,
      String id) 
  {
    // Only the unique ids survive serialize(), so the resources are found again by id when the
    // edit is replayed.
    oldResourceUniqueId = oldResource.getUniqueId();
    newResourceUniqueId = newResource.getUniqueId();
    this.id = id;
    // The index is taken from the old resource's owner while both references are still live. A
    // negative value means the owner has no stored position for it.
    oldIndex = oldResource.getOwner().getCostResourceIndex(oldResource); 
    // if there is no store index, then use the insert place
    if (oldIndex < 0) 
      oldIndex = tableIndex;
  }

  /**
   * Removes references. The serial process uses this method.
   * 
   */
  
  public void serialize() 
  {
    // Both references are dropped before writing. deserialize() rebuilds them from the stored
    // unique ids.
    oldResource = null;
    newResource = null;
  }

  /**
   * Executes the deserialization and execute data. After this process the
   * edit can be executed. References will restored.
   * 
   * @param company the company
   * @param objectMap restore object by unique id.
   * @param newObjectsContainer all new created objects
   * @param user the user
   */

  public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> objectMap,
      UniqueIdContainer newObjectsContainer, User user)
  {
    deserialize(company, objectMap, newObjectsContainer, user);
    return execute(user);
  }

  public void deserialize(Company company, HashMap<Long, UniqueId> objectMap,
      UniqueIdContainer newObjectsContainer, User user)
  {
    this.company = company;
    // The object map is looked up first, so an object restored by an earlier edit in the same
    // batch is reused.
    oldResource = (Resource) objectMap.get(oldResourceUniqueId);
    if (oldResource == null) {
      // Check also the eliminated resources
      oldResource = company.getCostResourceForUniqueId(oldResourceUniqueId);
    }
    // The resolved resource is registered under its id so that later edits in the batch see the
    // same instance.
    if (oldResource != null)
      objectMap.put(oldResourceUniqueId, oldResource);
    // The replacement is always created fresh with the recorded unique id, so it carries none of
    // the old resource's data.
    newResource = new CostResource(newResourceUniqueId);
    // The new resource is registered as a client-created object only when the user may add cost
    // resources. Otherwise execute() fails before the resource is used.
    if (Right.canAddCostResources(user)) {
      newObjectsContainer.addClientIdElement(newResource, objectMap);
    }
  }

  /**
   * Execute the method.
   * 
   * @param user User for the role rights.
   */
  
  public EditResult execute(User user) 
  {
    EditResult result = new EditResult();
    result.setFailedEdits(null);
    result.setSuccess(true);
    // check execute right
    if (!Right.canAddCostResources(user)) {
      result.setSuccess(false);
      return result;
    }
    // keep the index within the current number of cost resources
    if (company.getCostResourcesNumber() < oldIndex) {
      oldIndex = company.getCostResourcesNumber();
    }
    // The new resource is inserted before the old one is removed. This keeps the target index
    // valid relative to the list as it stands.
    company.addResource(oldIndex, newResource);
    // If the old resource could not be resolved, only the insert happens and the edit still
    // reports success.
    if (oldResource != null)
      company.removeResource(oldResource);
    return result;
  }

  /**
   * Returns the identifier for the edit instance.
   * 
   * @return edit identifier e.g. "resoruce.delete"
   */

  public String getEditId() 
  {
    return id;
  }
}
