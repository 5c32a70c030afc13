/*
 * Deletes a rate from a resource as a serializable edit, checked against the permission to change
 * human-resource costs. The resource and the rate travel by unique id. serialize() clears the
 * object references, and deserialize() restores them through the shared storedObjects map or the
 * company before execute() runs; deserializeExecute calls them in that order. A refused removal is
 * reported through a FailedSerializableEdit whose message depends on how many rates the resource
 * holds.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.ResourceRate;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResourceRateDeleteEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private Resource resource;
    private long resourceUniqueId;
    private ResourceRate rate;
    private long rateUniqueId;
    private String id;

    /**
     * The resource and the rate must be non-null here, since both ids are read from them.
     */
    public SerialResourceRateDeleteEdit(Resource resource, ResourceRate rate, String editId) {
        this.resource = resource;
        this.rate = rate;
        init(resource.getUniqueId(), rate.getUniqueId(), editId);
    }

    public SerialResourceRateDeleteEdit(long resourceUniqueId, long rateUniqueId, String editId) {
        init(resourceUniqueId, rateUniqueId, editId);
    }

    /**
     * Shared by both constructors so the id fields are set the same way.
     */
    private void init(long resourceUniqueId, long rateUniqueId, String editId) {
        this.resourceUniqueId = resourceUniqueId;
        this.rateUniqueId = rateUniqueId;
        this.id = editId;
    }

    @Override
    public void serialize() {
        this.rate = null;
        this.resource = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        deserialize(company, storedObjects, newObjectsContainer, currentUser);

        return execute(currentUser);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> storedObjects, UniqueIdContainer newObjectsContainer, User currentUser) {
        //deserialize resource.
        this.resource = (Resource) storedObjects.get(resourceUniqueId);
        if (resource == null) {
            resource = company.getResourceForUniqueId(resourceUniqueId);
        }
        // The rate is looked up only once the resource is found; otherwise rate keeps what it held
        // before, which is null after serialize().
        if (resource != null) {
            storedObjects.put(resourceUniqueId, resource);
            //deserialize rate.
            rate = (ResourceRate) storedObjects.get(rateUniqueId);
            if (rate == null) {
                rate = company.getRateForUniqueId(rateUniqueId);
            }
            if (rate != null) {
                storedObjects.put(rateUniqueId, rate);
            }
        }
    }

    public EditResult execute(User currentUser) {
        EditResult res = new EditResult();
        res.setFailedEdits(null);
        res.setSuccess(true);

        if (resource != null) {
            if (!Permission.canChangeHumanResourcesCosts(currentUser, resource)) {
                res.setSuccess(false);
                return res;
            }

            // removeRate returns false when it refuses. The failure then carries the edit's class
            // name, the edit id, the "NotAllowed" code and a one-element message array.
            if (!resource.removeRate(rate)) {
                res.setSuccess(false);
                // With exactly one rate left the message names the last-rate case; for example, a
                // resource with 3 rates that refuses removal gets the general "Cannot delete
                // rate." text.
                if (resource.getRatesNumber() == 1) {
                    Object[] actionDetailsParams = {"Cannot delete the last rate."};
                    res.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), id, "NotAllowed", actionDetailsParams));
                } else {
                    Object[] actionDetailsParams = {"Cannot delete rate."};
                    res.addFailedEdit(new FailedSerializableEdit(this.getClass().getName(), id, "NotAllowed", actionDetailsParams));
                }
                return res;
            }
        }

        return res;
    }

    @Override
    public String getEditId() {
        return id;
    }
}
