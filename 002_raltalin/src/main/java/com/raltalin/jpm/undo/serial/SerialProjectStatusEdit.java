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

/**
 * Serial project status edit action.
 */
public class SerialProjectStatusEdit
    implements SerializableEdit
{
    /**
     * Class serial version id.
     */
    private static final long serialVersionUID = 1L;

    /** Minor version id. Used to distinguish minor version changes. */
    protected int minorVersionId = 1;

    /**
     * Unique id.
     */
    private long taskUniqueId;
    /**
     * Project.
     */
    private Task project;
    /**
     * New status string.
     */
    private String newStatus;
    /**
     * Id.
     */
    private String id;

    /**
     * Constructor.
     * @param nTask task
     * @param newStatusIn new status
     * @param id edit id
     */
    public SerialProjectStatusEdit(
        Task nTask,
        String newStatusIn,
        String id)
    {
        // The project reference is dropped on serialize(); taskUniqueId is what is used to resolve
        // it again.
        this.project = nTask;
        init(nTask.getUniqueId(), newStatusIn, id);
    }
    /**
     * Constructor from a task unique id.
     * @param taskId task unique id
     * @param newStatusIn new status
     * @param id edit id
     */
    public SerialProjectStatusEdit(
        Long taskId,
        String newStatusIn,
        String id)
    {
        // The taskId is unboxed when stored, so a null taskId throws a NullPointerException.
        init(taskId, newStatusIn, id);
    }
    /**
     * Common code for constructors.
     * @param taskId task unique id
     * @param newStatusIn new status
     * @param id edit id
     */
    private void init(
        Long taskId,
        String newStatusIn,
        String id)
    {
        this.taskUniqueId = taskId;
        this.newStatus = newStatusIn;
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serialize()
    {
       project = null;
    }

    /**
     * Deserialize object.
     * {@inheritDoc}
     */
    @Override
    public EditResult deserializeExecute(
        Company company,
        HashMap<Long,UniqueId>clientIdMap,
        UniqueIdContainer newObjectsContainer,
        User user)
    {
        this.deserialize(company, clientIdMap, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(
        Company company, HashMap<Long,UniqueId>clientIdMap,
        UniqueIdContainer newObjectsContainer,
        User user
    )
    {
        // The client map is checked first so a task created earlier in the same batch wins over
        // the company lookup.
        project = (Task)clientIdMap.get(taskUniqueId);
        if (project == null)
        {
            project = company.getTaskForUniqueId(taskUniqueId);
        }
        if (project != null)
        {
            clientIdMap.put(taskUniqueId, project);
        }
    }

    public EditResult execute(User user){
        EditResult editResult = new EditResult();

        editResult.setFailedEdits(null);
        editResult.setSuccess(true);

        // An unresolved project or a missing right both set success to false with no failed edit
        // entry, so no reason is reported.
        if (project == null)
        {
            editResult.setSuccess(false);
            return editResult;
        }
        if (!Permission.canChangeProjectInfo(user, project))
        {
            editResult.setSuccess(false);
            return editResult;
        }
        // The status string is stored as given, with no check of its value.
        project.setStatus(newStatus);
        return editResult;
    }

  @Override
  public String getEditId()
  {
    return id;
  }
}
