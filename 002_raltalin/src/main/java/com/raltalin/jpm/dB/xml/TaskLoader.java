/*
 * Reads and writes the XML form of a task tree: loadTask turns a task or empty-task element and
 * its nested task-list into Task objects, recursing through loadTaskList, while storeTask does the
 * reverse through storeTaskList. Loading happens in several passes over the same XML: loadTask
 * builds the tree and sets most fields, and loadTaskDirty, loadTaskCompletion and
 * loadTaskWorkDuration later walk the same nodes again, pairing each task element with the already
 * built child at the same position, so they need a tree that loadTask built from that node. On
 * store, a user and the privacy settings decide what is written: hidden non-root tasks are
 * dropped, their invisible predecessors are written as external task elements, and costs, notes,
 * work figures and project details are blanked or left out. Unit, status and accrual values travel
 * as short text codes that load and store translate in both directions.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ClientCollection;
import com.raltalin.jpm.dB.PrivacyManager;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static and the only fields are string constants, so each call works only on the
 * nodes, tasks and collections passed in and on PrivacyManager.getInstance().
 */
public class TaskLoader {

	/**
	 * Text codes for the three accrual modes; loadTask maps them to Task.START, Task.PRORATED and
	 * Task.END, and storeTask maps back, writing accrual-prorated for any other value.
	 */
	private static final String ACCRUAL_START = "accrual-start";
	private static final String ACCRUAL_PRORATED = "accrual-prorated";
	private static final String ACCRUAL_END = "accrual-end";
	/**
	 * Status labels are stored verbatim in task-status; the two awaiting labels are also compared
	 * directly against Task.getStatus() on store and passed unchanged to setStatus on load.
	 */
	private static final String PLANNING = "Planning";
	private static final String IN_PROGRESS = "In progress";
	private static final String ON_HOLD = "On hold";
	private static final String CLOSED = "Closed";
	private static final String AWAITING_APPROVAL = "Awaiting Approval";
	private static final String AWAITING_CLOSURE = "Awaiting Closure";
	private static final String TASK_LIST = "task-list";
	/**
	 * Element name for a normal task; empty-task marks a row that carries only its ids. Both names
	 * count as one child position when the list passes pair XML elements with tree children.
	 */
	public static final String TASK = "task";
	private static final String TASK_EMPTY = "empty-task";
	private static final String DEFAULT_FORCED_WORKING = "default-forced-working";
	private static final String DEFAULT_WORK_DRIVEN = "default-work-driven";
	private static final String DEFAULT_FIXED_UNITS = "default-fixed-units";
	private static final String TASK_DIRTY = "task-dirty";
	private static final String TASK_EXTERNAL = "task-external";
	private static final String TASK_SPLIT = "split-task";
	private static final String TASK_CONFLICT = "conflict-task";
	private static final String TASK_NAME = "task-name";
	private static final String TASK_DURATION_UNIT = "task-unit";
	private static final String TASK_WORK_UNIT = "task-work-unit";
	private static final String TASK_CURRENCY_UNIT = "task-currency-unit";
	private static final String TASK_FIXED_COST = "task-fixed-cost";
	private static final String TASK_ACCRUAL = "task-accrual";
	private static final String PROJECT_STATUS = "task-status";
	private static final String TASK_ID = "task-id";
	private static final String TASK_UNIQUE_ID = "task-unique-id";
	private static final String TASK_CALENDAR_ID = "task-calendar-id";
	private static final String TASK_CLIENT_ID = "task-client-id";
	private static final String TASK_NOTES = "task-notes";
	private static final String TASK_LOOK = "task-look";
	private static final String TASK_BAR_COLOR = "task-bar-color";
	private static final String USE_BAR_COLOR = "use-bar-color";
	private static final String TASK_FORCED_WORKING = "task-forced-working";
	private static final String TASK_DURATION = "task-duration";
	private static final String TASK_WORK_DURATION = "task-work-duration";
	private static final String TASK_PERCENT_COMPLETE = "task-percent-complete";
	private static final String TASK_WORK_PERCENT_COMPLETE = "task-work-percent-complete";
	private static final String TASK_CONSTRAINT = "task-constraint";
	private static final String TASK_START_DATE = "task-start-date";
	private static final String TASK_END_DATE = "task-end-date";
	private static final String TASK_COMPLETION_DATE = "task-completion-date";
	private static final String TASK_DEADLINE = "task-deadline";
	private static final String TASK_EFFORT_DRIVEN = "task-effort-driven";
	private static final String TASK_FIXED_UNITS = "task-fixed-units";
	private static final String PROJECT = "project";
	private static final String PROJECT_CODE = "project-code";
	private static final String PROJECT_MANAGER = "project-manager";
	private static final String ASSIGNED_PROJECT_MANAGER = "assigned-project-manager";
	private static final String INTERESTED_USERS_LIST = "interested-users-list";
	private static final String USER = "user";
	private static final String USER_UNIQUE_ID = "unique-id";
	private static final String USER_FIRST_NAME = "first-name";
	private static final String USER_LAST_NAME = "last-name";
	private static final String PROJECT_DESCRIPTION = "project-description";
	private static final String PROJECT_ASSUMPTIONS = "project-assumptions";
	private static final String PROJECT_CONSTRAINTS = "project-constraints";
	private static final String PROJECT_CRITICAL_SLACK_LIMIT = "project-critical-slack-limit";
	private static final String PROJECT_CRITICAL_SLACK_UNIT = "project-critical-slack-unit";
	private static final String PROJECT_BUDGET = "project-budget";
	private static final String EXPANDED_GANTT = "expanded-gantt";

