/*
 * Reads and writes the project-level part of a project XML document and drives the loaders for
 * calendars, resources, tasks and assignments. loadProject builds a base project task, plus a
 * pseudo root above it in multi-project builds, and copies header fields onto it. It then loads
 * the sections in an order later steps rely on: calendars before resources and tasks, every task
 * before any dependency, and assignments before the task-type and completion passes. storeProject
 * goes the other way for a given task, building header and section elements and appending them to
 * the document's root element.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectLoader {

	public static final String PROJECT = "Project";
	private static final String PROJECT_TITLE = "Title";
	private static final String PROJECT_START_DATE = "StartDate";
	private static final String PROJECT_FINISH_DATE = "FinishDate";
	private static final String PROJECT_MANAGER = "Manager";
	private static final String PROJECT_CRITICAL_SLACK_LIMIT = "CriticalSlackLimit";
	private static final String PROJECT_CALENDAR_ID = "CalendarUID";
	private static final String PROJECT_MINUTES_PER_DAY = "MinutesPerDay";
	private static final String PROJECT_MINUTES_PER_WEEK = "MinutesPerWeek";
	private static final String PROJECT_CURRENCY_UNIT = "CurrencySymbol";
	private static final String PROJECT_CURRENCY_DIGITS = "CurrencyDigits";
	private static final String PROJECT_CURRENCY_SYMBOL_POSITION = "CurrencySymbolPosition";

	/**
	 * Returns the first direct element child whose tag equals name, or null. Non-element nodes are
	 * skipped, and only one level is searched.
	 */
	private static Node getChildNode(Node parent_node, String name) {
		Node child_node;
		Node result_node;
		NodeList child_nodes;
		int i;


		result_node = null;

		child_nodes = parent_node.getChildNodes();

		for(i = 0; i < child_nodes.getLength(); i++) {
			child_node = child_nodes.item(i);

			if(child_node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			if(child_node.getNodeName().compareTo(name) != 0)
				continue;

			result_node = child_node;

			break;
		}


		return result_node;
	}

	/**
	 * Returns the pseudo root in multi-project builds and the base project otherwise. The company
	 * is updated along the way with its root task, calendars, calendar manager and resources.
	 * Malformed dates or numbers propagate as exceptions, and so does a CalendarUID that matches
	 * no calendar.
	 */
	public static Task loadProject(Node project_node, Company company) throws Exception {

        Node child_node;
		Node task_child_node;
		NodeList task_node_list = null;

		Date system_date;
		long rcursor_dead_line;

 		// The pattern carries no zone, so parsing and formatting use SimpleDateFormat's default
 		// time zone, not the company's time zone.
 		DateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		system_date = Calendar.getInstance(company.getTimeZone()).getTime();
 		rcursor_dead_line = 0L;

		// This instance is replaced and given to the company only when a CalendarUID element is
		// present; otherwise it never reaches the company.
		CalendarManager project_calendar = CalendarManager.createStandardCalendarInstance();
		List humanResources = new LinkedList();
		List materialResources = new LinkedList();
		List allResources = new LinkedList();
		List calendars = new LinkedList();

		// Some needed collections
		TaskCollection task_collection = null;
		ResourceCollection resource_collection = null;
		CalendarCollection calendar_collection = null;

		// Create a pseudo root task
		Task pseudo_root = new Task(company.getIdGenerator().getNewId(),
        			I18nTexts.I18N_RP.getString("other.allProjects"), company.getTimeZone());

		// Create a pseudo child task for root task
		Task base_project = new Task(company.getIdGenerator().getNewId(),
								I18nTexts.I18N_RP.getString("project"),
								company.getTimeZone());

		base_project.setCompany(company);
		// The base project is later registered in the task collection under this fixed id 0.
		base_project.setId(0L);
		// With multi-project enabled, the pseudo root becomes the company root and the base
		// project its child; otherwise the base project itself is the root.
		if(BuildFlags.MULTIPROJECT) {
			company.setRootTask(pseudo_root);
			pseudo_root.setCompany(company);
			pseudo_root.addChild(base_project,false);
		} else {
			company.setRootTask(base_project);
		}

		//Title
		child_node = getChildNode(project_node, PROJECT_TITLE);
		if(child_node != null) {
			base_project.setName(XmlUtil.getTextFromNode(child_node));
		}

		//Manager
		child_node = getChildNode(project_node, PROJECT_MANAGER);
		if(child_node != null) {
 			String manager = XmlUtil.getTextFromNode(child_node);
			if(manager != null)
 				base_project.setManager(manager);
		}

		//Start Date
		child_node = getChildNode(project_node, PROJECT_START_DATE);
		if(child_node != null) {
 			// The start date is both stored and turned into an SNET constraint. Text that doesn't
 			// match the pattern throws ParseException.
 			Date start_date = date_format.parse(XmlUtil.getTextFromNode(child_node));
 			base_project.setConstraint(new SNET(start_date));
			base_project.setStartDate(start_date);
 		}

		//Finish Date
		child_node = getChildNode(project_node, PROJECT_FINISH_DATE);
		if(child_node != null) {
 			Date end_date = date_format.parse(XmlUtil.getTextFromNode(child_node));
 			base_project.setEndDate(end_date);
 		}

		//Critical Slack Limit (in days)
		child_node = getChildNode(project_node, PROJECT_CRITICAL_SLACK_LIMIT);
		if(child_node != null) {
 			// Days are converted to milliseconds: a limit of 2 becomes 172,800,000. storeProject
 			// divides back, dropping any part day.
 			long limit = Long.parseLong(XmlUtil.getTextFromNode(child_node))*86400000L;
			base_project.setCriticalSlackLimit(limit);
		}

		//Currency Unit
		child_node = getChildNode(project_node, PROJECT_CURRENCY_UNIT);
		if(child_node != null) {
 			String currencyUnit = XmlUtil.getTextFromNode(child_node);
			base_project.setCurrencyUnit(currencyUnit);
		}

		//MinutesPerDay
		child_node = getChildNode(project_node, PROJECT_MINUTES_PER_DAY);
		if(child_node != null) {
 			String minutesPerDay = XmlUtil.getTextFromNode(child_node);
 			// Minutes are converted to milliseconds: 480 minutes per day becomes 28,800,000 ms.
 			// MinutesPerWeek below uses the same scale.
 			base_project.getDurationManager().setDuration(DurationManager.DAY,
 			                      Integer.valueOf(minutesPerDay).intValue()*60000L);
		}

		//MinutesPerWeek
		child_node = getChildNode(project_node, PROJECT_MINUTES_PER_WEEK);
		if(child_node != null) {
 			String minutesPerWeek = XmlUtil.getTextFromNode(child_node);
 			base_project.getDurationManager().setDuration(DurationManager.WEEK,
 			                      Integer.valueOf(minutesPerWeek).intValue()*60000L);
		}

		// Calendar Collection
		child_node = getChildNode(project_node, "Calendars");
		if(child_node != null) {
			// This runs before CalendarUID, Resources and Tasks, which look calendars up in
			// calendar_collection. If there is no Calendars element, calendar_collection stays
			// null.
			calendars = CalendarLoader.loadCalendarList(child_node);

			// Create the calendar collection
			calendar_collection = new CalendarCollection(calendars);

			// Update company.
			company.setCalendarList(calendars);
		}

		//Calendar UID
		child_node = getChildNode(project_node, PROJECT_CALENDAR_ID);
		if(child_node != null) {
			// The UID text is parsed as a long and looked up; no match throws an exception with
			// the localized message.
			project_calendar = calendar_collection.getCalendarForId(Long.parseLong(XmlUtil.getTextFromNode(child_node)));
			if(project_calendar == null)
				throw new Exception(I18nTexts.I18N_MESSAGES.getString("project.calendarIDNotFound"));

			company.setCalendarManager(project_calendar);
		}

		// Resource Collection
		child_node = getChildNode(project_node, "Resources");
		if(child_node != null) {
			//Get all resource types from resource root node
			humanResources = ResourceLoader.loadHumanResourceList(company, child_node, calendar_collection);
			materialResources = ResourceLoader.loadMaterialResourceList(company, child_node);
			allResources.addAll(humanResources);
			allResources.addAll(materialResources);

			// Create the wrapping collection
			resource_collection = new ResourceCollection(allResources);

			// Update Collection
			company.setHumanResources(humanResources);
			company.setMaterialResources(materialResources);
 		}

		child_node = getChildNode(project_node, "Tasks");
		if(child_node != null) {
 			// First pass: every task is loaded and registered by id. Dependencies wait for a
 			// second pass, so a predecessor that appears later in the file can still be found.
 			task_collection = new TaskCollection();

			// Insert the base project task
			task_collection.putTaskForId(base_project.getId(), base_project);

			task_node_list = child_node.getChildNodes();
			for(int task_index = 0; task_index < task_node_list.getLength(); task_index++) {
				task_child_node = task_node_list.item(task_index);

				if(task_child_node.getNodeType() != Node.ELEMENT_NODE)
					continue;

				// If the outline number of the task is 0, the task
				// is the artificial root.
				Node outlineNumerNode = getChildNode(task_child_node, "OutlineNumber");
				if ((outlineNumerNode != null) &&
					XmlUtil.getTextFromNode(outlineNumerNode).equals("0"))
					continue;

				// Tasks reported as empty are dropped here and never registered, so later lookups
				// by their UID return null.
				Task task = TaskLoader.loadTask(company, base_project, task_child_node, calendar_collection);

				// Some task information is missing
				if (task.isEmpty())
					continue;

				// A missing end date is derived from the start date plus the duration, converted
				// into working time on the task's calendar, or on a standard calendar if it has
				// none. The last argument is false for milestones.
				if (task.getEndDate() == null) {
					Calendar cal = Calendar.getInstance(company.getTimeZone());
					cal.setTime(task.getStartDate());
            		CalendarManager tc  = task.getCalendar() != null ? task.getCalendar() : CalendarManager.createStandardCalendarInstance();
            		RemainingDuration rd = new RemainingDuration(task.getDuration());
            		tc.convertToWorkingTime(cal, rd, !task.isMilestone());
			    	task.setEndDate(new Date(rd.getEndMilis()));
            	}

				task_collection.putTaskForId(task.getId(), task);

				// For each baseline slot any task fills, the project gets an empty ProjectBaseline
				// at the same index.
				for (int iCnt=0; iCnt<task.getBaselines().length; iCnt++) {
					if (task.getBaselineAt(iCnt) != null)
						base_project.setProjectBaselineAt(iCnt, new ProjectBaseline(null, null));
				}
			}

			for(int task_index = 0; task_index < task_node_list.getLength(); task_index++) {
				task_child_node = task_node_list.item(task_index);

				if(task_child_node.getNodeType() != Node.ELEMENT_NODE)
					continue;

				// Dependencies are resolved against the now complete task collection.
				TaskLoader.loadTaskDependency(company, task_child_node, task_collection);
			}
		}

		child_node = getChildNode(project_node, "Assignments");
		if(child_node != null) {
			// Both collections come from earlier sections; either is null if its section was
			// absent.
			AssignmentLoader assignmentLoader = new AssignmentLoader(task_collection, resource_collection);
			assignmentLoader.loadAssignmentList(company, child_node);
		}

		// Third pass, after assignments: type-driven settings are read only for tasks whose
		// assignment count is above zero.
		if(task_node_list != null) {
			for(int task_index = 0; task_index < task_node_list.getLength(); task_index++) {
				task_child_node = task_node_list.item(task_index);

				if(task_child_node.getNodeType() != Node.ELEMENT_NODE)
					continue;

				// To get the UID for the actual task
				Node temp_node = getChildNode(task_child_node, "UID");
				// Tasks skipped in the first pass are not in the collection, and the null check
				// below passes over them.
				String nodeText = XmlUtil.getTextFromNode(temp_node);
				Task task = task_collection.getTaskForId(Long.parseLong(nodeText));
				if (task == null) {
					continue;
				}
 				if(task.getAssignmentNumber() > 0)
 					TaskLoader.loadTaskTypeDriven(task, task_child_node);

			}
		}

		// Fourth and last pass: completion data is read after the task-type settings.
		if(task_node_list != null) {
			for(int task_index = 0; task_index < task_node_list.getLength(); task_index++) {
				task_child_node = task_node_list.item(task_index);

				if(task_child_node.getNodeType() != Node.ELEMENT_NODE)
					continue;

				// To get the UID for the actual task
				Node temp_node = getChildNode(task_child_node, "UID");
				String nodeText = XmlUtil.getTextFromNode(temp_node);
				Task task = task_collection.getTaskForId(Long.parseLong(nodeText));
				if (task == null)
					continue;
				TaskLoader.loadTaskCompletion(task, task_child_node);
			}
		}

		// Summary values are rolled up into the base project, and then the whole tree from the
		// company root is processed.
		TaskPlanner.computePhaseFromKids(base_project);
		TaskPlanner.forceTree(company.getRootTask(), false);

		// The mode is 2 when the pseudo root is in use and 1 otherwise.
		company.setMultiProject(BuildFlags.MULTIPROJECT ? 2 : 1);

		if(BuildFlags.MULTIPROJECT) {
			return pseudo_root;
		} else {
			return base_project;
		}
	}

	/**
	 * Writes into the document's existing root element, so the document must already have one. The
	 * given task must have both a start and an end date, because formatting a null date throws.
	 */
	public static void storeProject(Document document, Task task) {
		Element title, manager, begin, finish, crslack,
					 calendar, calendarlist, resources, assignlist, tasklist, minDay, minWeek,
					currSym, currDig, currSymPos;

		DateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		title = XmlUtil.createTextElement(document, PROJECT_TITLE, task.getName());
		manager = XmlUtil.createTextElement(document, PROJECT_MANAGER, task.getManagerName());

		begin = XmlUtil.createTextElement(document, PROJECT_START_DATE,
                                           date_format.format(task.getStartDate()));
		finish = XmlUtil.createTextElement(document, PROJECT_FINISH_DATE,
                                           date_format.format(task.getEndDate()));
		// Milliseconds are converted to whole days with truncation: 172,800,000 gives "2", and
		// 100,000,000 gives "1".
		crslack = XmlUtil.createTextElement(document, PROJECT_CRITICAL_SLACK_LIMIT,
                                            ""+task.getCriticalSlackLimit()/86400000L);

    	currSym = XmlUtil.createTextElement(document, PROJECT_CURRENCY_UNIT, task.getCurrencyUnit());
    	// Currency digits and symbol position are written as the fixed value "1", whatever the
    	// task holds.
    	currDig = XmlUtil.createTextElement(document, PROJECT_CURRENCY_DIGITS, "1");
		currSymPos = XmlUtil.createTextElement(document, PROJECT_CURRENCY_SYMBOL_POSITION, "1");

		Long calendar_id;

		// The task's own calendar takes precedence over the company's calendar manager. The UID
		// written is the id plus one, so id 0 is written as "1".
		if (task.getCalendar() != null)
			calendar_id = Long.valueOf(task.getCalendar().getId() + 1L);
		else
			calendar_id = Long.valueOf(task.getCompany().getCalendarManager().getId() + 1L);

		calendar = XmlUtil.createTextElement(document, PROJECT_CALENDAR_ID, calendar_id.toString());

		// Milliseconds back to minutes: 28,800,000 is written as "480".
		minDay = XmlUtil.createTextElement(document, PROJECT_MINUTES_PER_DAY,
		                                   ""+task.getDurationManager().getDuration(DurationManager.DAY)/60000L);

		minWeek = XmlUtil.createTextElement(document, PROJECT_MINUTES_PER_WEEK,
			                                ""+task.getDurationManager().getDuration(DurationManager.WEEK)/60000L);

		calendarlist = CalendarLoader.storeCalendarList(document, task.getCompany());


		// Element containing the task list
		tasklist = document.createElement("Tasks");

		// Storing starts from the given task, which is passed both as the node to write and as the
		// top of the tree.
		TaskLoader.storeTask(document, tasklist, task, "0", 0, task);

		// Contains all tasks
		TaskCollection task_collection = new TaskCollection(task);

		resources =  document.createElement("Resources");
		ResourceLoader.storeHumanResourceList(document, resources, task.getCompany().getHumanResources());
		ResourceLoader.storeMaterialResourceList(document, resources, task.getCompany().getMaterialResources());

		ResourceCollection resource_collection = new ResourceCollection(task.getCompany().getResources());

		AssignmentLoader as = new AssignmentLoader(task_collection, resource_collection);
		assignlist = as.storeAssignmentList(document, task);

		// Elements are appended in this fixed order, which differs from the order they were built;
		// for example, currency digits come before the currency symbol.
		document.getDocumentElement().appendChild(title);
		document.getDocumentElement().appendChild(manager);
		document.getDocumentElement().appendChild(begin);
		document.getDocumentElement().appendChild(finish);
		document.getDocumentElement().appendChild(crslack);
		document.getDocumentElement().appendChild(minDay);
		document.getDocumentElement().appendChild(minWeek);
		document.getDocumentElement().appendChild(currDig);
		document.getDocumentElement().appendChild(currSym);
		document.getDocumentElement().appendChild(currSymPos);
		document.getDocumentElement().appendChild(calendar);
		document.getDocumentElement().appendChild(calendarlist);
		document.getDocumentElement().appendChild(tasklist);
		document.getDocumentElement().appendChild(resources);
		document.getDocumentElement().appendChild(assignlist);
	}
}
