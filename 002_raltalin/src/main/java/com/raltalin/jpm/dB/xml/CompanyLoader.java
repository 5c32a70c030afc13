/*
 * Converts a whole company between a DOM tree and the in-memory model. loadCompany reads the root
 * element's direct children in a fixed sequence, and storeCompany writes the same sections back.
 * Loading checks the format version, fixes the time zone, and reads field definitions and
 * calendars. It then builds resource, client and task collections that later steps use to resolve
 * ids in dependencies, conflicts and assignments. Subclasses supply storeExpandedState, which
 * storing calls only on non-server builds.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.conflict.Conflict;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ClientCollection;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.Version;
import com.raltalin.util.XmlUtil;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @category document conversion
 */
public abstract class CompanyLoader {

	public static final String VERSION = "version";

	public static final String MULTI_PROJECT = "type";

	
	public static final String COMPANY = "company";
	
	
	//company specific data----------------
	protected static final String COMPANY_TIMEZONE = "company-timezone";
	
	protected static final String COMPANY_CALENDAR_ID = "company-calendar-id";
	
	/**
	 * Stamped into every stored document, and used as the reference version when loadCompany
	 * checks a file's version.
	 */
	private static final String FILE_VERSION = "3.17.6";

	public static final String getFileVersion() {
		return FILE_VERSION;
	}

	protected CompanyLoader() {
	}

