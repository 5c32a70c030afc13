/*
 * Reads and writes resources in the XML layout of .xrp files, where material and cost resources
 * share the same "resource" and "empty-resource" elements and differ only by a "resource-type"
 * child of "m" or "c". Each single-resource loader returns null for an entry of the other kind,
 * and the list loaders drop those nulls, so one element list can feed both lists. When saving,
 * both kinds go into one "material-resource-list" through the five-argument
 * storeMaterialResourceList. Privacy settings and the target user's rights decide whether
 * resources, or only their notes, are written. Callers share one lazily created instance obtained
 * through getInstance.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.dB.PrivacyManager;
import com.raltalin.util.XmlUtil;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loading/Storing Resources for .xrp files
 *
 */
public class ResourceLoaderXRP extends ResourceLoader
{
    /**
     * Shared instance, created on the first getInstance call and returned unchanged after that.
     */
    private static ResourceLoaderXRP loader = null;

    /**
     * Creates the loader on first use and returns the same object on every later call.
     */
    public static ResourceLoaderXRP getInstance()
    {
        if (loader == null)
        {
            loader = new ResourceLoaderXRP();
        }
        return loader;
    }

    /**
     * Private so that instances can only come from getInstance.
     */
    private ResourceLoaderXRP()
    {
    }

