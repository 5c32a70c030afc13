/*
 * Indexes a list of clients by id once, in the constructor, and answers lookups against that
 * index; clients that report themselves empty are not indexed, so their ids look up as null.
 */
package com.raltalin.jpm.dB;

import com.raltalin.jpm.core.Client;

import java.util.Hashtable;
import java.util.List;

public class ClientCollection {
    private Hashtable<Long, Client> idToClientMap = new Hashtable<Long, Client>();

    public ClientCollection(List<Client> clients) {
        fillIdClientMap(clients);
    }

    public Client getClientForId(Long clientID) {
        return idToClientMap.get(clientID);
    }

    private void fillIdClientMap(List<Client> clients) {
        for (Client client : clients ) {
            if (!client.isEmpty()) {
                Long id = client.getId();
                Client existingClient = idToClientMap.get(id);
                // A repeated id is accepted when the two clients are equal, and the later one
                // replaces the earlier; a different client under the same id aborts construction.
                if (existingClient != null && !existingClient.equals(client)) {
                    throw new RuntimeException("Duplicate client id: " + id);
                }
                idToClientMap.put(id, client);
            }
        }
    }
}
