/*
 * Converts a project's link list to and from a link-list XML element, with one link child per
 * Link. Loading creates each Link with Long.MIN_VALUE as its id and the given owner project. It
 * then fills the name, description and unique id from whichever child elements are present.
 * Storing writes the name and description, and also the id when BuildFlags.SAVE_UID is set.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkLoader
{
	private static final String LINK = "link";
	private static final String LINK_NAME = "link-name";
	private static final String LINK_DESCRIPTION = "link-description";
	private static final String LINK_UNIQUE_ID = "link-unique-id";
	public static final String LINK_LIST = "link-list";

	/**
	 * Skips non-element nodes and elements other than link. Every Link returned shares the same
	 * ownerProject.
	 */
	public static List loadLinkList(final Task ownerProject, Node nLinkList)
	{
		List linkList = new LinkedList();
		NodeList nChildList = nLinkList.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node node = nChildList.item(iChildIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(LINK) == 0) {
					linkList.add(loadLink(ownerProject, node));
				}
			}
		}
		return linkList;
	}

	private static Link loadLink(final Task ownerProject, Node node)
	{
		Link link = new Link(Long.MIN_VALUE);
		link.setOwnerProject(ownerProject);
		NodeList nChildList = node.getChildNodes();
		for (int iChildIndex = 0; iChildIndex < nChildList.getLength(); iChildIndex++) {
			Node child = nChildList.item(iChildIndex);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo(LINK_NAME) == 0) {
					String LinkName = XmlUtil.getTextFromNode(child);
					// A null text from XmlUtil leaves the name unset rather than setting it to
					// null; the description below follows the same rule.
					if (LinkName != null) link.setName(LinkName);
				} else if (child.getNodeName().compareTo(LINK_DESCRIPTION) == 0) {
					String LinkDescription = XmlUtil.getTextFromNode(child);
					if (LinkDescription != null) link.setDescription(LinkDescription);
				} else if (child.getNodeName().compareTo(LINK_UNIQUE_ID) == 0) {
					String LinkUniqueId = XmlUtil.getTextFromNode(child);
					// A missing element and a null text both leave the id at Long.MIN_VALUE.
					// Non-numeric text throws NumberFormatException from Long.parseLong.
					if (LinkUniqueId != null) link.setUniqueId(Long.parseLong(LinkUniqueId));
					else link.setUniqueId(Long.MIN_VALUE);
				}
			}
		}
		return link;
	}

	/**
	 * Links are written in the list's iteration order; an empty list yields an empty link-list
	 * element.
	 */
	public static Element storeLinkList(final Document domDocument, final List linkList)
	{
		Element nLinkList = domDocument.createElement(LINK_LIST);
		Iterator iterator = linkList.iterator();
		while (iterator.hasNext()) {
			Link link = (Link) iterator.next();
			nLinkList.appendChild(storeLink(domDocument, link));
		}
		return nLinkList;
	}

	private static Element storeLink(final Document domDocument, final Link link)
	{
		Element nLink = domDocument.createElement(LINK);
		Element nLinkName = XmlUtil.createTextElement(domDocument, LINK_NAME, link.getName());
		Element nLinkDescription = XmlUtil.createTextElement(domDocument, LINK_DESCRIPTION, link.getDescription());
		Element nLinkUniqueId = XmlUtil.createTextElement(domDocument, LINK_UNIQUE_ID, Long.toString(link.getUniqueId()));
		// The id is written only with BuildFlags.SAVE_UID set; name and description are always
		// written.
		if (BuildFlags.SAVE_UID)
			nLink.appendChild(nLinkUniqueId);
		nLink.appendChild(nLinkName);
		nLink.appendChild(nLinkDescription);
		return nLink;
	}
}
