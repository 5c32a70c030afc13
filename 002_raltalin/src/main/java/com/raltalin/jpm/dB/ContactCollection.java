/*
 * Indexes a list of contacts by id once, in the constructor, and answers lookups against that
 * index; unlike the client index, every contact is indexed, with no empty check.
 */
package com.raltalin.jpm.dB;

import com.raltalin.jpm.core.Contact;

import java.util.Hashtable;
import java.util.List;

public class ContactCollection {
    private Hashtable<Long, Contact> idToContactMap  = new Hashtable<Long, Contact>();

    public ContactCollection(List<Contact> contacts) {
        fillIdContactMap(contacts);
    }

    public Contact getContactForId(Long contactID) {
        return idToContactMap.get(contactID);
    }

    private void fillIdContactMap(List<Contact> contacts) {
        for (Contact contact : contacts) {
            Long id = contact.getId();
            Contact existingContact = idToContactMap.get(id);
            // Equal duplicates are tolerated and overwrite the entry; a differing contact with the
            // same id throws.
            if (existingContact != null && !existingContact.equals(contact)) {
                throw new RuntimeException("Duplicate contact id: " + id);
            }
            idToContactMap.put(id, contact);
        }
    }
}