	/**
	 * Returns the first element child with exactly this name, or null; text nodes are skipped and
	 * later duplicates are ignored, so of two task-name children only the first is loaded.
	 */
	private static Node getChildNode(final Node p_node, final String p_name) {
		final NodeList childs = p_node.getChildNodes();
		for (int i = 0; i < childs.getLength(); ++i) {
			final Node child = childs.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(p_name) == 0) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Builds the child tasks of parent from a task-list element, one Task per task or empty-task
	 * child in document order, skipping other element names and text nodes. A node that is not a
	 * task-list element throws, and a task-list without task children gives an empty list.
	 */
	private static List loadTaskList(final Task parent, final Company company, final Node p_node,
			final CalendarCollection calendar_db, final ClientCollection client_db) throws RuntimeException {
		List ret = null;
		if (p_node.getNodeType() == Node.ELEMENT_NODE && p_node.getNodeName().compareTo(TASK_LIST) == 0) {
			ret = new LinkedList();
			final NodeList childs = p_node.getChildNodes();
			for (int i = 0; i < childs.getLength(); ++i) {
				final Node child = childs.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().compareTo(TASK) == 0 || child.getNodeName().compareTo(TASK_EMPTY) == 0) {
						ret.add(loadTask(parent, company, child, calendar_db, client_db));
					}
				}
			}
		} else {
			throw new RuntimeException("Invalid node: not '" + TASK_LIST + "'");
		}
		return ret;
	}

	/**
	 * Reads every user child of p_node into a User in document order; other children are ignored,
	 * and an element with no users yields an empty list.
	 */
	public static List<User> loadStakeholdersList(Node p_node) {
		final List result = new LinkedList();

		final NodeList childs = p_node.getChildNodes();
		for (int i = 0; i < childs.getLength(); ++i) {
			final Node child = childs.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(USER) == 0) {
				result.add(loadUser(child));
			}
		}

		return result;
	}

	/**
	 * Builds one Task from a task or empty-task element and then recurses into its task-list, so
	 * the whole subtree is created in one call. Only fields that have an element are set; a
	 * missing element leaves what the constructor or earlier steps chose. Completion, work,
	 * duration and dirty values are not read here but by the separate passes further down.
	 * Malformed numbers in ids, budget, cost or slack throw NumberFormatException out of this
	 * method.
	 */
	public static Task loadTask(final Task parent, final Company company, final Node p_node,
			final CalendarCollection calendar_db, final ClientCollection client_db) {
		Node child = null;
		double fixed_cost = 0.0d;
		String name = "";
		String unit = "";
		String work_unit = "";
		String currency_unit = "";
		String accrual = Task.PRORATED;
		List task_list = new LinkedList();
		List atl = new LinkedList();
		List l = new LinkedList();
		int j = 0;
		final Task ret = new Task(Long.MIN_VALUE);
		ret.setParent(parent);
		// The element name alone decides emptiness; only a non-empty task gets the company, and
		// later steps use isEmpty to skip the default ASAP constraint.
		if (p_node.getNodeName().compareTo(TASK) == 0) {
			ret.setEmpty(false);
			ret.setCompany(company);
		} else {
			ret.setEmpty(true);
		}
		// Project-only settings are read just when a project element is present and its text
		// parses as true; Boolean.parseBoolean treats anything but a case-insensitive true, null
		// included, as false.
		child = getChildNode(p_node, PROJECT);
		if (child != null) {
			boolean is_project = Boolean.parseBoolean(XmlUtil.getTextFromNode(child));
			ret.setProject(is_project);
			if (is_project) {
				child = getChildNode(p_node, "pattern");
				if (child != null) {
					try {
						ret.setCustomPattern(CalendarLoader.loadDayPattern(child));
					} catch (InvalidOperationException e) {
					}
				}
				child = getChildNode(p_node, DEFAULT_FORCED_WORKING);
				if (child != null) {
					ret.setDefaultForcedWorking(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
				}
				child = getChildNode(p_node, DEFAULT_WORK_DRIVEN);
				if (child != null) {
					ret.setDefaultWorkDriven(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
				}
				child = getChildNode(p_node, DEFAULT_FIXED_UNITS);
				if (child != null) {
					ret.setDefaultFixedUnits(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
				}
				// The project start date comes from the date of the stored constraint; the same
				// task-constraint element is loaded again further down as the task's own
				// constraint. Without it the start is the current time in the company's time zone,
				// which needs company to be non-null.
				child = getChildNode(p_node, TASK_CONSTRAINT);
				if (child != null) {
					ret.setProjectStartDate(ConstraintLoader.loadConstraint(child).getDate());
				} else {
					ret.setProjectStartDate(Calendar.getInstance(company.getTimeZone()).getTime());
				}
				child = getChildNode(p_node, PROJECT_CODE);
				if (child != null) {
					String code = XmlUtil.getTextFromNode(child);
					if (code != null) {
						ret.setCode(code);
					}
				}

				child = getChildNode(p_node, PROJECT_BUDGET);
				if (child != null) {
					// Double.parseDouble throws on missing or non-numeric text, which ends the
					// whole load; text such as 1500.5 sets a budget of 1500.5.
					double budget = Double.parseDouble(XmlUtil.getTextFromNode(child));
					ret.setCostBudget(budget);
				}

				child = getChildNode(p_node, PROJECT_MANAGER);
				if (child != null) {
					String manager = XmlUtil.getTextFromNode(child);
					if (manager != null) {
						ret.setManager(manager);
					}
				}

				// Every user child of assigned-project-manager is passed to assignProjectManager
				// in order; storeTask writes at most one user here.
				child = getChildNode(p_node, ASSIGNED_PROJECT_MANAGER);
				if (child != null) {
					final NodeList childs = child.getChildNodes();
					for (int i = 0; i < childs.getLength(); ++i) {
						final Node child_local = childs.item(i);
						if (child_local.getNodeType() == Node.ELEMENT_NODE
								&& child_local.getNodeName().compareTo(USER) == 0) {
							ret.assignProjectManager(loadUser(child_local));
						}
					}
				}

				child = getChildNode(p_node, INTERESTED_USERS_LIST);
				if (child != null) {
					ret.setInterestedUsers(loadStakeholdersList(child));
				}

				// The client is looked up by id in client_db, so the text must parse as a long or
				// the load fails.
				child = getChildNode(p_node, TASK_CLIENT_ID);
				if (child != null) {
					ret.setClient(
							client_db.getClientForId(Long.parseLong(XmlUtil.getTextFromNode(child))));
				}

				child = getChildNode(p_node, PROJECT_CRITICAL_SLACK_LIMIT);
				if (child != null) {
					ret.setCriticalSlackLimit(Long.parseLong(XmlUtil.getTextFromNode(child)));
				}

				// Single-letter codes map to DurationManager units, with mo for months kept apart
				// from m for minutes; an unknown code leaves the slack unit unchanged. storeTask
				// writes the reverse mapping.
				child = getChildNode(p_node, PROJECT_CRITICAL_SLACK_UNIT);
				if (child != null) {
					String sU = XmlUtil.getTextFromNode(child);
					if (sU.equals("m")) {
						ret.setCriticalSlackUnit(DurationManager.MINUTE);
					} else if (sU.equals("h")) {
						ret.setCriticalSlackUnit(DurationManager.HOUR);
					} else if (sU.equals("d")) {
						ret.setCriticalSlackUnit(DurationManager.DAY);
					} else if (sU.equals("w")) {
						ret.setCriticalSlackUnit(DurationManager.WEEK);
					} else if (sU.equals("mo")) {
						ret.setCriticalSlackUnit(DurationManager.MONTH);
					} else if (sU.equals("y")) {
						ret.setCriticalSlackUnit(DurationManager.YEAR);
					}
				}

				// Duration unit definitions are loaded straight into the project's own
				// DurationManager instead of being returned.
				child = getChildNode(p_node, "units-duration");
				if (child != null) {
					DurationUnitLoader.loadDurationUnits(child, ret.getDurationManager());
				}

				child = getChildNode(p_node, PROJECT_DESCRIPTION);
				if (child != null) {
					String d = XmlUtil.getTextFromNode(child);
					if (d != null) {
						ret.setDescription(d);
					}
				}

				child = getChildNode(p_node, PROJECT_ASSUMPTIONS);
				if (child != null) {
					String a = XmlUtil.getTextFromNode(child);
					if (a != null) {
						ret.setAssumptions(a);
					}
				}

				child = getChildNode(p_node, PROJECT_CONSTRAINTS);
				if (child != null) {
					String c = XmlUtil.getTextFromNode(child);
					if (c != null) {
						ret.setConstraints(c);
					}
				}

				// Risks are built with the project as their owner and then added one by one in the
				// order RiskLoader returns them.
				child = getChildNode(p_node, "risk-list");
				if (child != null) {
					final List<Risk> risks = RiskLoader.loadRiskList(company, ret, child);
					for (Risk risk : risks) {
						ret.addRisk(risk);
					}
				}

				child = getChildNode(p_node, "project-baseline-list");
				if (child != null) {
					BaselineLoader.loadProjectBaselineList(ret, child);
				}
			}
		}
		// A task-name element whose text comes back null gives an empty name; no element at all
		// leaves the name untouched.
		child = getChildNode(p_node, TASK_NAME);
		if (child != null) {
			name = XmlUtil.getTextFromNode(child);
			if (name != null) {
				ret.setName(name);
			} else {
				ret.setName("");
			}
		}
		// Links are read for every kind of task, while storeTask writes a project's links inside
		// its permission-gated project block and a plain task's only when the user may see task
		// documents.
		child = getChildNode(p_node, "link-list");
		if (child != null) {
			final List links = LinkLoader.loadLinkList(ret, child);
			Iterator i = links.iterator();
			while (i.hasNext()) {
				ret.addLink((Link) i.next());
			}
		}
		child = getChildNode(p_node, TASK_EXTERNAL);
		if (child != null) {
			ret.setExternal(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
		}
		child = getChildNode(p_node, TASK_CONFLICT);
		if (child != null) {
			ret.setConflict(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)), false);
		}
		child = getChildNode(p_node, EXPANDED_GANTT);
		if (child != null) {
			ret.setExpanded(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
		}
		// Same code table as the slack unit: task-unit text w sets DurationManager.WEEK, while an
		// unknown code such as x keeps the task's existing unit.
		child = getChildNode(p_node, TASK_DURATION_UNIT);
		if (child != null) {
			String u = XmlUtil.getTextFromNode(child);
			if (u.equals("m")) {
				ret.setDurationUnit(DurationManager.MINUTE);
			} else if (u.equals("h")) {
				ret.setDurationUnit(DurationManager.HOUR);
			} else if (u.equals("d")) {
				ret.setDurationUnit(DurationManager.DAY);
			} else if (u.equals("w")) {
				ret.setDurationUnit(DurationManager.WEEK);
			} else if (u.equals("mo")) {
				ret.setDurationUnit(DurationManager.MONTH);
			} else if (u.equals("y")) {
				ret.setDurationUnit(DurationManager.YEAR);
			}
		}
		// The work unit uses the same codes as the duration unit and is written back through the
		// same table, with d for anything unknown.
		child = getChildNode(p_node, TASK_WORK_UNIT);
		if (child != null) {
			String u = XmlUtil.getTextFromNode(child);
			if (u.equals("m")) {
				ret.setWorkUnit(DurationManager.MINUTE);
			} else if (u.equals("h")) {
				ret.setWorkUnit(DurationManager.HOUR);
			} else if (u.equals("d")) {
				ret.setWorkUnit(DurationManager.DAY);
			} else if (u.equals("w")) {
				ret.setWorkUnit(DurationManager.WEEK);
			} else if (u.equals("mo")) {
				ret.setWorkUnit(DurationManager.MONTH);
			} else if (u.equals("y")) {
				ret.setWorkUnit(DurationManager.YEAR);
			}
		}
		child = getChildNode(p_node, TASK_CURRENCY_UNIT);
		if (child != null) {
			currency_unit = XmlUtil.getTextFromNode(child);
			ret.setCurrencyUnit(currency_unit);
		}
		// storeTask may have written 0.0 here when costs were hidden, so such a file reloads with
		// a zero fixed cost.
		child = getChildNode(p_node, TASK_FIXED_COST);
		if (child != null) {
			fixed_cost = Double.parseDouble(XmlUtil.getTextFromNode(child));
			ret.setFixedCost(fixed_cost);
		}
		// The three known codes become Task constants; any other text goes unchanged to
		// setAccrual, while storeTask would write such a value back as accrual-prorated.
		child = getChildNode(p_node, TASK_ACCRUAL);
		if (child != null) {
			accrual = XmlUtil.getTextFromNode(child);
			if (accrual.equals(ACCRUAL_START)) {
				ret.setAccrual(Task.START);
			} else if (accrual.equals(ACCRUAL_PRORATED)) {
				ret.setAccrual(Task.PRORATED);
			} else if (accrual.equals(ACCRUAL_END)) {
				ret.setAccrual(Task.END);
			} else {
				ret.setAccrual(accrual);
			}
		}
		// The status element is read for any task, but storeTask writes it only for projects.
		child = getChildNode(p_node, PROJECT_STATUS);
		if (child != null) {
			String status = XmlUtil.getTextFromNode(child);
			// Any status text other than the five listed, including "Closed" itself, becomes
			// CLOSED. On store, an unrecognised status is written as "Planning".
			if (status.equals(PLANNING)) {
				ret.setStatus(Task.PLANNING);
			} else if (status.equals(IN_PROGRESS)) {
				ret.setStatus(Task.IN_PROGRESS);
			} else if (status.equals(ON_HOLD)) {
				ret.setStatus(Task.ON_HOLD);
			} else if (status.equals(AWAITING_APPROVAL) || status.equals(AWAITING_CLOSURE)) {
				ret.setStatus(status);
			} else {
				ret.setStatus(Task.CLOSED);
			}
		}
		child = getChildNode(p_node, TASK_ID);
		if (child != null) {
			ret.setId(Long.parseLong(XmlUtil.getTextFromNode(child)));
		}
		child = getChildNode(p_node, TASK_UNIQUE_ID);
		if (child != null) {
			// A task without a task-unique-id element gets Long.MIN_VALUE. storeTask writes the
			// unique id only when BuildFlags.SAVE_UID is set, so files saved without it load with
			// this value.
			ret.setUniqueId(Long.parseLong(XmlUtil.getTextFromNode(child)));
		} else {
			ret.setUniqueId(Long.MIN_VALUE);
		}
		// The calendar is resolved by id from calendar_db, so that collection must already hold
		// the calendars the file refers to.
		child = getChildNode(p_node, TASK_CALENDAR_ID);
		if (child != null) {
			ret.setCalendar(calendar_db.getCalendarForId(Long.parseLong(XmlUtil.getTextFromNode(child))));
		}
		child = getChildNode(p_node, TASK_FORCED_WORKING);
		if (child != null) {
			ret.setForcedWorking(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
		}
		child = getChildNode(p_node, TASK_NOTES);
		if (child != null) {
			String n = XmlUtil.getTextFromNode(child);
			if (n != null) {
				ret.setNotes(n);
			}
		}
		// Non-empty tasks without a stored constraint fall back to ASAP; empty tasks get no
		// constraint.
		child = getChildNode(p_node, TASK_CONSTRAINT);
		if (child != null) {
			ret.setConstraint(ConstraintLoader.loadConstraint(child));
		} else {
			if (!ret.isEmpty()) {
				ret.setConstraint(new ASAP()); // default to ASAP when no constraint is stored
			}
		}
		// Bar color and its use flag are optional, and failures in them are only logged, so a
		// non-numeric color leaves the task's color unset without stopping the load.
		child = getChildNode(p_node, TASK_LOOK);
		if (child != null) {
			Node subChild;
			subChild = getChildNode(child, TASK_BAR_COLOR);
			if (subChild != null) {
				try {
					String c = XmlUtil.getTextFromNode(subChild);
					int color = Integer.parseInt(c);
					ret.setBarColor(color);
				} catch (RuntimeException e) {
					LOGGER.logException("Error:", e);
				}
			}
			subChild = getChildNode(child, USE_BAR_COLOR);
			if (subChild != null) {
				try {
					String useBarColor = XmlUtil.getTextFromNode(subChild);
					boolean ubc = Boolean.parseBoolean(useBarColor);
					ret.setUseBarColorOnTask(ubc);

				} catch (RuntimeException e) {
					LOGGER.logException("Error:", e);
				}
			}
		}
		// One formatter with the pattern dd-MM-yyyy, HH:mm:ss, the same one storeTask writes with,
		// serves all four dates; SimpleDateFormat uses the JVM default time zone here, not the
		// company's.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
		Date date = null;
		child = getChildNode(p_node, TASK_DEADLINE);
		if (child != null) {
			String d = XmlUtil.getTextFromNode(child);
			date = null;
			try {
				date = df.parse(d);
			} catch (ParseException e) {
				LOGGER.logException("Error:", e);
			}
			// Text that does not fit the pattern is logged and the date is set to null rather than
			// left unchanged.
			ret.setDeadlineDate(date);
		}
		child = getChildNode(p_node, TASK_START_DATE);
		if (child != null) {
			String d = XmlUtil.getTextFromNode(child);
			date = null;
			try {
				date = df.parse(d);
			} catch (ParseException e) {
				LOGGER.logException("Error:", e);
			}
			ret.setStartDate(date);
		}
		child = getChildNode(p_node, TASK_END_DATE);
		if (child != null) {
			String d = XmlUtil.getTextFromNode(child);
			date = null;
			try {
				date = df.parse(d);
			} catch (ParseException e) {
				LOGGER.logException("Error:", e);
			}
			ret.setEndDate(date);
		}
		child = getChildNode(p_node, TASK_COMPLETION_DATE);
		if (child != null) {
			String d = XmlUtil.getTextFromNode(child);
			date = null;
			try {
				date = df.parse(d);
			} catch (ParseException e) {
				LOGGER.logException("Error:", e);
			}
			ret.setCompletionDate(date);
		}
		// Baselines and additional fields are passed to their loaders together with the task;
		// nothing comes back to this method.
		child = getChildNode(p_node, "baseline-list");
		if (child != null) {
			BaselineLoader.loadBaselineList(ret, child);
		}
		child = getChildNode(p_node, "field-list");
		if (child != null) {
			AdditionalFieldLoader.loadTaskFieldList(ret, child);
		}
		// Children are loaded last, after all of this task's own fields, with ret as their parent;
		// the recursion goes as deep as the task-list elements nest.
		child = getChildNode(p_node, TASK_LIST);
		if (child != null) {
			task_list = loadTaskList(ret, company, child, calendar_db, client_db);
			ret.setChildList(task_list);
		}
		return ret;
	}

	/**
	 * Builds a User from unique-id, first-name and last-name children in any order; a repeated
	 * child overwrites the earlier value, and a missing one leaves the User's default.
	 */
	private static User loadUser(Node p_child) {
		NodeList childs;

		childs = p_child.getChildNodes();
		User user = new User();
		for (int i = 0; i < childs.getLength(); ++i) {
			final Node child = childs.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// unique id
				if (child.getNodeName().compareTo(USER_UNIQUE_ID) == 0) {
					String id = XmlUtil.getTextFromNode(child);
					// A null id text is skipped, but non-numeric text throws
					// NumberFormatException.
					if (id != null) {
						user.setUniqueId(Long.parseLong(id));
					}
				}

				// first name
				if (child.getNodeName().compareTo(USER_FIRST_NAME) == 0) {
					String fname = XmlUtil.getTextFromNode(child);
					user.setFirstName(fname);
				}

				// last name
				if (child.getNodeName().compareTo(USER_LAST_NAME) == 0) {
					String lname = XmlUtil.getTextFromNode(child);
					user.setLastName(lname);
				}
			}
		}

		return user;
	}

	/**
	 * Second pass that sets the dirty flag on a tree loadTask already built, so p_task must be the
	 * task made from p_node. Empty tasks are skipped, yet their subtasks are still visited.
	 */
	public static void loadTaskDirty(final Task p_task, final Node p_node) {
		Node child;
		if (!p_task.isEmpty()) {
			child = getChildNode(p_node, TASK_DIRTY);
			if (child != null) {
				p_task.setDirty(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)), false);
			} else {
				// A missing task-dirty element counts as clean, so a file without dirty flags
				// loads every non-empty task as not dirty.
				p_task.setDirty(false, false);
			}
		}
		child = getChildNode(p_node, TASK_LIST);
		if (child != null) {
			loadTaskListDirty(p_task, child);
		}
	}

	/**
	 * Walks the task-list and the parent's children side by side: j counts only task and
	 * empty-task elements, matching how loadTaskList created one child per such element. A list
	 * holding text, task, text, empty-task pairs the task with child 0 and the empty-task with
	 * child 1. Children added to or removed from the tree since loading would shift this pairing.
	 */
	private static void loadTaskListDirty(final Task p_parent, final Node p_node) throws RuntimeException {
		if (p_node.getNodeType() == Node.ELEMENT_NODE && p_node.getNodeName().compareTo(TASK_LIST) == 0) {
			int j = 0;
			final NodeList childs = p_node.getChildNodes();
			for (int i = 0; i < childs.getLength(); ++i) {
				final Node child = childs.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().compareTo(TASK) == 0 || child.getNodeName().compareTo(TASK_EMPTY) == 0) {
						final Task t = p_parent.getChildAt(j);
						loadTaskDirty(t, child);
						++j;
					}
				}
			}
		} else {
			throw new RuntimeException("Invalid node: not '" + TASK_LIST + "'");
		}
	}

	/**
	 * Same pairing walk as loadTaskListDirty, handing each element and its matching child to
	 * loadTaskCompletion.
	 */
	private static void loadTaskListCompletion(final Task p_parent, final Node p_node) throws RuntimeException {
		if (p_node.getNodeType() == Node.ELEMENT_NODE && p_node.getNodeName().compareTo(TASK_LIST) == 0) {
			int j = 0;
			final NodeList childs = p_node.getChildNodes();
			for (int i = 0; i < childs.getLength(); ++i) {
				final Node child = childs.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().compareTo(TASK) == 0 || child.getNodeName().compareTo(TASK_EMPTY) == 0) {
						final Task t = p_parent.getChildAt(j);
						loadTaskCompletion(t, child);
						++j;
					}
				}
			}
		} else {
			throw new RuntimeException("Invalid node: not '" + TASK_LIST + "'");
		}
	}

	/**
	 * Same pairing walk as loadTaskListDirty, handing each element and its matching child to
	 * loadTaskWorkDuration.
	 */
	private static void loadTaskListWorkDuration(final Task p_parent, final Node p_node) throws RuntimeException {
		if (p_node.getNodeType() == Node.ELEMENT_NODE && p_node.getNodeName().compareTo(TASK_LIST) == 0) {
			int j = 0;
			final NodeList childs = p_node.getChildNodes();
			for (int i = 0; i < childs.getLength(); ++i) {
				final Node child = childs.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().compareTo(TASK) == 0 || child.getNodeName().compareTo(TASK_EMPTY) == 0) {
						final Task t = p_parent.getChildAt(j);
						loadTaskWorkDuration(t, child);
						++j;
					}
				}
			}
		} else {
			throw new RuntimeException("Invalid node: not '" + TASK_LIST + "'");
		}
	}

	/**
	 * Pass that reads percent complete and work percent complete for non-empty tasks, skipping
	 * empty tasks but still visiting their children. A work completion that storeTask wrote as 0.0
	 * because resources were hidden comes back as 0.0.
	 */
	public static void loadTaskCompletion(final Task p_task, final Node p_node) {
		Node child;
		if (!p_task.isEmpty()) {
			child = getChildNode(p_node, TASK_PERCENT_COMPLETE);
			if (child != null) {
				p_task.setCompletion(Double.parseDouble(XmlUtil.getTextFromNode(child)));
			}
			child = getChildNode(p_node, TASK_WORK_PERCENT_COMPLETE);
			if (child != null) {
				p_task.setWorkCompletion(Double.parseDouble(XmlUtil.getTextFromNode(child)), false);
			}
		}
		child = getChildNode(p_node, TASK_LIST);
		if (child != null) {
			loadTaskListCompletion(p_task, child);
		}
	}

	/**
	 * Pass that reads effort-driven, fixed-units, duration, work and split for non-empty tasks;
	 * values absent from the XML keep what loadTask and the constructor left. When resources were
	 * hidden on store, work is 0 and effort-driven false, and those are the values set here.
	 */
	public static void loadTaskWorkDuration(final Task p_task, final Node p_node) {
		Node child;
		if (!p_task.isEmpty()) {
			child = getChildNode(p_node, TASK_EFFORT_DRIVEN);
			if (child != null) {
				p_task.setWorkDriven(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
			}
			child = getChildNode(p_node, TASK_FIXED_UNITS);
			if (child != null) {
				p_task.setFixedUnits(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
			}
			child = getChildNode(p_node, TASK_DURATION);
			if (child != null) {
				p_task.setDuration(Long.parseLong(XmlUtil.getTextFromNode(child)));
			}
			child = getChildNode(p_node, TASK_WORK_DURATION);
			if (child != null) {
				p_task.setWork(Long.parseLong(XmlUtil.getTextFromNode(child)));
			}
			child = getChildNode(p_node, TASK_SPLIT);
			if (child != null) {
				p_task.setSplitted(Boolean.parseBoolean(XmlUtil.getTextFromNode(child)));
			}
		}
		child = getChildNode(p_node, TASK_LIST);
		if (child != null) {
			loadTaskListWorkDuration(p_task, child);
		}
	}

	/**
	 * For each predecessor that the user may not see, appends a task element holding only its id,
	 * unique id, start and end dates, the name External task, task-external true and prorated
	 * accrual; nothing else about that predecessor is written.
	 */
	private static void forceStoreExcernalTasks(Document p_document, Element p_parent, Task task, User user) {
		final List predecessors = task.getPredecessorDependencies();
		final Iterator iPred = predecessors.iterator();
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
		Task predTask;
		while (iPred.hasNext()) {
			predTask = ((Dependency) iPred.next()).getPredecessor();
			if (!Permission.canSeeProject(user, predTask)) {
				final Element task_ex = p_document.createElement(TASK);
				final Element c_name = XmlUtil.createTextElement(p_document, TASK_NAME, "External task");
				final Element c_external = XmlUtil.createTextElement(p_document, TASK_EXTERNAL, "true");
				final Element c_unique_id = XmlUtil.createTextElement(p_document, TASK_UNIQUE_ID,
						predTask.getUniqueId() + "");
				final Element c_id = XmlUtil.createTextElement(p_document, TASK_ID, predTask.getId() + "");
				final Element c_start_date = XmlUtil.createTextElement(p_document, TASK_START_DATE,
						df.format(predTask.getStartDate()));
				final Element c_end_date = XmlUtil.createTextElement(p_document, TASK_END_DATE,
						df.format(predTask.getEndDate()));
				final Element c_accrual = XmlUtil.createTextElement(p_document, TASK_ACCRUAL, ACCRUAL_PRORATED);
				task_ex.appendChild(c_name);
				task_ex.appendChild(c_external);
				task_ex.appendChild(c_id);
				task_ex.appendChild(c_unique_id);
				task_ex.appendChild(c_start_date);
				task_ex.appendChild(c_end_date);
				task_ex.appendChild(c_accrual);
				// These elements go into the parent task-list before the element of the task being
				// stored, because storeTaskList appends that only after storeTask returns.
				p_parent.appendChild(task_ex);
			}
		}
	}

	/**
	 * Writes one task and, through storeTaskList, its whole subtree as a new element that the
	 * caller must append; p_parent only receives the external predecessor elements. Returns null
	 * for a non-root task user u may not see. With u null no visibility check is made and no
	 * external elements are written. p_stohide lets the PrivacyManager hide settings blank costs
	 * and notes.
	 */
	public static Element storeTask(final Document p_document, final Element p_parent, final Task p_task,
			final boolean p_stohide, final User u) {
		Element ret;
		// Empty tasks store only their id and, when SAVE_UID is set, their unique id; their
		// children are not written.
		if (p_task.isEmpty()) {
			ret = p_document.createElement(TASK_EMPTY);
			ret.appendChild(XmlUtil.createTextElement(p_document, TASK_ID, p_task.getId() + ""));
			if (BuildFlags.SAVE_UID) {
				ret.appendChild(XmlUtil.createTextElement(p_document, TASK_UNIQUE_ID, p_task.getUniqueId() + ""));
			}
		} else {

			// The root task has no parent, so it is written whatever the user's rights.
			if (u != null && p_task.getParent() != null) {
				if (!Permission.canSeeProject(u, p_task)) {
					return null;
				}

				forceStoreExcernalTasks(p_document, p_parent, p_task, u);
			}

			ret = p_document.createElement(TASK);
			// Project elements come first in the task element: project flag, pattern, default
			// flags, status, manager, assigned manager, interested users, then the
			// permission-gated details, slack settings, baselines and duration units.
			if (p_task.isProject()) {
				final Element c_project = XmlUtil.createTextElement(p_document, PROJECT, p_task.isProject() + "");
				final Element c_pattern = CalendarLoader.storeDayPattern(p_document, p_task.getCustomPattern());
				final Element c_default_forced_working = XmlUtil.createTextElement(p_document, DEFAULT_FORCED_WORKING,
						p_task.isDefaultForcedWorking() + "");
				final Element c_default_work_driven = XmlUtil.createTextElement(p_document, DEFAULT_WORK_DRIVEN,
						p_task.isDefaultWorkDriven() + "");
				final Element c_default_fixed_units = XmlUtil.createTextElement(p_document, DEFAULT_FIXED_UNITS,
						p_task.isDefaultFixedUnits() + "");
				final Element c_code = XmlUtil.createTextElement(p_document, PROJECT_CODE, p_task.getCode());
				final Element c_budget = XmlUtil.createTextElement(p_document, PROJECT_BUDGET, p_task.getCostBudget() + "");
				// Status text defaults to Planning; the awaiting labels are compared with the
				// status as given, so only these six statuses survive a store and load round trip
				// unchanged.
				String s = PLANNING;
				if (p_task.getStatus().equals(Task.PLANNING)) {
					s = PLANNING;
				} else if (p_task.getStatus().equals(Task.IN_PROGRESS)) {
					s = IN_PROGRESS;
				} else if (p_task.getStatus().equals(Task.ON_HOLD)) {
					s = ON_HOLD;
				} else if (p_task.getStatus().equals(Task.CLOSED)) {
					s = CLOSED;
				} else if (p_task.getStatus().equals(AWAITING_APPROVAL) || p_task.getStatus().equals(AWAITING_CLOSURE)) {
					s = p_task.getStatus();
				}
				final Element c_status = XmlUtil.createTextElement(p_document, PROJECT_STATUS, s);
				final Element c_man = XmlUtil.createTextElement(p_document, PROJECT_MANAGER, p_task.getManagerName());
				final Element c_description = XmlUtil.createTextElement(p_document, PROJECT_DESCRIPTION,
						p_task.getDescription());
				final Element c_assumptions = XmlUtil.createTextElement(p_document, PROJECT_ASSUMPTIONS,
						p_task.getAssumptions());
				final Element c_constraints = XmlUtil.createTextElement(p_document, PROJECT_CONSTRAINTS,
						p_task.getConstraints());
				final Element c_criticalSlackLimit = XmlUtil.createTextElement(p_document, PROJECT_CRITICAL_SLACK_LIMIT,
						p_task.getCriticalSlackLimit() + "");
				// Reverse of the slack unit codes read by loadTask; an unknown unit is written as
				// d and so reloads as days.
				String cSU = "d";
				if (p_task.getCriticalSlackUnit().equals(DurationManager.MINUTE)) {
					cSU = "m";
				} else if (p_task.getCriticalSlackUnit().equals(DurationManager.HOUR)) {
					cSU = "h";
				} else if (p_task.getCriticalSlackUnit().equals(DurationManager.DAY)) {
					cSU = "d";
				} else if (p_task.getCriticalSlackUnit().equals(DurationManager.WEEK)) {
					cSU = "w";
				} else if (p_task.getCriticalSlackUnit().equals(DurationManager.MONTH)) {
					cSU = "mo";
				} else if (p_task.getCriticalSlackUnit().equals(DurationManager.YEAR)) {
					cSU = "y";
				}
				final Element c_criticalSlackUnit = XmlUtil.createTextElement(p_document, PROJECT_CRITICAL_SLACK_UNIT,
						cSU);
				final Element c_links = LinkLoader.storeLinkList(p_document, p_task.getLinks());
				final Element c_risks = RiskLoader.storeRiskList(p_document, p_task.getRisks());
				final Element c_baselines = BaselineLoader.storeProjectBaselineList(p_document, p_task);
				final Element c_durationunits = DurationUnitLoader.storeDurationUnits(p_document,
						p_task.getDurationManager());

				ret.appendChild(c_project);
				ret.appendChild(c_pattern);
				ret.appendChild(c_default_forced_working);
				ret.appendChild(c_default_work_driven);
				ret.appendChild(c_default_fixed_units);
				ret.appendChild(c_status);
				ret.appendChild(c_man);
				// At most one assigned manager is written, wrapped in its own
				// assigned-project-manager element.
				User assignedPM = p_task.getAssignedProjectManager();
				if (assignedPM != null) {
					Element elAPM = p_document.createElement(ASSIGNED_PROJECT_MANAGER);
					elAPM.appendChild(storeUser(p_document, assignedPM));
					ret.appendChild(elAPM);
				}

				List<User> iUsers = p_task.getInterestedUsers();
				if (iUsers != null) {
					ret.appendChild(storeInterestedUsers(p_document, iUsers));
				}

				// Client id, code, budget, description, assumptions, constraints, links and risks
				// are written only when the user may see project info; otherwise a reload leaves
				// those fields at their defaults.
				if (Permission.canSeeProjectInfo(u, p_task)) {
					if (p_task.getClient() != null) {
						ret.appendChild(XmlUtil.createTextElement(p_document, TASK_CLIENT_ID,
								"" + p_task.getClient().getId()));
					}
					ret.appendChild(c_code);
					ret.appendChild(c_budget);
					ret.appendChild(c_description);
					ret.appendChild(c_assumptions);
					ret.appendChild(c_constraints);
					ret.appendChild(c_links);
					ret.appendChild(c_risks);
				}
				// Slack limit and unit are written regardless of project-info rights.
				ret.appendChild(c_criticalSlackLimit);
				ret.appendChild(c_criticalSlackUnit);
				if (Permission.canSeeProjectInfo(u, p_task)) {
					ret.appendChild(c_baselines);
				}

				// durationunits
				ret.appendChild(c_durationunits);
			}

			PrivacyManager pm = PrivacyManager.getInstance();

			final Element c_name = XmlUtil.createTextElement(p_document, TASK_NAME, p_task.getName());
			// Built for every task but appended below only for plain tasks; a project's links were
			// already placed in the gated project block.
			Element c_links = LinkLoader.storeLinkList(p_document, p_task.getLinks());
			final Element c_external = XmlUtil.createTextElement(p_document, TASK_EXTERNAL, p_task.isExternal() + "");
			final Element c_conflict = XmlUtil.createTextElement(p_document, TASK_CONFLICT, p_task.isConflict() + "");
			final Element c_expanded = XmlUtil.createTextElement(p_document, EXPANDED_GANTT, p_task.isExpanded() + "");

			final Element c_split = XmlUtil.createTextElement(p_document, TASK_SPLIT, p_task.isSplitted() + "");
			// Same code table as the slack unit, with d written for an unknown unit.
			String unit = "d";
			if (p_task.getDurationUnit().equals(DurationManager.MINUTE)) {
				unit = "m";
			} else if (p_task.getDurationUnit().equals(DurationManager.HOUR)) {
				unit = "h";
			} else if (p_task.getDurationUnit().equals(DurationManager.DAY)) {
				unit = "d";
			} else if (p_task.getDurationUnit().equals(DurationManager.WEEK)) {
				unit = "w";
			} else if (p_task.getDurationUnit().equals(DurationManager.MONTH)) {
				unit = "mo";
			} else if (p_task.getDurationUnit().equals(DurationManager.YEAR)) {
				unit = "y";
			}
			final Element c_unit = XmlUtil.createTextElement(p_document, TASK_DURATION_UNIT, unit);
			String wu = "d";
			if (p_task.getWorkUnit().equals(DurationManager.MINUTE)) {
				wu = "m";
			} else if (p_task.getWorkUnit().equals(DurationManager.HOUR)) {
				wu = "h";
			} else if (p_task.getWorkUnit().equals(DurationManager.DAY)) {
				wu = "d";
			} else if (p_task.getWorkUnit().equals(DurationManager.WEEK)) {
				wu = "w";
			} else if (p_task.getWorkUnit().equals(DurationManager.MONTH)) {
				wu = "mo";
			} else if (p_task.getWorkUnit().equals(DurationManager.YEAR)) {
				wu = "y";
			}
			final Element c_wunit = XmlUtil.createTextElement(p_document, TASK_WORK_UNIT, wu);
			final Element c_currency_unit = XmlUtil.createTextElement(p_document, TASK_CURRENCY_UNIT,
					p_task.getCurrencyUnit());
			// Fixed cost becomes 0 when hiding is requested and privacy hides task costs, or when
			// u lacks the fixed-cost right; a cost of 250.0 is then written as 0.0.
			double fc = p_task.getFixedCost();
			if (p_stohide && pm.isHideTaskCosts()) {
				fc = 0;
			} else if (u != null && !Permission.canSeeFixCosts(u, p_task)) {
				fc = 0;
			}
			final Element c_fixed_cost = XmlUtil.createTextElement(p_document, TASK_FIXED_COST, fc + "");

			// Accrual text defaults to accrual-prorated for any value other than the three Task
			// constants.
			String acc = ACCRUAL_PRORATED;
			if (p_task.getAccrual().equals(Task.PRORATED)) {
				acc = ACCRUAL_PRORATED;
			} else if (p_task.getAccrual().equals(Task.START)) {
				acc = ACCRUAL_START;
			} else if (p_task.getAccrual().equals(Task.END)) {
				acc = ACCRUAL_END;
			}
			final Element c_accrual = XmlUtil.createTextElement(p_document, TASK_ACCRUAL, acc);
			final Element c_id = XmlUtil.createTextElement(p_document, TASK_ID, p_task.getId() + "");
			final Element c_unique_id = XmlUtil.createTextElement(p_document, TASK_UNIQUE_ID, p_task.getUniqueId() + "");
			final Element c_forced_working = XmlUtil.createTextElement(p_document, TASK_FORCED_WORKING,
					p_task.isForcedWorking() + "");

			// Resources are shown unless privacy hides them or u lacks seeResources; when hidden,
			// effort-driven is written as false, work as 0 and work completion as 0.0, so a reload
			// sees those values instead of the real ones.
			boolean showResources = PrivacyManager.getInstance().isHideResources() ? false : true;
			if (showResources && u != null && !u.hasRight(Right.seeResources)) {
				showResources = false;
			}
			final Element c_effort_driven = XmlUtil.createTextElement(p_document, TASK_EFFORT_DRIVEN,
					!showResources ? "false" : p_task.isWorkDriven() + "");
			final Element c_fixed_units = XmlUtil.createTextElement(p_document, TASK_FIXED_UNITS,
					p_task.isFixedUnits() + "");
			final Element c_work_duration = XmlUtil.createTextElement(p_document, TASK_WORK_DURATION,
					!showResources ? "0" : p_task.getWorkExceptChildren() + "");
			final Element c_completion = XmlUtil.createTextElement(p_document, TASK_PERCENT_COMPLETE,
					p_task.getCompletion() + "");
			final Element c_work_completion = XmlUtil.createTextElement(p_document, TASK_WORK_PERCENT_COMPLETE,
					!showResources ? "0.0" : p_task.getWorkCompletion()+ "");

			// Notes are blanked when hiding is requested and privacy hides notes, and also when
			// the permission check fails; a project uses the project-info right instead of the
			// task-notes right.
			String notes = p_task.getNotes();
			if (p_stohide && pm.isHideTaskNotes()) {
				notes = "";
			}
			boolean planner = Permission.canSeeTaskNotes(u, p_task);
			if(p_task.isProject()) {
				planner = Permission.canSeeProjectInfo(u, p_task);
			}
			if (!planner) {
				notes = "";
			}
			final Element c_notes = XmlUtil.createTextElement(p_document, TASK_NOTES, notes);

			String duration = p_task.getDuration()+"";
			final Element c_duration = XmlUtil.createTextElement(p_document, TASK_DURATION, duration);

			// The constraint is wrapped in a task-constraint element, which loadTask reads both as
			// the constraint and, for projects, as the source of the project start date.
			final Element c_constraint = p_document.createElement(TASK_CONSTRAINT);
			c_constraint.appendChild(ConstraintLoader.storeConstraint(p_document, p_task.getConstraint()));
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

			final Element c_start_date = XmlUtil.createTextElement(p_document, TASK_START_DATE,
					df.format(p_task.getStartDate()));
			// The three date elements are appended here and again below; appendChild on a node
			// already in ret moves it, so in the finished element they sit after the constraint.
			ret.appendChild(c_start_date);

			final Element c_end_date = XmlUtil.createTextElement(p_document, TASK_END_DATE,
					df.format(p_task.getEndDate()));
			ret.appendChild(c_end_date);

			final Element c_completion_date = XmlUtil.createTextElement(p_document, TASK_COMPLETION_DATE,
					df.format(p_task.getCompletionDate()));
			ret.appendChild(c_completion_date);

			// loadTask calls setDeadlineDate only when the element exists, so an unset deadline
			// stays unset across a round trip.
			if (p_task.getDeadlineDate() != null) {
				final Element c_deadline_date = XmlUtil.createTextElement(p_document, TASK_DEADLINE,
						df.format(p_task.getDeadlineDate()));
				ret.appendChild(c_deadline_date);
			}

			final Element c_baselines = BaselineLoader.storeBaselineList(p_document, p_task);

			// The bar color is optional inside task-look, while use-bar-color is always written.
			final Element look = p_document.createElement(TASK_LOOK);
			if (p_task.getBarColor() != null) {
				final Element barColor = XmlUtil.createTextElement(p_document, TASK_BAR_COLOR, p_task
						.getBarColor()
						+ "");
				look.appendChild(barColor);
			}
			final Element c_use_bar_color = XmlUtil.createTextElement(p_document, USE_BAR_COLOR,
					p_task.isUseBarColorOnTask() + "");

			look.appendChild(c_use_bar_color);

			final Element fields = AdditionalFieldLoader.storeFieldList(p_document, p_task);

			ret.appendChild(c_name);
			ret.appendChild(c_external);
			ret.appendChild(c_id);
			if (BuildFlags.SAVE_UID) {
				ret.appendChild(c_unique_id);
			}
			// Plain tasks write their links only with the task-documents right; projects skip this
			// line because their links were added in the project block.
			if (!p_task.isProject() && Permission.canSeeTaskDocuments(u, p_task)) {
				ret.appendChild(c_links);
			}
			ret.appendChild(c_conflict);
			ret.appendChild(c_expanded);
			ret.appendChild(c_split);

			ret.appendChild(c_unit);
			ret.appendChild(c_wunit);
			ret.appendChild(c_currency_unit);
			ret.appendChild(c_fixed_cost);
			ret.appendChild(c_accrual);

			// A calendar id is written only when the task has its own calendar; loadTask then
			// resolves it through calendar_db.
			if (p_task.getCalendar() != null) {
				ret.appendChild(XmlUtil.createTextElement(p_document, TASK_CALENDAR_ID, ""
						+ p_task.getCalendar().getId()));
			}

			ret.appendChild(c_forced_working);
			ret.appendChild(c_constraint);
			ret.appendChild(c_start_date);
			ret.appendChild(c_end_date);
			ret.appendChild(c_completion_date);
			ret.appendChild(c_duration);
			ret.appendChild(c_completion);
			ret.appendChild(c_work_completion);
			ret.appendChild(c_effort_driven);
			ret.appendChild(c_fixed_units);
			ret.appendChild(c_work_duration);
			ret.appendChild(c_notes);
			ret.appendChild(look);
			ret.appendChild(c_baselines);
			ret.appendChild(fields);
			// A task-list is written only when there are children, and any child that storeTask
			// rejects is left out of it.
			if (p_task.getChildNumber() != 0) {
				ret.appendChild(storeTaskList(p_document, p_task.getChildList(), p_stohide, u));
			}
		}
		return ret;
	}

	/**
	 * Writes unique-id, first-name and last-name in the form loadUser reads back.
	 */
	private static Element storeUser(Document p_document, User p_user) {
		Element e = p_document.createElement(USER);

		Element uId = XmlUtil.createTextElement(p_document, USER_UNIQUE_ID, p_user.getUniqueId() + "");
		Element fName = XmlUtil.createTextElement(p_document, USER_FIRST_NAME, p_user.getFirstName());
		Element lName = XmlUtil.createTextElement(p_document, USER_LAST_NAME, p_user.getLastName());

		e.appendChild(uId);
		e.appendChild(fName);
		e.appendChild(lName);

		return e;
	}

	/**
	 * Wraps each user, in list order, inside interested-users-list, the element loadTask passes to
	 * loadStakeholdersList; an empty list gives an empty element.
	 */
	public static Element storeInterestedUsers(Document p_document, List<User> iUsers) {
		Element e = p_document.createElement(INTERESTED_USERS_LIST);

		for (User u : iUsers) {
			e.appendChild(storeUser(p_document, u));
		}

		return e;
	}

	/**
	 * Stores each child with the same hiding flag and user, passing the new task-list as parent so
	 * external predecessor elements land just before the task that needed them.
	 */
	private static Element storeTaskList(final Document p_document, final List p_list, boolean p_stohide, User u) {
		final Element ret = p_document.createElement(TASK_LIST);
		final Iterator i = p_list.iterator();
		while (i.hasNext()) {
			final Task t = (Task) i.next();
			final Element child = storeTask(p_document, ret, t, p_stohide, u);
			// Hidden tasks come back as null and are left out of the list.
			if (child != null) {
				ret.appendChild(child);
			}
		}
		return ret;
	}

}
