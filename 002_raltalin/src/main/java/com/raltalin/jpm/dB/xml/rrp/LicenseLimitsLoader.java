/*
 * Converts a LicenseLimits object to and from an XML element named license-limits, as a
 * BasicXMLDocument subclass. Reading looks for that element among the document's top-level nodes.
 * It then looks up each known child element by name and passes its text to the matching setter.
 * Writing builds the same child elements and appends them under the document's first child. Both
 * directions share one static date format, so dates written by fillNode use the pattern the loader
 * parses. Writing also adds a tiers list taken from LicenseLimits.defaultTiers, which the loader
 * does not read back.
 */
package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.common.gwt.charge.LicenseLimits;
import com.raltalin.jpm.common.gwt.charge.Tier;
import com.raltalin.jpm.dB.xml.BasicXMLDocument;
import com.raltalin.jpm.dB.xml.ErrorLoadingDocument;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseLimitsLoader extends BasicXMLDocument<LicenseLimits> {

	/**
	 * Root element name; getQualifiedName returns it and fillNode creates it, so the element
	 * written and the element searched for on load carry the same name.
	 */
	public static final String LICENSE_LIMITS = "license-limits";
	
	private static final String FIRST_WARNING_DATE = "first-warnig-date";
	private static final String FINAL_WARNING_DATE = "final-warnig-date";
	
	private static final String LICENSE_EXPIRE_DATE = "license-expire-date";
	
	/**
	 * These max-value names are used both directly under license-limits and again inside each tier
	 * element built by storeTier.
	 */
	private static final String LICENSE_MAX_TASKS = "license-max-tasks";
	private static final String LICENSE_MAX_PROJECTS = "license-max-projects";
	
	private static final String LICENSE_MAX_USERS = "license-max-users";
	private static final String LICENSE_MAX_STORAGE = "license-max-storage";
	
	private static final String CRT_COMPANY_WIDE_TASKS = "crt-company-wide-tasks";
	private static final String CRT_COMPANY_WIDE_PROJECTS = "crt-company-wide-projects";
	
	

	private static final String TIERS = "tiers";
	private static final String TIER = "tier";
	

	/**
	 * Used for the top-level tier name and for the name inside each tier element.
	 */
	private static final String TIER_NAME = "license-tier-name";

	private static final String SUBSCRIBER_FIRST_NAME = "subscriber-first-name";
	private static final String SUBSCRIBER_LAST_NAME = "subscriber-last-name";
	private static final String SUBSCRIBER_AFFILIATE_ID = "subscriber-affiliate-id";
	private static final String SUBSCRIBER_COMPANY_NAME = "subscriber-company-name";
	
    /**
     * One shared formatter serves both parsing in the loader and formatting in fillNode, so a date
     * written here uses the pattern that is parsed on reload.
     */
    private static final DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

	
	
	
	@Override
	protected LicenseLimits loadObjectFromDocument(Document document)
			throws ErrorLoadingDocument {

		// Only the document's direct children are scanned; a license-limits element nested deeper
		// is not found by this method.
		NodeList nodesList = document.getChildNodes();
		
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node child = nodesList.item(i);
			// So we found an element node, in the documentation the only element node
			// is the BasicXMLDocument own qualified name, so this is the one we are looking for.
			// We can then start loading the object.
			if ( child.getNodeType() == Node.ELEMENT_NODE ) {
				// compareTo == 0 is an exact, case-sensitive name match; non-element children such
				// as comments or text are skipped by the check above, and the first matching
				// element is the one parsed.
				if ( child.getNodeName().compareTo(this.getQualifiedName()) == 0 ) {
					return loadObjectFromDocument(child);
				}
			}
			
		}
		// Reached when no top-level element matched, so the caller gets null rather than an
		// exception.
		return null;
		

	}
	
	/**
	 * Static so it can parse a license-limits element embedded in another document; it starts from
	 * a new LicenseLimits, so any field whose child element is absent keeps whatever the
	 * constructor set.
	 */
	public static LicenseLimits loadObjectFromDocument(Node child)
			throws ErrorLoadingDocument {
		LicenseLimits licenseLimits = new LicenseLimits();
		
		try {
			Node licenseExpireDateNode = getChildNode(child, LICENSE_EXPIRE_DATE);
			if ( licenseExpireDateNode != null ) {
				String text = XmlUtil.getTextFromNode(licenseExpireDateNode);
				if ( text != null ) {
					String date = XmlUtil.getTextFromNode(licenseExpireDateNode);
					Date expireDate;
					// A malformed date is caught here, printed, and that date is left unset while
					// loading continues with the remaining fields.
					try {
						expireDate = df.parse(date);
						licenseLimits.setLicenseExpireDate(expireDate);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			
			
			// Same rule as the expire date: a missing element or unparsable text leaves this date
			// unset without failing the load.
			Node firstWarningDate = getChildNode(child, FIRST_WARNING_DATE);
			if ( firstWarningDate != null ) {
				String text = XmlUtil.getTextFromNode(firstWarningDate);
				if ( text != null ) {
					String sDate = XmlUtil.getTextFromNode(firstWarningDate);
					Date date;
					try {
						date = df.parse(sDate);
						licenseLimits.setFirstWarningDate(date);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			
			Node finalWarningDate = getChildNode(child, FINAL_WARNING_DATE);
			if ( finalWarningDate != null ) {
				String text = XmlUtil.getTextFromNode(finalWarningDate);
				if ( text != null ) {
					String sDate = XmlUtil.getTextFromNode(finalWarningDate);
					Date date;
					try {
						date = df.parse(sDate);
						licenseLimits.setFinalWarningDate(date);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// Text fields are passed through as returned by XmlUtil, including null, with no
			// trimming or validation here.
			Node tierNameNode = getChildNode(child, TIER_NAME);
			if ( tierNameNode != null ) {
				String text = XmlUtil.getTextFromNode(tierNameNode);
				licenseLimits.setTierName(text);
			}
			
			Node subscriberFirstNameNode = getChildNode(child, SUBSCRIBER_FIRST_NAME);
			if ( subscriberFirstNameNode != null ) {
				String text = XmlUtil.getTextFromNode(subscriberFirstNameNode);
				licenseLimits.setSubscriberFirstName(text);
			}
			
			Node subscriberLastNameNode = getChildNode(child, SUBSCRIBER_LAST_NAME);
			if ( subscriberLastNameNode != null ) {
				String text = XmlUtil.getTextFromNode(subscriberLastNameNode);
				licenseLimits.setSubscriberLastName(text);
			}
			
			Node subscriberAffilaiteIdNode = getChildNode(child, SUBSCRIBER_AFFILIATE_ID);
			if ( subscriberAffilaiteIdNode != null ) {
				String text = XmlUtil.getTextFromNode(subscriberAffilaiteIdNode);
				licenseLimits.setSubscriberAffiliateId(text);
			}
			
			Node subscriberCompanyNameNode = getChildNode(child, SUBSCRIBER_COMPANY_NAME);
			if ( subscriberCompanyNameNode != null ) {
				String text = XmlUtil.getTextFromNode(subscriberCompanyNameNode);
				licenseLimits.setSubscriberCompanyName(text);
			}
			
			// Now the license-max stuff...

			Node licenseMaxTasksNode = getChildNode(child, LICENSE_MAX_TASKS);
			if ( licenseMaxTasksNode != null ) {
				String text = XmlUtil.getTextFromNode(licenseMaxTasksNode);
				if ( text != null ) {
					// Long.parseLong turns "250" into 250, but text such as "abc" or "" throws
					// NumberFormatException. That exception is not caught locally, so it reaches
					// the outer catch and fails the whole load, unlike a bad date.
					long maxTasks = Long.parseLong(text);
					licenseLimits.setLicenseMaxTasks(maxTasks);
				}
			}

			Node licenseMaxProjectsNode = getChildNode(child, LICENSE_MAX_PROJECTS);
			if ( licenseMaxProjectsNode != null ) {
				String text = XmlUtil.getTextFromNode(licenseMaxProjectsNode);
				if ( text != null ) {
					long maxProjects = Long.parseLong(text);
					licenseLimits.setLicenseMaxProjects(maxProjects);
				}
			}
			
			Node licenseMaxUsersNode = getChildNode(child, LICENSE_MAX_USERS);
			if ( licenseMaxUsersNode != null ) {
				String text = XmlUtil.getTextFromNode(licenseMaxUsersNode);
				if ( text != null ) {
					long maxUsers = Long.parseLong(text);
					licenseLimits.setLicenseMaxUsers(maxUsers);
				}
			}

			Node licenseMaxStorageNode = getChildNode(child, LICENSE_MAX_STORAGE);
			if ( licenseMaxStorageNode != null ) {
				String text = XmlUtil.getTextFromNode(licenseMaxStorageNode);
				if ( text != null ) {
					long maxStorage = Long.parseLong(text);
					licenseLimits.setLicenseMaxStorage(maxStorage);
				}
			}
			
			// Next we handle CRT limits...
			Node crtTasksNode = getChildNode(child, CRT_COMPANY_WIDE_TASKS);
			if ( crtTasksNode != null ) {
				String text = XmlUtil.getTextFromNode(crtTasksNode);
				if ( text != null ) {
					long crtTasks = Long.parseLong(text);
					licenseLimits.setCrtCompanyWideTasks(crtTasks);
				}
			}

			Node crtProjectsNode = getChildNode(child, CRT_COMPANY_WIDE_PROJECTS);
			if ( crtProjectsNode != null ) {
				String text = XmlUtil.getTextFromNode(crtProjectsNode);
				if ( text != null ) {
					long crtProjects = Long.parseLong(text);
					licenseLimits.setCrtCompanyWideProjects(crtProjects);
				}
			}


			
		
		} catch (Exception e) {
			// Any Exception from the lookups or number parsing is printed and rethrown wrapped, so
			// callers receive ErrorLoadingDocument instead of a partly filled object.
			e.printStackTrace();
			throw new ErrorLoadingDocument(e);
		}		
		return licenseLimits;
	}

	@Override
	protected void fillDocument(LicenseLimits target, Document document) {
		
		// We now take the root node and fill it out...
		Node rootNode = document.getFirstChild();
		// The document's first child serves as the parent, so the document must already contain a
		// node there for fillNode to append to.
		fillNode(target, document, rootNode);
		
	}

	/**
	 * Appends a license-limits element describing the given limits to the root node.
	 * @param licenseLimits
	 * @param document
	 * @param rootNode
	 * @return
	 */
	public static Node fillNode(LicenseLimits licenseLimits,
			Document document, Node rootNode) {
		// All child elements are built before the container; optional ones stay null when their
		// value is null and are skipped when appending below.
		Date expDate = licenseLimits.getLicenseExpireDate();
		
		Element expireDate = null;
		if ( expDate != null ) {
			expireDate = XmlUtil.createTextElement(document, LICENSE_EXPIRE_DATE, df.format(expDate));
		}
		
		Date firstWarningDate = licenseLimits.getFirstWarningDate();
		Element firstWarningDateElement = null;
		if ( firstWarningDate != null ) {
			firstWarningDateElement = XmlUtil.createTextElement(document, FIRST_WARNING_DATE, df.format(firstWarningDate));
		}
		
		Date finalWarningDate = licenseLimits.getFinalWarningDate();
		Element finalWarningDateElement = null;
		if ( finalWarningDate != null) {
			finalWarningDateElement = XmlUtil.createTextElement(document, FINAL_WARNING_DATE, df.format(finalWarningDate));
		}
		
		Element subscriberFirstNameElement = null;
		if ( licenseLimits.getSubscriberFirstName() != null ) {
			subscriberFirstNameElement = XmlUtil.createTextElement(document, SUBSCRIBER_FIRST_NAME, licenseLimits.getSubscriberFirstName());
		}
		
		Element subscriberLastNameElement = null;
		if ( licenseLimits.getSubscriberLastName() != null ) {
			subscriberLastNameElement = XmlUtil.createTextElement(document, SUBSCRIBER_LAST_NAME, licenseLimits.getSubscriberLastName());
		}
		
		Element subscriberAffiliateIdElement = null;
		if ( licenseLimits.getSubscriberAffiliateId() != null ) {
			subscriberAffiliateIdElement = XmlUtil.createTextElement(document, SUBSCRIBER_AFFILIATE_ID, licenseLimits.getSubscriberAffiliateId());
		}
		
		Element subscriberCompanyNameElement = null;
		if ( licenseLimits.getSubscriberCompanyName() != null ) {
			subscriberCompanyNameElement = XmlUtil.createTextElement(document, SUBSCRIBER_COMPANY_NAME, licenseLimits.getSubscriberCompanyName());
		}
		
		Element tierNameElement = null;
		if ( licenseLimits.getTierName() != null ) {
			tierNameElement = XmlUtil.createTextElement(document, TIER_NAME, licenseLimits.getTierName());
		}
		// Numeric limits are written even when zero, by string concatenation: a limit of 250
		// becomes the text "250", which the loader reads back with Long.parseLong.
		Element maxTasks = XmlUtil.createTextElement(document, LICENSE_MAX_TASKS, licenseLimits.getLicenseMaxTasks() + "");
		Element maxProjects = XmlUtil.createTextElement(document, LICENSE_MAX_PROJECTS, licenseLimits.getLicenseMaxProjects() + "");
		Element maxUsers = XmlUtil.createTextElement(document, LICENSE_MAX_USERS, licenseLimits.getLicenseMaxUsers() + "");
		Element maxStorage = XmlUtil.createTextElement(document, LICENSE_MAX_STORAGE, licenseLimits.getLicenseMaxStorage() + "");
		
		
		// Next we handle CRT limits...
		Element crtTasks = 
			XmlUtil.createTextElement(
					document, CRT_COMPANY_WIDE_TASKS, 
					licenseLimits.getCrtCompanyWideTasks() + "");
		Element crtProjects = 
			XmlUtil.createTextElement(
					document, CRT_COMPANY_WIDE_PROJECTS, 
					licenseLimits.getCrtCompanyWideProjects() + "");

		// The container is created after its children, and the append order below fixes the order
		// of child elements in the output.
		Element licenseLimitsNode = document.createElement(LICENSE_LIMITS);

		if ( expireDate != null ) {
			licenseLimitsNode.appendChild(expireDate);
		}
		
		if ( firstWarningDateElement != null ) {
			licenseLimitsNode.appendChild(firstWarningDateElement);
		}
		
		if ( finalWarningDateElement != null ) {
			licenseLimitsNode.appendChild(finalWarningDateElement);
		}
		
		
		if ( subscriberFirstNameElement != null ) {
			licenseLimitsNode.appendChild(subscriberFirstNameElement);
		}
		
		if ( subscriberLastNameElement != null ) {
			licenseLimitsNode.appendChild(subscriberLastNameElement);
		}
		
		if ( subscriberAffiliateIdElement != null ) {
			licenseLimitsNode.appendChild(subscriberAffiliateIdElement);
		}
		
		if ( subscriberCompanyNameElement != null ) {
			licenseLimitsNode.appendChild(subscriberCompanyNameElement);
		}
		
		if ( tierNameElement != null ) {
			licenseLimitsNode.appendChild(tierNameElement);
		}
		
		// Unlike the optional fields above, the six numeric elements are appended unconditionally.
		licenseLimitsNode.appendChild(maxTasks);
		licenseLimitsNode.appendChild(maxProjects);
		licenseLimitsNode.appendChild(maxUsers);
		licenseLimitsNode.appendChild(maxStorage);
		licenseLimitsNode.appendChild(crtTasks);
		licenseLimitsNode.appendChild(crtProjects);

		// And next we store the definitions of the default tiers.
		Element tiersElement = document.createElement(TIERS);
		// The tier list comes from the static LicenseLimits.defaultTiers, not from the
		// licenseLimits argument, so every element this method writes carries the same tiers.
		storeTiers(document, tiersElement, LicenseLimits.defaultTiers);
		licenseLimitsNode.appendChild(tiersElement);
		
		
		// Returns the node that appendChild reports as added, which is the new license-limits
		// element.
		return rootNode.appendChild(licenseLimitsNode);
		
	}

	/**
	 * Appends one tier element per array entry, in array order; an empty array leaves an empty
	 * tiers element. The same element that was passed in is returned.
	 */
	public static Element storeTiers(Document document, Element tiersElement,
			Tier[] tiers) {
		for (Tier tier : tiers) {
			tiersElement.appendChild(storeTier(document, tier));
		}
		return tiersElement;
	}

	/**
	 * Each tier reuses the top-level element names. The tier name and all four maxima are written
	 * unconditionally, with numbers converted by string concatenation.
	 */
	private static Node storeTier(Document document, Tier tier) {
		Element tierElement = document.createElement(TIER);
		Element tierNameElement = XmlUtil.createTextElement(document, TIER_NAME, tier.tierName);
		Element maxTasks = XmlUtil.createTextElement(document, LICENSE_MAX_TASKS, tier.licenseMaxTasks + "");
		Element maxProjects = XmlUtil.createTextElement(document, LICENSE_MAX_PROJECTS, tier.licenseMaxProjects + "");
		Element maxUsers = XmlUtil.createTextElement(document, LICENSE_MAX_USERS, tier.licenseMaxUsers + "");
		Element maxStorage = XmlUtil.createTextElement(document, LICENSE_MAX_STORAGE, tier.licenseMaxStorage + "");
		tierElement.appendChild(tierNameElement);
		tierElement.appendChild(maxTasks);
		tierElement.appendChild(maxProjects);
		tierElement.appendChild(maxUsers);
		tierElement.appendChild(maxStorage);
		return tierElement;
	}

	@Override
	protected String getQualifiedName() {
		// Compared against the document's top-level element names by
		// loadObjectFromDocument(Document).
		return LICENSE_LIMITS;
	}

	@Override
	protected String getNamespaceURI() {
		// Supplies no namespace URI, so the element names used throughout are plain, unqualified
		// names.
		return null;
	}

	@Override
	protected DocumentType getDocumentType() {
		// Supplies no document type for documents handled by this loader.
		return null;
	}


}
