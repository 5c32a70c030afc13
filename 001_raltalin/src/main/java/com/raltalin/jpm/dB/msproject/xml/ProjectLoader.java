/*
 * Builds a company's project task tree from an XML Project element and writes such a tree back.
 * loadProject creates the project task, plus an all-projects root above it when the multiproject
 * build flag is set, and reads the header fields. It then hands the Calendars, Resources, Tasks
 * and Assignments sections to CalendarLoader, ResourceLoader, TaskLoader and AssignmentLoader in
 * that order, because each later step looks objects up in collections built by earlier ones.
 * storeProject creates the same header fields and section lists and appends them to the document
 * element.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.core.baseline.Baseline;
import com.raltalin.jpm.common.gwt.core.baseline.ProjectBaseline;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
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
	 * Returns the first element child with exactly this tag name, or null; non-element children
	 * are ignored.
	 */
	private static Node getChildNode(final Node parent, final String name) {
		NodeList nodesList = parent.getChildNodes();
		for (int i = 0; i < nodesList.getLength(); i++) {
			Node child = nodesList.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(name) == 0)
				return child;
		}
		return null;

	}

	public static Task loadProject(final Node projectNode, final Company company) throws Exception {
		// Parse errors here are thrown out of loadProject, unlike BaselineLoader, which logs them
		// and continues.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		// Both tasks get fresh ids from the company generator. The project's id is then replaced
		// with 0, the key it is registered under in the task collection.
		Task rootTask = new Task(company.getIdGenerator().getNewId(), I18nTexts.I18N_RP.getString("other.allProjects"),
				company.getTimeZone());
		Task project = new Task(company.getIdGenerator().getNewId(), I18nTexts.I18N_RP.getString("project"),
				company.getTimeZone());
		project.setCompany(company);
		project.setId(0);
		// The same flag decides what is returned at the end: the all-projects root with the
		// project as its child, or the project itself as the company root.
		if (BuildFlags.MULTIPROJECT) {
			company.setRootTask(rootTask);
			rootTask.setCompany(company);
			rootTask.addChild(project);
		} else {
			company.setRootTask(project);
		}

		Date projectStartDate = Calendar.getInstance(company.getTimeZone()).getTime();
		long defaultCriticalSlackLimit = 0;
		CalendarManager defaultCalendar = CalendarManager.createStandardCalendarInstance();
		// No cost resources are read, so costResourceList stays empty and is handed to the company
		// as an empty list.
		List companyCalendarList = new LinkedList();
		List humanResourceList = new LinkedList();
		List materialResourceList = new LinkedList();
		List costResourceList = new LinkedList();
		// These collections stay null when their XML sections are absent and are passed on to the
		// loaders as they are.
		TaskCollection tc = null;
		ResourceCollection rc = null;
		CalendarCollection cc = null;

		Node projectNameNode = getChildNode(projectNode, PROJECT_TITLE);
		if (projectNameNode != null)
			project.setName(XmlUtil.getTextFromNode(projectNameNode));

		Node projectManagerNode = getChildNode(projectNode, PROJECT_MANAGER);
		if (projectManagerNode != null) {
			String put = XmlUtil.getTextFromNode(projectManagerNode);
			if (put != null)
				project.setManager(put);
		}

		Node projectStartDateNode = getChildNode(projectNode, PROJECT_START_DATE);
		if (projectStartDateNode != null) {
			String spsd = XmlUtil.getTextFromNode(projectStartDateNode);
			// The start date becomes both the project's start and an SNET constraint on it.
			projectStartDate = dateFormat.parse(spsd);
			project.setConstraint(new SNET(projectStartDate));
			project.setStartDate(projectStartDate);
		}

		Node projectEndDateNode = getChildNode(projectNode, PROJECT_FINISH_DATE);
		if (projectEndDateNode != null) {
			String spped = XmlUtil.getTextFromNode(projectEndDateNode);
			Date pped = dateFormat.parse(spped);
			project.setEndDate(pped);
		}

		Node projectCriticalSlackLimitNode = getChildNode(projectNode, PROJECT_CRITICAL_SLACK_LIMIT);
		if (projectCriticalSlackLimitNode != null) {
			// The limit is read in whole days and kept in milliseconds, e.g. 2 becomes
			// 2*24*3600*1000 = 172800000; storeProject divides by 86400000 to get 2 back.
			defaultCriticalSlackLimit = Long.parseLong(XmlUtil.getTextFromNode(projectCriticalSlackLimitNode));
			project.setCriticalSlackLimit(defaultCriticalSlackLimit * 24 * 3600 * 1000);
		}

		// The CurrencySymbol element supplies the currency unit; CurrencyDigits and
		// CurrencySymbolPosition are not read.
		Node projectCurrencyDigitsNode = getChildNode(projectNode, PROJECT_CURRENCY_UNIT);
		if (projectCurrencyDigitsNode != null)
			project.setCurrencyUnit(XmlUtil.getTextFromNode(projectCurrencyDigitsNode));

		Node projectHoursPerDayNode = getChildNode(projectNode, PROJECT_MINUTES_PER_DAY);
		if (projectHoursPerDayNode != null) {
			String sdd = XmlUtil.getTextFromNode(projectHoursPerDayNode);
			// Minutes are turned into milliseconds for the "d" unit, e.g. 480 gives 28800000. The
			// long literal 60000L makes the product long arithmetic.
			project.getDurationManager().setDuration("d", Integer.valueOf(sdd).intValue() * 60000L);
		}

		Node projectHoursPerWeekNode = getChildNode(projectNode, PROJECT_MINUTES_PER_WEEK);
		if (projectHoursPerWeekNode != null) {
			String sdd = XmlUtil.getTextFromNode(projectHoursPerWeekNode);
			// The same conversion applies to the "w" unit, e.g. 2400 minutes gives 144000000 ms.
			project.getDurationManager().setDuration("w", Integer.valueOf(sdd).intValue() * 60000L);
		}

		Node calendarListNode = getChildNode(projectNode, "Calendars");
		if (calendarListNode != null) {
			// Calendars are loaded before CalendarUID and the resources are read, since both look
			// calendars up in cc.
			companyCalendarList = CalendarLoader.loadCalendarList(calendarListNode);
			cc = new CalendarCollection(companyCalendarList);
			company.setCalendarList(companyCalendarList);
		}

		Node calendarIdNode = getChildNode(projectNode, PROJECT_CALENDAR_ID);
		if (calendarIdNode != null) {
			// An id with no matching calendar aborts the load with a localized message.
			defaultCalendar = cc.getCalendarForId(Long.parseLong(XmlUtil.getTextFromNode(calendarIdNode)));
			if (defaultCalendar == null)
				throw new Exception(I18nTexts.I18N_MESSAGES.getString("project.calendarIDNotFound"));
			company.setCalendarManager(defaultCalendar);
		}

		Node resourceListNode = getChildNode(projectNode, "Resources");
		if (resourceListNode != null) {
			// Human resources get cc so they can resolve calendars, while material resources do
			// not. The merged list in rc is what AssignmentLoader later resolves resource ids
			// against.
			humanResourceList = ResourceLoader.loadHumanResourceList(company, resourceListNode, cc);
			materialResourceList = ResourceLoader.loadMaterialResourceList(company, resourceListNode);
			List resourceList = new LinkedList(humanResourceList);
			resourceList.addAll(materialResourceList);
			resourceList.addAll(costResourceList);
			rc = new ResourceCollection(resourceList);
			company.setHumanResources(humanResourceList);
			company.setMaterialResources(materialResourceList);
			company.setCostResources(costResourceList);
		}

		Node taskListNode = getChildNode(projectNode, "Tasks");

		if (taskListNode != null) {
			// Tasks are read in two passes: the first creates and registers every task, and the
			// second loads dependencies, so a predecessor that appears later in the list can still
			// be found in tc.
			tc = new TaskCollection();
			tc.putTaskForId(project.getId(), project);
			NodeList kids = taskListNode.getChildNodes();
			// create all tasks first
			for (int i = 0; i < kids.getLength(); i++) {
				Node taskNode = kids.item(i);
				if (taskNode.getNodeType() == Node.ELEMENT_NODE) {
					// check for outline Number on root task
					Node outlineNumberNode = getChildNode(taskNode, "OutlineNumber");
					if (outlineNumberNode != null) {
						String oid = XmlUtil.getTextFromNode(outlineNumberNode);
						if (oid.equals("0"))
							// this is the root task
							continue;
					}
					Task t = TaskLoader.loadTask(company, project, taskNode, cc);
					// Empty tasks are never put into tc, so the later passes find null for their
					// UID and skip them.
					if (!t.isEmpty()) {
						// compute a missing end date from start and duration
						if (t.getEndDate() == null) {
							// A missing end date is found by counting the duration forward in
							// working time from the start, in the company time zone. This uses the
							// task's own calendar or else a fresh standard calendar, not the
							// project's default calendar; the last argument is true for
							// non-milestones.
							Calendar endDateCalendar = Calendar.getInstance(company.getTimeZone());
							endDateCalendar.setTime(t.getStartDate());
							CalendarManager defaultCalendarManager;
							if (t.getOwnCalendar() != null)
								defaultCalendarManager = t.getOwnCalendar();
							else
								defaultCalendarManager = CalendarManager.createStandardCalendarInstance();
							RemainingDuration rd = new RemainingDuration(t.getDuration());
							defaultCalendarManager.convertToWorkingTime(endDateCalendar, rd, !t.isMilestone());
							t.setEndDate(new Date(rd.getEndMilis()));
						}

						// add a database entry for this task
						tc.putTaskForId(t.getId(), t);

						// mark the baseline slots used by the task on the project
						for (int bi = 0; bi < t.getBaselines().length; bi++) {
							Baseline b = t.getBaselineAt(bi);
							if (b != null)
								project.setProjectBaselineAt(bi, new ProjectBaseline(null, null));
						}
					}
				}
			}
			// parse dependencies
			for (int i = 0; i < kids.getLength(); i++) {
				Node taskNode = kids.item(i);
				if (taskNode.getNodeType() == Node.ELEMENT_NODE)
					TaskLoader.loadTaskDependency(company, taskNode, tc);
			}
		}

		// Assignments come after tasks and resources because AssignmentLoader resolves ids through
		// tc and rc.
		Node assignmentListNode = getChildNode(projectNode, "Assignments");
		if (assignmentListNode != null) {
			AssignmentLoader al = new AssignmentLoader(tc, rc);
			al.loadAssignmentList(company, assignmentListNode);
		}

		// This third pass must follow the assignments, since only then is it known which tasks
		// have at least one assignment and get type-driven data.
		if (taskListNode != null) {
			NodeList kids = taskListNode.getChildNodes();
			for (int i = 0; i < kids.getLength(); i++) {
				Node taskNode = kids.item(i);
				if (taskNode.getNodeType() == Node.ELEMENT_NODE) {
					Task t = tc.getTaskForId(Long.parseLong(XmlUtil.getTextFromNode(
							getChildNode(taskNode, "UID"))));
					if (t != null && t.getAssignmentNumber() > 0)
						TaskLoader.loadTaskTypeDriven(t, taskNode);
				}
			}
		}

		// Completion is applied last, after the type-driven data has been loaded for every task.
		if (taskListNode != null) {
			NodeList kids = taskListNode.getChildNodes();
			for (int i = 0; i < kids.getLength(); i++) {
				Node taskNode = kids.item(i);
				if (taskNode.getNodeType() == Node.ELEMENT_NODE) {
					Task t = tc.getTaskForId(Long.parseLong(XmlUtil.getTextFromNode(
							getChildNode(taskNode, "UID"))));
					if (t != null)
						TaskLoader.loadTaskCompletion(t, taskNode);
				}
			}
		}

		// Once every task is loaded, the project's phase is computed from its children, and then
		// forceTree runs over the company root.
		TaskPlanner.computePhaseFromKids(project);

		TaskPlanner.forceTree(company.getRootTask(), false);

		// 2 marks multiproject mode and 1 a single project.
		company.setMultiProject(BuildFlags.MULTIPROJECT ? 2 : 1);

		if (BuildFlags.MULTIPROJECT)
			return rootTask;
		else
			return project;
	}

	/**
	 * Every element is created first and appended at the end, so the document element receives
	 * them in one fixed order.
	 */
	public static void storeProject(final Document xmlDocument, final Task rootTask) {
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Element projectNameNode = XmlUtil.createTextElement(xmlDocument, PROJECT_TITLE, rootTask.getName());
		Element projectManagerNode = XmlUtil.createTextElement(xmlDocument, PROJECT_MANAGER,
				rootTask.getManagerName());
		Element projectStartDateNode = XmlUtil.createTextElement(xmlDocument, PROJECT_START_DATE,
				dateFormat.format(rootTask.getStartDate()));
		Element projectEndDateNode = XmlUtil.createTextElement(xmlDocument, PROJECT_FINISH_DATE,
				dateFormat.format(rootTask.getEndDate()));
		Element projectCriticalSlackLimitNode = XmlUtil.createTextElement(xmlDocument,
				PROJECT_CRITICAL_SLACK_LIMIT, "" + rootTask.getCriticalSlackLimit() / 86400000L);
		Element projectCurrencyNode = XmlUtil.createTextElement(xmlDocument, PROJECT_CURRENCY_UNIT,
				rootTask.getCurrencyUnit());
		// Currency digits and symbol position are always written as "1", whatever the task holds.
		Element projectCurrencyDigitsNode = XmlUtil.createTextElement(xmlDocument, PROJECT_CURRENCY_DIGITS, "1");
		Element projectCurrencySymbolNode = XmlUtil.createTextElement(xmlDocument,
				PROJECT_CURRENCY_SYMBOL_POSITION, "1");
		Long calendarId;
		// The written id is the calendar's id plus one, taken from the task's own calendar or else
		// the company calendar.
		if (rootTask.getOwnCalendar() != null)
			calendarId = rootTask.getOwnCalendar().getId() + 1L;
		else
			calendarId = rootTask.getCompany().getCalendarManager().getId() + 1L;
		Element calendarNode = XmlUtil.createTextElement(xmlDocument, PROJECT_CALENDAR_ID, "" + calendarId);
		Element projectHoursPerDayNode = XmlUtil.createTextElement(xmlDocument, PROJECT_MINUTES_PER_DAY,
				"" + rootTask.getDurationManager().getDuration("d") / 60000L);
		Element projectHoursPerWeekNode = XmlUtil.createTextElement(xmlDocument, PROJECT_MINUTES_PER_WEEK,
				"" + rootTask.getDurationManager().getDuration("w") / 60000L);

		Element calendarListNode = CalendarLoader.storeCalendarList(xmlDocument, rootTask.getCompany());

		Element taskListNode = xmlDocument.createElement("Tasks");
		// The task list is written recursively starting from rootTask, with "0" as its outline
		// number.
		TaskLoader.storeTask(xmlDocument, taskListNode, rootTask, "0", 0, rootTask);
		// The task and resource collections give AssignmentLoader the lookups it needs to write
		// assignments by id.
		TaskCollection tc = new TaskCollection(rootTask);

		Element resourceListNode = xmlDocument.createElement("Resources");
		ResourceLoader.storeHumanResourceList(xmlDocument, resourceListNode, rootTask.getCompany().getHumanResources());
		ResourceLoader.storeMaterialResourceList(xmlDocument, resourceListNode,
				rootTask.getCompany().getMaterialResources());
		ResourceLoader.storeCostResourceList(xmlDocument, resourceListNode, rootTask.getCompany().getCostResources());
		ResourceCollection rc = new ResourceCollection(rootTask.getCompany().getResources());

		AssignmentLoader al = new AssignmentLoader(tc, rc);
		Element assignmentListNode = al.storeAssignmentList(xmlDocument, rootTask);

		// The order is: header fields, calendar UID, Calendars, Tasks, Resources, Assignments;
		// CurrencyDigits is written before CurrencySymbol.
		xmlDocument.getDocumentElement().appendChild(projectNameNode);
		xmlDocument.getDocumentElement().appendChild(projectManagerNode);
		xmlDocument.getDocumentElement().appendChild(projectStartDateNode);
		xmlDocument.getDocumentElement().appendChild(projectEndDateNode);
		xmlDocument.getDocumentElement().appendChild(projectCriticalSlackLimitNode);
		xmlDocument.getDocumentElement().appendChild(projectHoursPerDayNode);
		xmlDocument.getDocumentElement().appendChild(projectHoursPerWeekNode);
		xmlDocument.getDocumentElement().appendChild(projectCurrencyDigitsNode);
		xmlDocument.getDocumentElement().appendChild(projectCurrencyNode);
		xmlDocument.getDocumentElement().appendChild(projectCurrencySymbolNode);
		xmlDocument.getDocumentElement().appendChild(calendarNode);
		xmlDocument.getDocumentElement().appendChild(calendarListNode);
		xmlDocument.getDocumentElement().appendChild(taskListNode);
		xmlDocument.getDocumentElement().appendChild(resourceListNode);
		xmlDocument.getDocumentElement().appendChild(assignmentListNode);
	}

}
