/*
 * Maps clients and their contacts between DOM elements and Client or Contact objects. Loading
 * accepts both client and empty-client elements. It reads the contact list first so that the main
 * contact, stored as a contact id, can be resolved against it, then fills the scalar fields by
 * element name. Custom fields are delegated to AdditionalFieldLoader. Storing reverses this,
 * writing only the unique id for empty clients and gating every unique-id element on
 * BuildFlags.SAVE_UID.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Contact;
import com.raltalin.jpm.dB.ContactCollection;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClientLoader {
	private static final String CLIENT = "client";
	/**
	 * Element name for a client flagged empty; loadClient sets the empty flag whenever the element
	 * name is not client.
	 */
	private static final String EMPTY_CLIENT = "empty-client";
	/**
	 * Holds the main contact's contact id, not its unique id.
	 */
	private static final String CLIENT_MAIN_CONTACT = "client-main-contact";
	private static final String CLIENT_NAME = "client-name";
	private static final String CLIENT_ADDRESS = "client-address";
	private static final String CLIENT_SITE = "client-site";
	private static final String CLIENT_NOTES = "client-notes";
	private static final String CLIENT_ID = "client-id";
	private static final String CLIENT_UNIQUE_ID = "client-unique-id";
	public static final String CLIENT_LIST = "client-list";

	private static final String CONTACT = "contact";
	private static final String CONTACT_ID = "contact-id";
	private static final String CONTACT_UNIQUE_ID = "contact-unique-id";
	private static final String CONTACT_NAME = "contact-name";
	private static final String CONTACT_PHONE = "contact-phone";
	private static final String CONTACT_EMAIL = "contact-email";
	private static final String CONTACT_NOTES = "contact-notes";
	public static final String CONTACT_LIST = "contact-list";

	/**
	 * Returns the first direct element child with the given name, or null when there is none;
	 * deeper descendants are not searched.
	 */
	private static Node getChildNode(Node node, String name) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo(name) == 0) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * Loads every direct client or empty-client element in document order, and each client gets
	 * the given company as owner.
	 */
	public static List<Client> loadClientList(Company company, Node node) {
		List<Client> clientList = new LinkedList<Client>();

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo(CLIENT) == 0
						|| child.getNodeName().compareTo(EMPTY_CLIENT) == 0) {
					clientList.add(loadClient(company, child));
				}
			}
		}

		return clientList;
	}

	/**
	 * Reads each direct contact child in document order; other children are skipped, and an empty
	 * node gives an empty list.
	 */
	public static List<Contact> loadContactList(Node node) {
		List<Contact> contactList = new LinkedList<Contact>();

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo(CONTACT) == 0) {
					contactList.add(loadContact(child));
				}
			}
		}

		return contactList;
	}

	private static Client loadClient(Company company, Node node) {
		// Starts with Long.MIN_VALUE; the id and unique-id children overwrite it when present.
		Client client = new Client(Long.MIN_VALUE);

		// Any element name other than client marks the client as empty; loadClientList only passes
		// client and empty-client elements here.
		if(node.getNodeName().compareTo(CLIENT) != 0)
			client.setEmpty(true);

		client.setOwner(company);

		// load contacts and main contact first
		Node contactListNode = getChildNode(node, CONTACT_LIST);
		// The main contact is resolved only when a contact list exists, because its id is looked
		// up among the contacts just loaded. Both elements may appear anywhere among the children,
		// since getChildNode scans them all.
		if(contactListNode != null) {
			List<Contact> contactList = loadContactList(contactListNode);
			client.setContacts(contactList);
			ContactCollection contactCollection = new ContactCollection(contactList);
			Node mainContactNode = getChildNode(node, CLIENT_MAIN_CONTACT);
			if(mainContactNode != null) {
				// The stored text is a contact id: for example, 12 is looked up with
				// ContactCollection.getContactForId among the loaded contacts.
				client.setMainContact(contactCollection.getContactForId(Long.parseLong(XmlUtil.getTextFromNode(mainContactNode))));
			}
		}

		// This second pass has no branch for contact-list or client-main-contact, which were
		// handled above, and it skips non-element nodes.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			if (child.getNodeName().compareTo(CLIENT_UNIQUE_ID) == 0) {
				client
						.setUniqueId(Long.parseLong(XmlUtil
								.getTextFromNode(child)));
			} else if (child.getNodeName().compareTo(CLIENT_ID) == 0) {
				client.setId(Long.parseLong(XmlUtil.getTextFromNode(child)));
			} else if (child.getNodeName().compareTo(CLIENT_NAME) == 0) {
				// A null text leaves the client's current name in place; the same guard applies to
				// address, site and notes.
				String clientName = XmlUtil.getTextFromNode(child);
				if(clientName != null)
					client.setName(clientName);
			} else if (child.getNodeName().compareTo(CLIENT_ADDRESS) == 0) {
				String clientAddress = XmlUtil.getTextFromNode(child);
				if(clientAddress != null)
					client.setAddress(clientAddress);
			} else if (child.getNodeName().compareTo(CLIENT_SITE) == 0) {
				String clientSite = XmlUtil.getTextFromNode(child);
				if(clientSite != null)
					client.setSite(clientSite);
			} else if (child.getNodeName().compareTo(CLIENT_NOTES) == 0) {
				String clientNotes = XmlUtil.getTextFromNode(child);
				if(clientNotes != null)
					client.setNotes(clientNotes);
			} else if(child.getNodeName().compareTo("field-list") == 0) {
				// Children of field-list are handed to AdditionalFieldLoader together with the
				// client they belong to.
				AdditionalFieldLoader.loadClientFieldList(client, child);
			}
		}

		return client;
	}

	private static Contact loadContact(Node node) {
		// Every field is optional: a child whose text is null is skipped, so the contact keeps its
		// Long.MIN_VALUE id or its default value.
		Contact contact = new Contact(Long.MIN_VALUE);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo(CONTACT_UNIQUE_ID) == 0) {
					String contactUniqueId = XmlUtil.getTextFromNode(child);
					// Id text that is non-null but not numeric makes Long.parseLong throw
					// NumberFormatException.
					if(contactUniqueId != null)
						contact.setUniqueId(Long.parseLong(contactUniqueId));
				} else if (child.getNodeName().compareTo(CONTACT_ID) == 0) {
					String contactId = XmlUtil.getTextFromNode(child);
					if(contactId != null)
						contact.setId(Long.parseLong(contactId));
				} else if (child.getNodeName().compareTo(CONTACT_NAME) == 0) {
					String contactName = XmlUtil.getTextFromNode(child);
					if(contactName != null)
						contact.setName(contactName);
				} else if (child.getNodeName().compareTo(CONTACT_PHONE) == 0) {
					String contactPhone = XmlUtil.getTextFromNode(child);
					if(contactPhone != null)
						contact.setPhone(contactPhone);
				} else if (child.getNodeName().compareTo(CONTACT_EMAIL) == 0) {
					String contactEmail = XmlUtil.getTextFromNode(child);
					if(contactEmail != null)
						contact.setEmail(contactEmail);
				} else if (child.getNodeName().compareTo(CONTACT_NOTES) == 0) {
					String contactNotes = XmlUtil.getTextFromNode(child);
					if(contactNotes != null)
						contact.setNotes(contactNotes);
				}
			}
		}

		return contact;
	}

	/**
	 * Writes one client element per list entry, in iteration order, under a client-list root.
	 */
	public static Element storeClientList(Document doc, List<Client> clientList) {
		Element root = doc.createElement(CLIENT_LIST);

		for (Iterator<Client> iter = clientList.iterator(); iter.hasNext();) {
			Client c = iter.next();
			root.appendChild(storeClient(doc, c));
		}

		return root;
	}

	/**
	 * Contacts are written in list order, and loadContactList reproduces that order.
	 */
	public static Element storeContactList(Document doc, List<Contact> contactList) {
		Element root = doc.createElement(CONTACT_LIST);

		for (Iterator<Contact> iter = contactList.iterator(); iter.hasNext();) {
			Contact contact = iter.next();
			root.appendChild(storeContact(doc, contact));
		}

		return root;
	}

	private static Element storeClient(Document doc, Client client) {
		Element root;

		// An empty client is written with no name, address, notes or contacts. With SAVE_UID off
		// it becomes a bare empty-client element and reloads with only the defaults plus the empty
		// flag.
		if(client.isEmpty()) {
			root = doc.createElement(EMPTY_CLIENT);
			if(BuildFlags.SAVE_UID)
				root.appendChild(XmlUtil.createTextElement(doc, CLIENT_UNIQUE_ID, client.getUniqueId()+""));
		}
		else {
			root = doc.createElement(CLIENT);

			Element clientName = XmlUtil.createTextElement(doc, CLIENT_NAME,
					client.getName());
			Element clientAddress = XmlUtil.createTextElement(doc,
					CLIENT_ADDRESS, client.getAddress());
			Element clientSite = XmlUtil.createTextElement(doc, CLIENT_SITE,
					client.getSite());
			Element clientNotes = XmlUtil.createTextElement(doc, CLIENT_NOTES,
					client.getNotes());
			// Here getId() returns an object, so it is converted with toString rather than by
			// concatenation.
			Element clientId = XmlUtil.createTextElement(doc, CLIENT_ID, client
					.getId().toString());
			Element clientUniqueId = XmlUtil.createTextElement(doc,
					CLIENT_UNIQUE_ID, client.getUniqueId() + "");
			// Custom fields are serialised by AdditionalFieldLoader and appended after the notes.
			Element fieldList = AdditionalFieldLoader.storeFieldList(doc, client);

			Element contactList = storeContactList(doc, client.getContacts());

			if(BuildFlags.SAVE_UID)
				root.appendChild(clientUniqueId);
			root.appendChild(clientId);
			root.appendChild(clientName);
			root.appendChild(clientAddress);
			root.appendChild(clientSite);
			root.appendChild(clientNotes);
			root.appendChild(fieldList);
			// The main contact is written as its id only when one is set; loadClient resolves it
			// back against the contact list appended after it.
			if(client.getMainContact() != null)
				root.appendChild(XmlUtil.createTextElement(doc, CLIENT_MAIN_CONTACT, client.getMainContact().getId()+""));
			root.appendChild(contactList);
		}

		return root;
	}

	private static Element storeContact(Document doc, Contact contact) {
		Element root = doc.createElement(CONTACT);

		// The unique-id element is always created but attached only under SAVE_UID, as in the
		// client and calendar writers.
		Element contactUniqueId = XmlUtil.createTextElement(doc, CONTACT_UNIQUE_ID, contact.getUniqueId()+"");
		Element contactId = XmlUtil.createTextElement(doc, CONTACT_ID, contact.getId()+"");
		Element contactName = XmlUtil.createTextElement(doc, CONTACT_NAME, contact.getName());
		Element contactPhone = XmlUtil.createTextElement(doc, CONTACT_PHONE, contact.getPhone());
		Element contactEmail = XmlUtil.createTextElement(doc, CONTACT_EMAIL, contact.getEmail());
		Element contactNotes = XmlUtil.createTextElement(doc, CONTACT_NOTES, contact.getNotes());

		if(BuildFlags.SAVE_UID)
			root.appendChild(contactUniqueId);
		root.appendChild(contactId);
		root.appendChild(contactName);
		root.appendChild(contactPhone);
		root.appendChild(contactEmail);
		root.appendChild(contactNotes);

		return root;
	}

}
