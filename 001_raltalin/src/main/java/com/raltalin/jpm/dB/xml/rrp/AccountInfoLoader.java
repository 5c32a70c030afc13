/*
 * Converts between an "account-info" XML element and an AccountInfo whose only shown content is
 * its AccountLimits. Loading finds the matching top-level element and hands its license-limits
 * child to AccountLimitsLoader. Storing hands the limits back to AccountLimitsLoader.fillNode,
 * which writes them under the document's first child.
 */
package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.common.gwt.charge.AccountInfo;
import com.raltalin.jpm.common.gwt.charge.AccountLimits;
import com.raltalin.jpm.dB.xml.BasicXMLDocument;
import com.raltalin.jpm.dB.xml.ErrorLoadingDocument;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountInfoLoader extends BasicXMLDocument<AccountInfo> {

	public static final String ACCOUNT_INFO = "account-info";

	@Override
	protected AccountInfo loadObjectFromDocument(final Document document)
			throws ErrorLoadingDocument {
		final NodeList nodesList = document.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			final Node child = nodesList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Names are compared exactly; the first matching top-level element wins, and null
				// is returned when none matches.
				if (child.getNodeName().compareTo(getQualifiedName()) == 0) {
					return loadObjectFromDocument(child);
				}
			}
		}
		return null;
	}

	public static AccountInfo loadObjectFromDocument(final Node child)
			throws ErrorLoadingDocument {
		AccountLimits accountLimits = null;
		try {
			// A missing license-limits child is accepted and leaves the account limits null in the
			// result.
			final Node licenseLimitsNode = getChildNode(child, AccountLimitsLoader.LICENSE_LIMITS);
			if (licenseLimitsNode != null) {
				accountLimits = AccountLimitsLoader.loadObjectFromDocument(licenseLimitsNode);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			// Any failure from the child loader, including its own ErrorLoadingDocument, is logged
			// and wrapped again.
			throw new ErrorLoadingDocument(e);
		}
		AccountInfo result = new AccountInfo();
		result.setAccountLimits(accountLimits);
		return result;
	}

	@Override
	protected void fillDocument(final AccountInfo target, final Document document) {
		// The document must already hold a root node, because it is used as the parent of the
		// written element.
		final Node rootNode = document.getFirstChild();
		fillNode(target, document, rootNode);
	}

	public static Node fillNode(
			final AccountInfo accountInfo,
			final Document document,
			final Node rootNode) {
		// AccountInfo gets no element of its own; the license-limits element goes directly under
		// rootNode. The limits must be non-null, since AccountLimitsLoader.fillNode reads them
		// directly.
		return
			AccountLimitsLoader.fillNode(accountInfo.getAccountLimits(), document, rootNode);
	}

	@Override
	protected String getQualifiedName() {
		return ACCOUNT_INFO;
	}

	@Override
	protected String getNamespaceURI() {
		return null;
	}

	@Override
	protected DocumentType getDocumentType() {
		return null;
	}

}
