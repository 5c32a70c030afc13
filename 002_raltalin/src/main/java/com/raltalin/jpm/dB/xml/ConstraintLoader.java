/*
 * Converts a task's scheduling constraint to and from a single element whose name selects the
 * constraint kind. asap and alap carry no text, while the six date-based kinds hold their date in
 * the pattern dd-MM-yyyy, HH:mm:ss. That pattern is two-digit day and month, four-digit year, then
 * 24-hour time. Each direction builds its own formatter, so dates use the JVM default time zone at
 * call time, which loadCompany sets before loading.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.constraint.ALAP;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.FNET;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @category document conversion
 *
 */
public class ConstraintLoader {

	/**
	 * These names must equal the literal element names written by storeConstraint for a stored
	 * constraint to load back.
	 */
	private static final String SNET = "snet"; //$NON-NLS-1$

	private static final String SNLT = "snlt"; //$NON-NLS-1$

	private static final String FNET = "fnet"; //$NON-NLS-1$

	private static final String FNLT = "fnlt"; //$NON-NLS-1$

	private static final String ASAP = "asap"; //$NON-NLS-1$

	private static final String ALAP = "alap"; //$NON-NLS-1$

	private static final String MSO = "mso"; //$NON-NLS-1$

	private static final String MFO = "mfo"; //$NON-NLS-1$

	/**
	 * Scans every element child of conInf. If several recognised elements appear the last one
	 * wins, and null is returned when none matches.
	 */
	public static Constraint loadConstraint(Node conInf) {
		//TODO Care of time zones
		DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss"); //$NON-NLS-1$

		Constraint ret = null;
		NodeList elements = conInf.getChildNodes();
		for (int k = 0; k < elements.getLength(); k++) {
			Node currentElement = elements.item(k);
			if (currentElement.getNodeType() == Node.ELEMENT_NODE) {
				if (currentElement.getNodeName().compareTo(ASAP) == 0) {
					ret = new ASAP();
				} else if (currentElement.getNodeName().compareTo(ALAP) == 0) {
					ret = new ALAP();
				} else if (currentElement.getNodeName().compareTo(MSO) == 0) {
					String tmp = XmlUtil.getTextFromNode(currentElement);
					Date st = null;
					// A date that fails to parse is logged, and the constraint is still built with
					// a null date instead of aborting the load; the other date-based kinds below
					// follow the same rule.
					try {
						st = sdf.parse(tmp);
					} catch (ParseException e) {
						e.printStackTrace();
						LOGGER.logException("Error:", e); //$NON-NLS-1$
					}
					ret = new MSO(st);
				} else if (currentElement.getNodeName().compareTo(MFO) == 0) {
					String tmp = XmlUtil.getTextFromNode(currentElement);
					Date st = null;
					try {
						st = sdf.parse(tmp);
					} catch (ParseException e) {
						LOGGER.logException("Error:", e); //$NON-NLS-1$
						e.printStackTrace();
					}
					ret = new MFO(st);
				} else if (currentElement.getNodeName().compareTo(SNET) == 0) {
					String tmp = XmlUtil.getTextFromNode(currentElement);
					Date st = null;
					try {
						st = sdf.parse(tmp);
					} catch (ParseException e) {
						LOGGER.logException("Error:", e); //$NON-NLS-1$
						e.printStackTrace();
					}
					ret = new SNET(st);
				} else if (currentElement.getNodeName().compareTo(SNLT) == 0) {
					String tmp = XmlUtil.getTextFromNode(currentElement);
					Date st = null;
					try {
						st = sdf.parse(tmp);
					} catch (ParseException e) {
						LOGGER.logException("Error:", e); //$NON-NLS-1$
						e.printStackTrace();
					}
					ret = new SNLT(st);
				} else if (currentElement.getNodeName().compareTo(FNET) == 0) {
					String tmp = XmlUtil.getTextFromNode(currentElement);
					Date st = null;
					try {
						st = sdf.parse(tmp);
					} catch (ParseException e) {
						LOGGER.logException("Error:", e); //$NON-NLS-1$
						e.printStackTrace();
					}
					ret = new FNET(st);
				} else if (currentElement.getNodeName().compareTo(FNLT) == 0) {
					String tmp = XmlUtil.getTextFromNode(currentElement);
					Date st = null;
					try {
						st = sdf.parse(tmp);
					} catch (ParseException e) {
						LOGGER.logException("Error:", e); //$NON-NLS-1$
						e.printStackTrace();
					}
					ret = new FNLT(st);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when consPlan is null or none of the eight handled kinds. For date-based kinds,
	 * format throws if getDate() returns null.
	 */
	public static Element storeConstraint(Document doc, Constraint consPlan) {
		//TODO Care of time zones
		DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss"); //$NON-NLS-1$
		//constraint information plan
		Element planCons = null;
		if (consPlan instanceof SNET) {
			planCons = XmlUtil.createTextElement(doc, "snet", sdf.format(((SNET) consPlan).getDate())); //$NON-NLS-1$
		} else if (consPlan instanceof SNLT) {
			planCons = XmlUtil.createTextElement(doc, "snlt", sdf.format(((SNLT) consPlan).getDate())); //$NON-NLS-1$
		} else if (consPlan instanceof FNLT) {
			planCons = XmlUtil.createTextElement(doc, "fnlt", sdf.format(((FNLT) consPlan).getDate())); //$NON-NLS-1$
		} else if (consPlan instanceof FNET) {
			planCons = XmlUtil.createTextElement(doc, "fnet", sdf.format(((FNET) consPlan).getDate())); //$NON-NLS-1$
		} else if (consPlan instanceof ASAP) {
			// asap and alap are stored as empty elements because only the element name is read on
			// load.
			planCons = XmlUtil.createTextElement(doc, "asap", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (consPlan instanceof ALAP) {
			planCons = XmlUtil.createTextElement(doc, "alap", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (consPlan instanceof MSO) {
			planCons = XmlUtil.createTextElement(doc, "mso", sdf.format(((MSO) consPlan).getDate())); //$NON-NLS-1$
		} else if (consPlan instanceof MFO) {
			planCons = XmlUtil.createTextElement(doc, "mfo", sdf.format(((MFO) consPlan).getDate())); //$NON-NLS-1$
		}
		return planCons;
	}
}