    /**
     * Collects the material resources found among the direct children of node, in document order;
     * an entry whose type is not material is skipped rather than failing the list.
     */
    @Override
    public List<MaterialResource> loadMaterialResourceList(Company company, Node node)
    {
        List<MaterialResource> resourceList = new LinkedList<MaterialResource>();
        NodeList nodesList = node.getChildNodes();
        for (int i = 0; i < nodesList.getLength(); i++)
        {
            Node child = nodesList.item(i);
            // Text, comment and other non-element children, such as whitespace between tags, are
            // ignored.
            if (child.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            // Only these two element names count as resources; any other sibling element is
            // skipped without being read.
            if ((child.getNodeName().compareTo("resource") != 0) && (child.getNodeName().compareTo("empty-resource") != 0))
            {
                continue;
            }

            MaterialResource r = loadMaterialResource(company, child);
            // A null result means the entry was typed as a cost resource, so it belongs in the
            // cost list instead.
            if(r != null)
            {
                resourceList.add(r);
            }
        }
        return resourceList;
    }

    /**
     * Same walk as the material list, but keeps only the entries loadCostResource accepts, that
     * is, those typed "c".
     */
    @Override
    public List<CostResource> loadCostResourceList(Company company, Node node)
    {
        List<CostResource> resourceList = new LinkedList<CostResource>();
        NodeList nodesList = node.getChildNodes();
        for (int i = 0; i < nodesList.getLength(); i++)
        {
            Node child = nodesList.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            if ((child.getNodeName().compareTo("resource") != 0) && (child.getNodeName().compareTo("empty-resource") != 0))
            {
                continue;
            }

            // Null here covers entries typed as material and entries with no "resource-type" child
            // at all.
            CostResource r = loadCostResource(company, child);
            if(r != null)
            {
                resourceList.add(r);
            }
        }
        return resourceList;
    }

    /**
     * Builds one material resource from a "resource" or "empty-resource" element, or returns null
     * when the element is typed as anything but "m". An entry without a "resource-type" child, or
     * with one whose text is null, is treated as material.
     */
    @Override
    protected MaterialResource loadMaterialResource(Company project, Node node)
    {
        MaterialResource resource = new MaterialResource(Long.MIN_VALUE);
        // Any element name other than "resource" marks the result as an empty placeholder; the
        // list loaders only pass "empty-resource" here as the alternative.
        if (node.getNodeName().compareTo("resource") != 0)
        {
            resource.setEmpty(true);
        }
        resource.setOwner(project);

        // The type is checked before any field is read, so a rejected entry costs no parsing.
        Node typeNode = getChildNode(node, "resource-type");
        if (typeNode != null)
        {
            String text = XmlUtil.getTextFromNode(typeNode);
            // For example, "c" returns null, while "m" or a type node without text continues to
            // build the resource.
            if (text != null && !text.equals("m"))
            {
                return null;//dnot import cost resources
            }
        }

        // Children are matched by name, so their order in the file does not matter; a repeated
        // child overwrites the value set by the earlier one.
        NodeList nodesList = node.getChildNodes();
        for (int i = 0; i < nodesList.getLength(); i++)
        {
            Node child = nodesList.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            if (child.getNodeName().compareTo("resource-unique-id") == 0)
            {
                String text = XmlUtil.getTextFromNode(child);
                // Unlike the text fields, the numeric fields are parsed without a null check, so
                // these elements are expected to carry digits.
                resource.setUniqueId(Long.parseLong(text));
            }
            else if (child.getNodeName().compareTo("resource-id") == 0)
            {
                String text = XmlUtil.getTextFromNode(child);
                resource.setId(Long.parseLong(text));
            }
            else if (child.getNodeName().compareTo("resource-name") == 0)
            {
                String text = XmlUtil.getTextFromNode(child);
                if (text != null)
                {
                    resource.setName(text);
                }
            }
            else if (child.getNodeName().compareTo("resource-code") == 0)
            {
                 String text = XmlUtil.getTextFromNode(child);
                 if (text != null)
                 {
                    resource.setCode(text);
                 }
            }
            else if (child.getNodeName().compareTo("resource-notes") == 0)
            {
                String text = XmlUtil.getTextFromNode(child);
                 if (text != null)
                 {
                    resource.setNotes(text);
                 }
            }
            else if (child.getNodeName().compareTo("resource-standard-rate") == 0)
            {
               String text = XmlUtil.getTextFromNode(child);
                // The rate is read as a double, matching the decimal string that
                // storeMaterialResource writes.
                resource.setStandardRate(Double.parseDouble(text));
            }
            else if (child.getNodeName().compareTo("resource-measurement-unit") == 0)
            {
                String text = XmlUtil.getTextFromNode(child);
                if (text != null)
                {
                    resource.setMeasurementUnit(text);
                }
            }
            else if (child.getNodeName().compareTo("accrual") == 0)
            {
                // "s" maps to START and "e" maps to END; any other text, such as "p", falls back
                // to PRORATED.
                String text = XmlUtil.getTextFromNode(child);
                if (text.equals("s"))
                {
                    resource.setAccrual(Accrual.START);
                }
                else if (text.equals("e"))
                {
                    resource.setAccrual(Accrual.END);
                }
                else
                {
                    resource.setAccrual(Accrual.PRORATED);
                }
            }
            else if (child.getNodeName().compareTo("field-list") == 0)
            {
                // Custom fields are delegated to AdditionalFieldLoader, which fills them directly
                // into the resource.
                AdditionalFieldLoader.loadResourceFieldList(resource, child);
            }
        }

        // An empty placeholder saved without a "resource-id" gets Long.MAX_VALUE, so every empty
        // resource ends up with an id.
        if (resource.isEmpty() && resource.getId() == null)
        {
			resource.setId(Long.MAX_VALUE);
		}

        return resource;
    }

    /**
     * Mirror of loadMaterialResource for cost resources, with two differences: it requires a
     * "resource-type" child, and it reads no measurement unit.
     */
    @Override
    protected CostResource loadCostResource(Company project, Node node)
    {
        final CostResource resource = new CostResource(Long.MIN_VALUE);
        if (node.getNodeName().compareTo("resource") != 0)
        {
            resource.setEmpty(true);
        }
        resource.setOwner(project);

        Node typeNode = getChildNode(node, "resource-type");
        // All field reading happens inside this branch, so an entry with no type element is never
        // loaded as a cost resource.
        if (typeNode != null)
        {
            final String typeText = XmlUtil.getTextFromNode(typeNode);
            // For example, "m" returns null, while "c" or a type node without text continues to
            // build the resource.
            if (typeText != null && !typeText.equals("c"))
            {
                return null;//only import cost resources
            }

            // Children are matched by name in any order, as in the material loader; a
            // measurement-unit element is skipped here because it matches no branch.
            NodeList nodesList = node.getChildNodes();
            for (int i = 0; i < nodesList.getLength(); i++)
            {
                Node child = nodesList.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE)
                {
                    continue;
                }

                if (child.getNodeName().compareTo("resource-unique-id") == 0)
                {
                    String text = XmlUtil.getTextFromNode(child);
                    resource.setUniqueId(Long.parseLong(text));
                }
                else if (child.getNodeName().compareTo("resource-id") == 0)
                {
                    String text = XmlUtil.getTextFromNode(child);
                    resource.setId(Long.parseLong(text));
                }
                else if (child.getNodeName().compareTo("resource-name") == 0)
                {
                    String text = XmlUtil.getTextFromNode(child);
                    if (text != null)
                    {
                        resource.setName(text);
                    }
                }
                else if (child.getNodeName().compareTo("resource-code") == 0)
                {
                     String text = XmlUtil.getTextFromNode(child);
                     if (text != null)
                     {
                        resource.setCode(text);
                     }
                }
                else if (child.getNodeName().compareTo("resource-notes") == 0)
                {
                    String text = XmlUtil.getTextFromNode(child);
                     if (text != null)
                     {
                        resource.setNotes(text);
                     }
                }
                else if (child.getNodeName().compareTo("resource-standard-rate") == 0)
                {
                   String text = XmlUtil.getTextFromNode(child);
                    resource.setStandardRate(Double.parseDouble(text));
                }
                else if (child.getNodeName().compareTo("accrual") == 0)
                {
                    String text = XmlUtil.getTextFromNode(child);
                    if (text.equals("s"))
                    {
                        resource.setAccrual(Accrual.START);
                    }
                    else if (text.equals("e"))
                    {
                        resource.setAccrual(Accrual.END);
                    }
                    else
                    {
                        resource.setAccrual(Accrual.PRORATED);
                    }
                }
                else if (child.getNodeName().compareTo("field-list") == 0)
                {
                    AdditionalFieldLoader.loadResourceFieldList(resource, child);
                }
            }

            // As for material resources, Long.MAX_VALUE stands in for the id of an empty
            // placeholder that has none.
            if (resource.isEmpty() && resource.getId() == null)
            {
                resource.setId(Long.MAX_VALUE);
            }

            return resource;
        }
        else
        {
            // No "resource-type" child means the entry is left to the material loader.
            return null;
        }
    }

