/*
 * Reads and writes the resource section of a company's XML document, and copies each scheduled
 * task's expanded state from the Gantt view. Loading scans the child elements of "resource-list"
 * and passes the human and material lists to the shared resource loader. The results are set on
 * the company and also returned merged into one collection. Storing rebuilds the same element
 * shape from the company's lists. One lazily created instance carries the file version string.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
import com.raltalin.jpm.ui.treetablechart.JGanttChart;
import com.raltalin.util.Version;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompanyLoaderXRP extends CompanyLoader
{
	private static CompanyLoaderXRP instance;
	
	public static final CompanyLoaderXRP getInstance()
	{
	    if (instance == null)
	    {
	        instance= new CompanyLoaderXRP();
	    }
	    return instance;
	}
	
	protected CompanyLoaderXRP()
	{
		fileVersion= "3.17.9";
	}

	protected ResourceCollection loadResources(final Node node, Company company, CalendarCollection calendarCollection, Version version) throws InvalidOperationException
	{
		// The lists start empty, so a missing sub-list still gives the company empty lists rather
		// than null.
		List humanResourceList= new LinkedList();
		List materialResourceList= new LinkedList();
		List costResourceList= new LinkedList();
		ResourceCollection resourceCollection= null;
		ResourceLoader resourceLoader= ResourceLoaderXRP.getInstance();

		Node resourceListNode= getChildNode(node, "resource-list");
		if (resourceListNode != null)
		{
			NodeList resourcesList= resourceListNode.getChildNodes();
			for (int j= 0; j < resourcesList.getLength(); j++)
			{
				Node list= resourcesList.item(j);
				if (list.getNodeType() == Node.ELEMENT_NODE)
				{
					if (list.getNodeName().compareTo("human-resource-list") == 0)
					{
						// If several human-resource-list elements appear, the last one read
						// replaces the earlier ones.
						humanResourceList= resourceLoader.loadHumanResourceList(company, list, calendarCollection);
					}
					else if (list.getNodeName().compareTo("material-resource-list") == 0)
					{
						materialResourceList= resourceLoader.loadMaterialResourceList(company, list);
						// Cost resources are read from the same material-resource-list element,
						// matching how storeResources writes them.
						costResourceList= resourceLoader.loadCostResourceList(company, list);
					}
				}
			}

			// The merged collection holds human resources first, then material, then cost.
			List resources= new LinkedList(humanResourceList);
			resources.addAll(materialResourceList);
			resources.addAll(costResourceList);
			resourceCollection= new ResourceCollection(resources);

			company.setHumanResources(humanResourceList);
			company.setMaterialResources(materialResourceList);
			company.setCostResources(costResourceList);

			return resourceCollection;	
		}
		// Without a resource-list element the company's resource lists are left untouched and the
		// caller gets null.
		return null;
	}

    protected void retrieveExpandedState()
    {
		JProjectView ganttView= SwingCommon.getApplication().getWorkspace().getJProject().getAreaView().getViewComponent("Schedule tasks");
		JGanttChart gantt= ((JProjectViewGantt)ganttView).getGantt();
	    // Only rows the tree table currently shows are visited, so tasks under a collapsed parent
	    // keep their previous flag.
	    for(int i= 0; i < gantt.getTreeTable().getRowCount(); i++)
	    {
	    	TreePath path= gantt.getTreeTable().getPathForRow(i);
	    	Task task= (Task)path.getLastPathComponent();
	    	// Tasks reporting empty are skipped and keep whatever expanded flag they already had.
	    	if (!task.isEmpty())
	    	{
	    		task.setExpanded(gantt.getTreeTable().isExpanded(i));
	    	}
	    }
    }

	protected Element storeResources(Document document, Company company, boolean privacy, User forUser)
	{
		ResourceLoaderXRP resourceLoader= ResourceLoaderXRP.getInstance();
		Element resourceListNode= document.createElement("resource-list");
		Element humanResourceListNode= resourceLoader.storeHumanResourceList(document, company.getHumanResources(), privacy, forUser);
		// Cost resources are written inside the material list element rather than in a list of
		// their own.
		Element materialResourceListNode= resourceLoader.storeMaterialResourceList(document, company.getMaterialResources(), company.getCostResources(), privacy, forUser);
		resourceListNode.appendChild(humanResourceListNode);
		resourceListNode.appendChild(materialResourceListNode);
		return resourceListNode;
	}

}