	/**
	 * Looks only at direct children, not deeper descendants, and returns the first element whose
	 * name matches exactly. It returns null when none matches, which callers treat as an absent
	 * optional section.
	 */
	protected Node getChildNode(Node parent, String name) {
		NodeList childNodes = parent.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node currentChild = childNodes.item(i);
			if (currentChild.getNodeType() == Node.ELEMENT_NODE && currentChild.getNodeName().compareTo(name) == 0) {
				return currentChild;
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the root has no version element, whereas loadCompany throws in that case.
	 */
	public String getVersion(Node rootNode) {
		String version = null;
		Node versionNode = getChildNode(rootNode, VERSION);
		if (versionNode != null)
			version = XmlUtil.getTextFromNode(versionNode);

		return version;
	}
	
	/**
	 * Every section other than the version and the calendar list is optional and is skipped when
	 * absent. Throws if either of those two is missing or if the company calendar id is not in the
	 * loaded calendars.
	 */
	public Company loadCompany(Node rootNode, TimeZone overrriddenTimeZone) throws Exception {
		Task rootTask = new Task(Long.MIN_VALUE);
		CalendarManager companyCal = CalendarManager.createStandardCalendarInstance();
		List<CalendarManager> calendars = new LinkedList<CalendarManager>();
		List humanResources = new LinkedList();
		List materialResources = new LinkedList();
		TaskCollection taskCollection = null;
		ResourceCollection resourceCollection = null;
		ClientCollection clientCollection = null;

		Node versionNode = getChildNode(rootNode, CompanyLoader.VERSION);
		if (versionNode != null) {
			String fileVersionString = XmlUtil.getTextFromNode(versionNode);
			Version fileVersion = new Version(fileVersionString);
			// Throws when comparing FILE_VERSION against the file's version gives a negative
			// result; storeCompany always stamps FILE_VERSION, so its own output passes this
			// check.
			if ((new Version(CompanyLoader.getFileVersion())).compareVersionTo(fileVersion) < 0) {
				Object[] params = { fileVersionString };
				String msg = MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("company.versionNotSupported"), params); //$NON-NLS-1$
				throw new Exception(msg);
			}
		} else {
			throw new Exception(I18nTexts.I18N_MESSAGES.getString("company.versionMissing")); //$NON-NLS-1$
		}

		Node timeZoneNode = getChildNode(rootNode, CompanyLoader.COMPANY_TIMEZONE);
		// The caller's override wins, then the stored zone id, then the JVM default.
		// TimeZone.getTimeZone yields GMT for an unrecognised id.
		TimeZone timeZone = overrriddenTimeZone;
		if (timeZone == null) {
			if (timeZoneNode != null)
				timeZone = TimeZone.getTimeZone(XmlUtil.getTextFromNode(timeZoneNode));
			else
				timeZone = TimeZone.getDefault();
		}
		/**
		 * the default time zone is set before the company is created
		 */
		TimeZone.setDefault(timeZone);
		Company company = new Company(timeZone);
		// Stays true for the rest of the load and is lowered only on the successful path below.
		company.LOADING = true;

		//get the multiProject property---------
		Node multiProjectNode = getChildNode(rootNode, CompanyLoader.MULTI_PROJECT);
		if (multiProjectNode != null) {
			// Throws NumberFormatException if the element text is not an integer.
			int multiProject = Integer.parseInt(XmlUtil.getTextFromNode(multiProjectNode));
			company.setMultiProject(multiProject);
		}

		//get the company user defined additional data---------
		Node userDefinedAdditionalTaskDataKeysNode = getChildNode(rootNode,
				"task-field-list");
		if (userDefinedAdditionalTaskDataKeysNode != null) {
			AdditionalFieldLoader
					.loadCompanyTaskFieldList(company.getFieldManager(), userDefinedAdditionalTaskDataKeysNode);
		}

		//Resource field list
		Node userDefinedAdditionalResourceDataKeysNode = getChildNode(rootNode,
				"resource-field-list");
		if (userDefinedAdditionalResourceDataKeysNode != null) {
			AdditionalFieldLoader
					.loadCompanyResourceFieldList(company.getFieldManager(), userDefinedAdditionalResourceDataKeysNode);
		}

		//Client field list
		Node userDefinedAdditionalClientDataKeysNode = getChildNode(rootNode,
				"client-field-list");
		if (userDefinedAdditionalClientDataKeysNode != null) {
			AdditionalFieldLoader
					.loadCompanyClientFieldList(company.getFieldManager(), userDefinedAdditionalClientDataKeysNode);
		}

		//load calendar
		Node calendarsNode = getChildNode(rootNode, "calendar-list");
		// Resource and task loading resolve calendar ids through this collection, so every later
		// section is nested under the calendar list.
		if (calendarsNode != null) {
			calendars = CalendarLoader.loadCalendarList(calendarsNode);
			CalendarCollection calendarCollection = new CalendarCollection(calendars);
			company.setCalendarList(calendars);

			//load the company calendar
			Node companyCalendarIdNode = getChildNode(rootNode, CompanyLoader.COMPANY_CALENDAR_ID);
			// Without this element the company's calendar manager is not set here, and the
			// standard instance created above goes unused.
			if (companyCalendarIdNode != null) {
				long calendarId = Long.parseLong(XmlUtil.getTextFromNode(companyCalendarIdNode));
				companyCal = calendarCollection.getCalendarForId(calendarId);
				if (companyCal == null) {
					throw new Exception("Project calendar ID is not in the list of calendars"); //$NON-NLS-1$
				} else {
					company.setCalendarManager(companyCal);
				}
			}

			//load the resources
			Node resourceListNode = getChildNode(rootNode, "resource-list");
			if (resourceListNode != null) {
				NodeList childNodes = resourceListNode.getChildNodes();

				for (int i = 0; i < childNodes.getLength(); i++) {
					Node currentChild = childNodes.item(i);
					if (currentChild.getNodeType() == Node.ELEMENT_NODE) {
						if (currentChild.getNodeName().compareTo("human-resource-list") == 0) {
							// If either sub-list is missing, its list stays the empty list created
							// at the start, so the combined collection below still builds.
							humanResources = ResourceLoader.loadHumanResourceList(company, currentChild,
									calendarCollection);
						} else if (currentChild.getNodeName()
								.compareTo("material-resource-list") == 0) {
							materialResources = ResourceLoader.loadMaterialResourceList(company, currentChild);
						}
					}

				}

				// Human and material resources are merged only so the assignment loader can look
				// up ids; the company keeps them as separate lists.
				List resources = new LinkedList(humanResources);
				resources.addAll(materialResources);

				resourceCollection = new ResourceCollection(resources);
				company.setHumanResources(humanResources);
				company.setMaterialResources(materialResources);
			}

			//load the clients
			Node clientListNode = getChildNode(rootNode, "client-list");
			if (clientListNode != null) {
				List clients = ClientLoader.loadClientList(company, clientListNode);
				clientCollection = new ClientCollection(clients);
				company.setClients(clients);
			}

			// taskCollection stays null when there is no task element, and that null is handed to
			// the dependency, conflict and assignment loaders.
			Node taskNode = getChildNode(rootNode, "task");
			if (taskNode != null) {
				rootTask = TaskLoader.loadTask(null, company, taskNode, calendarCollection,
						clientCollection);
				taskCollection = new TaskCollection(rootTask);
				company.setRootTask(rootTask);
			}

			//load the task dependencies
			Node dependenciesNode = getChildNode(rootNode, "task-dependency-list");
			if (dependenciesNode != null) {
				DependencyLoader dependencyLoader = new DependencyLoader(taskCollection);
				List<Dependency> dependencyList = dependencyLoader.loadTaskDependencyList(dependenciesNode);
				// Dependencies without a successor are skipped. The successor's force flag is
				// raised while the dependency is added, and the finally block lowers it even if
				// addDependency throws.
				for (Dependency currentDep : dependencyList) {
					if(currentDep.getSuccessor() != null) {
						try{
							currentDep.getSuccessor().setForce(true);
							currentDep.getPredecessor();
							Task.addDependency(currentDep, false);
						}finally{
							currentDep.getSuccessor().setForce(false);
						}
					}
				}
			}

			//load the conflicts
			Node conflictsNode = getChildNode(rootNode, ConflictLoader.CONFLICT_LIST);
			if (conflictsNode != null) {
				ConflictLoader conflictLoader = new ConflictLoader(taskCollection);
				List<Conflict> conflicts = conflictLoader.loadConflictList(conflictsNode);
				company.getConflictManager().setConflicts(conflicts);
			}

			//load the assignments
			Node assignmentsNode = getChildNode(rootNode, "assignment-list");
			if (assignmentsNode != null) {
				AssignmentLoader assignmentLoader = new AssignmentLoader(taskCollection, resourceCollection);
				assignmentLoader.loadAssignmentList(assignmentsNode);
			}

			if (taskNode != null) {
				//loaded after the resources and assignments
				TaskLoader.loadTaskWorkDuration(rootTask, taskNode);
			}

			if (taskNode != null) {
				//loaded after the resources and assignments
				TaskLoader.loadTaskCompletion(rootTask, taskNode);
			}

			if (taskNode != null) {
				TaskLoader.loadTaskDirty(rootTask, taskNode);
			}

			// Cleared at the end so the loaded company starts out unmodified; LOADING is lowered
			// only after this.
			company.setChanged(false);
			company.LOADING = false;
		} else {
			throw new Exception("No calendar list specified"); //$NON-NLS-1$
		}

		return company;
	}
	
	protected abstract void storeExpandedState();
	
	/**
	 * Expects doc to already hold its root element as first child. Every section is built first
	 * and then appended under that root. fullExport and user go to resource and task storing, and
	 * user also goes to dependency, conflict and assignment storing.
	 */
	public void storeCompany(Document doc, Company company, boolean fullExport, User user) {
		// the root element of the document
		Node rootNode = doc.getFirstChild();

		Element compVersion = XmlUtil.createTextElement(doc, CompanyLoader.VERSION,
				CompanyLoader.getFileVersion());
		Element compType = XmlUtil.createTextElement(doc, CompanyLoader.MULTI_PROJECT,
				company.getMultiProject() + ""); //$NON-NLS-1$
		Element compTimezone = XmlUtil.createTextElement(doc, CompanyLoader.COMPANY_TIMEZONE, company.getTimeZone()
				.getID());
		// Requires a calendar manager with a non-null id, since getId().toString() is
		// dereferenced.
		Element compCalendarID = XmlUtil.createTextElement(doc, CompanyLoader.COMPANY_CALENDAR_ID, company
				.getCalendarManager().getId().toString());
		Element taskFieldList = AdditionalFieldLoader.storeTaskFieldList(doc, company.getFieldManager());
		Element resourceFieldList = AdditionalFieldLoader.storeResourceFieldList(doc, company.getFieldManager());
		Element clientFieldList = AdditionalFieldLoader.storeClientFieldList(doc, company.getFieldManager());
		Element calendarList = CalendarLoader.storeCalendarList(doc, company.getCalendarList());

		Element resourceList = doc.createElement("resource-list");
		Element humanResourceList = ResourceLoader.storeHumanResourceList(doc, company.getHumanResources(), fullExport, user);
		Element materialResourceList = ResourceLoader.storeMaterialResourceList(doc, company.getMaterialResources(), fullExport, user);
		resourceList.appendChild(humanResourceList);
		resourceList.appendChild(materialResourceList);

		Element clientList = ClientLoader.storeClientList(doc, company.getClients());
		// Runs only on non-server builds, and before the task tree is written.
		if(!BuildFlags.isServerBuild())
			storeExpandedState();
		
		Element task = TaskLoader.storeTask(doc, null, company.getRootTask(), fullExport, user);
		
		// The collections are built from the company's current tasks and resources, so the
		// store-side loaders look up the same objects that are written.
		TaskCollection taskCollection = new TaskCollection(company.getRootTask());
		DependencyLoader dependencyLoader = new DependencyLoader(taskCollection);
		Element taskDependencyList = dependencyLoader.storeTaskDependencyList(doc, company.getRootTask(), user);
		ConflictLoader conflictLoader = new ConflictLoader(taskCollection);
		Element conflictList = conflictLoader.storeConflictList(doc, company, user);
		ResourceCollection resourceCollection = new ResourceCollection(company.getResources());
		AssignmentLoader assignmentsLoader = new AssignmentLoader(taskCollection, resourceCollection);
		Element assignmentList = assignmentsLoader.storeAssignmentList(doc, company.getRootTask(), user);

		/** append new elements (children) */
		rootNode.appendChild(compVersion);
		rootNode.appendChild(compType);
		rootNode.appendChild(compTimezone);
		rootNode.appendChild(compCalendarID);

		rootNode.appendChild(taskFieldList);
		rootNode.appendChild(resourceFieldList);
		rootNode.appendChild(clientFieldList);
		rootNode.appendChild(calendarList);

		rootNode.appendChild(resourceList);
		rootNode.appendChild(clientList);
		rootNode.appendChild(task);
		rootNode.appendChild(taskDependencyList);
		rootNode.appendChild(conflictList);
		rootNode.appendChild(assignmentList);	}

}