    /**
     * Always throws, because an .xrp file needs the cost resources written in the same list;
     * callers must use the five-argument overload.
     */
    @Override
    public Element storeMaterialResourceList(Document document, List<MaterialResource> materialResources, boolean privacy, User forUser)
    {
        // The message names the overload to call so that the cause of the failure is clear to the
        // caller.
        throw new RuntimeException("Use method storeMaterialResourceList(Document document, List<MaterialResource> materialResources, List<CostResource> costResources, boolean privacy, User forUser) for backward compatibility to .xrp files.");
    }

    /**
     * Writes material resources first and then cost resources into one "material-resource-list"
     * element, each tagged with its "resource-type" so the loaders can split them again.
     */
    public Element storeMaterialResourceList(Document document, List<MaterialResource> materialResources, List<CostResource> costResources, boolean privacy, User forUser)
    {
        Element resourceListElement = document.createElement("material-resource-list");

        //resources can be ommited when this is requested in privacy options OR when the user has no right to see resources
        boolean hideResources = privacy && PrivacyManager.getInstance().isHideResources();
        // A user who lacks seeResources hides resources even when privacy is false, for example
        // when exporting for a restricted user. A null forUser leaves the decision to the privacy
        // setting alone.
        if (!hideResources && (forUser != null && !forUser.hasRight(Right.seeResources)))
        {
            hideResources = true;
        }

        // When hidden, the list element is still returned, only without children, so the document
        // keeps its structure.
        if (!hideResources)
        {
            for (MaterialResource resource: materialResources)
            {
                resourceListElement.appendChild(storeMaterialResource(document, resource, privacy, forUser));
            }

            // Cost resources go through storeCostResource, which writes the "c" type code that
            // loadCostResource looks for.
            for (CostResource resource: costResources)
            {
                resourceListElement.appendChild(storeCostResource(document, resource, privacy, forUser));
            }
        }
        return resourceListElement;
    }

