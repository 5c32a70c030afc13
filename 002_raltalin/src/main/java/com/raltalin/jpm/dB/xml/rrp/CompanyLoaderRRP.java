package com.raltalin.jpm.dB.xml.rrp;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ClientCollection;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.dB.xml.AdditionalFieldLoader;
import com.raltalin.jpm.dB.xml.AssignmentLoader;
import com.raltalin.jpm.dB.xml.CalendarLoader;
import com.raltalin.jpm.dB.xml.ClientLoader;
import com.raltalin.jpm.dB.xml.CompanyLoader;
import com.raltalin.jpm.dB.xml.ConflictLoader;
import com.raltalin.jpm.dB.xml.DependencyLoader;
import com.raltalin.jpm.dB.xml.ResourceLoader;
import com.raltalin.jpm.dB.xml.TaskLoader;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.Version;
import com.raltalin.util.XmlUtil;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Company loader for .rrp file.
 */
public class CompanyLoaderRRP extends CompanyLoader
{
	/**
	 * The single instance of <code>CompanyLoaderRRP</code>.
	 */
	private static CompanyLoaderRRP instance;


	/**
	 * @return The instance of <code>CompanyLoaderRRP</code>.
	 */
	public static final CompanyLoaderRRP getInstance()
	{
		// The lazy initialisation is not synchronized, so concurrent first calls can each create
		// an instance.
		if (CompanyLoaderRRP.instance == null)
			CompanyLoaderRRP.instance = new CompanyLoaderRRP();
		return CompanyLoaderRRP.instance;
	}


	/**
	 * Load a company.
	 * 
	 * @param companyNode XML Node containing a <code>Company</code> element.
	 * @param timeZone - time zone
	 * @return The loaded <code>Company</code>.
	 */
	@Override
	public Company loadCompany(Node companyNode, TimeZone timeZone) throws Exception
	{
		Company company;
		ResourceCollection resourceCollection = null;
		ClientCollection clientCollection = null;
		TaskCollection taskCollection = null;
		Task rootTask = new Task(Long.MIN_VALUE);
		CalendarManager.createStandardCalendarInstance();
		List resources = new LinkedList();
		List hResources = new LinkedList();
		List mResources = new LinkedList();
		List calendars = new LinkedList();
		List clients = new LinkedList();
		List<User> users = new LinkedList<User>();
		
		// Get version and throw appropriate exception if company file version is not supported
		Node versionNode = getChildNode(companyNode, "version");
		if (versionNode != null)
		{
			String version = XmlUtil.getTextFromNode(versionNode);
			Version fileVersion = new Version(version);
			// Files newer than this loader's file version are rejected; equal or older versions
			// are accepted.
			if (new Version(getFileVersion()).compareVersionTo(fileVersion) < 0)
			{
				// Throw exception saying that version is not supported
				Object[] args = {version};
				throw new Exception(MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("company.versionNotSupported"), args));
			}
		}
		else
		{
			// Throw exception saying that no version statement found
			throw new Exception(I18nTexts.I18N_MESSAGES.getString("company.versionMissing"));
		}
		
		// Time zone
		Node timeZoneNode = null;
		// An explicit timeZone argument overrides the zone stored in the file.
		TimeZone designTimeZone = null;
		
		// Determine time zone
		if (timeZone == null)
		{
			// Get the time zone id
			timeZoneNode = getChildNode(companyNode, "company-timezone");
			// An unknown id gives GMT through TimeZone.getTimeZone rather than an error.
			if (timeZoneNode != null)
			{
				// Create corresponding time zone object
				designTimeZone = TimeZone.getTimeZone(XmlUtil.getTextFromNode(timeZoneNode));
			}
			else
			{
				designTimeZone = TimeZone.getDefault();
			}
		}
		else
		{
			designTimeZone = timeZone;
		}
		// This changes the JVM-wide default time zone, which affects every date computed later in
		// the process.
		TimeZone.setDefault(designTimeZone);
		
		// Create company object
		company = new Company(designTimeZone);
		// Set multi-project flag
		company.setMultiProject(2);
		
		// Set the company loading flag
		company.LOADING = true;

		// Load field lists from company (task, resource, and client)	
		
		// Task
		Node taskFieldListNode = getChildNode(companyNode, "task-field-list");
		// Field definitions are loaded before any tasks, resources or clients that may use them.
		if (taskFieldListNode != null)
		{
			AdditionalFieldLoader.loadCompanyTaskFieldList(company.getFieldManager(), taskFieldListNode);
		}

		// Resource
		Node resourceFieldListNode = getChildNode(companyNode, "resource-field-list");
		if (resourceFieldListNode != null)
		{
			AdditionalFieldLoader.loadCompanyResourceFieldList(company.getFieldManager(), resourceFieldListNode);
		}

		// Client
		Node clientFieldListNode = getChildNode(companyNode, "client-field-list");
		if (clientFieldListNode != null)
		{
			AdditionalFieldLoader.loadCompanyClientFieldList(company.getFieldManager(), clientFieldListNode);
		}
		
