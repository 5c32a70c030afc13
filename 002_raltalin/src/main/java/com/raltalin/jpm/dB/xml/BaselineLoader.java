/*
 * Reads and writes the baselines kept on a task: project baselines with a date and description,
 * and task baselines with start, end and completion dates plus a completion value. Each entry
 * carries a slot number, written as "no" or "baseline-no", which the loaders read first and pass
 * to setProjectBaselineAt or setBaselineAt. Storing covers slots 0 through 9. All dates go through
 * the pattern "dd-MM-yyyy, HH:mm:ss" on both sides, so the load and store methods must keep that
 * pattern identical. Date text that fails to parse is logged and stored as null instead of
 * stopping the load.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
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
    public static final String PROJECT_BASELINE_LIST = "project-baseline-list";
    public static final String BASELINE_LIST = "baseline-list";
    /**
     * BASELINE_NO and NO hold the slot index for task baselines and project baselines
     * respectively.
     */
    private static final String BASELINE = "baseline";
    private static final String BASELINE_NO = "baseline-no";
    private static final String BASELINE_START = "baseline-start";
    private static final String BASELINE_END = "baseline-end";
    private static final String BASELINE_COMPLETION_DATE = "baseline-completion-date";
    private static final String BASELINE_COMPLETION = "baseline-completion";
    private static final String PROJECT_BASELINE = "project-baseline";
    private static final String DESCRIPTION = "description";
    private static final String DATE = "date";
    private static final String NO = "no";

    
    /**
     * Loads each "project-baseline" child in document order; if a slot number repeats an earlier
     * one, setProjectBaselineAt is called again with the same index.
     */
    public static void loadProjectBaselineList(Task task, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(PROJECT_BASELINE) == 0)
                {
                    loadProjectBaseline(task, n);
                }
            }
        }
    }

    public static void loadBaselineList(Task task, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(BASELINE) == 0)
                {
                    loadBaseline(task, n);
                }
            }
        }
    }

    
    /**
     * Returns the first element child named childName, skipping text and other non-element nodes,
     * or null if none matches.
     */
    private static Node getChildNode(Node node, String childName)
    {
        Node result = null;
        
        NodeList nl = node.getChildNodes();

        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(childName) == 0)
                {
                    result = n;
                    break;
                }
            }
            
        }
            
        return result;
    }

    private static void loadProjectBaseline(Task task, Node node)
    {
        // A new SimpleDateFormat is made on each call because SimpleDateFormat instances hold
        // mutable parse state; this way no formatter is shared between calls.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
        
        Node noNode = getChildNode(node, NO);
        // The slot number is required: without a "no" child nothing is stored, and non-integer
        // text throws NumberFormatException out of the list load.
        if (noNode != null)
        {
            int no = Integer.parseInt(XmlUtil.getTextFromNode(noNode));
            
            ProjectBaseline projectBaseline = new ProjectBaseline();
            
            Node dateNode = getChildNode(node, DATE);
            if (dateNode != null)
            {
                String dateText = XmlUtil.getTextFromNode(dateNode);
                Date date = null;
                // On a parse failure the error is logged and setDate receives null, so the load
                // goes on; a missing date element instead skips setDate altogether.
                try
                {
                    date = dateFormat.parse(dateText);
                }
                catch (ParseException e)
                {
                    LOGGER.logException("Error:", e); 
                }
                projectBaseline.setDate(date);
            }

            Node descriptionNode = getChildNode(node, DESCRIPTION);
            if (descriptionNode != null)
            {
                String description = XmlUtil.getTextFromNode(descriptionNode);
                if (description != null)
                {
                    projectBaseline.setDescription(description);
                }
            }
            
            // The baseline is stored only after all of its children are read, so
            // setProjectBaselineAt receives a fully filled object.
            task.setProjectBaselineAt(no, projectBaseline);
        }
    }
    
    private static void loadBaseline(Task task, Node node)
    {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

        // Without a "baseline-no" child the element is skipped; non-integer text throws
        // NumberFormatException.
        Node baselineNo = getChildNode(node, BASELINE_NO);
        if (baselineNo != null)
        {
            Baseline baseline = new Baseline();
            
            int no = Integer.parseInt(XmlUtil.getTextFromNode(baselineNo));
                                        
            // Dates and completion may appear in any order; a repeated element overwrites the
            // earlier value, and absent ones are never set here.
            NodeList nl = node.getChildNodes();
            for (int i=0; i < nl.getLength(); i++)
            {
                Node n = nl.item(i);
                if ((n.getNodeType() == Node.ELEMENT_NODE))
                { 
                    if (n.getNodeName().compareTo(BASELINE_START) == 0)
                    {
                        String dateText = XmlUtil.getTextFromNode(n);
                        Date date = null;
                        try
                        {
                            date = dateFormat.parse(dateText);
                        }
                        catch (ParseException e)
                        {
                            LOGGER.logException("Error:", e); 
                        }
                        baseline.setStartDate(date);
                    }
                    else if (n.getNodeName().compareTo(BASELINE_END) == 0)
                    {
                        String dateText = XmlUtil.getTextFromNode(n);
                        Date date = null;
                        try
                        {
                            date = dateFormat.parse(dateText);
                        }
                        catch (ParseException e)
                        {
                            LOGGER.logException("Error:", e); 
                        }
                        baseline.setEndDate(date);
                    }
                    else if (n.getNodeName().compareTo(BASELINE_COMPLETION_DATE) == 0)
                    {
                        String dateText = XmlUtil.getTextFromNode(n);
                        Date date = null;
                        try
                        {
                            date = dateFormat.parse(dateText);
                        }
                        catch (ParseException e)
                        {
                            LOGGER.logException("Error:", e); 
                        }
                        baseline.setCompletionDate(date);
                    }
                    else if (n.getNodeName().compareTo(BASELINE_COMPLETION) == 0)
                    {
                        // Completion has no catch around it, so text that Double.parseDouble
                        // rejects throws NumberFormatException to the caller; text written by
                        // storeBaseline, e.g. "0.75", parses back to the same value.
                        double completion = Double.parseDouble(XmlUtil.getTextFromNode(n));
                        baseline.setCompletion(completion);
                    }
                }
            }
            
            task.setBaselineAt(no, baseline);
        }
    }
    
    
    
    /**
     * Writes only the non-null slots 0 through 9 and tags each with its index, so a reloaded task
     * gets each baseline back at the same index; empty slots produce no element.
     */
    public static Element storeProjectBaselineList(Document doc, Task task)
    {
        Element projectBaselineListElem = doc.createElement(PROJECT_BASELINE_LIST);
                                
        for (int i=0; i < 10; i++)
        {
            ProjectBaseline projectBaseline = task.getProjectBaselineAt(i);
            if (projectBaseline != null)
            {
                Element projectBaselineElem = storeProjectBaseline(doc, projectBaseline, i);
                projectBaselineListElem.appendChild(projectBaselineElem);
            }
        }
        
        return projectBaselineListElem;
    }

    /**
     * Same slot walk as storeProjectBaselineList, over the task baselines.
     */
    public static Element storeBaselineList(Document doc, Task task)
    {
        Element baselineListElem = doc.createElement(BASELINE_LIST);
                                
        for (int i=0; i < 10; i++)
        {
            Baseline baseline = task.getBaselineAt(i);
            if (baseline != null)
            {
                Element baselineElem = storeBaseline(doc, baseline, i);
                baselineListElem.appendChild(baselineElem);
            }
        }
        
        return baselineListElem;
    }

    private static Element storeProjectBaseline(Document doc, ProjectBaseline projectBaseline, int no)
    {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

        Element projectBaselineElem = doc.createElement(PROJECT_BASELINE);
        Element noElem = XmlUtil.createTextElement(doc, NO, "" + no);
        projectBaselineElem.appendChild(noElem);

        // Date and description are each written only when non-null, which matches
        // loadProjectBaseline treating both elements as optional.
        if (projectBaseline.getDate() != null)
        {
            Element dateElem = XmlUtil.createTextElement(doc, DATE, dateFormat.format(projectBaseline.getDate()));
            projectBaselineElem.appendChild(dateElem);
        }
        if (projectBaseline.getDescription() != null)
        {
            Element descriptionElem = XmlUtil.createTextElement(doc, DESCRIPTION, projectBaseline.getDescription());
            projectBaselineElem.appendChild(descriptionElem);
        }
        
        return projectBaselineElem;
    }
    
    private static Element storeBaseline(Document doc, Baseline baseline, int no)
    {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

        Element baselineElem = doc.createElement(BASELINE);
        Element noElem = XmlUtil.createTextElement(doc, BASELINE_NO, "" + no);
        // The start, end and completion dates are optional and written only when set, matching
        // their optional handling in loadBaseline.
        Element startElem = baseline.getStartDate() == null ? null : XmlUtil.createTextElement(doc, BASELINE_START, dateFormat.format(baseline.getStartDate()));
        Element endElem = baseline.getEndDate() == null ? null : XmlUtil.createTextElement(doc, BASELINE_END, dateFormat.format(baseline.getEndDate()));
        Element completionDateElem = baseline.getCompletionDate() == null ? null : XmlUtil.createTextElement(doc, BASELINE_COMPLETION_DATE, dateFormat.format(baseline.getCompletionDate()));
        // Completion is written every time, as the concatenated double, e.g. 0.5 gives "0.5".
        Element completionElem = XmlUtil.createTextElement(doc, BASELINE_COMPLETION, "" + baseline.getCompletion());
        
        // The number goes first and completion last; loadBaseline looks the number up by name and
        // reads the rest in any order, so this order only shapes the document layout.
        baselineElem.appendChild(noElem);
        if (startElem != null)
        {
            baselineElem.appendChild(startElem);
        }
        if (endElem != null)
        {
            baselineElem.appendChild(endElem);
        }
        if (completionDateElem != null)
        {
            baselineElem.appendChild(completionDateElem);
        }
        baselineElem.appendChild(completionElem);
        
        return baselineElem;
    }

}
