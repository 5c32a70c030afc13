/*
 * Reads and writes a license-limits XML element to and from AccountLimits. Loading looks up each
 * known child element by name and sets the matching property only when that element is present.
 * The three dates are parsed with the shared df pattern, text fields are copied as they are, and
 * counts are parsed as long. Writing builds the element in a fixed order: dates and text only when
 * non-null, then the counts every time, then a tiers list taken from AccountLimits.defaultTiers.
 * The finished element is appended to the given parent. AccountInfoLoader and CompanyLoaderRRP
 * call the static load and fill methods directly.
 */
package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.common.gwt.charge.AccountLimits;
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

public class AccountLimitsLoader extends BasicXMLDocument<AccountLimits> {

	/**
	 * Public so AccountInfoLoader and CompanyLoaderRRP look up and create the same element name.
	 */
	public static final String LICENSE_LIMITS = "license-limits";
	/**
	 * These spellings must match stored documents exactly, because getChildNode lookups compare
	 * names literally.
	 */
	private static final String FIRST_WARNING_DATE = "first-warnig-date";
	private static final String FINAL_WARNING_DATE = "final-warnig-date";
	private static final String LICENSE_EXPIRE_DATE = "license-expire-date";
	private static final String LICENSE_MAX_TASKS = "license-max-tasks";
	private static final String LICENSE_MAX_PROJECTS = "license-max-projects";
	private static final String LICENSE_MAX_USERS = "license-max-users";
	private static final String LICENSE_MAX_PROJECT_MANAGERS = "license-max-project-managers";
	private static final String LICENSE_MAX_STORAGE = "license-max-storage";
	private static final String CRT_COMPANY_WIDE_TASKS = "crt-company-wide-tasks";
	private static final String CRT_COMPANY_WIDE_PROJECTS = "crt-company-wide-projects";

	/**
	 * Container and per-entry element names for the tier list that storeTiers writes.
	 */
	private static final String TIERS = "tiers";
	private static final String TIER = "tier";
	/**
	 * Used both for the account's own tier name and for the name inside each tier entry.
	 */
	private static final String TIER_NAME = "license-tier-name";

	private static final String SUBSCRIBER_FIRST_NAME = "subscriber-first-name";
	private static final String SUBSCRIBER_LAST_NAME = "subscriber-last-name";
	private static final String SUBSCRIBER_AFFILIATE_ID = "subscriber-affiliate-id";
	private static final String SUBSCRIBER_COMPANY_NAME = "subscriber-company-name";

	/**
	 * Shared by loading and storing, so a written date parses back with the same day/month/year
	 * hour:minute:second pattern.
	 */
	private static final DateFormat df  = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