		// Load the calendars
		Node calendarListNode = getChildNode(companyNode, "calendar-list");
		// Calendars must come first, because resources and tasks look up their calendars in this
		// collection.
		if (calendarListNode != null)
		{			
			calendars = CalendarLoader.loadCalendarList(calendarListNode);

			// Create calendar collection
			CalendarCollection calendarCollection = new CalendarCollection(calendars);
			company.setCalendarList(calendars);

			// Set the project's calendar manager from the calendar collection and the ID used for the Calendar Manager in the RRP file
			Node companyCalendarIdNode = getChildNode(companyNode, "company-calendar-id");
			if (companyCalendarIdNode != null) 
			{
				CalendarManager calendarManager = calendarCollection.getCalendarForId(Long.parseLong(XmlUtil.getTextFromNode(companyCalendarIdNode)));
				// A calendar id that is not in the list is a fatal error, not a reason to fall
				// back to a default calendar.
				if (calendarManager == null)
					throw new Exception("Project calendar ID is not in the list of calendars");
				company.setCalendarManager(calendarManager);
			}

			// Load the human and material resources
			Node resourceListNode = getChildNode(companyNode, "resource-list");
			if (resourceListNode != null)
			{
				NodeList resourceNodes = resourceListNode.getChildNodes();
				for (int index = 0; index < resourceNodes.getLength(); index++)
				{
					Node resourceNode = resourceNodes.item(index);
					if (resourceNode.getNodeType() == Node.ELEMENT_NODE)
					{
						if (resourceNode.getNodeName().compareTo("human-resource-list") == 0)
						{
							// If either resource list appears more than once, the later one
							// replaces the earlier.
							hResources = ResourceLoader.loadHumanResourceList(company, resourceNode, calendarCollection);
						}
						else if (resourceNode.getNodeName().compareTo("material-resource-list") == 0)
						{
							mResources = ResourceLoader.loadMaterialResourceList(company, resourceNode);
						}
					}
				}

				// Create resource collection from the human and material resources
				resources = new LinkedList(hResources);
				// Human resources come first in the combined list, followed by material resources.
				resources.addAll(mResources);
				resourceCollection = new ResourceCollection(resources);
				company.setHumanResources(hResources);
				company.setMaterialResources(mResources);
			}
			
			// Load the client list
			Node clientListNode = getChildNode(companyNode, "client-list");
			if (clientListNode != null) 
			{
				// Load client list
				clients = ClientLoader.loadClientList(company, clientListNode);
				clientCollection = new ClientCollection(clients);
				company.setClients(clients);
			}
			
			// Load the user list if present
			Node userListNode = getChildNode(companyNode, "user-list");
			if (userListNode != null) 
			{
				company.setUsers(UserLoader.loadUserList(company, userListNode));
			}
	
			// Load the task if present
			Node taskNode = getChildNode(companyNode, "task");
			if (taskNode != null) 
			{
				// The task tree is loaded after calendars and clients because it resolves
				// references into both collections.
				rootTask = TaskLoader.loadTask(null, company, taskNode, calendarCollection, clientCollection);
				
				// Create task collection from task
				taskCollection = new TaskCollection(rootTask);				
			
				// Set the root task
				company.setRootTask(rootTask);
			}

			// Load the dependencies and add them to their tasks
			Node taskDependencyListNode = getChildNode(companyNode, "task-dependency-list");
			if (taskDependencyListNode != null)
			{
				// If the file has dependencies but no task element, taskCollection is still null
				// when it is passed here.
				List<Dependency> dependencies = 
					new DependencyLoader(taskCollection).loadTaskDependencyList(taskDependencyListNode);
				Iterator<Dependency> dIt = dependencies.iterator();
				while (dIt.hasNext())
				{
					Dependency d = dIt.next(); 
					if (d.getSuccessor() != null)
					{
						// The finally block turns force off even when addDependency throws, so the
						// successor is never left forced.
						try
						{
							d.getSuccessor().setForce(true);
							d.getPredecessor();
							Task.addDependency(d, false);
						}
						finally
						{
							d.getSuccessor().setForce(false);
						}
					}
				}
			}

			// Create collection of conflicts, which creates them, and add the conflicts all to company
			Node conflictListNode = getChildNode(companyNode, "conflict-list");
			if (conflictListNode != null)
			{
				List conflicts = new ConflictLoader(taskCollection).loadConflictList(conflictListNode);
				company.getConflictManager().setConflicts(conflicts);
			}

			// Create the assignment collection and add all the assignments to their parents
			Node assignmentListNode = getChildNode(companyNode, "assignment-list");
			if (assignmentListNode != null)
			{
				// Assignments need both collections; resourceCollection stays null when the file
				// has no resource-list.
				new AssignmentLoader(taskCollection, resourceCollection).loadAssignmentList(assignmentListNode);
			}
			
			// Set the work duration of the tasks, as this is dependent on work, assignments, resources, and calendars			
			if (taskNode != null) TaskLoader.loadTaskWorkDuration(rootTask, taskNode);

			// Load the completion of each Task
			if (taskNode != null) TaskLoader.loadTaskCompletion(rootTask, taskNode);

			// If applicable, set the dirty flag for each Task
			if (taskNode != null) TaskLoader.loadTaskDirty(rootTask, taskNode);

			// Set the company "changed" flag
			company.setChanged(false);
		}
		else
		{
			// A file without a calendar list is rejected.
			throw new Exception("No calendar list specified");
		}
		
