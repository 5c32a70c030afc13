/*
 * Records a new company address for storage and later replay. No object id is kept: serialize
 * clears the company field, and deserialize simply takes the company passed to deserializeExecute.
 * execute then checks the value and the user's admin rights before setting the address.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialCompanyAddressEdit implements SerializableEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private Company company;
    private String newAddress;
    private String id;

    public SerialCompanyAddressEdit(String newAddress, String id)
    {
        this.newAddress = newAddress;
        this.id = id;
    }

    @Override
    public void serialize()
    {
    	company = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user)
    {
        deserialize(company, uniqueIdMap, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user)
    {
        // This is the only place company is set, so execute depends on this step having run first.
        this.company = company;
    }

    public EditResult execute(User user)
    {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // A null address is rejected before the rights check. Either failure returns success false
        // and leaves the company unchanged.
        if (newAddress == null)
        {
            result.setSuccess(false);
            return result;
        }
        if (!user.hasRight(Right.allAdminRights))
        {
            result.setSuccess(false);
            return result;
        }
        company.setAddress(newAddress);
        return result;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
