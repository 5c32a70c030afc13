/*
 * Converts a DurationManager's default unit, and the duration value of each of its six units, to
 * and from a units-duration XML element. The short unit codes serve twice: as the text of
 * default-unit and as the names of the elements carrying each unit's duration. Because both
 * methods use the same constants, the output of storeDurationUnits can be read back by
 * loadDurationUnits. Both methods are static and change nothing but the DOM document or the
 * DurationManager passed in.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.core.DurationManager;
import com.raltalin.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DurationUnitLoader
{
	private static final String DEFAULT_UNIT = "default-unit";
	/**
	 * These codes double as element names and as text values; DependencyLoader uses the same
	 * strings literally for a dependency's unit.
	 */
	public static final String WEEK = "w";
	public static final String DAY = "d";
	public static final String HOUR = "h";
	public static final String MINUTE = "m";
	public static final String MONTH = "mo";
	public static final String YEAR = "y";
	public static final String UNITS_DURATION = "units-duration";

	/**
	 * Updates durationManager in place from each recognised child in document order, so a repeated
	 * element overrides the earlier one. An unknown default-unit code is ignored and leaves the
	 * previous default in place.
	 */
	public static void loadDurationUnits(Node nUnitDurations, DurationManager durationManager) {
		NodeList nChildList = nUnitDurations.getChildNodes();
		for (int iChildIndex=0; iChildIndex<nChildList.getLength(); iChildIndex++) {
			Node node = nChildList.item(iChildIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().compareTo(DEFAULT_UNIT) == 0) {
					String unitDurationStr = XmlUtil.getTextFromNode(node);
					if (unitDurationStr.equals(MINUTE)) durationManager.setDefaultUnit(DurationManager.MINUTE);
					else if (unitDurationStr.equals(HOUR)) durationManager.setDefaultUnit(DurationManager.HOUR);
					else if (unitDurationStr.equals(DAY)) durationManager.setDefaultUnit(DurationManager.DAY);
					else if (unitDurationStr.equals(WEEK)) durationManager.setDefaultUnit(DurationManager.WEEK);
					else if (unitDurationStr.equals(MONTH)) durationManager.setDefaultUnit(DurationManager.MONTH);
					else if (unitDurationStr.equals(YEAR)) durationManager.setDefaultUnit(DurationManager.YEAR);
				} else if (node.getNodeName().compareTo(YEAR) == 0) {
					// The value must be a plain decimal long. Other text makes Long.parseLong
					// throw NumberFormatException, and the units read before that point stay set
					// on the manager.
					String durationStr = XmlUtil.getTextFromNode(node);
					durationManager.setDuration(DurationManager.YEAR, Long.parseLong(durationStr));
				} else if (node.getNodeName().compareTo(MONTH) == 0) {
					String durationStr = XmlUtil.getTextFromNode(node);
					durationManager.setDuration(DurationManager.MONTH, Long.parseLong(durationStr));
				} else if (node.getNodeName().compareTo(WEEK) == 0) {
					String durationStr = XmlUtil.getTextFromNode(node);
					durationManager.setDuration(DurationManager.WEEK, Long.parseLong(durationStr));
				} else if (node.getNodeName().compareTo(DAY) == 0) {
					String durationStr = XmlUtil.getTextFromNode(node);
					durationManager.setDuration(DurationManager.DAY, Long.parseLong(durationStr));
				} else if (node.getNodeName().compareTo(HOUR) == 0) {
					String durationStr = XmlUtil.getTextFromNode(node);
					durationManager.setDuration(DurationManager.HOUR, Long.parseLong(durationStr));
				} else if (node.getNodeName().compareTo(MINUTE) == 0) {
					String durationStr = XmlUtil.getTextFromNode(node);
					durationManager.setDuration(DurationManager.MINUTE, Long.parseLong(durationStr));
				}
			}
		}
	}

	public static Element storeDurationUnits(Document domDocument, DurationManager durationManager) {		
		Element nDurationUnit = domDocument.createElement(UNITS_DURATION);
		// Day is the fallback code when the default unit matches none of the six constants.
		String defaultUnit = DAY;
		if (durationManager.getDefaultUnit().equals(DurationManager.MINUTE)) defaultUnit = MINUTE;
		else if (durationManager.getDefaultUnit().equals(DurationManager.HOUR)) defaultUnit = HOUR;
		else if (durationManager.getDefaultUnit().equals(DurationManager.DAY)) defaultUnit = DAY;
		else if (durationManager.getDefaultUnit().equals(DurationManager.WEEK)) defaultUnit = WEEK;
		else if (durationManager.getDefaultUnit().equals(DurationManager.MONTH)) defaultUnit = MONTH;
		else if (durationManager.getDefaultUnit().equals(DurationManager.YEAR)) defaultUnit = YEAR;
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, DEFAULT_UNIT, defaultUnit));
		// Durations follow default-unit in the order y, mo, w, d, h, m. For example, a day
		// duration of 480 becomes a d element with text 480, which the DAY branch of
		// loadDurationUnits parses back. Loading matches by name, so the order only affects
		// layout.
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, YEAR, ""+durationManager.getDuration(DurationManager.YEAR)));
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, MONTH, ""+durationManager.getDuration(DurationManager.MONTH)));
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, WEEK, ""+durationManager.getDuration(DurationManager.WEEK)));
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, DAY, ""+durationManager.getDuration(DurationManager.DAY)));
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, HOUR, ""+durationManager.getDuration(DurationManager.HOUR)));
		nDurationUnit.appendChild(XmlUtil.createTextElement(domDocument, MINUTE, ""+durationManager.getDuration(DurationManager.MINUTE)));
		return nDurationUnit;
	}
}
