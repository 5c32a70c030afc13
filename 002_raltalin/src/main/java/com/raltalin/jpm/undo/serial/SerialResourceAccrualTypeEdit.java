/*
 * Records a change of a resource's accrual type so the change can be stored and applied again
 * later. The constructor captures the resource and keeps its unique id. serialize drops the object
 * reference so that only the id is kept. deserializeExecute first resolves the id back to a
 * resource, through the shared id map or the company, and then applies the change after a
 * permission check chosen by the resource's kind.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.ResourceAccrualTypeEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialResourceAccrualTypeEdit implements SerializableEdit {
    private static final long serialVersionUID = 1L;

    private long resourceUniqueId;
    private Resource resource;
    private Character newResType;
    private String id;

    public SerialResourceAccrualTypeEdit(Resource resource, Character newResType, String id) {
        this.resource = resource;
        this.resourceUniqueId = resource.getUniqueId();
        this.newResType = newResType;
        this.id = id;
        LOGGER.log("Action: "+id+" -  resource type changed - resource: "+resource.getName()+" new value: "+newResType);
    }

    @Override
    public void serialize() {
        // Only resourceUniqueId is kept from here on, so deserialize must restore the reference
        // before execute is called, or execute reports failure.
        resource = null;
    }

    @Override
    public EditResult deserializeExecute(Company parentCompany, HashMap<Long,UniqueId> uniqueIds, 
            UniqueIdContainer container, User user) {
        deserialize(parentCompany, uniqueIds, container, user);
        return execute(user);
    }

    public void deserialize(Company parentCompany, HashMap<Long,UniqueId> uniqueIds, UniqueIdContainer container, User user) {
        // The shared map is checked first and then filled, so later edits in the same batch reuse
        // the resolved resource. An id found nowhere leaves resource null and adds no map entry.
        resource = (Resource)uniqueIds.get(resourceUniqueId);
        if (resource == null)
            resource = parentCompany.getResourceForUniqueId(resourceUniqueId);
        if (resource != null)
            uniqueIds.put(resourceUniqueId, resource);
    }

    public EditResult execute(User user) {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // An id that could not be resolved ends here with success false.
        if (resource == null) {
            result.setSuccess(false);
            return result;
        }
        // A resource of any other kind skips the permission checks entirely.
        if (resource instanceof HumanResource) {
            if (!Permission.canChangeHumanResourcesOtherData(user, resource)) {
                result.setSuccess(false);
                return result;
            }
        }
        else if (resource instanceof MaterialResource) {
            if (!Permission.canChangeMaterialResourcesOtherData(user, resource)) {
                result.setSuccess(false);
                return result;
            }
        } else if (resource instanceof CostResource) {
            if (!Permission.canChangeCostResourcesOtherData(user, resource)) {
                result.setSuccess(false);
                return result;
            }
        }
        // ResourceAccrualTypeEdit.getAccrual converts the stored character into an accrual value.
        resource.setAccrual(ResourceAccrualTypeEdit.getAccrual(newResType));
        return result;
    }
}
