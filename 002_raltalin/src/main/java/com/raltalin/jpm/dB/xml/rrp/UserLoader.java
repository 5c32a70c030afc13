/*
 * Converts users to and from an XML subtree. storeUsersList builds a user-list element that holds
 * a project manager sublist and a stakeholder sublist, and loadUserList reads such an element
 * back. storePM writes each user entry, and loadUser reads it, as id, first name and last name
 * children. The role is not stored in each entry; it is restored from the sublist the entry sits
 * in.
 */
package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Role;
import com.raltalin.jpm.core.Company;
import com.raltalin.util.XmlUtil;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This loader will load the Users
 * 
 * USER LIST
 * PM USER LIST
 * STAKEHOLDER USER LIST
 * 
 * USER Unique Id
 * USER first name 
 * USER last name
 */
public class UserLoader {
	private static final String USER = "user";
	private static final String USER_UNIQUE_ID = "user-unique-id";
	private static final String USER_FIRST_NAME = "user_first_name";
	private static final String USER_LAST_NAME = "user_last_name";
	
	public static final String USER_LIST = "user-list"; 
	public static final String PM_USER_LIST = "pm-user-list";
	public static final String STAKEHOLDER_USER_LIST = "stkh-user-list";
	
	/**
	 * A null list still yields the user-list element with both sublists empty. Users are filtered
	 * in two separate passes, so a user flagged as both manager and stakeholder is written into
	 * both sublists, and a user flagged as neither is not written at all.
	 */
	public static Element storeUsersList(Document doc, List<User> userList) {
		Element userListElem = doc.createElement(USER_LIST);
		Element pmUserListElem = doc.createElement(PM_USER_LIST);
		Element shUserListElem = doc.createElement(STAKEHOLDER_USER_LIST);
		if (userList != null) {
			for (User user : userList) {
				if (user.isProjectManager()) {
					pmUserListElem.appendChild(storePM(doc, user));
				}
			}
			for (User user : userList) {
				if (user.isStakeholder()) {
					shUserListElem.appendChild(storePM(doc, user));
				}
			}
			
		}
		userListElem.appendChild(pmUserListElem);
		userListElem.appendChild(shUserListElem);
		return userListElem;
	}
	
	/**
	 * Collects users from both role sublists in the order the sublists appear under the node;
	 * other elements, text and whitespace nodes are skipped. A user written into both sublists
	 * comes back as two separate User objects, one per role.
	 */
	public static List<User> loadUserList(Company company, Node currentNode) {
		List<User> uList = new LinkedList<User>();
		//Go through the child of USER_LIST
		NodeList nl = currentNode.getChildNodes();
		for (int i=0;i<nl.getLength();i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(UserLoader.PM_USER_LIST) == 0) {
					uList.addAll(loadUserList(company, node, Role.PROJECT_MANAGER));
				}
				if (node.getNodeName().compareTo(UserLoader.STAKEHOLDER_USER_LIST) == 0) {
					uList.addAll(loadUserList(company, node, Role.STAKEHOLDER));
				}
			}
		}
		return uList;
	}
	/**
	 * Reads each user child of a role sublist and gives it the role passed in, because the entries
	 * themselves carry no role.
	 */
	public static List<User> loadUserList(Company company, Node currentNode, Role role) {
		List<User> uList = new LinkedList<User>();
		//Go through the users of the role list
		NodeList nl = currentNode.getChildNodes();
		for (int i=0;i<nl.getLength();i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(USER) == 0) {
					User u = loadUser(company, node);
					u.setRole(role);
					uList.add(u);
				}
			}
		}
		return uList;
	}

	private static User loadUser(Company company, Node currentNode) {
		User user = new User();
		//Go through the child of USER
		NodeList nl = currentNode.getChildNodes();
		for (int i=0;i<nl.getLength();i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(USER_UNIQUE_ID) == 0) {
					String elemText = XmlUtil.getTextFromNode(node);
					// A missing child, or text read as null, leaves the field at the User default;
					// id text that is not a number makes Long.parseLong throw
					// NumberFormatException.
					if (elemText != null) 
						user.setUniqueId(Long.parseLong(elemText));
				} else if (node.getNodeName().compareTo(USER_FIRST_NAME) == 0) {
					String elemText = XmlUtil.getTextFromNode(node);
					if (elemText != null) 
						user.setFirstName(elemText);
				} else if (node.getNodeName().compareTo(USER_LAST_NAME) == 0) {
					String elemText = XmlUtil.getTextFromNode(node);
					if (elemText != null) 
						user.setLastName(elemText);
				}
			}
		}
		return user;
	}
	
	private static Node storePM(Document doc, User u) {
		Element userElem = doc.createElement(USER);
		
		// The id is written as its decimal string, e.g. 42 becomes "42", which loadUser parses
		// back with Long.parseLong.
		Element userUniqueIdElem = XmlUtil.createTextElement(doc, USER_UNIQUE_ID, u.getUniqueId()+"");
		Element userFirstNameElem = XmlUtil.createTextElement(doc, USER_FIRST_NAME, u.getFirstName());
		Element userLastNameElem = XmlUtil.createTextElement(doc, USER_LAST_NAME, u.getLastName());

		userElem.appendChild(userUniqueIdElem);
		userElem.appendChild(userFirstNameElem);
		userElem.appendChild(userLastNameElem);
		return userElem;
	}
	

}
