package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.calendar.ResourceCalendarManager;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.util.Utils;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads resources from, and stores them into, the xml structure created by ms project.
 *
 */
public class ResourceLoader {

    /**
     * This is the name of the element that wraps every Resource entry, and it is public so callers
     * can locate that element.
     */
    public static final String RESOURCE_LIST = "Resources";
    ///////////////////////////////////////////////////////////////////////////////////
    // ms project xml tokens
    //
    // Resource attributes
    private static final String RESOURCE = "Resource";
    private static final String RESOURCE_ID = "UID";
    private static final String RESOURCE_NAME = "Name";
    private static final String RESOURCE_TYPE = "Type";
    private static final String RESOURCE_EMPTY = "IsNull";
    private static final String RESOURCE_MATERIAL_LABEL = "MaterialLabel";
    private static final String RESOURCE_MAX_UNIT = "MaxUnits";
    private static final String RESOURCE_EMAIL = "EmailAddress";
    private static final String RESOURCE_NOTES = "Notes";
    /**
     * This is public, unlike the other tokens, so code outside this class can refer to the Code
     * element name.
     */
    public static final String RESOURCE_CODE = "Code";

    private static final String RESOURCE_STANDARD_RATE = "StandardRate";
    private static final String RESOURCE_STANDARD_RATE_FORMAT = "StandardRateFormat";
    private static final String RESOURCE_OVERTIME_RATE = "OvertimeRate";
    private static final String RESOURCE_OVERTIME_RATE_FORMAT = "OvertimeRateFormat";

    private static final String RESOURCE_CALENDAR_ID = "CalendarUID";
    // end of ms project xml tokens
    /////////////////////////////////////////////////////////////////////////////////////

