/*
 * Carries a change of an assignment's accrual in a form that can be serialized and replayed
 * against a company loaded on the server. serialize drops the live assignment, so only its unique
 * id, the new accrual and the edit id remain. deserialize turns that id back into an assignment,
 * and execute checks permission and applies the accrual. On a serialized edit, deserialize must
 * run before execute, and deserializeExecute calls them in that order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialAssignmentAccrualEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    protected int minorVersionId = 1;

    private long assignmentUniqueId;
    private Assignment assignment;
    private Accrual newAccrual;

    private String id;

    public SerialAssignmentAccrualEdit (Assignment assignment,  Accrual newAccrual, String id) {
        // The id is stored through the other constructor, and the live assignment is kept so
        // execute can apply the change without deserialize.
        this (assignment.getUniqueId(), newAccrual, id);

        this.assignment = assignment;
    }

    public SerialAssignmentAccrualEdit (long assignmentUID,  Accrual newAccrual, String id) {
        this.assignmentUniqueId = assignmentUID;
        this.newAccrual = newAccrual;
        this.id = id;
    }

    public void serialize() {
        assignment = null;
    }

    public EditResult deserializeExecute(Company companyFromServer, HashMap<Long, UniqueId> usedUniqueIds, UniqueIdContainer clientIdToServerIdMap, User user) {
        deserialize(companyFromServer, usedUniqueIds, clientIdToServerIdMap, user);

        return execute(user);
    }

    public void deserialize(Company companyFromServer, HashMap<Long, UniqueId> usedUniqueIds, UniqueIdContainer clientIdToServerIdMap, User user) {
        // The shared map is checked first, so edits in one batch that name the same id resolve to
        // the same object. Only found assignments are cached, and a miss leaves assignment null,
        // so execute reports failure.
        assignment = (Assignment) usedUniqueIds.get(assignmentUniqueId);

        if (null == assignment) {
            assignment = companyFromServer.getAssignmentForUniqueId(assignmentUniqueId);
        }

        if (null != assignment) {
            usedUniqueIds.put(assignmentUniqueId, assignment);
        }
    }

    public EditResult execute(User user) {
        EditResult result = new EditResult();

        result.setFailedEdits(null);
        result.setSuccess(true);

        if (null == assignment)
        {
            result.setSuccess(false);

            return result;
        }

        // The log line is written before the permission check, so denied attempts are logged as
        // well.
        LOGGER.log("Action: " + id + " - assginment accrual type changed - resource: " + assignment.getResource().getName() + " new value: " + newAccrual);

        if (!Permission.canChangeTaskSchedule(user, assignment.getTask())) {
            result.setSuccess(false);

            return result;
        }

        assignment.setAccrual(newAccrual);

        return result;
    }

    public String getEditId() {
        return id;
    }

}