		// Clear the company loading flag
		company.LOADING = false;
		
		return company;
	}

	
	@Override
	public void storeCompany(Document document, Company company, boolean taskExchange, User currentUser) 
	{
		// Get the document element
		Node rootNode = document.getFirstChild();
		
		// Create the <version> element
		Element versionElement = XmlUtil.createTextElement(document, "version", getFileVersion());
		
		// Create the <company-timezone> element
		Element timeZoneElement = XmlUtil.createTextElement(document, "company-timezone", company.getTimeZone().getID());
		
		// Create the <company-calendar-id> element with the id of the company's calendar manager
		Element projectCalendarIdElement = XmlUtil.createTextElement(document, "company-calendar-id", 
				company.getCalendarManager().getId().toString());

		// Save the task field list
		Element taskFieldListElement = AdditionalFieldLoader.storeTaskFieldList(document, company.getFieldManager());
		
		// Save the resource field list
		Element resourceFieldListElement = AdditionalFieldLoader.storeResourceFieldList(document, company.getFieldManager());

		// Save the client field list
		Element clientFieldListElement = AdditionalFieldLoader.storeClientFieldList(document, company.getFieldManager());
		
		// Save the list of calendars
		Element calendarListElement = CalendarLoader.storeCalendarList(document, company.getCalendarList());

		// Save the list of resources
		Element resourceListElement = document.createElement("resource-list");
		// Human resources are appended before material resources, the same order the loader
		// expects.
		Element humanResourceListElement = ResourceLoader.storeHumanResourceList(document, company.getHumanResources(), taskExchange, currentUser);
		Element materialResourceListElement = ResourceLoader.storeMaterialResourceList(document, company.getMaterialResources(), taskExchange, currentUser);
		resourceListElement.appendChild(humanResourceListElement);
		resourceListElement.appendChild(materialResourceListElement);

		// Save the client list
		Element clientListElement = ClientLoader.storeClientList(document, company.getClients());

		// Save the user list if set in the company
		Element userListElement = null;
		// The user-list element is omitted when the company has no users, which the loader also
		// accepts.
		if (company.getUsers() != null) 
		{
			userListElement = UserLoader.storeUsersList(document, company.getUsers());
		}

		// Save the root task
		Element taskElement = TaskLoader.storeTask(document, null, company.getRootTask(), taskExchange, currentUser);
		
		// Create a task collection from the company rootTask
		TaskCollection tc = new TaskCollection(company.getRootTask());
		
		// Save the task dependency list
		Element taskDependencyListElement = new DependencyLoader(tc).storeTaskDependencyList(document, company.getRootTask(), currentUser);
		
		// Save the conflict list
		Element conflictListElement = new ConflictLoader(tc).storeConflictList(document, company, currentUser);
		
		// Save the assignment list
		ResourceCollection rc = new ResourceCollection(company.getResources());
		// The dependency, conflict and assignment elements are built from fresh collections over
		// the current root task and resources.
		Element assignmentListElement = new AssignmentLoader(tc, rc).storeAssignmentList(document, company.getRootTask(), currentUser);
				
		// Append the company child nodes
		rootNode.appendChild(versionElement);
		
		// Append the company child nodes
		rootNode.appendChild(timeZoneElement);

		// Append the company child nodes
		rootNode.appendChild(projectCalendarIdElement);
		
		// Append the company child nodes
		rootNode.appendChild(taskFieldListElement);
		
		// Append the company child nodes
		rootNode.appendChild(resourceFieldListElement);
		
		// Append the company child nodes
		rootNode.appendChild(clientFieldListElement);
		
		// Append the company child nodes
		rootNode.appendChild(calendarListElement);
		
		// Append the company child nodes
		rootNode.appendChild(resourceListElement);

		// Append the company child nodes
		rootNode.appendChild(clientListElement);
		
		// Append the company child nodes
		if (userListElement != null) rootNode.appendChild(userListElement);
		
		// Append the company child nodes
		rootNode.appendChild(taskElement);

		// Append the company child nodes
		rootNode.appendChild(taskDependencyListElement);

		// Append the company child nodes
		rootNode.appendChild(conflictListElement);

		// Append the company child nodes
		rootNode.appendChild(assignmentListElement);
	}

	
	/**
	 * Empty implementation of abstract method from base class.
	 */
	@Override
	protected void storeExpandedState() {}
}
