/*
 * Reads one Baseline element into a Task and writes a task's baselines back out as Baseline
 * elements, using the Number, Start and Finish child names. Loading builds a Baseline from the
 * Start and Finish children and stores it at the parsed number with setBaselineAt. Storing checks
 * slots 0 to 9 and emits an element for each non-null slot. All members are static, and one date
 * format serves both directions.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaselineLoader
{
    public final static String BASELINE = "Baseline";

    private final static String BASELINE_NO = "Number";
    private final static String BASELINE_START = "Start";
    private final static String BASELINE_END = "Finish";

    /**
     * Used for both parsing and formatting. It has no zone field, so the JVM default time zone
     * applies.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


    /**
     * Returns the first direct element child named exactly text, or null if there is none.
     */
    private static Node getChildNode(Node rootNode, String text)
    {
        final NodeList nodes = rootNode.getChildNodes();
        Node node;

        for (int i = 0; i < nodes.getLength(); i++)
        {
            node = nodes.item(i);

            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node.getNodeName().compareTo(text) == 0)
                {
                    return node;
                }
            }
        }
        return null;
    }


    public static void loadBaseline(Task task, Node baselineNode)
    {
        Node numberNode = getChildNode(baselineNode, BASELINE_NO);
        // A Baseline element without a Number child is ignored entirely.
        if (numberNode != null)
        {
            final Baseline baseline = new Baseline();

            // Non-numeric text makes parseInt throw NumberFormatException. Numbers of 10 and above
            // return early, but a negative number passes this check and goes on to setBaselineAt.
            int number = Integer.parseInt(XmlUtil.getTextFromNode(numberNode));
            // only baselines 0..9 are supported
            if (number >= 10)
            {
                return;
            }
            NodeList nodes = baselineNode.getChildNodes();

            // Children are handled in order, so if Start or Finish appears more than once, the
            // last one wins.
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    if (node.getNodeName().compareTo(BASELINE_START) == 0)
                    {
                        String text = XmlUtil.getTextFromNode(node);
                        Date d = null;
                        try
                        {
                            d = dateFormat.parse(text);
                        }
                        catch (ParseException e)
                        {
                            // A parse error is only logged, and d stays null, so the load
                            // continues with a null start and completion date.
                            LOGGER.logException("Error:", e);
                        }
                        baseline.setStartDate(d);
                        // Reading a start also resets completion to 0.0 and sets the completion
                        // date to the start date.
                        baseline.setCompletion(0.0);
                        baseline.setCompletionDate(d);
                    }
                    else if (node.getNodeName().compareTo(BASELINE_END) == 0)
                    {
                        final String s = XmlUtil.getTextFromNode(node);
                        Date d = null;
                        try
                        {
                            d = dateFormat.parse(s);
                        }
                        catch (ParseException e)
                        {
                            // A malformed Finish is likewise logged, and the end date is set to
                            // null.
                            LOGGER.logException("Error:", e);
                        }
                        baseline.setEndDate(d);
                    }
                }
            }
            // The baseline is stored even when neither Start nor Finish was present, in which case
            // this method sets no dates on it.
            task.setBaselineAt(number, baseline);
        }
    }



    public static void storeBaselineList(Document doc, Element taskNode, Task task)
    {
        // Slots 0 to 9 match the limit applied on load, and ascending slot order gives ascending
        // Number elements.
        for (int i = 0; i < 10; i++)
        {
            Baseline baseline = task.getBaselineAt(i);
            if (baseline != null)
            {
                Element baselineElement = storeBaseline(doc, baseline, i);
                taskNode.appendChild(baselineElement);
            }
        }
    }

    private static Element storeBaseline(Document doc, Baseline baselineToStore, int number)
    {
        Element baselineNode = doc.createElement(BASELINE);

        // Number is taken from the slot index, not from the baseline object, and is always
        // written.
        Element numberNode = XmlUtil.createTextElement(doc, BASELINE_NO, ""+ number);
        // A null start or end date is not formatted; its element is left out.
        baselineNode.appendChild(numberNode);
        if (baselineToStore.getStartDate() != null)
        {
            baselineNode.appendChild(XmlUtil.createTextElement(doc, BASELINE_START,dateFormat.format(baselineToStore.getStartDate())));
        }
        if (baselineToStore.getEndDate() != null)
        {
            baselineNode.appendChild(XmlUtil.createTextElement(doc, BASELINE_END, dateFormat.format(baselineToStore.getEndDate())));
        }

        return baselineNode;
    }
}
