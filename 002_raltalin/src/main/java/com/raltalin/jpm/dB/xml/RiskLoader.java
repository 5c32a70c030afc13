package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads risks from XML.
 */
public class RiskLoader
{
	private static final String LOW = "1-low";
	private static final String MEDIUM = "2-medium";
	private static final String HIGH = "3-high";
	
	private static final String OPENED = "opened";
	private static final String CLOSED = "closed";
	
	private static final String RISK = "risk";

	//
	// Risk field XML markers
	//
	private static final String RISK_STATUS = "risk-status";
	private static final String RISK_DESCRIPTION = "risk-description";
	private static final String RISK_RESPONSE_PLAN = "risk-response-plan";
	private static final String RISK_IMPACT = "risk-impact";
	private static final String RISK_PROBABILITY = "risk-probability";
	private static final String RISK_UNIQUE_ID = "risk-unique-id";

	/**
	 * XML marker for risk lists.
	 */
	public static final String RISK_LIST = "risk-list";


	/**
	 * Load a list of risks.
	 * 
	 * @param company company context
	 * @param task task owning the risks
	 * @param risksNode XML Node containing a list of <code>Risk</code> elements.
	 * @return The loaded list of <code>Risk</code>.
	 */
	public static List loadRiskList(Company company, Task task, Node risksNode)
	{
		// Construct an empty list
		List risks = new LinkedList();

		// Loop over its children, which are risks
		NodeList risksNodes = risksNode.getChildNodes();

		// Loop over the children nodes
		for (int index = 0; index < risksNodes.getLength(); index++)
		{
			// Get risk node
			Node riskNode = risksNodes.item(index);
			// Is it a risk element?
			if (riskNode.getNodeType() == Node.ELEMENT_NODE && riskNode.getNodeName().compareTo(RISK) == 0)
			{
				// Yes, load risk and store
				risks.add(RiskLoader.loadRisk(company, task, riskNode));
			}
		}

		// Only direct child elements named "risk" are loaded; text, comments and other elements
		// are skipped, and an empty node gives an empty list.
		return risks;
	}

	/**
	 * Load a risk.
	 * 
	 * @param company company context
	 * @param task task owning the risk
	 * @param riskNode XML Node containing a <code>Risk</code> element.
	 * @return The loaded <code>Risk</code>.
	 */
	private static Risk loadRisk(Company company, Task task, Node riskNode)
	{
		// Create the risk
		company.getIdGenerator();
		// The risk starts with the Long.MIN_VALUE placeholder id and takes a real one only if a
		// risk-unique-id element is read below.
		Risk risk = new Risk(Long.MIN_VALUE);
		risk.setOwnerTask(task);

		// Loop over its children, which are risk fields
		NodeList fieldNodes = riskNode.getChildNodes();

		// Loop over the children nodes
		for (int index = 0; index < fieldNodes.getLength(); index++)
		{
			// Get field node
			Node fieldNode = fieldNodes.item(index);

			// Is it an element?
			if (fieldNode.getNodeType() == Node.ELEMENT_NODE)
			{
				// Yes, determine which field it is
				if (fieldNode.getNodeName().compareTo(RISK_STATUS) == 0)
				{
					// Risk status
					String value = XmlUtil.getTextFromNode(fieldNode);
					// Any status text other than "opened", including empty text or a different
					// letter case, loads as closed.
					if(value.equals(OPENED))
					{
						risk.setStatus(Risk.OPENED);						
					}
					else 
					{
						risk.setStatus(Risk.CLOSED);						
					}					
				}
				else if (fieldNode.getNodeName().compareTo(RISK_DESCRIPTION) == 0)
				{
					// Risk description
					String value = XmlUtil.getTextFromNode(fieldNode);
					// A null description or plan leaves the value the constructor set, rather than
					// storing null.
					if (value != null)
					{
						risk.setDescription(value);
					}
				}
				else if (fieldNode.getNodeName().compareTo(RISK_UNIQUE_ID) == 0)
				{
					// Risk unique ID
					String value = XmlUtil.getTextFromNode(fieldNode);
					if (value != null)
					{
						// Long.parseLong throws NumberFormatException on empty or non-numeric
						// text; nothing here catches it, so one bad id fails the whole load.
						risk.setUniqueId(Long.parseLong(value));
					}
					else
					{
						// Long.MIN_VALUE is the same placeholder id the constructor uses, so a
						// risk with no readable id keeps that placeholder.
						risk.setUniqueId(Long.MIN_VALUE);
					}
				}
				else if (fieldNode.getNodeName().compareTo(RISK_RESPONSE_PLAN) == 0)
				{
					// risk response plan
					String value = XmlUtil.getTextFromNode(fieldNode);
					if (value != null)
					{
						risk.setResponsePlan(value);
					}
				}
				else if (fieldNode.getNodeName().compareTo(RISK_IMPACT) == 0)
				{
					// risk impact
					String value = XmlUtil.getTextFromNode(fieldNode);
					// Only the exact strings "3-high" and "1-low" are matched; anything else,
					// including "2-medium" or unknown text, loads as medium.
					if(value.equals(HIGH))
					{
						risk.setImpact(Risk.HIGH);
					}
					else if(value.equals(LOW))
					{
						risk.setImpact(Risk.LOW);
					}
					else 
					{
						risk.setImpact(Risk.MEDIUM);	
					}
				}
				else if (fieldNode.getNodeName().compareTo(RISK_PROBABILITY) == 0)
				{
					// risk probability
					String value = XmlUtil.getTextFromNode(fieldNode);
					// Uses the same mapping as impact, so an unrecognised probability also becomes
					// medium.
					if(value.equals(HIGH))
					{
						risk.setProbability(Risk.HIGH);
					}
					else if(value.equals(LOW))
					{
						risk.setProbability(Risk.LOW);
					}
					else 
					{
						risk.setProbability(Risk.MEDIUM);	
					}
				}			
				
			}
		}
		return risk;
	}

