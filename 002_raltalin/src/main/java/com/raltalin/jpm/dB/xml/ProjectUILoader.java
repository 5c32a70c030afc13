/*
 * Builds a UI Tree of ProjectNode and ProjectData objects from an XML file read from a URL. The
 * document element's node child becomes the tree root, and parseNode then recurses. A data child
 * becomes the node's Data, and a node-list child supplies child nodes, each parsed again by
 * parseNode. Only element names are matched, so text, comments and unknown elements are skipped at
 * every level. Any failure while opening, parsing or walking the document is logged and produces a
 * null result.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.ui.core.Data;
import com.raltalin.jpm.ui.core.ProjectData;
import com.raltalin.jpm.ui.core.ProjectNode;
import com.raltalin.jpm.ui.core.ProjectTree;
import com.raltalin.jpm.ui.core.Tree;
import com.raltalin.util.XmlUtil;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectUILoader
{
	private static final String NODE_LIST = "node-list";
	private static final String NODE = "node";
	private static final String DATA_NAME = "data-name";
	private static final String DATA_SHORT_DESCRIPTION = "data-short-description";
	private static final String DATA_LONG_DESCRIPTION = "data-long-description";
	private static final String DATA = "data";
	
	/**
	 * Every Throwable is caught, logged through LOGGER and printed, and the method then returns
	 * null, so callers must check the result for null.
	 */
	public static Tree loadProjectUI(URL path)
	{
		Tree tree = null;
		
		DocumentBuilderFactory domDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// Do not resolve external entities or external DTDs
			domDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the JAXP implementation does not recognise one of these features, setFeature
			// throws; the catch below then handles it and the method returns null without reading
			// the file.
			domDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domDocumentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			domDocumentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder domDocumentBuilder = domDocumentBuilderFactory.newDocumentBuilder();
			Document domDocument = domDocumentBuilder.parse(path.openStream());	
			// The document element is taken as the tree element; leading comments or processing
			// instructions are skipped.
			Node root = domDocument.getDocumentElement();
			tree = parseTree(root);
		}
		catch (Throwable e) {
			LOGGER.logException("Error:", e);
			e.printStackTrace();
		}
		
		return tree;
	}
	
	/**
	 * Each node child of the document element is parsed and set as root in turn, so with several
	 * the last one wins. With none, the ProjectTree is returned as constructed, without any
	 * setRoot call.
	 */
	private static Tree parseTree(Node nodeList)
	{
		Tree tree = new ProjectTree();
		NodeList nChildList = nodeList.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node node = nChildList.item(iChildIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(NODE) == 0) {
					com.raltalin.jpm.ui.core.Node root = parseNode(node);
					tree.setRoot(root);
				}
			}
		}

		return tree;
	}	
	
	/**
	 * Returns a Vector of the parsed node children in document order. An element that is not a
	 * node-list raises a RuntimeException instead.
	 */
	private static List parseNodeList(Node nodeList)
	throws RuntimeException
	{
		if (nodeList.getNodeType() == Node.ELEMENT_NODE &&
			nodeList.getNodeName().compareTo(NODE_LIST) == 0)
		{		
			List list = new Vector();
			NodeList nChildList = nodeList.getChildNodes();
			for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
				Node node = nChildList.item(iChildIndex);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if (node.getNodeName().compareTo(NODE) == 0) {
						com.raltalin.jpm.ui.core.Node treeNode = parseNode(node);
						list.add(treeNode);
					}
				}
			}
			return list;
		} else {
			throw new RuntimeException("Invalid node: not 'node-list'");
		}
	}
	
	/**
	 * Recursion depth follows the nesting of node-list elements: one level of parseNode and
	 * parseNodeList per level of the tree. A repeated data child replaces the earlier one, while
	 * each node-list appends its children after those already added.
	 */
	private static com.raltalin.jpm.ui.core.Node parseNode(Node nNode)
	{
		com.raltalin.jpm.ui.core.Node node = new ProjectNode();
		NodeList nChildList = nNode.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node nChild = nChildList.item(iChildIndex);
			if (nChild.getNodeType() == Node.ELEMENT_NODE) {
				if (nChild.getNodeName().compareTo(DATA) == 0) {
					Data treeNodeData = parseData(nChild);
					node.setData(treeNodeData);
				} else if (nChild.getNodeName().compareTo(NODE_LIST) == 0) {
					Iterator iterSons = parseNodeList(nChild).iterator();
					while (iterSons.hasNext())
						node.addChild((com.raltalin.jpm.ui.core.Node)iterSons.next());
				}
			}
		}

		return node;
	}
	
	private static Data parseData(Node nData)
	{
		// Name, short description and long description are each taken as the text of their
		// element. A field with no matching child keeps the value ProjectData starts with.
		Data treeNodeData = new ProjectData();
		NodeList nChildList = nData.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node nChild = nChildList.item(iChildIndex);
			if (nChild.getNodeType() == Node.ELEMENT_NODE) {
				if (nChild.getNodeName().compareTo(DATA_NAME) == 0) {
					treeNodeData.setName(XmlUtil.getTextFromNode(nChild));
				} else if (nChild.getNodeName().compareTo(DATA_SHORT_DESCRIPTION) == 0) {
					treeNodeData.setShortDescription(XmlUtil.getTextFromNode(nChild));
				} else if (nChild.getNodeName().compareTo(DATA_LONG_DESCRIPTION) == 0) {
					treeNodeData.setLongDescription(XmlUtil.getTextFromNode(nChild));
				}
			}
		}
		return treeNodeData;
	}
}
