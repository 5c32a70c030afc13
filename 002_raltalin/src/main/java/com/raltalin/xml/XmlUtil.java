package com.raltalin.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class provides some utility methods to deal with XML files stuff.
 * 
 */
public class XmlUtil
{

    /**
     * Returns the first child's value only if that child is text or CDATA. Otherwise, or when
     * there are no children, the result is null. Later children are never looked at.
     */
    public final static String getTextFromNode( Node node )
    {

        NodeList nodesList = node.getChildNodes();

        // Only the first child node is examined.
        for( int i = 0; i < nodesList.getLength(); i ++ )
        {
            Node child = nodesList.item( i );

            if( ( child.getNodeType() == child.TEXT_NODE ) || ( child.getNodeType() == child.CDATA_SECTION_NODE ) )
            {
                return child.getNodeValue();
            }

            return null;
        }
        return null;
    }

    public final static Element createTextElement( Document document, String elementName, String elementText )
    {
        Element elm = document.createElement( elementName );
        // The new element has no children yet, so normalizing it has nothing to merge.
        elm.normalize();
        elm.appendChild( document.createTextNode( stripNonValidXMLCharacters( elementText ) ) );
        return elm;
    }

    /**
     * This method ensures that the output String has only
     * valid XML unicode characters as specified by the
     * XML 1.0 standard. Each non-valid character is replaced
     * by a question mark. This method will return an empty
     * String if the input is null or empty.
     *
     * @param in The String whose non-valid characters we want to remove.
     * @return The in String, stripped of non-valid characters.
     */
    private static String stripNonValidXMLCharacters( String in )
    {
        StringBuffer out = new StringBuffer(); // Used to hold the output.
        int current; // Used to reference the current code point.

        if( in == null || ( "".equals( in ) ) )
        {
            return ""; // vacancy test.
        }
        // Steps by whole code points, so a surrogate pair is checked and copied as one character.
        for( int i = 0; i < in.length(); i += Character.charCount( current ) )
        {
            current = in.codePointAt( i ); // NOTE: No IndexOutOfBoundsException caught here; it should not happen.
            // Allowed ranges per XML 1.0: tab, LF, CR, 0x20-0xD7FF, 0xE000-0xFFFD and the
            // supplementary planes. A lone surrogate or a control character becomes "?".
            if( ( current == 0x9 ) || ( current == 0xA ) || ( current == 0xD ) || ( ( current >= 0x20 ) && ( current <= 0xD7FF ) ) || ( ( current >= 0xE000 ) && ( current <= 0xFFFD ) )
                    || ( ( current >= 0x10000 ) && ( current <= 0x10FFFF ) ) )
            {
                out.appendCodePoint( current );
            }
            else
            {
                out.append( "?" );
            }
        }
        return out.toString();
    }

}
