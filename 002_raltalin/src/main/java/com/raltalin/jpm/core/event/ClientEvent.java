/*
 * Event carrying a contact and its index. The source-only constructor leaves the contact null and
 * the index 0.
 */
package com.raltalin.jpm.core.event;

import com.raltalin.jpm.core.Contact;

import java.util.EventObject;

public class ClientEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  private Contact contact;

  private int contactIndex;

  public ClientEvent(Object source) {
    super(source);
  }

  public ClientEvent(Object source, Contact contact, int contactIndex) {
    super(source);
    this.contact = contact;
    this.contactIndex = contactIndex;
  }

  public Contact getContact() {
    return contact;
  }

  public int getContactIndex() {
    return contactIndex;
  }

}
