/*
 * Converts custom field data between the DOM and the model in two shapes: slot names held by a
 * FieldManager for task, resource and client fields, and slot values held by each Task, Client or
 * Resource. Loading walks the element children of a list node and hands each "field" element to a
 * per-kind reader. That reader pulls the slot number and text out through getChildNode and writes
 * them into the slot. Storing builds a list element whose "field" children carry the slot index,
 * so a stored list that is read back fills the same slots. Names use "no"/"name" children and
 * values use "field-no"/"field-value".
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.core.Client;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdditionalFieldLoader
{
    /**
     * Names of the wrapper elements created by the three company store methods; the matching load
     * methods take the node directly and do not check its name.
     */
    public static final String TASK_FIELD_LIST = "task-field-list";
    public static final String RESOURCE_FIELD_LIST = "resource-field-list";
    public static final String CLIENT_FIELD_LIST = "client-field-list";
    
    private static final String NO = "no";
    private static final String NAME = "name";
    
    /**
     * Wrapper element for per-object values, shared by the three storeFieldList overloads.
     */
    public static final String FIELD_LIST = "field-list";
    private static final String FIELD = "field";
    private static final String FIELD_NO = "field-no";
    private static final String FIELD_VALUE = "field-value";


    
    /**
     * Reads task field names from each "field" element child of node; text, comments and children
     * with other names are skipped, and a node without field children leaves the manager
     * unchanged.
     */
    public static void loadCompanyTaskFieldList(FieldManager fieldManager, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(FIELD) == 0)
                {
                    loadCompanyTaskField(fieldManager, n);
                }
            }
        }
    }
    
    public static void loadCompanyClientFieldList(FieldManager fieldManager, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(FIELD) == 0)
                {
                    loadCompanyClientField(fieldManager, n);
                }   
            }
        }
    }

    public static void loadCompanyResourceFieldList(FieldManager fieldManager, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(FIELD) == 0)
                {
                    loadCompanyResourceField(fieldManager, n);
                }
            }
        }
    }

    
    /**
     * Fills the task's own field values from each "field" child of node; slots not mentioned in
     * the XML keep whatever value the task already had.
     */
    public static void loadTaskFieldList(Task task, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(FIELD) == 0)
                {
                    loadField(n, task);
                }
            }
        }
    }
    
    public static void loadClientFieldList(Client client, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(FIELD) == 0)
                {
                    loadField(n, client);
                }
            }
        }
    }
    
    public static void loadResourceFieldList(Resource resource, Node node)
    {
        NodeList nl = node.getChildNodes();
        for (int i=0; i < nl.getLength(); i++)
        {
            Node n = nl.item(i);
            if ((n.getNodeType() == Node.ELEMENT_NODE))
            { 
                if (n.getNodeName().compareTo(FIELD) == 0)
                {
                    loadField(n, resource);
                }
            }
        }
    }
        
    /**
     * Returns the first element child named childName, or null when there is none; later children
     * with the same name are ignored, and non-element children such as whitespace text are
     * skipped.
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
    
    private static void loadField(Node node, Task task)
    {
        // A field without a "field-no" child is dropped without notice. When the child is present
        // its text must be a decimal integer, because Integer.parseInt throws
        // NumberFormatException otherwise and that exception leaves the whole list load. Example:
        // <field-no>3</field-no> with <field-value>abc</field-value> ends in task.setFieldAt(3,
        // "abc").
        Node fieldNoNode = getChildNode(node, FIELD_NO);
        if (fieldNoNode != null)
        {
            int no = Integer.parseInt(XmlUtil.getTextFromNode(fieldNoNode));
            Node fieldValueNode = getChildNode(node, FIELD_VALUE);
            if (fieldValueNode != null)
            {
                String value = XmlUtil.getTextFromNode(fieldValueNode);
                // A missing field-value element or null text leaves the slot as it was rather than
                // clearing it.
                if (value != null)
                {
                    task.setFieldAt(no, value);
                }
            }
        }
    }
    
    /**
     * Same steps as the Task overload, writing the parsed slot and value into the client.
     */
    private static void loadField(Node node, Client client)
    {
        Node fieldNoNode = getChildNode(node, FIELD_NO);
        if (fieldNoNode != null)
        {
            int no = Integer.parseInt(XmlUtil.getTextFromNode(fieldNoNode));
            Node fieldValueNode = getChildNode(node, FIELD_VALUE);
            if (fieldValueNode != null)
            {
                String value = XmlUtil.getTextFromNode(fieldValueNode);
                if (value != null)
                {
                    client.setFieldAt(no, value);
                }
            }
        }
    }
    
    private static void loadField(Node node, Resource resource)
    {
        Node fieldNoNode = getChildNode(node, FIELD_NO);
        if (fieldNoNode != null)
        {
            int no = Integer.parseInt(XmlUtil.getTextFromNode(fieldNoNode));
            Node fieldValueNode = getChildNode(node, FIELD_VALUE);
            if (fieldValueNode != null)
            {
                String value = XmlUtil.getTextFromNode(fieldValueNode);
                if (value != null)
                {
                    resource.setFieldAt(no, value);
                }
            }
        }
    }
    
    /**
     * Unlike loadField, every "name" child is passed on, not just the first, so the manager gets
     * one loadTaskFieldNameAt call per name element, all with the same slot number; a field with
     * no name element makes no call for that slot.
     */
    private static void loadCompanyTaskField(FieldManager fieldManager, Node node)
    {
        Node noNode = getChildNode(node, NO);
        if (noNode != null)
        {
            // The slot number is parsed before any names are read; text that is not an integer
            // throws NumberFormatException.
            int no = Integer.parseInt(XmlUtil.getTextFromNode(noNode));
                                        
            NodeList nl = node.getChildNodes();
            for (int i=0; i < nl.getLength(); i++)
            {
                Node n = nl.item(i);
                if ((n.getNodeType() == Node.ELEMENT_NODE))
                { 
                    if (n.getNodeName().compareTo(NAME) == 0)
                    {
                        String name = XmlUtil.getTextFromNode(n);
                        fieldManager.loadTaskFieldNameAt(no, name);
                    }
                }
            }
            
        }
    }

    private static void loadCompanyResourceField(FieldManager fieldManager, Node node)
    {
        Node noNode = getChildNode(node, NO);
        if (noNode != null)
        {
            int no = Integer.parseInt(XmlUtil.getTextFromNode(noNode));
                                        
            NodeList nl = node.getChildNodes();
            for (int i=0; i < nl.getLength(); i++)
            {
                Node n = nl.item(i);
                if ((n.getNodeType() == Node.ELEMENT_NODE))
                { 
                    if (n.getNodeName().compareTo(NAME) == 0)
                    {
                        String name = XmlUtil.getTextFromNode(n);
                        fieldManager.loadResourceFieldNameAt(no, name);
                    }
                }
            }
            
        }
    }

    private static void loadCompanyClientField(FieldManager fieldManager, Node node)
    {
        Node noNode = getChildNode(node, NO);
        if (noNode != null)
        {
            int no = Integer.parseInt(XmlUtil.getTextFromNode(noNode));
                                        
            NodeList nl = node.getChildNodes();
            for (int i=0; i < nl.getLength(); i++)
            {
                Node n = nl.item(i);
                if ((n.getNodeType() == Node.ELEMENT_NODE))
                { 
                    if (n.getNodeName().compareTo(NAME) == 0)
                    {
                        String name = XmlUtil.getTextFromNode(n);
                        fieldManager.loadClientFieldNameAt(no, name);
                    }
                }
            }
            
        }
    }


    /**
     * Writes exactly ten "field" children for slots 0 through 9, including slots without a name,
     * because storeCompanyField still writes their "no" element; a name at an index above 9 is not
     * written.
     */
    public static Element storeTaskFieldList(Document doc, FieldManager fm)
    {
        Element taskFieldListElem = doc.createElement(TASK_FIELD_LIST);
        
        for (int i=0; i < 10; i++)
        {
            Element fieldElem = storeCompanyField(doc, fm.getTaskFieldNameAt(i), i);
            taskFieldListElem.appendChild(fieldElem);
        }

        return taskFieldListElem;
    }

    public static Element storeResourceFieldList(Document doc, FieldManager fm)
    {
        Element resourceFieldListElem = doc.createElement(RESOURCE_FIELD_LIST);
        
        for (int i=0; i < 10; i++)
        {
            Element fieldElem = storeCompanyField(doc, fm.getResourceFieldNameAt(i), i);
            resourceFieldListElem.appendChild(fieldElem);
        }

        return resourceFieldListElem;
    }

    public static Element storeClientFieldList(Document doc, FieldManager fm)
    {
        Element clientFieldListElem = doc.createElement(CLIENT_FIELD_LIST);
        
        for (int i=0; i < 10; i++)
        {
            Element fieldElem = storeCompanyField(doc, fm.getClientFieldNameAt(i), i);
            clientFieldListElem.appendChild(fieldElem);
        }

        return clientFieldListElem;
    }

    
    
    /**
     * Writes a "field" child only for those slots 0 through 9 that hold a non-null value, so unset
     * slots leave no trace and the list element may be empty.
     */
    public static Element storeFieldList(Document doc, Task task)
    {
        Element fieldListElem = doc.createElement(FIELD_LIST);
        
        for (int i=0; i < 10; i++)
        {
            String fieldValue = task.getFieldAt(i);
            if (fieldValue != null)
            {
                Element fieldElem = storeField(doc, fieldValue, i);
                fieldListElem.appendChild(fieldElem);
            }
        }

        return fieldListElem;
    }

    public static Element storeFieldList(Document doc, Client client)
    {
        Element fieldListElem = doc.createElement(FIELD_LIST);
        
        for (int i=0; i < 10; i++)
        {
            String fieldValue = client.getFieldAt(i);
            if (fieldValue != null)
            {
                Element fieldElem = storeField(doc, fieldValue, i);
                fieldListElem.appendChild(fieldElem);
            }
        }

        return fieldListElem;
    }
    
    public static Element storeFieldList(Document doc, Resource resource)
    {
        Element fieldListElem = doc.createElement(FIELD_LIST);
        
        for (int i=0; i < 10; i++)
        {
            String fieldValue = resource.getFieldAt(i);
            if (fieldValue != null)
            {
                Element fieldElem = storeField(doc, fieldValue, i);
                fieldListElem.appendChild(fieldElem);
            }
        }

        return fieldListElem;
    }
    
    
    /**
     * The "no" text is the decimal index, e.g. 4 becomes "4", which the loadCompany*Field methods
     * read back with Integer.parseInt. A null name omits the name element, so reloading leaves
     * that manager slot untouched.
     */
    private static Element storeCompanyField(Document doc, String name, int no)
    {
        Element fieldElem = doc.createElement(FIELD);
        Element noElement = XmlUtil.createTextElement(doc, NO, "" + no);
        fieldElem.appendChild(noElement);
        if (name != null)
        {
            Element nameElem = XmlUtil.createTextElement(doc, NAME, name);
            fieldElem.appendChild(nameElem);
        }
        
        return fieldElem;
    }

    /**
     * The layout here must match what loadField reads: "field-no" holding the decimal slot index
     * and "field-value" holding the text.
     */
    private static Element storeField(Document doc, String value, int no)
    {
        Element fieldElem = doc.createElement(FIELD);
        Element noElem = XmlUtil.createTextElement(doc, FIELD_NO, "" + no);
        fieldElem.appendChild(noElem);
        if (value != null)
        {
            Element valueElem = XmlUtil.createTextElement(doc, FIELD_VALUE, value);
            fieldElem.appendChild(valueElem);
        }
        
        return fieldElem;
    }

}
