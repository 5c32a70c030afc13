/*
 * Records a change to a client's apply-tax flag so it can be stored and replayed later. serialize
 * drops the client reference and keeps only its numeric id, the new flag and the edit id.
 * deserializeExecute rebinds the client by that id and then applies the flag, so once serialize
 * has run, deserialize must come before execute.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialClientTaxApplyEdit implements SerializableEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private long uniqueId;
    private Client client;
    private boolean newTaxApply;
    private String id;

    public SerialClientTaxApplyEdit(Client client, boolean newTaxApply, String id)
    {
        this.client = client;
        // Captured now because serialize clears the reference; a null client here would throw.
        uniqueId= client.getUniqueId();
        this.newTaxApply = newTaxApply;
        this.id= id;
    }

    @Override
    public void serialize()
    {
        client = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user)
    {
        deserialize(company, uniqueIdMap, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> uniqueIdMap, UniqueIdContainer newObjectsContainer, User user)
    {
        // Objects already resolved are reused from the map. On a miss the company is searched and
        // a found client is cached, so a second edit on id 42 in the same replay finds it in the
        // map.
        client = (Client) uniqueIdMap.get(new Long(uniqueId));
        if (client == null)
            client = company.getClientForUniqueId(new Long(uniqueId));
        if (client != null)
            uniqueIdMap.put(new Long(uniqueId), client);
    }

    public EditResult execute(User user)
    {
        // Success is preset to true. Each failed check clears it and returns before setApplyTax,
        // so a rejected edit changes nothing.
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        if (client == null)
        {
            result.setSuccess(false);
            return result;
        }

        if (!Right.canChangeClients(user))
        {
            result.setSuccess(false);
            return result;
        }

        client.setApplyTax(newTaxApply);
        return result;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
