/*
 * Converts between AccountInfo objects and XML whose account-info root element holds license
 * limits, reading and writing that part through LicenseLimitsLoader. The static
 * loadObjectFromDocument and fillNode work on a single node, while the protected overrides handle
 * whole documents and supply the root name.
 */
package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.common.gwt.charge.AccountInfo;
import com.raltalin.jpm.common.gwt.charge.LicenseLimits;
import com.raltalin.jpm.dB.xml.BasicXMLDocument;
import com.raltalin.jpm.dB.xml.ErrorLoadingDocument;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountInfoLoader extends BasicXMLDocument<AccountInfo>{

    public static final String ACCOUNT_INFO = "account-info";

	protected AccountInfo loadObjectFromDocument(Document doc)
	throws ErrorLoadingDocument {
		NodeList nodesList = doc.getChildNodes();
		// Only direct children of the document are scanned, so account-info must be the root
		// element; the first match wins and no match yields null.
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node child = nodesList.item(i);
			if ((child.getNodeType() == Node.ELEMENT_NODE)
					&& (child.getNodeName().compareTo(getQualifiedName()) == 0)) {
				return loadObjectFromDocument(child);
			}
		}
		return null;
	}

	public static AccountInfo loadObjectFromDocument(Node child)
	throws ErrorLoadingDocument {
		LicenseLimits licenseLimits = null;
		// Any failure while reading the license-limits child is printed and rethrown wrapped in
		// ErrorLoadingDocument.
		try {
			Node licenseLimitsNode;
			licenseLimitsNode = getChildNode(child, LicenseLimitsLoader.LICENSE_LIMITS);
			if (licenseLimitsNode != null) {
				licenseLimits = LicenseLimitsLoader.loadObjectFromDocument(licenseLimitsNode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorLoadingDocument(e);
		}
		// With no license-limits child, an AccountInfo with null limits is still returned.
		AccountInfo result = new AccountInfo();
		result.setLicenseLimits(licenseLimits);
		
		return result;
	}

	protected void fillDocument(AccountInfo target, Document document) {
		Node rootNode = document.getFirstChild();
		fillNode(target, document, rootNode);
	}

	public static Node fillNode(AccountInfo accountInfo, Document document, Node rootNode) {
		// Only the license limits are written, and the returned node is whatever
		// LicenseLimitsLoader.fillNode returns.
		return LicenseLimitsLoader.fillNode(accountInfo.getLicenseLimits(), document, rootNode);
	}

	protected String getQualifiedName() {
		return ACCOUNT_INFO;
	}

	protected String getNamespaceURI() {
		return null;
	}

	protected DocumentType getDocumentType() {
		return null;
	}

}
