/*
 * Records a change to a client's tax id for storage and later replay. Once serialize has nulled
 * the client, only the numeric id, the new tax id and the edit id remain. deserializeExecute must
 * re-resolve the client through deserialize before execute can apply the value.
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

public class SerialClientTaxIdEdit implements SerializableEdit
{
    private static final long serialVersionUID = 1L;
    protected int minorVersionId = 1;
    private long uniqueId;
    private Client client;
    private String newTaxId;
    private String id;

    public SerialClientTaxIdEdit(Client client, String newTaxId, String id)
    {
        this.client = client;
        // Kept because the client reference does not survive serialize.
        uniqueId= client.getUniqueId();
        this.newTaxId = newTaxId;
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
        // The shared map is checked first, then the company. A client found in the company is put
        // into the map so later edits in the same replay reuse it. If neither knows the id, client
        // stays null.
        client = (Client) uniqueIdMap.get(new Long(uniqueId));
        if (client == null)
            client = company.getClientForUniqueId(new Long(uniqueId));
        if (client != null)
            uniqueIdMap.put(new Long(uniqueId), client);
    }

    public EditResult execute(User user)
    {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // An unresolved client, or a user without client-change rights, yields success false and
        // no change is made.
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

        client.setTaxId(newTaxId);
        return result;
    }

    @Override
    public String getEditId()
    {
        return id;
    }
}
