package com.raltalin.jpm.userInterface.swing;

import com.raltalin.jpm.dB.xml.BasicXMLDocument;
import com.raltalin.jpm.dB.xml.ErrorLoadingDocument;
import com.raltalin.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * swing user interface settings loader
 */
public class SwingUserInterfaceSettingsLoader extends BasicXMLDocument<SwingUserInterfaceSettings> {
	private static final long	serialVersionUID	= 1L;
	private static final String SWING_SETINGS = "swing-settings";
	private static final String DATE_FORMAT = "date-format";
	
	/**
	 * Constructor
	 */
	public SwingUserInterfaceSettingsLoader(){

	}
	
	
	@Override
	protected String getNamespaceURI() {
		return null;
	}

	@Override
	protected DocumentType getDocumentType() {
		return null;
	}

	@Override
	protected String getQualifiedName() {
		return SWING_SETINGS;
	}

	@Override
	protected void fillDocument(SwingUserInterfaceSettings settings, Document doc) {
		// Writes into the document's first child, which is expected to be the root element already
		// created for this document.
		Node rootNode = doc.getFirstChild();
		fillNode(settings, doc, rootNode);
	}

	/**
	 * Fills in the  node with information taken form the {@link SwingUserInterfaceSettings settings}
	 * @param settings the {@link SwingUserInterfaceSettings settings}
	 * @param doc the XML document
	 * @param node the node where the information should be added.
	 * @return the filled node
	 */
	public static Node fillNode(SwingUserInterfaceSettings settings, Document doc, Node node) {
		String dateFormat = settings.getDateFormat();
		Element elDateFormat = null;
		// A null date format produces no element, so loading that file later leaves the
		// constructor default in place.
		if (dateFormat != null){
			elDateFormat = XmlUtil.createTextElement(doc, DATE_FORMAT, dateFormat);
		}
		if (elDateFormat != null ){
			node.appendChild(elDateFormat);
		}
		return node;
	}
	
	
	@Override
	protected SwingUserInterfaceSettings loadObjectFromDocument(Document document) throws ErrorLoadingDocument {
		NodeList nodesList = document.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node child = nodesList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(getQualifiedName()) == 0){
				return loadObjectFromDocument(child);
			}
		}
		return null;
	}

	/**
	 * Loads the {@link SwingUserInterfaceSettings} object from the node 
	 * @param nodeToAnalyse the node to analyse
	 * @return the settings loaded from the node
	 * @throws ErrorLoadingDocument 
	 */
	public static SwingUserInterfaceSettings loadObjectFromDocument(Node nodeToAnalyse) throws ErrorLoadingDocument {
		SwingUserInterfaceSettings settings = new SwingUserInterfaceSettings();
		try {
			Node dateFormatNode = getChildNode(nodeToAnalyse, DATE_FORMAT);
			if (dateFormatNode != null){
				String dateFormat = XmlUtil.getTextFromNode(dateFormatNode);
				if (dateFormat != null){
					settings.setDateFormat(dateFormat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorLoadingDocument(e);
		}
		return settings;
	}
}
