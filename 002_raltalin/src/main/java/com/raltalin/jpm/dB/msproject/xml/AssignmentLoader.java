/*
 * Reads and writes the Assignments section of an MS Project style XML document. Loading looks up
 * each Assignment element's task and resource through the collections passed to the constructor,
 * so those collections must already hold the project's tasks and resources. It creates one
 * Assignment per task, or one per child of a split task. Storing walks the task tree depth-first
 * and writes each assignment with a running UID from the static assignmentCounter. After the
 * assignment's own fields it writes one TimephasedData entry for each calendar period of the task.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssignmentLoader
{
    // ASSIGNMENT CONSTANT STRINGS
    private final static String ASSIGNMENT_ID = "UID";
    private final static String ASSIGNMENT_TASK_ID = "TaskUID";
    private final static String ASSIGNMENT_RESOURCE_ID = "ResourceUID";
    private final static String ASSIGNMENT_UNITS = "Units";

    public final static String ASSIGNMENT_LIST = "Assignments";
    private final static String ASSIGNMENT = "Assignment";

    /**
     * Element names used inside each TimephasedData entry that storeTimePhasedData writes.
     */
    private final static String TIMEPHASED_DATA = "TimephasedData";
    private final static String TIMEPHASED_DATA_TYPE = "Type";
    private final static String TIMEPHASED_DATA_ID = "UID";

    private final static String TIMEPHASED_DATA_START = "Start";
    private final static String TIMEPHASED_DATA_FINISH = "Finish";
    private final static String TIMEPHASED_DATA_UNIT = "Unit";
    private final static String TIMEPHASED_DATA_VALUE = "Value";

    /**
     * The pattern has no zone field, so dates are formatted in the JVM default time zone.
     */
    private DateFormat dateFormat;

    private TaskCollection taskCollection;
    private ResourceCollection resourceCollection;

    /**
     * Static, so all instances share it. Each public store call resets it, and its current value
     * serves as the UID of one assignment and of all that assignment's TimephasedData children.
     */
    private static int assignmentCounter;

    public AssignmentLoader(TaskCollection taskCollection, ResourceCollection resourceCollection)
    {
        this.taskCollection = taskCollection;
        this.resourceCollection = resourceCollection;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }


    /**
     * Returns the first direct element child whose name equals text exactly, or null. Deeper
     * descendants are not searched.
     */
    private static Node getChildNode(Node rootNode, String text)
    {
        NodeList nodes = rootNode.getChildNodes();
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


    /**
     * Whitespace text and other non-element children are skipped, and only elements named
     * Assignment are loaded, in document order.
     */
    public void loadAssignmentList(Company company, Node assignmentListNode)
    {
        NodeList nodes = assignmentListNode.getChildNodes();
        Node node;

        for (int i = 0; i < nodes.getLength(); i++)
        {
            node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node.getNodeName().compareTo(ASSIGNMENT) == 0)
                {
                    loadAssignment(company, node);
                }
            }
        }
    }


    private void loadAssignment(Company company, Node assignmentListNode)
    {

        // The parameter is a single Assignment element, not the list.
        Node resourceIdNode = getChildNode(assignmentListNode, ASSIGNMENT_RESOURCE_ID);
        Node taskIdNode = getChildNode(assignmentListNode, ASSIGNMENT_TASK_ID);
        Node unitsNode = getChildNode(assignmentListNode, ASSIGNMENT_UNITS);

        long resourceId = Long.valueOf(XmlUtil.getTextFromNode(resourceIdNode)).longValue();

        // The resource id is parsed first so that a negative ResourceUID, for example -1, ends the
        // method before the task and units are read and no assignment is created.
        if (resourceId < 0)
        {
            return;
        }

        long taskId = (Long.valueOf(XmlUtil.getTextFromNode(taskIdNode))).longValue();

        // An id that is missing from the collection gives a null task, and task.isSplitted below
        // then throws NullPointerException. A missing resource likewise fails later, at
        // getResource().addAssignment.
        Task task = taskCollection.getTaskForId(taskId);
        System.out.println("assignment: " +task);

        Resource resource = resourceCollection.getResourceForId(resourceId);



        // Units is parsed as a double, for example "0.5", and copied unchanged into every
        // assignment created below.
        double units = Double.valueOf(XmlUtil.getTextFromNode(unitsNode)).doubleValue();


        // split tasks get one assignment per part
        if (task.isSplitted())
        {
            // Each part gets its own id from the company's generator, with the same resource and
            // units. For example, a task split into three parts yields three assignments and none
            // on the split task itself.
            List<Task> childList = task.getChildList();
            for (Task child : childList)
            {
                Assignment a = new Assignment(company.getIdGenerator().getNewId());
                a.setTask(child);
                a.setResource(resource);
                a.setUnits(units);
                // The assignment is registered on both its task and its resource, so each side can
                // reach it.
                a.getTask().addAssignment(a);
                a.getResource().addAssignment(a);
            }
        }
        else
        {
            Assignment a = new Assignment(
                    company.getIdGenerator().getNewId());
            a.setTask(task);
            a.setResource(resource);
            a.setUnits(units);
            a.getTask().addAssignment(a);
            a.getResource().addAssignment(a);
        }
    }


    // Gibt Liste der Assignments Xml codiert zurück
    public Element storeAssignmentList(Document doc, Task task){
        // The format is rebuilt and the shared counter reset before the recursive walk, so UIDs
        // start at 0 for each stored list. The returned Assignments element is not yet attached to
        // doc, and the caller must append it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Element assignmentListNode = doc.createElement(ASSIGNMENT_LIST);
        assignmentCounter = 0;
        storeAssignmentList(doc, assignmentListNode, task);
        return assignmentListNode;
    }

    /**
     * The task's own assignments are appended before recursion into each child, which gives
     * pre-order output: the root's assignments, then the first child's whole subtree, and so on.
     */
    private void storeAssignmentList(Document doc,
                                     Element assignmentListNode,
                                     Task task){

        // store task assignments
        List assignmentList = task.getAssignments();
        Iterator it = assignmentList.iterator();
        while (it.hasNext())
        {
            Assignment assignment = (Assignment) it.next();
            Element assignmentNode = storeAssignment(doc, assignment);
            assignmentListNode.appendChild(assignmentNode);
        }

        // store sub tasks assignments
        List subTasks = task.getChildList();
        it = subTasks.iterator();
        while (it.hasNext())
        {
            Task subTask = (Task) it.next();
            storeAssignmentList(doc, assignmentListNode, subTask);
        }
    }

    private void storeTimePhasedData(Document doc,
                                     Element assignmentNode,
                                     Assignment assignment){

        Task task = assignment.getTask();
        // Periods come from the task's calendar between its start and end dates, and one
        // TimephasedData element is written for each period.
        List<Period> periods = (List<Period>) task.getUsedCalendar().getPeriods(task
                .getStartDate(), task.getEndDate());


        for (Period period : periods)
        {
            Element timephasedNode = doc.createElement(TIMEPHASED_DATA);

            // Every entry of one assignment carries that assignment's UID, because storeAssignment
            // advances the counter only after this method returns.
            Element idNode = XmlUtil.createTextElement(doc, TIMEPHASED_DATA_ID, ""
                    + assignmentCounter);
            // Type and Unit are written as the same fixed constants for every entry.
            Element typeNode = XmlUtil.createTextElement(doc, TIMEPHASED_DATA_TYPE,"1");
            Element startNode = XmlUtil.createTextElement(doc, TIMEPHASED_DATA_START, dateFormat.format(new Date(period.getStartPeriod())));
            Element endNode = XmlUtil.createTextElement(doc, TIMEPHASED_DATA_FINISH, dateFormat.format(new Date(period.getEndPeriod())));
            long duration;
            if(assignment.getResource() instanceof MaterialResource && task.getWorkingDuration() != 0){
                // For material resources the period length is scaled against the task's working
                // duration in hours, e.g. a 4 h period of an 8 h task gives 1,800,000 ms, written
                // as PT0H30M0S. A zero working duration uses the unscaled period length below.
                duration = period.getDuration()*3600000L / task.getWorkingDuration();
            } else {
                duration = period.getDuration();
            }
            // Milliseconds are split into hours, minutes and seconds with no day part or padding,
            // and leftover milliseconds are dropped. For example, 5,430,000 ms gives 1 h, 30 min
            // and 30 s, written as PT1H30M30S.
            long hours = duration / 3600000L;
            long minutes = (duration % 3600000L) / 60000L;
            long seconds = (duration % 3600000L) % 60000L / 1000L;

            Element unitNode = XmlUtil.createTextElement(doc, TIMEPHASED_DATA_UNIT, "8");
            Element valueNode = XmlUtil.createTextElement(doc, TIMEPHASED_DATA_VALUE, "PT"+hours+"H"+minutes+"M"+seconds+"S");

            timephasedNode.appendChild(idNode);
            timephasedNode.appendChild(typeNode);
            timephasedNode.appendChild(startNode);
            timephasedNode.appendChild(endNode);
            timephasedNode.appendChild(unitNode);
            // The Value child is added only when period.getType() is true. Other periods still get
            // UID, type, start, finish and unit.
            if(period.getType()){
                timephasedNode.appendChild(valueNode);
            }
            assignmentNode.appendChild(timephasedNode);
        }
    }

    // Gibt einen Assignment Xml codiert zurück
    private Element storeAssignment(Document doc, Assignment assignment){

        // UID, TaskUID, ResourceUID and Units are written in that order, followed by the
        // timephased entries. Units comes from string concatenation of a double, so 1 is written
        // as "1.0".
        Element assignmentNode = doc.createElement(ASSIGNMENT);

        Element idNode = XmlUtil.createTextElement(doc, ASSIGNMENT_ID, ""+ assignmentCounter);
        Element taskIdNode = XmlUtil.createTextElement(doc, ASSIGNMENT_TASK_ID,"" + assignment.getTask().getId());
        Element resourceIdNode = XmlUtil.createTextElement(doc, ASSIGNMENT_RESOURCE_ID,"" + assignment.getResource().getId());
        Element unitsNode = XmlUtil.createTextElement(doc, ASSIGNMENT_UNITS, ""+assignment.getUnits());

        assignmentNode.appendChild(idNode);
        assignmentNode.appendChild(taskIdNode);
        assignmentNode.appendChild(resourceIdNode);
        assignmentNode.appendChild(unitsNode);

        storeTimePhasedData(doc, assignmentNode, assignment);
        // Incremented last so that the timephased entries above share this assignment's UID and
        // the next assignment gets the next number.
        assignmentCounter++;
        return assignmentNode;
    }
}
