/*
 * Records a change to whether a task uses its bar color on the chart, keyed by the task's unique
 * id so the edit can be stored and replayed. serialize drops the live task reference;
 * deserializeExecute first re-resolves it through deserialize, then applies it through execute,
 * which checks the user's permission.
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

public class SerialTaskUseColorOnChartEdit implements SerializableEdit
{
  private static final long serialVersionUID = 1L;
  private long taskUniqueId;
  private Task task;
  private boolean newValue;
  private String id;

  protected int minorVersionId = 1;

  public SerialTaskUseColorOnChartEdit(Task pTask, boolean pNewValue, String pId)
  {
    task = pTask;
    // The id is kept so the task can be found again after serialize clears the reference.
    taskUniqueId = pTask.getUniqueId();
    newValue = pNewValue;
    id = pId;
  }

  @Override
  public void serialize()
  {
    task = null;
  }

  @Override
  public EditResult deserializeExecute(Company pCompany,
      HashMap<Long, UniqueId> pRefObjectsContainer, UniqueIdContainer pUidc,
      User user)
  {
    this.deserialize(pCompany, pRefObjectsContainer, pUidc, user);
    return execute(user);
  }

  public void deserialize(Company pCompany,
      HashMap<Long, UniqueId> pRefObjectsContainer, UniqueIdContainer pUidc,
      User user)
  {
    // The shared map is checked before the company, and a found task is added to it so later edits
    // reuse it.
    task = (Task) pRefObjectsContainer.get(taskUniqueId);
    if (task == null)
      task = pCompany.getTaskForUniqueId(taskUniqueId);
    if (task != null)
      pRefObjectsContainer.put(taskUniqueId, task);
  }

  public EditResult execute(User user)
  {
    EditResult r = new EditResult();
    r.setFailedEdits(null);
    r.setSuccess(true);
    // An unresolved task reports failure and changes nothing.
    if (task == null)
    {
      r.setSuccess(false);
    } else
    {
      // Without permission the task is left unchanged and failure is reported.
      if (Permission.canChangeTaskOtherData(user, task))
        task.setUseBarColorOnTask(newValue);
      else
        r.setSuccess(false);
    }
    return r;
  }

  @Override
  public String getEditId()
  {
    return id;
  }
}
