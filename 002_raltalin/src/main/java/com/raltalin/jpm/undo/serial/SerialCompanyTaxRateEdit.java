/*
 * Stores a company tax rate change for replay. serialize drops the company, and deserialize takes
 * the one passed to deserializeExecute. execute applies the rate only when the user holds all
 * admin rights.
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

public class SerialCompanyTaxRateEdit implements SerializableEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private Company company;
    private double newTaxRate;
    private String id;

    public SerialCompanyTaxRateEdit(double newTaxRate, String id)
    {
        this.newTaxRate = newTaxRate;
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
        // The company is bound directly from the argument; the edit has no id field to look it up
        // by.
        this.company = company;
    }

    public EditResult execute(User user)
    {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // Unlike the string edits there is no null check, since a primitive double cannot be null.
        // The rights check is the only check that returns success false; for example, a rate of
        // 0.0 is applied as given.
        if (!user.hasRight(Right.allAdminRights))
        {
            result.setSuccess(false);
            return result;
        }
        company.setTaxRate(newTaxRate);
        return result;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
