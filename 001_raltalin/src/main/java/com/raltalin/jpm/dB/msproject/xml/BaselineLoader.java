/*
 * Converts task baselines between XML Baseline elements and Baseline objects. loadBaseline reads
 * one element's Number, Start and Finish children and puts the result into the task's numbered
 * slot. storeBaselineList walks slots 0 to 9 and uses storeBaseline to append one element for each
 * slot that holds a baseline. Both directions share one static date pattern that carries no time
 * zone and no fractional seconds.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.core.baseline.Baseline;
import com.raltalin.jpm.core.Task;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaselineLoader {

	public static final String BASELINE = "Baseline";

	private static final String BASELINE_NO = "Number";
	private static final String BASELINE_START = "Start";
	private static final String BASELINE_END = "Finish";

	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Returns the first element child whose tag name matches exactly, or null if there is none;
	 * text, comment and other non-element children are skipped.
	 */
	private static Node getChildNode(final Node parent, final String name) {
		NodeList nodesList = parent.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node child = nodesList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(name) == 0)
				return child;
		}
		return null;
	}

	public static void loadBaseline(final Task task, final Node baselineNode) {
		Node noNode = getChildNode(baselineNode, BASELINE_NO);
		if (noNode != null) {
			Baseline baseline = new Baseline();
			// The Number text must be a plain decimal integer, or parseInt throws and the whole
			// baseline is not loaded.
			int no = Integer.parseInt(XmlUtil.getTextFromNode(noNode));
			// only baseline slots 0..9 are supported
			if (no >= 10)
				return;
			// All children are scanned here, unlike getChildNode, so if Start or Finish appears
			// twice the later element overwrites the earlier value.
			NodeList nodesList = baselineNode.getChildNodes();
			for (int i = 0; i < nodesList.getLength(); i++) {
				Node child = nodesList.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().compareTo(BASELINE_START) == 0) {
						String s = XmlUtil.getTextFromNode(child);
						Date d = null;
						try {
							// A bad date is only logged, so d stays null and the baseline is still
							// stored with that date unset.
							d = dateFormat.parse(s);
						} catch (ParseException e) {
							LOGGER.logException("Error:", e);
						}
						baseline.setStartDate(d);
						// A Start element also resets completion to 0 and uses the start date as
						// the completion date.
						baseline.setCompletion(0);
						baseline.setCompletionDate(d);
					} else if (child.getNodeName().compareTo(BASELINE_END) == 0) {
						String s = XmlUtil.getTextFromNode(child);
						Date d = null;
						try {
							d = dateFormat.parse(s);
						} catch (ParseException e) {
							LOGGER.logException("Error:", e);
						}
						baseline.setEndDate(d);
					}
				}
			}
			// The baseline is stored even when it had neither Start nor Finish children.
			task.setBaselineAt(no, baseline);
		}
	}

	public static void storeBaselineList(final Document xmlDocument, final Element baselineListNode, final Task task) {
		// Slots 0..9 match the load limit, so every baseline that loading accepts can be written
		// back.
		for (int i = 0; i < 10; i++) {
			Baseline baseline = task.getBaselineAt(i);
			if (baseline != null)
				baselineListNode.appendChild(storeBaseline(xmlDocument, baseline, i));
		}
	}

	/**
	 * A missing date is not formatted, and its Start or Finish element is left out of the stored
	 * baseline.
	 */
	private static Element storeBaseline(final Document xmlDocument, final Baseline baseline, final int no) {
		Element baselineNode = xmlDocument.createElement(BASELINE);
		// The slot is written as plain decimal text, e.g. slot 3 gives "3".
		Element noNode = XmlUtil.createTextElement(xmlDocument, BASELINE_NO, "" + no);
		Element startNode = baseline.getStartDate() == null ? null : XmlUtil.createTextElement(xmlDocument, BASELINE_START,
				dateFormat.format(baseline.getStartDate()));
		Element endNode = baseline.getEndDate() == null ? null
				: XmlUtil.createTextElement(xmlDocument, BASELINE_END, dateFormat.format(baseline.getEndDate()));
		baselineNode.appendChild(noNode);
		if (startNode != null)
			baselineNode.appendChild(startNode);
		if (endNode != null)
			baselineNode.appendChild(endNode);
		return baselineNode;
	}

}