    /**
     * Writes one material resource. An empty resource gets a short "empty-resource" element, and
     * any other resource gets a full "resource" element whose notes follow the same rights and
     * privacy rules as the list.
     */
    @Override
    protected Element storeMaterialResource(Document document, Resource resource, boolean privacy, User forUser)
    {
        Element resourceElement;

        // Empty placeholders keep only id, optional uid and type, which is all the loader needs to
        // rebuild one.
        if (resource.isEmpty())
        {
             resourceElement = document.createElement("empty-resource");

             // The id is always written here, so the Long.MAX_VALUE fallback in the loader applies
             // only to files that omit it.
             Element idElement = XmlUtil.createTextElement(document, "resource-id", (resource.getId() + ""));
             resourceElement.appendChild(idElement);

             //under normal [non empty] circumstances every Resource has unique id
             //so to know this is a real problem uid is stored for the empty resources too
             if (BuildFlags.SAVE_UID)
             {
                Element uniqueIdElement = XmlUtil.createTextElement(document, "resource-unique-id", ("" + resource.getUniqueId()));
                resourceElement.appendChild(uniqueIdElement);
             }

             //whenever this file is imported - system must know this is a MRP resource
             Element typeUnitElement = XmlUtil.createTextElement(document, "resource-type", "m");
             resourceElement.appendChild(typeUnitElement);
        }
        else
        {
            // The cast is needed only to read the measurement unit, which the general Resource
            // type does not provide.
            final MaterialResource mr = (MaterialResource)resource;
            resourceElement = document.createElement("resource");

            PrivacyManager privacyManager = PrivacyManager.getInstance();

            Element idElement = XmlUtil.createTextElement(document, "resource-id", (resource.getId() + ""));
            Element uniqueIdElement = XmlUtil.createTextElement(document, "resource-unique-id", ("" + resource.getUniqueId()));
            Element nameElement = XmlUtil.createTextElement(document, "resource-name", resource.getName());
            Element codeElement = XmlUtil.createTextElement(document, "resource-code", resource.getCode());

            String resourceNotes = resource.getNotes();
            // Notes are blanked rather than left out, so the element is still present; either a
            // missing seeResourceNotes right or the privacy option is enough to clear them.
            if (forUser!=null && !forUser.hasRight(Right.seeResourceNotes))
            {
                resourceNotes = "";
            }
            if (privacy && privacyManager.isHideResourceNotes())
            {
                resourceNotes = "";
            }

            Element notesElement = XmlUtil.createTextElement(document, "resource-notes", resourceNotes);
            Element standartRateElement = XmlUtil.createTextElement(document, "resource-standard-rate", ("" + resource.getStandardRate()));
            Element measurementUnitElement = XmlUtil.createTextElement(document, "resource-measurement-unit", mr.getMeasurementUnit());
            Element typeUnitElement = XmlUtil.createTextElement(document, "resource-type", "m");

            // Built before the appends but added after the type element; a null result means there
            // are no fields to write.
            Element resourceFieldList = AdditionalFieldLoader.storeFieldList(document, resource);

            // With SAVE_UID off, no unique id is written, and the loader then leaves the unique id
            // as it was after construction.
            if (BuildFlags.SAVE_UID)
            {
                resourceElement.appendChild(uniqueIdElement);
            }

            // The loader matches children by name, so this order, with the code written after the
            // unit, matters only to readers of the file.
            resourceElement.appendChild(idElement);
            resourceElement.appendChild(nameElement);
            resourceElement.appendChild(notesElement);
            resourceElement.appendChild(standartRateElement);
            resourceElement.appendChild(measurementUnitElement);
            resourceElement.appendChild(codeElement);
            resourceElement.appendChild(typeUnitElement);

            if (resourceFieldList != null)
            {
                resourceElement.appendChild(resourceFieldList);
            }

            // Only START and END produce an "accrual" element. Any other value writes none, so on
            // load setAccrual is not called and the resource keeps whatever accrual it gets on
            // construction.
            Element resourceAccrualTypeElement = null;
            // save accrual type of a resource
            switch (resource.getAccrual())
            {
                case START:
                    resourceAccrualTypeElement = XmlUtil.createTextElement(document, "accrual", "s");
                    resourceElement.appendChild(resourceAccrualTypeElement);
                    break;
                case END:
                    resourceAccrualTypeElement = XmlUtil.createTextElement(document, "accrual", "e");
                    resourceElement.appendChild(resourceAccrualTypeElement);
                    break;
            }
        }
        return resourceElement;
    }


