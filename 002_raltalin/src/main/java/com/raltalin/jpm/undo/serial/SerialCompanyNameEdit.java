/*
 * Holds a pending company name change that can be stored and replayed. serialize drops the company
 * reference, and deserializeExecute binds the company it receives. execute then validates and
 * applies the name, and the result reports whether the change was made.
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

public class SerialCompanyNameEdit implements SerializableEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private Company company;
    private String newName;
    private String id;

    public SerialCompanyNameEdit(String newName, String id)
    {
        this.newName = newName;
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
        // The company is not carried with the edit; whatever company the replay supplies is the
        // one renamed.
        this.company = company;
    }

    public EditResult execute(User user)
    {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // A null name is checked first, then admin rights. Success starts true, and either failure
        // flips it and returns before setName.
        if (newName == null)
        {
            result.setSuccess(false);
            return result;
        }
        if (!user.hasRight(Right.allAdminRights))
        {
            result.setSuccess(false);
            return result;
        }
        company.setName(newName);
        return result;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