	/**
	 * Store a list of risks.
	 * 
	 * @param document Document in which the XML that we create lives.
	 * @param riskList List of risks to save.
	 * @return XML element which all risk XML is a sub element.
	 */
	public static Element storeRiskList(Document document, List riskList)
	{
		// Create risk list marker element
		Element riskListElement = document.createElement(RISK_LIST);

		// Loop over the risks
		Iterator risks = riskList.iterator();
		// Each list element is cast to Risk, so any other type in the list throws
		// ClassCastException.
		while (risks.hasNext())
		{
			// Store individual risks
			riskListElement.appendChild(RiskLoader.storeRisk(document, (Risk) risks.next()));
		}

		return riskListElement;
	}

	/**
	 * Store a risk.
	 * 
	 * @param document Document in which the XML that we create lives.
	 * @param risk Risk to save.
	 * @return XML element which all risk XML is a sub element.
	 */
	private static Element storeRisk(Document document, Risk risk)
	{
		// Create risk marker element
		Element riskElement = document.createElement(RISK);

		//
		// testing to see if the risk is opened or closed
		//
		String risk_status = OPENED;
		// A status that is neither closed nor opened is written as "opened", so any other status
		// turns into opened on reload.
		if(risk.getStatus().equals(Risk.CLOSED)){
			risk_status = CLOSED;
		}
		else if(risk.getStatus().equals(Risk.OPENED)){
			risk_status = OPENED;
		}

		Element riskStatusTextElement = XmlUtil.createTextElement(document, RISK_STATUS, risk_status);
		Element riskDescriptionTextElement = XmlUtil.createTextElement(document, RISK_DESCRIPTION, risk.getDescription());
		Element riskUniqueIdElement = XmlUtil.createTextElement(document, RISK_UNIQUE_ID, Long.toString(risk.getUniqueId()));
		Element riskResponsePlanTextElement = XmlUtil.createTextElement(document, RISK_RESPONSE_PLAN, risk.getResponsePlan());
		String impact = MEDIUM;
		// An impact outside LOW, MEDIUM and HIGH is written as "2-medium", which loads back as
		// medium.
		if(risk.getImpact().equals(Risk.LOW)){
			impact = LOW;
		}
		else if(risk.getImpact().equals(Risk.MEDIUM)){
			impact = MEDIUM;
		}
		else if(risk.getImpact().equals(Risk.HIGH)){
			impact = HIGH;
		}
		Element riskImpactElement = XmlUtil.createTextElement(document, RISK_IMPACT, impact);

		String probability = MEDIUM;
		if(risk.getProbability().equals(Risk.LOW)){
			probability = LOW;
		}
		else if(risk.getProbability().equals(Risk.MEDIUM)){
			probability = MEDIUM;
		}
		else if(risk.getProbability().equals(Risk.HIGH)){
			probability = HIGH;
		}

		Element riskProbabilityElement = XmlUtil.createTextElement(document, RISK_PROBABILITY, probability);

		// The id element is built every time but only attached when SAVE_IDs is set; without it, a
		// reload keeps the Long.MIN_VALUE placeholder id.
		if (BuildFlags.SAVE_UID) riskElement.appendChild(riskUniqueIdElement);
		riskElement.appendChild(riskStatusTextElement);
		riskElement.appendChild(riskDescriptionTextElement);
		riskElement.appendChild(riskResponsePlanTextElement);
		riskElement.appendChild(riskImpactElement);
		riskElement.appendChild(riskProbabilityElement);
		return riskElement;
	}
}
