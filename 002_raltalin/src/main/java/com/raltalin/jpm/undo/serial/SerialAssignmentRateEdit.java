/*
 * Carries a change of an assignment's resource rate as unique ids, so it can be serialized and
 * replayed against a company loaded on the server. The constructor records both ids, and serialize
 * drops the live objects. deserialize resolves the ids through the shared usedUniqueIds map first
 * and then through the company. execute checks permission before it applies the rate, and
 * deserializeExecute runs deserialize and execute in the needed order.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialAssignmentRateEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    protected int minorVersionId = 1;

    private long uniqueId;
    private long rateUniqueId;
    private Assignment assignment;
    private ResourceRate newRate;

    private String id;

    public SerialAssignmentRateEdit (Assignment assignment, ResourceRate newRate, String id) {
        this.assignment = assignment;
        this.newRate = newRate;

        this.id = id;

        this.uniqueId = assignment.getUniqueId();
        // A null rate is stored as Long.MIN_VALUE, which deserialize reads as no rate to look up,
        // so a cleared rate replays as setRate(null).
        this.rateUniqueId = (null == newRate) ? Long.MIN_VALUE : newRate.getUniqueId();
    }

    public void serialize() {
        assignment = null;
        newRate = null;
    }

    public EditResult deserializeExecute(Company companyFromServer, HashMap<Long, UniqueId> usedUniqueIds, UniqueIdContainer clientIdToServerIdMap, User user) {
        deserialize(companyFromServer, usedUniqueIds, clientIdToServerIdMap, user);

        return execute(user);
    }

    public void deserialize(Company companyFromServer, HashMap<Long, UniqueId> usedUniqueIds, UniqueIdContainer clientIdToServerIdMap, User user) {
        assignment = (Assignment) usedUniqueIds.get(this.uniqueId);

        if (null == assignment) {
            assignment = companyFromServer.getAssignmentForUniqueId(this.uniqueId);
        }

        if (null != assignment) {
            usedUniqueIds.put(this.uniqueId, assignment);
        }

        if (this.rateUniqueId != Long.MIN_VALUE) {
            // If the id is not the sentinel but neither the map nor the company has it, newRate is
            // left null here and execute applies null.
            newRate = (ResourceRate) usedUniqueIds.get(this.rateUniqueId);

            if (null == newRate) {
                newRate = companyFromServer.getRateForUniqueId(this.rateUniqueId);

                if (null != newRate) {
                    usedUniqueIds.put(this.rateUniqueId, newRate);
                }
            }
        }
    }

    public EditResult execute(User user) {
        EditResult result = new EditResult();

        result.setFailedEdits(null);
        // Success is the default. Only a missing assignment or a denied permission turns it false;
        // a null rate does not.
        result.setSuccess(true);

        if (null == assignment)
        {
            result.setSuccess(false);

            return result;
        }

        if (!Permission.canChangeTaskSchedule(user, assignment.getTask())) {
            result.setSuccess(false);

            return result;
        }

        assignment.setRate(newRate);

        return result;
    }

    public String getEditId() {
        return id;
    }

}
