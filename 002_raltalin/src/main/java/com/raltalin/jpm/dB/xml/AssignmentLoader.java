/*
 * Reads and writes the list of assignments, each linking a task to a resource with a units value.
 * Loading turns each "assignment" element into an Assignment and resolves its task and resource
 * ids through the collections given to the constructor. Those collections must therefore already
 * hold the referenced tasks and resources when loadAssignmentList runs. Storing walks the task
 * tree from a root and writes the assignments the user may see, unless resources are hidden.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.PrivacyManager;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssignmentLoader
{
    private static final String ASSIGNMENT_UNIQUE_ID = "assignment-unique-id";
    private static final String ASSIGNMENT_TASK_ID = "assignment-task-id";
    private static final String ASSIGNMENT_RESOURCE_ID = "assignment-resource-id";
    private static final String ASSIGNMENT_UNITS = "assignment-units";

    public static final String ASSIGNMENT_LIST = "assignment-list";
    private static final String ASSIGNMENT = "assignment";

    /**
     * Lookup sources for the ids in stored assignments; they are used only while loading.
     */
    private TaskCollection taskCollection;
    private ResourceCollection resourceCollection;
    
    
    public AssignmentLoader(TaskCollection taskCollection, ResourceCollection resourceCollection)
    {
        this.taskCollection = taskCollection;
        this.resourceCollection = resourceCollection;
    }

    
    /**
     * Returns assignments in document order; children other than "assignment" elements are
     * ignored, and a node without them yields an empty list.
     */
    public List loadAssignmentList(Node node)
    {
        List assignmentList = new LinkedList();
                
        NodeList nl = node.getChildNodes();

        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            {
                if (n.getNodeName().compareTo(ASSIGNMENT) == 0)
                {
                    Assignment assignment = loadAssignment(n);
                    assignmentList.add(assignment);
                }
            }
            
        }
            
        return assignmentList;
    }

    private Assignment loadAssignment(Node node)
    {
        // Long.MIN_VALUE stays as the id unless an "assignment-unique-id" element is present. When
        // BuildFlags.SAVE_UID is off, none is ever written.
        Assignment assignment = new Assignment(Long.MIN_VALUE);
        
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            {
                // Children are matched by name in any order; an unknown child is ignored and a
                // repeated one overwrites the earlier value. If the task or resource element is
                // missing, that reference is never set here.
                if (n.getNodeName().compareTo(ASSIGNMENT_UNIQUE_ID) == 0)
                {
                    assignment.setUniqueId(Long.valueOf(XmlUtil.getTextFromNode(n)));
                }
                else if (n.getNodeName().compareTo(ASSIGNMENT_TASK_ID) == 0)
                {
                    assignment.setTask(taskCollection.getTaskForId(Long.valueOf(XmlUtil.getTextFromNode(n)).longValue()));
                }
                else if (n.getNodeName().compareTo(ASSIGNMENT_RESOURCE_ID) == 0)
                {
                    assignment.setResource(resourceCollection.getResourceForId(Long.valueOf(XmlUtil.getTextFromNode(n)).longValue()));
                }
                else if (n.getNodeName().compareTo(ASSIGNMENT_UNITS) == 0)
                {
                    // Double.valueOf throws NumberFormatException for non-numeric text. Only the
                    // literal "NaN", which storeAssignment writes for a NaN units value, reaches
                    // the check below, and it is replaced by 1.0.
                    double units = Double.valueOf(XmlUtil.getTextFromNode(n));
                    if (Double.isNaN(units))
                    {
                        units = 1.0d;
                    }
                    assignment.setUnits(units);
                }
            }
        }
            

        return assignment;
    }

    public Element storeAssignmentList(Document doc, Task rootTask, User user)
    {
        Element assigmentListElem = doc.createElement(ASSIGNMENT_LIST);
                
        // Resources are shown unless hidden globally. A non-null user must also hold the
        // seeResources right, while a null user skips that check. When resources are hidden, an
        // empty "assignment-list" element is still returned.
        boolean showResources = !PrivacyManager.getInstance().isHideResources();
        
        if (showResources && user != null)
        {
            if (!user.hasRight(Right.seeResources))
            {
                showResources = false;
            }
        }        

        if (showResources)
        {
            storeAssignmentList(doc, assigmentListElem, rootTask, user);
        }
        
        return assigmentListElem;
    }

    /**
     * Depth-first walk: a task's own assignments are written before those of its children, which
     * are reached by recursing through getChildList. Permission.canSeeProject is checked against
     * the task that owns the assignments, once per assignment. A task the user cannot see
     * therefore drops all of its assignments, but its subtasks are still visited and checked on
     * their own.
     */
    private void storeAssignmentList(Document doc, Element assigmentListElem, Task task, User user)
    {
        List assignments = task.getAssignments();
        
        Iterator iter = assignments.iterator();
        while (iter.hasNext())
        {
            Assignment assignment = (Assignment)iter.next();
            
            if (Permission.canSeeProject(user, task))
            {
                Element  assigmentElem = storeAssignment(doc, assignment, user);
                assigmentListElem.appendChild(assigmentElem);
            }
        }
        
        List subTasks = task.getChildList();
        for (int i=0; i < subTasks.size(); i++)
        {
            Task subTask = (Task)subTasks.get(i);
            storeAssignmentList(doc, assigmentListElem, subTask, user);
        }
    }
    
    private Element storeAssignment(Document doc, Assignment assignment, User user)
    {
        Element assigmentElem = doc.createElement(ASSIGNMENT);
        
        // Ids and units are written by string concatenation, e.g. units 0.5 becomes "0.5" and 1
        // becomes "1.0"; loadAssignment reads them back with Long.valueOf and Double.valueOf. The
        // unique id element is built every time but appended only when BuildFlags.SAVE_UID is set.
        Element uniqueIdElem = XmlUtil.createTextElement(doc, ASSIGNMENT_UNIQUE_ID, "" + assignment.getUniqueId());
        Element taskIdElem = XmlUtil.createTextElement(doc, ASSIGNMENT_TASK_ID, "" + assignment.getTask().getId());
        Element resourceIdElem = XmlUtil.createTextElement(doc, ASSIGNMENT_RESOURCE_ID, "" + assignment.getResource().getId());
        Element unitsElem = XmlUtil.createTextElement(doc, ASSIGNMENT_UNITS, "" + assignment.getUnits());
        
        if (BuildFlags.SAVE_UID)
        {
            assigmentElem.appendChild(uniqueIdElem);
        }
        assigmentElem.appendChild(taskIdElem);
        assigmentElem.appendChild(resourceIdElem);
        assigmentElem.appendChild(unitsElem);

        
        return assigmentElem;
    }

}
