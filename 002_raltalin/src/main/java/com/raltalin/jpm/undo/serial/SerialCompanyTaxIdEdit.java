/*
 * Represents a company tax id change kept for later replay. serialize clears the company field,
 * and deserializeExecute supplies it again. The edit therefore acts on the company given at replay
 * time, after checking the new value and that the user holds all admin rights.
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

public class SerialCompanyTaxIdEdit implements SerializableEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private Company company;
    private String newTaxId;
    private String id;

    public SerialCompanyTaxIdEdit(String newTaxId, String id)
    {
        this.newTaxId = newTaxId;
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
        // execute uses this field, so calling execute after serialize without this step leaves
        // company null.
        this.company = company;
    }

    public EditResult execute(User user)
    {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // A null tax id is refused first, and a user lacking Right.allAdminRights is refused next.
        // Each returns success false with no change.
        if (newTaxId == null) {
            result.setSuccess(false);
            return result;
        }
        if (!user.hasRight(Right.allAdminRights))
        {
            result.setSuccess(false);
            return result;
        }
        company.setTaxId(newTaxId);
        return result;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