	@Override
	protected AccountLimits loadObjectFromDocument(final Document document)
			throws ErrorLoadingDocument {
		final NodeList nodesList = document.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			final Node child = nodesList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only a top-level element whose name equals license-limits is loaded; otherwise
				// the result is null.
				if (child.getNodeName().compareTo(getQualifiedName()) == 0) {
					return loadObjectFromDocument(child);
				}
			}
		}
		return null;
	}

	/**
	 * Always returns a new AccountLimits, even when no known child is present. A property whose
	 * element is missing keeps whatever default AccountLimits gives it.
	 */
	public static AccountLimits loadObjectFromDocument(final Node child)
			throws ErrorLoadingDocument {
		AccountLimits licenseLimits = new AccountLimits();
		try {
			final Node licenseExpireDateNode = getChildNode(child, LICENSE_EXPIRE_DATE);
			if (licenseExpireDateNode != null) {
				final String text = XmlUtil.getTextFromNode(licenseExpireDateNode);
				if (text != null) {
					final String date = XmlUtil.getTextFromNode(licenseExpireDateNode);
					try {
						// A date that fails to parse is only logged. The property stays unset and
						// loading goes on, unlike a bad number, which aborts the load.
						Date expireDate = df.parse(date);
						licenseLimits.setAccountExpireDate(expireDate);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			final Node firstWarningDate = getChildNode(child, FIRST_WARNING_DATE);
			if (firstWarningDate != null) {
				final String text = XmlUtil.getTextFromNode(firstWarningDate);
				if (text != null) {
					final String sDate = XmlUtil.getTextFromNode(firstWarningDate);
					try {
						Date date = df.parse(sDate);
						licenseLimits.setFirstWarningDate(date);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			final Node finalWarningDate = getChildNode(child, FINAL_WARNING_DATE);
			if (finalWarningDate != null) {
				final String text = XmlUtil.getTextFromNode(finalWarningDate);
				if (text != null) {
					final String sDate = XmlUtil.getTextFromNode(finalWarningDate);
					try {
						Date date = df.parse(sDate);
						licenseLimits.setFinalWarningDate(date);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
			}
			// Text fields are copied without a null check or trimming, so the setter receives
			// exactly what XmlUtil returns.
			final Node tierNameNode = getChildNode(child, TIER_NAME);
			if (tierNameNode != null) {
				final String text = XmlUtil.getTextFromNode(tierNameNode);
				licenseLimits.setTierName(text);
			}
			final Node subscriberFirstNameNode = getChildNode(child, SUBSCRIBER_FIRST_NAME);
			if (subscriberFirstNameNode != null) {
				final String text = XmlUtil.getTextFromNode(subscriberFirstNameNode);
				licenseLimits.setSubscriberFirstName(text);
			}
			final Node subscriberLastNameNode = getChildNode(child, SUBSCRIBER_LAST_NAME);
			if (subscriberLastNameNode != null) {
				final String text = XmlUtil.getTextFromNode(subscriberLastNameNode);
				licenseLimits.setSubscriberLastName(text);
			}
			final Node subscriberAffilaiteIdNode = getChildNode(child, SUBSCRIBER_AFFILIATE_ID);
			if (subscriberAffilaiteIdNode != null) {
				final String text = XmlUtil.getTextFromNode(subscriberAffilaiteIdNode);
				licenseLimits.setSubscriberAffiliateId(text);
			}
			final Node subscriberCompanyNameNode = getChildNode(child, SUBSCRIBER_COMPANY_NAME);
			if (subscriberCompanyNameNode != null) {
				final String text = XmlUtil.getTextFromNode(subscriberCompanyNameNode);
				licenseLimits.setSubscriberCompanyName(text);
			}
			final Node licenseMaxTasksNode = getChildNode(child, LICENSE_MAX_TASKS);
			if (licenseMaxTasksNode != null) {
				final String text = XmlUtil.getTextFromNode(licenseMaxTasksNode);
				if (text != null) {
					// Long.parseLong rejects non-numeric or padded text such as " 10" with
					// NumberFormatException. The outer catch turns that into ErrorLoadingDocument,
					// so one bad count fails the whole load.
					final long maxTasks = Long.parseLong(text);
					licenseLimits.setAccountMaxTasks(maxTasks);
				}
			}
			final Node licenseMaxProjectsNode = getChildNode(child, LICENSE_MAX_PROJECTS);
			if (licenseMaxProjectsNode != null) {
				final String text = XmlUtil.getTextFromNode(licenseMaxProjectsNode);
				if (text != null) {
					final long maxProjects = Long.parseLong(text);
					licenseLimits.setAccountMaxProjects(maxProjects);
				}
			}
			final Node licenseMaxUsersNode = getChildNode(child, LICENSE_MAX_USERS);
			if (licenseMaxUsersNode != null) {
				final String text = XmlUtil.getTextFromNode(licenseMaxUsersNode);
				if (text != null) {
					final long maxUsers = Long.parseLong(text);
					licenseLimits.setAccountMaxUsers(maxUsers);
				}
			}
			final Node licenseMaxProjectManagersNode = getChildNode(child, LICENSE_MAX_PROJECT_MANAGERS);
			if (licenseMaxProjectManagersNode != null) {
				final String text = XmlUtil.getTextFromNode(licenseMaxProjectManagersNode);
				if (text != null) {
					// Project-manager counts are read here with the same parsing rules as the
					// other counts.
					final long maxProjectManagers = Long.parseLong(text);
					licenseLimits.setAccountMaxProjectManagers(maxProjectManagers);
				}
			}
			final Node licenseMaxStorageNode = getChildNode(child, LICENSE_MAX_STORAGE);
			if (licenseMaxStorageNode != null) {
				final String text = XmlUtil.getTextFromNode(licenseMaxStorageNode);
				if (text != null) {
					final long maxStorage = Long.parseLong(text);
					licenseLimits.setAccountMaxStorage(maxStorage);
				}
			}
			final Node crtTasksNode = getChildNode(child, CRT_COMPANY_WIDE_TASKS);
			if (crtTasksNode != null) {
				final String text = XmlUtil.getTextFromNode(crtTasksNode);
				if (text != null) {
					final long crtTasks = Long.parseLong(text);
					licenseLimits.setCrtCompanyWideTasks(crtTasks);
				}
			}
			final Node crtProjectsNode = getChildNode(child, CRT_COMPANY_WIDE_PROJECTS);
			if (crtProjectsNode != null) {
				final String text = XmlUtil.getTextFromNode(crtProjectsNode);
				if (text != null) {
					final long crtProjects = Long.parseLong(text);
					licenseLimits.setCrtCompanyWideProjects(crtProjects);
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
			// Wrapping keeps the original exception as the cause, so callers see one checked type.
			throw new ErrorLoadingDocument(e);
		}
		return licenseLimits;
	}

	@Override
	protected void fillDocument(final AccountLimits target, final Document document) {
		// The document needs an existing first child to act as parent.
		final Node rootNode = document.getFirstChild();
		fillNode(target, document, rootNode);
	}

	/**
	 * Child order is fixed here, but loading finds children by name, so the order does not affect
	 * reading back. Returns the appended license-limits element.
	 */
	public static Node fillNode(
			final AccountLimits licenseLimits,
			final Document document,
			final Node rootNode) {
		final Element expireDate;
		Date expDate = licenseLimits.getAccountExpireDate();
		if (expDate != null) {
			// Dates are formatted with the same df used for parsing, which keeps the round trip
			// consistent.
			expireDate = XmlUtil.createTextElement(document, LICENSE_EXPIRE_DATE, df.format(expDate));
		} else {
			expireDate = null;
		}
		Element firstWarningDateElement;
		Date firstWarningDate = licenseLimits.getFirstWarningDate();
		if (firstWarningDate != null) {
			firstWarningDateElement = XmlUtil.createTextElement(document, FIRST_WARNING_DATE, df.format(firstWarningDate));
		} else {
			firstWarningDateElement = null;
		}
		Element finalWarningDateElement;
		Date finalWarningDate = licenseLimits.getFinalWarningDate();
		if (finalWarningDate != null) {
			finalWarningDateElement = XmlUtil.createTextElement(document, FINAL_WARNING_DATE, df.format(finalWarningDate));
		} else {
			finalWarningDateElement = null;
		}
		Element subscriberFirstNameElement;
		if (licenseLimits.getSubscriberFirstName() != null) {
			subscriberFirstNameElement = XmlUtil.createTextElement(document, SUBSCRIBER_FIRST_NAME, licenseLimits.getSubscriberFirstName());
		} else {
			subscriberFirstNameElement = null;
		}
		Element subscriberLastNameElement;
		if (licenseLimits.getSubscriberLastName() != null) {
			subscriberLastNameElement = XmlUtil.createTextElement(document, SUBSCRIBER_LAST_NAME, licenseLimits.getSubscriberLastName());
		} else {
			subscriberLastNameElement = null;
		}
		Element subscriberAffiliateIdElement;
		if (licenseLimits.getSubscriberAffiliateId() != null) {
			subscriberAffiliateIdElement = XmlUtil.createTextElement(document, SUBSCRIBER_AFFILIATE_ID, licenseLimits.getSubscriberAffiliateId());
		} else {
			subscriberAffiliateIdElement = null;
		}
		Element subscriberCompanyNameElement;
		if (licenseLimits.getSubscriberCompanyName() != null) {
			subscriberCompanyNameElement = XmlUtil.createTextElement(document, SUBSCRIBER_COMPANY_NAME, licenseLimits.getSubscriberCompanyName());
		} else {
			subscriberCompanyNameElement = null;
		}
		Element tierNameElement;
		if (licenseLimits.getTierName() != null) {
			tierNameElement = XmlUtil.createTextElement(document, TIER_NAME, licenseLimits.getTierName());
		} else {
			tierNameElement = null;
		}
		// Counts are written every time, with no null check. String concatenation renders them in
		// decimal, so a limit of 50 becomes the text "50".
		final Element maxTasks = XmlUtil.createTextElement(document, LICENSE_MAX_TASKS, licenseLimits.getAccountMaxTasks() + "");
		final Element maxProjects = XmlUtil.createTextElement(document, LICENSE_MAX_PROJECTS, licenseLimits.getAccountMaxProjects() + "");
		final Element maxUsers = XmlUtil.createTextElement(document, LICENSE_MAX_USERS, licenseLimits.getAccountMaxUsers() + "");
		final Element maxStorage = XmlUtil.createTextElement(document, LICENSE_MAX_STORAGE, licenseLimits.getLicenseMaxStorage() + "");
		final Element crtTasks = XmlUtil.createTextElement(document, CRT_COMPANY_WIDE_TASKS, licenseLimits.getCrtCompanyWideTasks() + "");
		final Element crtProjects = XmlUtil.createTextElement(document, CRT_COMPANY_WIDE_PROJECTS, licenseLimits.getCrtCompanyWideProjects() + "");
		// The container is filled first and attached to rootNode only as the last step.
		final Element licenseLimitsNode = document.createElement(AccountLimitsLoader.LICENSE_LIMITS);
		if (expireDate != null) {
			licenseLimitsNode.appendChild(expireDate);
		}
		if (firstWarningDateElement != null) {
			licenseLimitsNode.appendChild(firstWarningDateElement);
		}
		if (finalWarningDateElement != null) {
			licenseLimitsNode.appendChild(finalWarningDateElement);
		}
		if (subscriberFirstNameElement != null) {
			licenseLimitsNode.appendChild(subscriberFirstNameElement);
		}
		if (subscriberLastNameElement != null) {
			licenseLimitsNode.appendChild(subscriberLastNameElement);
		}
		if (subscriberAffiliateIdElement != null) {
			licenseLimitsNode.appendChild(subscriberAffiliateIdElement);
		}
		if (subscriberCompanyNameElement != null) {
			licenseLimitsNode.appendChild(subscriberCompanyNameElement);
		}
		if (tierNameElement != null) {
			licenseLimitsNode.appendChild(tierNameElement);
		}
		licenseLimitsNode.appendChild(maxTasks);
		licenseLimitsNode.appendChild(maxProjects);
		licenseLimitsNode.appendChild(maxUsers);
		licenseLimitsNode.appendChild(maxStorage);
		licenseLimitsNode.appendChild(crtTasks);
		licenseLimitsNode.appendChild(crtProjects);

		Element tiersElement = document.createElement(TIERS);
		// The tier list comes from the static AccountLimits.defaultTiers rather than from
		// licenseLimits, so every stored element carries the same tiers whatever the instance
		// holds.
		storeTiers(document, tiersElement, AccountLimits.defaultTiers);
		licenseLimitsNode.appendChild(tiersElement);

		// DOM appendChild returns the node it added, here the license-limits element itself.
		return rootNode.appendChild(licenseLimitsNode);
	}

	/**
	 * Appends one tier element per array entry in array order. An empty array leaves tiersElement
	 * empty, and the same element is returned so it can be chained.
	 */
	public static Element storeTiers(final Document document, final Element tiersElement, final Tier[] tiers) {
		for (Tier tier : tiers) {
			tiersElement.appendChild(storeTier(document, tier));
		}
		return tiersElement;
	}

	/**
	 * Each tier entry holds its name and four numeric limits, reusing the same child element names
	 * as the account-level fields.
	 */
	private static Node storeTier(final Document document, final Tier tier) {
		final Element tierElement = document.createElement(TIER);
		final Element tierNameElement = XmlUtil.createTextElement(document, TIER_NAME, tier.tierName);
		final Element maxTasks = XmlUtil.createTextElement(document, LICENSE_MAX_TASKS, tier.licenseMaxTasks + "");
		final Element maxProjects = XmlUtil.createTextElement(document, LICENSE_MAX_PROJECTS, tier.licenseMaxProjects + "");
		final Element maxUsers = XmlUtil.createTextElement(document, LICENSE_MAX_USERS, tier.licenseMaxUsers + "");
		final Element maxStorage = XmlUtil.createTextElement(document, LICENSE_MAX_STORAGE, tier.licenseMaxStorage + "");
		tierElement.appendChild(tierNameElement);
		tierElement.appendChild(maxTasks);
		tierElement.appendChild(maxProjects);
		tierElement.appendChild(maxUsers);
		tierElement.appendChild(maxStorage);
		return tierElement;
	}

	@Override
	protected String getQualifiedName() {
		return LICENSE_LIMITS;
	}

	@Override
	protected String getNamespaceURI() {
		// With no namespace, elements are created and matched by plain names.
		return null;
	}

	@Override
	protected DocumentType getDocumentType() {
		return null;
	}

}
