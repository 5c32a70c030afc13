package com.raltalin.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * A number of handy functions for manipulating w3c objects
 */
public class XmlUtil
{
	/**
	 * Get the text out of a node.
	 */
	public static final String getTextFromNode(Node n)
	{
		// Only the first child is examined: text or CDATA yields its value, anything else (or no
		// children) yields null.
		NodeList listOfChildren = n.getChildNodes();
		int i=0;
		while (i<listOfChildren.getLength())
		{
			Node c = listOfChildren.item(i);
			if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				return c.getNodeValue();
			}
			else
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Load a node with text
	 */
	public static final Element createTextElement(Document doc, String name, String value)
	{
		Element e = doc.createElement(name);
		e.normalize();
		// Invalid XML characters are replaced first so the document can still be serialized; a
		// null value becomes an empty text node.
		e.appendChild(doc.createTextNode(stripNonValidXMLCharacters(value)));
		return e;
	}

	/**
	 * Creates an element with no content
	 */
	public static final Element createEmptyElement(Document doc, String name)
	{
		return doc.createElement(name);
	}

	private static String stripNonValidXMLCharacters(String in)
	{
		// Replaces characters that are not allowed in XML with '?'.

		StringBuffer out = null;  // Used to hold the output.
		int current; // Used to reference the current character.

		// null or empty string? return here
		if (in==null || "".equals(in))
			return "";

		out = new StringBuffer(); // Used to hold the output.

	    // Works per code point, so paired surrogates are kept whole; an unpaired surrogate falls
	    // outside every allowed range and becomes '?'.
	    for (int i = 0; i < in.length(); i += Character.charCount(current)) 
	    {
	        current = in.codePointAt(i); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
	        if ((current == 0x9) ||
	            (current == 0xA) ||
	            (current == 0xD) ||
	            ((current >= 0x20) && (current <= 0xD7FF)) ||
	            ((current >= 0xE000) && (current <= 0xFFFD)) ||
	            ((current >= 0x10000) && (current <= 0x10FFFF)))
	            out.appendCodePoint(current);
	        else
	        	out.append("?");
	    }
		return out.toString();
	}
}