    private static Node getChildNode(Node n, String nodeName) {
        NodeList nodesList = n.getChildNodes();
        for(int i = 0; i < nodesList.getLength(); i++) {
                Node child = nodesList.item(i);
                // Text, comment and other non-element children are skipped, so whitespace between
                // tags never matches a name.
                if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(nodeName)==0) {
                        return child;
                }
        }
        return null;
    }

    /**
     * Loads the human resources of a project schema. Ignores empty resources, that means resources with UID=0.
     *
     * @param project The project which is the father of loaded resources.
     * @param n The xml node representing every resource in the project schema to be loaded.
     * @param resourceLoadedCalendars The resource calendar loaded previously.
     * @return A list containing the resources loaded.
     */
     public static List<HumanResource> loadHumanResourceList(Company project, Node n, CalendarCollection resourceLoadedCalendars) {
        //the returned list
        List<HumanResource> resourceList = new LinkedList<HumanResource>();


        //iterate on each resource in the list
        NodeList nodesList = n.getChildNodes();
        for(int i = 0; i < nodesList.getLength(); i++) {
                Node child = nodesList.item(i);
                // Only direct Resource element children of n are considered, and any other child
                // is ignored.
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(RESOURCE)==0) {
                    //get the type of resource
                    int type;
                    // A resource with no Type element is treated as human (type 1). A Type text
                    // that is not an integer makes parseInt throw, which aborts the whole list.
                    Node typeNode = getChildNode(child, RESOURCE_TYPE);
                    if (typeNode != null) {
                        type = Integer.parseInt(XmlUtil.getTextFromNode(typeNode));
                    } else {
                        type = 1;
                    }
                    //if the resource is a human and not a empty resource add to resource list
                    if (type == 1) {
                        Node idNode = getChildNode(child, RESOURCE_ID);
                        // A human resource without a UID is still loaded. Only an explicit UID of
                        // exactly "0" is skipped, so a UID such as "00" is kept.
                        if(idNode == null) {
                            HumanResource hr = loadHumanResource(project, child, resourceLoadedCalendars);
                            resourceList.add(hr);
                        } else {
                            if(!XmlUtil.getTextFromNode(idNode).equals("0")) {
                                HumanResource hr = loadHumanResource(project, child, resourceLoadedCalendars);
                                resourceList.add(hr);
                            }
                        }
                    }
                }
        }

        // The returned list is never null, and it is empty when n has no matching Resource
        // children.
        return resourceList;
    }

    /**
     * Loads the material resources of a project schema, that means resources with Type=0.
     *
     * @param project The project which is the father of loaded resources.
     * @param n The xml node representing every resource in the project schema to be loaded.
     * @return A list containing the resources loaded.
     */
    public static List<MaterialResource> loadMaterialResourceList(Company project, Node n) {
        //the returned list
        List<MaterialResource> resourceList = new LinkedList<MaterialResource>();

        //iterate on each resource in the list
        NodeList nodesList = n.getChildNodes();
        for(int i = 0; i < nodesList.getLength(); i++) {
                Node child = nodesList.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(RESOURCE)==0) {
                    //get the type of resource
                    Node typeNode = getChildNode(child, RESOURCE_TYPE);

                    // Unlike the human list, a resource with no Type element is never taken as
                    // material here. Only an explicit Type of 0 qualifies.
                    if (typeNode != null) {
                        int type = Integer.parseInt(XmlUtil.getTextFromNode(typeNode));

                        //if the resource is a material
                        if (type == 0) {
                            MaterialResource matRes = loadMaterialResource(project, child);
                            resourceList.add(matRes);
                        }
                    }
                }
        }

        // The returned list is never null, and resources of any type other than 0 are left out.
        return resourceList;
    }

    /**
     * @param project The project which the human is assigned to.
     * @param n The node from which the human is loaded. It contains all fields or at least the UID.
     * @param calendars The object containing calendars defined in the project schema.
     * @return Returns a human loaded from an xml structure of the project schema.
     */
    private static HumanResource loadHumanResource(Company project, Node n, CalendarCollection calendars) {
        // Long.MIN_VALUE is the id left in place when the node has no UID child, and it is
        // overwritten as soon as a UID element is met.
        HumanResource humanRes = new HumanResource(Long.MIN_VALUE);
        humanRes.setOwner(project);


        // Children are read in document order, and no particular element order is required. If an
        // element repeats, the last occurrence wins for every field.
        NodeList nodesList = n.getChildNodes();
        for(int i = 0; i < nodesList.getLength(); i++) {
                Node child = nodesList.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {

                    if(child.getNodeName().compareTo(RESOURCE_ID)==0) {
                       // A UID whose text is not a long makes parseLong throw, and the exception
                       // propagates to the caller of loadHumanResourceList.
                       humanRes.setId(Long.parseLong(XmlUtil.getTextFromNode(child)));
                    } else if (child.getNodeName().compareTo(RESOURCE_NAME)==0) {
                        String name = XmlUtil.getTextFromNode(child);
                        // A null name, email, code or notes value leaves the corresponding field
                        // unchanged instead of clearing it.
                        if (name != null ) humanRes.setName(name);
                    } else if (child.getNodeName().compareTo(RESOURCE_EMAIL)==0) {
                        String email = XmlUtil.getTextFromNode(child);
                        if (email != null) humanRes.setEmail(email);
                    } else if (child.getNodeName().compareTo(RESOURCE_CODE)==0) {
                        String code = XmlUtil.getTextFromNode(child);
                        if (code != null) humanRes.setCode(code);
                    } else if (child.getNodeName().compareTo(RESOURCE_MAX_UNIT)==0) {
                        // MaxUnits is stored as parsed, with no scaling applied.
                        humanRes.setMaxUnits(Double.parseDouble((XmlUtil.getTextFromNode(child))));
                    } else if (child.getNodeName().compareTo(RESOURCE_STANDARD_RATE)==0) {
                        double standardRate = Double.parseDouble((XmlUtil.getTextFromNode(child)));

                        // The format is looked up among the children of the rate element itself,
                        // not among the siblings of the rate element.
                        Node typeNode = getChildNode(child, RESOURCE_STANDARD_RATE_FORMAT);
                        if (typeNode != null) {
                            int type = Integer.parseInt(XmlUtil.getTextFromNode(typeNode));
                            switch (type) {
                                // Every case normalises the parsed rate to a per-hour value, and
                                // days, weeks, months and years are counted as whole 24-hour days
                                // (30 per month, 365 per year). For example, 12 per minute becomes
                                // 720 per hour, and 240 per day becomes 10 per hour.
                                case 1://minutes
                                    humanRes.setStandardRate(standardRate * 60d);
                                    break;
                                case 2://hours
                                    humanRes.setStandardRate(standardRate);
                                    break;
                                case 3://days
                                    humanRes.setStandardRate(standardRate / 24d);
                                    break;
                                case 4://week
                                    humanRes.setStandardRate(standardRate / (24d * 7));
                                    break;
                                case 5://month
                                    humanRes.setStandardRate(standardRate / (24d * 30));
                                    break;
                                case 6://year
                                    humanRes.setStandardRate(standardRate / (24d * 365));
                                    break;
                                // Any other format code keeps the value exactly as written, the
                                // same as when no format element is present.
                                default:
                                    humanRes.setStandardRate(standardRate);
                            }
                        } else {
                            humanRes.setStandardRate(standardRate);
                        }
                    } else if (child.getNodeName().compareTo(RESOURCE_OVERTIME_RATE)==0) {
                        double standardRate = Double.parseDouble((XmlUtil.getTextFromNode(child)));
                        Node typeNode = getChildNode(child, RESOURCE_OVERTIME_RATE_FORMAT);
                        if (typeNode != null) {
                            int type = Integer.parseInt(XmlUtil.getTextFromNode(typeNode));
                            // This follows the same per-hour normalisation as the standard rate.
                            // For example, 168 per week becomes 1 per hour.
                            switch (type) {
                                case 1://minutes
                                    humanRes.setOvertimeRate(standardRate * 60d);
                                    break;
                                case 2://hours
                                    humanRes.setOvertimeRate(standardRate);
                                    break;
                                case 3://days
                                    humanRes.setOvertimeRate(standardRate / 24d);
                                    break;
                                case 4://week
                                    humanRes.setOvertimeRate(standardRate / (24d * 7));
                                    break;
                                case 5://month
                                    humanRes.setOvertimeRate(standardRate / (24d * 30));
                                    break;
                                case 6://year
                                    humanRes.setOvertimeRate(standardRate / (24d * 365));
                                    break;
                                default:
                                    humanRes.setOvertimeRate(standardRate);
                            }
                        } else {
                            humanRes.setOvertimeRate(standardRate);
                        }
                    } else if (child.getNodeName().compareTo(RESOURCE_CALENDAR_ID)==0) {
                        long calendarId = Long.parseLong(XmlUtil.getTextFromNode(child));
                        // The UID is looked up in the map filled by CalendarLoader, so resource
                        // calendars have to be loaded before resources. The calendarId is a long,
                        // and it is autoboxed to a Long key for the lookup.
                        MSCalendar msCal = (MSCalendar) CalendarLoader.idToMSCalendarMap.get(calendarId);
                        ResourceCalendarManager rsCal = new ResourceCalendarManager(humanRes);
                        // A pattern list is only copied when the calendar has one, so the new
                        // ResourceCalendarManager otherwise keeps whatever default it was built
                        // with.
                        if (msCal.getSpecialPatternList()!=null){
                            rsCal.setResourcePatternList(msCal.getSpecialPatternList());
                        }
                        humanRes.setOwnCalendar(msCal.getCalendar());
                        humanRes.setSpecialCalendar(rsCal);
                    } else if (child.getNodeName().compareTo(RESOURCE_NOTES)==0) {
                        String notes = XmlUtil.getTextFromNode(child);
                        if (notes != null) {
                            humanRes.setNotes(notes);
                        }
                    }
                }
        }

        return humanRes;
    }

    /**
     * @param project The project which the material is assigned to.
     * @param n The node from which the material is loaded.
     * @return Returns a material loaded from an xml structure of the project schema.
     */
    private static MaterialResource loadMaterialResource(Company project, Node n) {
        // The id defaults to Long.MIN_VALUE in the same way as for human resources, and it stays
        // that way unless a UID element appears.
        MaterialResource matRes = new MaterialResource(Long.MIN_VALUE); 
        matRes.setOwner(project);

        NodeList nodesList = n.getChildNodes();
        for(int i = 0; i < nodesList.getLength(); i++) {
                Node child = nodesList.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    if(child.getNodeName().compareTo(RESOURCE_ID)==0) {
                        String resId = XmlUtil.getTextFromNode(child);
                        matRes.setId(Long.parseLong(resId));
                    } else if (child.getNodeName().compareTo(RESOURCE_NAME)==0) {
                        String name = XmlUtil.getTextFromNode(child);
                        if (name != null) matRes.setName(name);
                    } else if (child.getNodeName().compareTo(RESOURCE_CODE)==0) {
                        String code = XmlUtil.getTextFromNode(child);
                        if (code != null) matRes.setCode(code);
                    } else if (child.getNodeName().compareTo(RESOURCE_MATERIAL_LABEL)==0) {
                        String materialLabel = XmlUtil.getTextFromNode(child);
                        if (materialLabel != null) {
                            // MaterialLabel is mapped onto the measurement unit of the material.
                            matRes.setMeasurementUnit(materialLabel);
                        }
                    } else if (child.getNodeName().compareTo(RESOURCE_STANDARD_RATE)==0) {
                        String standardRate = XmlUtil.getTextFromNode(child);
                        // Material rates are stored as parsed, and any StandardRateFormat child is
                        // not read here.
                        matRes.setStandardRate(Double.parseDouble(standardRate));
                    } else if (child.getNodeName().compareTo(RESOURCE_NOTES)==0) {
                        String notes = XmlUtil.getTextFromNode(child);
                        if (notes != null) {
                            matRes.setNotes(notes);
                        }
                    }
                }
        }

        return matRes;
    }

    /**
     *
     * @param doc The xml document where the element nodes are to be created.
     * @param resourceListElement The root of resource section in the ms project xml schema.
     * @param resCollection The human resources to be stored.
     * @return The resource list element.
     */
    public static Element storeHumanResourceList(Document doc, Element resourceListElement, List<HumanResource> resCollection) {

        // Elements are appended in the iteration order of the list, after any children already
        // present in resourceListElement.
        Iterator<HumanResource> i = resCollection.iterator();

        while (i.hasNext()) {
            Resource res = i.next();
            resourceListElement.appendChild(storeHumanResource(doc, res));
        }

        return resourceListElement;
    }

    /**
     *
     * @param doc The xml document where the element nodes are to be created.
     * @param resourceListElement The root of resource section in the ms project xml schema.
     * @param materialResources The material resources to be stored.
     * @return The resource list element.
     */
    public static Element storeMaterialResourceList(Document doc, Element resourceListElement, List<MaterialResource> materialResources) {
        // Material elements are appended after whatever is already present, so calling this after
        // storeHumanResourceList places them after the human resources.
        for (MaterialResource res : materialResources) {
            resourceListElement.appendChild(storeMaterialResource(doc, res));
        }

        return resourceListElement;
    }

    /**
     *
     * @param doc The xml document where the element nodes are to be created.
     * @param resourceListElement The root of resource section in the ms project xml schema.
     * @param rows The cost resources to be stored.
     * @return The resource list element.
     */
    public static Element storeCostResourceList(Document doc, Element resourceListElement, List<CostResource> rows) {
        // Cost resources are appended in list order after any existing children. An empty list
        // leaves the element unchanged.
        for (CostResource res : rows) {
            resourceListElement.appendChild(storeCostResource(doc, res));
        }
        return resourceListElement;
    }

    /**
     * This stores all the fields of a resource into an element node of a resource schema structure.
     * @param doc The xml document where the node is defined.
     * @param res The resource to be stored.
     * @return The Element discribing the resource to be stored.
     */
    private static Element storeHumanResource(Document doc, Resource res) {

        Element resourceElement = doc.createElement(RESOURCE);
        Element e;

        //type is human resource
        e = XmlUtil.createTextElement(doc, RESOURCE_TYPE, "1");
        resourceElement.appendChild(e);


        // An empty resource is written with only Type and IsNull=1, with no UID, name or rates.
        // When it is read back it has no UID, so loadHumanResourceList still loads it as a human
        // resource.
        if (res.isEmpty()) {
            e = XmlUtil.createTextElement(doc, RESOURCE_EMPTY, "1");
            resourceElement.appendChild(e);
        } else {
            // The cast requires that every non-empty resource passed in is a HumanResource.
            HumanResource hr = (HumanResource) res;
            
            e = XmlUtil.createTextElement(doc, RESOURCE_EMPTY, "0");
            Element idElement = XmlUtil.createTextElement(doc, RESOURCE_ID, "" + res.getId());
            Element nameElement = XmlUtil.createTextElement(doc, RESOURCE_NAME, res.getName());
            Element codElement = XmlUtil.createTextElement(doc, RESOURCE_CODE, res.getCode());

            Element maxUnitsElement = XmlUtil.createTextElement(doc, RESOURCE_MAX_UNIT, String.valueOf(hr.getMaxUnits()));
            Element standartRate = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE, ""+ res.getStandardRate());
            // Rates are held per hour after loading, so the format written back is the same code
            // that loadHumanResource treats as hours, which makes a load-store round trip keep the
            // value. For example, a stored 15.0 with format 2 reloads as 15.0.
            Element standartRateFormat = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE_FORMAT, "2");
            Element overRate = XmlUtil.createTextElement(doc, RESOURCE_OVERTIME_RATE, "" + hr.getOvertimeRate());
            // This uses the hour code for the same reason as the standard rate format.
            Element overRateFormat = XmlUtil.createTextElement(doc, RESOURCE_OVERTIME_RATE_FORMAT, "2");
            Element emailElement = XmlUtil.createTextElement(doc, RESOURCE_EMAIL, hr.getEmail());
            // Notes are converted from HTML to plain text when stored, and they are read back as
            // that plain text.
            Element notesElement = XmlUtil.createTextElement(doc, RESOURCE_NOTES, Utils.HTML2PlainText(res.getNotes()));

            resourceElement.appendChild(e);
            resourceElement.appendChild(idElement);
            resourceElement.appendChild(nameElement);
            resourceElement.appendChild(codElement);
            resourceElement.appendChild(maxUnitsElement);
            resourceElement.appendChild(standartRate);
            resourceElement.appendChild(standartRateFormat);
            resourceElement.appendChild(overRate);
            resourceElement.appendChild(overRateFormat);
            resourceElement.appendChild(emailElement);
            resourceElement.appendChild(notesElement);

            //resources calendar
            if(((HumanResource)res).getOwnCalendar() != null) {
                Element calendarElement
                        = XmlUtil.createTextElement(doc, RESOURCE_CALENDAR_ID, "" +
                        CalendarLoader.resourceCalendarToIdMap.get(((HumanResource) res).getSpecialCalendar()));
                resourceElement.appendChild(calendarElement);
            }
        }

        return resourceElement;
    }

    /**
     *
     * @param doc The xml document where the element node is to be created.
     * @param res the material to be stored.
     * @return The Element corresponding to the parameter material.
     */
    private static Element storeMaterialResource(Document doc, Resource res) {
        Element resourceElement = doc.createElement(RESOURCE);

        // For material and cost resources, UID and Type are written before IsNull, so even an
        // empty one keeps its id. This differs from human resources.
        Element idElement = XmlUtil.createTextElement(doc, RESOURCE_ID, "" + res.getId());
        Element typeElement = XmlUtil.createTextElement(doc, RESOURCE_TYPE, "0");

        resourceElement.appendChild(idElement);
        resourceElement.appendChild(typeElement);

        if (res.isEmpty()) {
            Element e = XmlUtil.createTextElement(doc, RESOURCE_EMPTY, "1");
            resourceElement.appendChild(e);
        } else {
            Element e = XmlUtil.createTextElement(doc, RESOURCE_EMPTY, "0");
            Element nameElement = XmlUtil.createTextElement(doc, RESOURCE_NAME, res.getName());
            Element codeElement = XmlUtil.createTextElement(doc, RESOURCE_CODE, res.getCode());
            // The cast requires that non-empty resources passed here are MaterialResource
            // instances.
            Element materialLabelElement = XmlUtil.createTextElement(doc, RESOURCE_MATERIAL_LABEL, ((MaterialResource)res).getMeasurementUnit());
            Element standartRate = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE, ""+ res.getStandardRate());
            Element standartRateFormat = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE_FORMAT, "" + 8);
            Element notesElement = XmlUtil.createTextElement(doc, RESOURCE_NOTES, Utils.HTML2PlainText(res.getNotes()));

            resourceElement.appendChild(e);
            resourceElement.appendChild(nameElement);
            resourceElement.appendChild(codeElement);
            resourceElement.appendChild(materialLabelElement);
            resourceElement.appendChild(standartRate);
            resourceElement.appendChild(standartRateFormat);
            resourceElement.appendChild(notesElement);
        }


        return resourceElement;
    }

    /**
     *
     * @param doc The xml document where the element node is to be created.
     * @param res the cost resource to be stored.
     * @return The Element corresponding to the parameter cost resource.
     */
    private static Element storeCostResource(Document doc, Resource res) {
        Element resourceElement = doc.createElement(RESOURCE);

        Element idElement = XmlUtil.createTextElement(doc, RESOURCE_ID, "" + res.getId());
        // Type 2 marks a cost resource. Neither list loader in this class reads type 2 back.
        Element typeElement = XmlUtil.createTextElement(doc, RESOURCE_TYPE, "2");

        resourceElement.appendChild(idElement);
        resourceElement.appendChild(typeElement);

        if (res.isEmpty()) {
            Element e = XmlUtil.createTextElement(doc, RESOURCE_EMPTY, "1");
            resourceElement.appendChild(e);
        } else {
            Element e = XmlUtil.createTextElement(doc, RESOURCE_EMPTY, "0");
            Element nameElement = XmlUtil.createTextElement(doc, RESOURCE_NAME, res.getName());
            Element codeElement = XmlUtil.createTextElement(doc, RESOURCE_CODE, res.getCode());
            Element standartRate = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE, ""+ res.getStandardRate());
            Element standartRateFormat = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE_FORMAT, "" + 8);
            Element notesElement = XmlUtil.createTextElement(doc, RESOURCE_NOTES, Utils.HTML2PlainText(res.getNotes()));

            resourceElement.appendChild(e);
            resourceElement.appendChild(nameElement);
            resourceElement.appendChild(codeElement);
            resourceElement.appendChild(standartRate);
            resourceElement.appendChild(standartRateFormat);
            resourceElement.appendChild(notesElement);
        }


        return resourceElement;
    }
}