    /**
     * Always returns an empty "cost-resource-list", because in this format cost resources are
     * stored inside the material list instead.
     */
    @Override
    public Element storeCostResourceList(Document document, List<CostResource> resources, boolean privacy, User forUser)
    {
        Element resourceListElement = document.createElement("cost-resource-list");//no cost resources in xrp file!
        return resourceListElement;
    }

    /**
     * Cost counterpart of storeMaterialResource: it writes the same elements with type "c" and no
     * measurement unit.
     */
    @Override
    protected Element storeCostResource(Document document, Resource resource, boolean privacy, User forUser)
    {
        Element resourceElement;

        // As with material resources, an empty placeholder stores just id, optional uid and type.
        if (resource.isEmpty())
        {
             resourceElement = document.createElement("empty-resource");

             Element idElement = XmlUtil.createTextElement(document, "resource-id", resource.getId() + "");
             resourceElement.appendChild(idElement);

             //under normal [non empty] circumstances every Resource has unique id
             //so to know this is a real problem uid is stored for the empty resources too
             if (BuildFlags.SAVE_UID)
             {
                Element uniqueIdElement = XmlUtil.createTextElement(document, "resource-unique-id", ("" + resource.getUniqueId()));
                resourceElement.appendChild(uniqueIdElement);
             }

             //whenever this file is imported - system must know this is a cost resource
             Element typeUnitElement = XmlUtil.createTextElement(document, "resource-type", "c");
             resourceElement.appendChild(typeUnitElement);
        }
        else
        {
            // The full element follows the material layout minus the unit, so loadCostResource can
            // read it with the same field names.
            resourceElement = document.createElement("resource");

            PrivacyManager privacyManager = PrivacyManager.getInstance();

            Element idElement = XmlUtil.createTextElement(document, "resource-id", (resource.getId() + ""));
            Element uniqueIdElement = XmlUtil.createTextElement(document, "resource-unique-id", ("" + resource.getUniqueId()));
            Element nameElement = XmlUtil.createTextElement(document, "resource-name", resource.getName());
            Element codeElement = XmlUtil.createTextElement(document, "resource-code", resource.getCode());

            String resourceNotes = resource.getNotes();
            // Notes are cleared if either the user lacks seeResourceNotes or the privacy option
            // hides notes; both checks apply independently.
            if (forUser!=null && !forUser.hasRight(Right.seeResourceNotes))
            {
                resourceNotes = "";
            }
            if (privacy && privacyManager.isHideResourceNotes())
            {
                resourceNotes = "";
            }

            Element notesElement = XmlUtil.createTextElement(document, "resource-notes", resourceNotes);
            Element standartRateElement = XmlUtil.createTextElement(document, "resource-standard-rate", (resource.getStandardRate() + ""));
            // The "c" code is what makes loadMaterialResource return null for this entry and
            // loadCostResource accept it.
            Element typeUnitElement = XmlUtil.createTextElement(document, "resource-type", "c");

            Element resourceFieldList = AdditionalFieldLoader.storeFieldList(document, resource);

            if (BuildFlags.SAVE_UID)
            {
                resourceElement.appendChild(uniqueIdElement);
            }

            resourceElement.appendChild(idElement);
            resourceElement.appendChild(nameElement);
            resourceElement.appendChild(notesElement);
            resourceElement.appendChild(standartRateElement);
            resourceElement.appendChild(codeElement);
            resourceElement.appendChild(typeUnitElement);

            if (resourceFieldList != null)
            {
                resourceElement.appendChild(resourceFieldList);
            }

            // As in the material writer, an accrual other than START or END produces no element.
            Element resourceAccrualTypeElement = null;
            switch (resource.getAccrual())
            {
                case START:
                    resourceAccrualTypeElement = XmlUtil.createTextElement(document, "accrual", "s");
                    resourceElement.appendChild(resourceAccrualTypeElement);
                    break;
                case END:
                    resourceAccrualTypeElement = XmlUtil.createTextElement(document, "accrual", "e");
                    resourceElement.appendChild(resourceAccrualTypeElement);
                    break;
            }
        }
        return resourceElement;
    }
}
