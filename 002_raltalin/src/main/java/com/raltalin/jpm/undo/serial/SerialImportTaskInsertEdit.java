/*
 * Records an insert of an imported task subtree under a parent task as an edit that can be
 * serialized and replayed later. The constructor captures the parent's unique id and full name and
 * the child's name. serialize drops the parent reference so only its id travels. deserialize
 * resolves the parent again and, when the user is allowed, gives the subtree new ids and rebinds
 * calendars. execute then checks permissions and limits and inserts the child at the stored index.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.LimitsCheck;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

/**
 * SerialImportTaskInsertEdit class is used to insert an imported task into a parent task.
 */
public class SerialImportTaskInsertEdit
    implements SerializableEdit
{
    /**
     * Class serial version id.
     */
    private static final long serialVersionUID = 1L;
    /** Minor version id. Used to distinguish minor version changes. */
    protected int minorVersionId = 1;
    /**
     * Parent task.
     */
    private Task parent;
    /**
     * Parent task id.
     */
    private long parentId;
    /**
     * Task.
     */
    private Task child;
    /**
     * Index to position.
     */
    private int index;
    /**
     * Edit action id.
     */
    private final String actionId = "TaskImportSerializableEdit";
    /**
     * Full parent path.
     */
    private String fullPath;
    /**
     * Id.
     */
    private String id;
    /**
     * Task name.
     */
    private String childName;

    /**
     * Constructor for serialization edit action.
     * @param parent parent task
     * @param child imported task
     * @param index index inside the parent
     * @param id edit id
     */
    public SerialImportTaskInsertEdit(
        Task parent,
        Task child,
        int index,
        String id)
    {
        this.parent = parent;
        this.child = child;
        this.index = index;
        // The id is kept separately because serialize nulls the parent reference, and deserialize
        // needs this id to find the parent again.
        parentId = parent.getUniqueId();
        this.id = id;

        // Names are captured as plain strings at construction so execute can report them in
        // failure details and log lines without relying on the parent reference.
        fullPath = parent.getFullName();
        childName = child.getName();

        LOGGER.log("Action: " + id + " - task import edit - task: " + child.getFullName());
    }

    /**
     * Imported tasks have to be added with new unique ids.
     * In this method each element gets new id.
     * @param root inserted task
     * @param company company object
     * @param clientIdMap map for client unique id.
     * @param newObjectsContainer new objects container
     */
    private void addNewUniqueIdsAndMore(
        Task root,
        Company company,
        HashMap<Long, UniqueId> clientIdMap,
        UniqueIdContainer newObjectsContainer)
    {
        // A null root ends the recursion, and it also guards the first call.
        if (root != null)
        {
            // Each task in the subtree is handed to the container together with the client id map,
            // and then so are the objects it owns.
            newObjectsContainer.addClientIdElement(root, clientIdMap);

            // Risks and links are registered only for project tasks. Dependencies and assignments
            // are registered for every task.
            if (root.isProject())
            {
                for (Risk risk : root.getRisks())
                {
                    newObjectsContainer.addClientIdElement(risk, clientIdMap);
                }
                for (Link link : root.getLinks())
                {
                    newObjectsContainer.addClientIdElement(link, clientIdMap);
                }
            }
            for (Dependency dep : root.getSuccessorDependencies())
            {
                newObjectsContainer.addClientIdElement(dep, clientIdMap);
            }
            for (Dependency dep : root.getPredecessorDependencies())
            {
                newObjectsContainer.addClientIdElement(dep, clientIdMap);
            }
            for (Assignment assignm : root.getAssignments())
            {
                newObjectsContainer.addClientIdElement(assignm, clientIdMap);
            }
            if (root.getCalendar() != null)
            {
                // The calendar is looked up by its unique id, first in the client id map (objects
                // resolved in this batch) and then in the company. If neither holds it, the task's
                // calendar is set to null. For example, an imported calendar id found in neither
                // place leaves the task with no calendar.
                UniqueId calendar = clientIdMap.get(root.getCalendar().getUniqueId());
                if (calendar == null)
                {
                    calendar = company.getCalendarForUniqueId(root.getCalendar().getUniqueId());
                }
                if (calendar != null)
                {
                    root.setCalendar((CalendarManager) calendar);
                }
                else
                {
                    root.setCalendar(null);
                }
            }

            // The method recurses depth-first into every child, sharing the same map and
            // container, so the whole imported subtree is processed.
            for (Task child : root.getChildList())
            {
                addNewUniqueIdsAndMore(child, company, clientIdMap, newObjectsContainer);
            }
        }
    }

    /**
     * Put objects to the proper variables.
     * {@inheritDoc}
     */
    @Override
    public void serialize()
    {
        // Only parentId survives serialization, and deserialize restores the reference from it.
        // The child is passed setConflict(false, true) before it is sent.
        parent = null;
        child.setConflict(false, true);
    }

    /**
     * Deserialize object.
     * {@inheritDoc}
     */
    @Override
    public EditResult deserializeExecute(
        Company company,
        HashMap<Long, UniqueId> clientIdMap,
        UniqueIdContainer newObjectsContainer,
        User user)
    {
        // The order matters: execute reads the parent field that deserialize sets, and it fails
        // with InvalidObject if that field is still null.
        deserialize(company, clientIdMap, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(
        Company company,
        HashMap<Long, UniqueId> clientIdMap,
        UniqueIdContainer newObjectsContainer,
        User user)
    {
        // The client id map is checked before the company, so a parent created or resolved earlier
        // in the same batch is found first.
        parent = (Task) clientIdMap.get(parentId);
        if (parent == null)
        {
            parent = company.getTaskForUniqueId(parentId);
        }
        if (parent != null)
        {
            // The resolved parent is stored back in the map, so later edits in the batch get the
            // same instance.
            clientIdMap.put(parentId, parent);
            // These are the same permission conditions that execute checks. When they fail, ids
            // are not reassigned, and execute rejects the edit with PermisionDenied.
            if ((child.isProject() && Right.canImportProjects(user)) || (!child.isProject() && Permission.canChangeProjectStruct(user, parent)))
            {
                addNewUniqueIdsAndMore(child, company, clientIdMap, newObjectsContainer);
            }
        }
    }

    public EditResult execute(User user)
    {
        EditResult editResult = new EditResult();

        editResult.setFailedEdits(null);
        editResult.setSuccess(true);

        Object[] actionDetailsParams = new Object[]
        { childName,
            fullPath };
        // A parent that could not be resolved makes the edit fail. The failure details are the
        // child name and the parent's full path.
        if (parent == null)
        {
            editResult.setSuccess(false);
            editResult.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "InvalidObject", actionDetailsParams));
            return editResult;
        }

        if (child.isProject())
        {
            if (Right.canImportProjects(user))
            {
                // A project import makes the importing user its project manager. This happens
                // before the limits check, so it also applies when that check then fails.
                child.assignProjectManager(user);
            }
            else
            {
                editResult.setSuccess(false);
                editResult.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "PermisionDenied", actionDetailsParams));
                return editResult;
            }
        }
        else
        {
            if (!Permission.canChangeProjectStruct(user, parent))
            {
                editResult.setSuccess(false);
                editResult.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "PermisionDenied", actionDetailsParams));
                return editResult;
            }
        }
        // The limits check runs against the parent's company, and only after the permission checks
        // pass.
        if (!LimitsCheck.getLimitsCheck().canAddNewProject(parent.getCompany(), child))
        {
            editResult.setSuccess(false);
            editResult.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), actionId, "LimitsExcedeed", actionDetailsParams));
            return editResult;
        }

        // The child is inserted at the index given at construction, and the parent is then marked
        // dirty.
        parent.addChild(index, child);

        parent.setDirty(true);

        String failureReasonId = editResult.getFailedEdits() != null ? editResult.getFailedEdits().get(0).getFailureReasonId() : null;

        String childStrId = child != null ? child.getUniqueId() + ";" + child.getName() : childName;
        // The log line carries the edit id, the parent id, the child's id and name, and the
        // parent's full path.
        String logMsg = "Action: " + id + "; " + this.getClass().getName() + "; task (" + parentId + ";" + childStrId + "): " + fullPath
            + (failureReasonId == null ? "; success " : "; failure code: " + failureReasonId);
        LOGGER.log(logMsg);

        return editResult;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
