/*
 * Converts between the application's Company and Task model and MS Project XML (MSPDI) through the
 * MPXJ library. Loading reads the stream into an MPXJ ProjectFile and hands it to a conversion
 * routine. Saving fills a fresh ProjectFile in a fixed order: the project header, the calendars,
 * the human and material resources, the task tree, and then the dependencies and assignments. The
 * last two steps look up tasks and resources by the unique IDs set in the earlier steps, and
 * calendars are numbered as the model ID plus one. A split task is written as a single XML task
 * with split ranges, and its segment children are never written as tasks of their own.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.constraint.ALAP;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.FNET;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.dB.msproject.xml.ProjectLoader;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.mpxj.AccrueType;
import net.sf.mpxj.ConstraintType;
import net.sf.mpxj.DateRange;
import net.sf.mpxj.Day;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendarHours;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Rate;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.ResourceType;
import net.sf.mpxj.TaskType;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mspdi.MSPDIReader;
import net.sf.mpxj.mspdi.MSPDIWriter;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProjectIOMSXML extends ProjectIOMSP {
	/**
	 * Builds a Company from the first element child of the given node, which must be named
	 * "Project" or loading fails. Text, comment and other non-element children before it are
	 * skipped.
	 */
	private Company loadProject(Node xmlProjectNode, TimeZone timeZone) throws Exception {
		Company company;
		NodeList children = xmlProjectNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Only the first element child is examined, because both branches leave the
				// method.
				if (child.getNodeName().compareTo("Project") == 0) {
					company = new Company(timeZone);
					Task projectTask = ProjectLoader.loadProject(child, company);
					company.setRootTask(projectTask);
					company.setLoaded(true);
					// Completion, split-task and ID passes run in this order, once the root task
					// has been set and the company marked loaded, and before the tree pass and
					// allocation work below.
					updateCompletions(company.getRootTask());
					updateSplittedTasks(company.getRootTask());
					company.computeTasksId();
					company.computeResourceId();
					TaskPlanner.forceTree(company.getRootTask(), false);
					// For each non-empty human resource, this recomputes allocation units from
					// each assigned task's start, end and completion dates, and then rebuilds the
					// resource's work intervals from those units.
					for (HumanResource res : company.getHumanResources())
						if (!res.isEmpty()) {
							for (Assignment as : res.getAssignments()) {
								Task task = as.getTask();
								as.computeHumanAllocationUnits(task.getStartDate(), task.getEndDate(), task.getCompletionDate());
							}
							res.computeWorkIntervals();
						}
					company.setShowCriticalPath(true);
					company.setShowCriticalPath(false);
					return company;
				} else {
					// Any element whose name is not "Project" makes the whole input invalid, even
					// if a "Project" element follows later.
					throw new ProjectIOException(I18nTexts.I18N_MESSAGES.getString("file.invalidFormat"));
				}
			}
		}
		// With no element children at all, an empty Company in the JVM default time zone is
		// returned instead of an error.
		return new Company(TimeZone.getDefault());
	}

	/**
	 * Reads MSPDI XML with MPXJ and converts the resulting ProjectFile into a Company in the given
	 * time zone.
	 */
	@Override
	public Company load(InputStream in, TimeZone timeZone) throws ProjectIOException {
		if(true) {
    		net.sf.mpxj.ProjectFile projectFile = null;
			MSPDIReader mspw = new MSPDIReader();
    		try {
    			// Any Throwable from reading or converting, including runtime errors, is caught
    			// below, printed, logged and rethrown as ProjectIOException carrying only its
    			// localized message.
    			projectFile = mspw.read(in);
	            return(loadProject(projectFile, timeZone));
    		} catch (Throwable e1) {
				e1.printStackTrace();
		        LOGGER.logException("Error loading input stream:",e1);
				throw new ProjectIOException(e1.getLocalizedMessage());
			}
		}
		else {
			try {
				DocumentBuilderFactory documentBuilderfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = documentBuilderfactory.newDocumentBuilder();
				Document xmlDom = documentBuilder.parse(in);
				return(loadProject(xmlDom, timeZone));
			} catch (Throwable e) {
				e.printStackTrace();
		        LOGGER.logException("Error loading input stream:",e);
				throw new ProjectIOException(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Walks the task tree and stops descending at empty tasks, leaves and split tasks.
	 */
	private static void updateSplittedTasks(Task task) {
		if (task.isEmpty() || task.isLeaf())
			return;
		if (task.isSplitted()) {
			// Passes a split task's current constraint back into its own setter, so that whatever
			// the setter applies runs again on the loaded task. The segments under it are not
			// visited.
			task.setConstraint(task.getConstraint());
		} else {
			// Only non-split summary tasks reach here, so the recursion covers every ordinary
			// branch of the tree.
			for (int i = 0; i < task.getChildNumber(); i++)
				updateSplittedTasks(task.getChildAt(i));
		}
	}

	/**
	 * Copies each working period of a day pattern into an MPXJ calendar-hours entry as a from/to
	 * time range. Non-working periods are skipped, so a pattern without working periods adds no
	 * ranges.
	 */
	protected void storeDayPattern(ProjectCalendarHours xmlDay, DayWorkingPattern pattern, TimeZone timeZone) throws InvalidOperationException {
		for (int i = 0; i < pattern.getPeriodsInDay().length; i++) {
			PeriodInDay period = pattern.getPeriodInDayAt(i);
			if (period.isWorking()) {
				// Each period is an offset in milliseconds from the start of the day, so it is
				// anchored to today's midnight in the calendar's time zone to produce Date values.
				// For example, 8:00 is 28,800,000 ms, which gives today at 08:00 in that zone.
				Calendar gc = Calendar.getInstance(timeZone);
				long dayStart = CalendarManager.getDayStartTime(gc);
				gc.setTimeInMillis(dayStart + period.getStartPeriod());
				Date fromTime = gc.getTime();
				gc.setTimeInMillis(dayStart + period.getEndPeriod());
				Date toTime = gc.getTime();
				xmlDay.addRange(new DateRange(fromTime,toTime));
			}
		}
	}


	/**
	 * Adds MPXJ predecessor links for the given task and, recursively, for its non-split
	 * descendants. It needs saveTask to have run first, because the XML tasks are found by unique
	 * ID.
	 */
	private void saveTaskDependencies(Task dependentTask, Task topTask, ProjectFile file) {
		// The XML task's unique ID equals the model task ID, as assigned in saveTask.
		net.sf.mpxj.Task xmlDependentTask = file.getTaskByUniqueID(dependentTask.getId().intValue());
		for (Dependency dep : dependentTask.getPredecessorDependencies()) {
			// Only predecessors inside the exported tree are linked. A dependency on a task
			// outside it produces a warning dialog instead.
			if (dep.getPredecessor().isDescendent(topTask)) {
				double delay3 = dep.getTaskDelay();
				// The delay is taken in milliseconds and divided by the length of one unit from
				// the top task's duration manager. For example, with an 8-hour day, a delay of
				// 57,600,000 ms in days becomes 2.0 DAYS. Days is the fallback when the unit
				// matches none of the cases.
				Duration delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.DAY),TimeUnit.DAYS);
				if (dep.getUnit().equals(DurationManager.MINUTE))
					delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.MINUTE),TimeUnit.MINUTES);
				else if (dep.getUnit().equals(DurationManager.HOUR))
					delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.HOUR),TimeUnit.HOURS);
				else if (dep.getUnit().equals(DurationManager.DAY))
					delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.DAY),TimeUnit.DAYS);
				else if (dep.getUnit().equals(DurationManager.WEEK))
					delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.WEEK),TimeUnit.WEEKS);
				else if (dep.getUnit().equals(DurationManager.MONTH))
					delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.MONTH),TimeUnit.MONTHS);
				else if (dep.getUnit().equals(DurationManager.YEAR))
					delay = Duration.getInstance(delay3/topTask.getDurationManager().getDuration(DurationManager.YEAR),TimeUnit.YEARS);
				// dependency type codes: 0 finish-start, 1 start-start, 2 start-finish, 3 finish-finish
				RelationType relationType = RelationType.FINISH_START;
				// Any type code outside 0 to 3 keeps the FINISH_START default.
				if (dep.getType() == 0)
					relationType = RelationType.FINISH_START;
				else if (dep.getType() == 3)
					relationType = RelationType.FINISH_FINISH;
				else if (dep.getType() == 2)
					relationType = RelationType.START_FINISH;
				else if (dep.getType() == 1)
					relationType = RelationType.START_START;
				// If the predecessor was never written by saveTask, this lookup yields no task.
				net.sf.mpxj.Task xmlPredecessorTask = file.getTaskByUniqueID(dep.getPredecessor().getId().intValue());
				xmlDependentTask.addPredecessor(xmlPredecessorTask, relationType, delay);
			} else {
    			// The dialog is modal and appears once for each external dependency, which
    			// interrupts a save that has many of them.
    			Object[] cb = { dependentTask.getName(), dep.getPredecessor().getName() };
    	        JOptionPane.showMessageDialog(null,
    					MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("dependency.externalDependency.message"),cb),
    					I18nTexts.I18N_MESSAGES.getString("dependency.externalDependency.title"),
    					JOptionPane.WARNING_MESSAGE);
			}
		}
		// Segment children of a split task are not separate XML tasks, so recursion stops there.
		// Empty children are skipped as well.
		if (!dependentTask.isSplitted()) {
			for (int i = 0; i < dependentTask.getChildNumber(); i++) {
				Task task = dependentTask.getChildAt(i);
				if (task.isEmpty())
					continue;
				saveTaskDependencies(task, topTask, file);
			}
		}
	}

	/**
	 * Adds MPXJ resource assignments for the given task and its non-split descendants. It needs
	 * both the resources and the tasks to be written first, because it resolves both by unique ID.
	 */
	private void saveTaskAssignments(Task dependentTask, Task topTask, ProjectFile file) {
		net.sf.mpxj.Task xmlDependentTask = file.getTaskByUniqueID(dependentTask.getId().intValue());
		net.sf.mpxj.ResourceAssignment xmlAssignment;
		// A split task's assignments are held on its segments. Each segment's assignments go onto
		// the single XML task, using that segment's start and end, so one resource may appear once
		// per segment.
		if (dependentTask.isSplitted()) {
			for (Task task : dependentTask.getChildList()) {
				for (Assignment assignment : task.getAssignments()) {
					xmlAssignment = xmlDependentTask.addResourceAssignment(file.getResourceByUniqueID(assignment.getResource().getId().intValue()));
					Resource res = assignment.getResource();
					// Units are converted from a fraction to a percentage, so 0.5 becomes 50.0.
					xmlAssignment.setUnits(assignment.getUnits()*100.0);
					if (res instanceof HumanResource) {
						// Work values are divided by 60,000 to turn milliseconds into minutes, for
						// example 28,800,000 ms into 480 minutes. Material resources get no work
						// values.
						xmlAssignment.setWork(Duration.getInstance(((HumanResource) res).getWork(assignment)/60000L,TimeUnit.MINUTES));
						xmlAssignment.setRemainingWork(Duration.getInstance(((HumanResource) res).getRemainingWork(assignment)/60000L,TimeUnit.MINUTES));
					}
					xmlAssignment.setStart(task.getStartDate());
					xmlAssignment.setFinish(task.getEndDate());
				}
			}
		} else {
			for (Assignment assignment : dependentTask.getAssignments()) {
				xmlAssignment = xmlDependentTask.addResourceAssignment(file.getResourceByUniqueID(assignment.getResource().getId().intValue()));
				Resource res = assignment.getResource();
				xmlAssignment.setUnits(assignment.getUnits()*100.0);
				if (res instanceof HumanResource) {
					xmlAssignment.setWork(Duration.getInstance(((HumanResource) res).getWork(assignment)/60000L,TimeUnit.MINUTES));
					xmlAssignment.setRemainingWork(Duration.getInstance(((HumanResource) res).getRemainingWork(assignment)/60000L,TimeUnit.MINUTES));
					// Actual work is written only on this non-split branch. Split segments carry
					// only work and remaining work.
					xmlAssignment.setActualWork(Duration.getInstance(((HumanResource) res).getActualWork(assignment)/60000L,TimeUnit.MINUTES));
				}
				xmlAssignment.setStart(dependentTask.getStartDate());
				xmlAssignment.setFinish(dependentTask.getEndDate());
			}
			// Recurses into non-empty children so that every ordinary task in the subtree receives
			// its assignments.
			for (int i = 0; i < dependentTask.getChildNumber(); i++) {
				Task task = dependentTask.getChildAt(i);
				if (task.isEmpty())
					continue;
				saveTaskAssignments(task, topTask, file);
			}
		}
	}

	/**
	 * Writes one task as an MPXJ task under the given XML parent, or at file level when the parent
	 * is null, and then recurses into its children. Here level is the outline depth and wbs is the
	 * outline number. The root is written at level 0 with "0", its children as "1", "2" and so on,
	 * and their children as "1.1" and so on. The parentTask argument always stays the top task of
	 * the export.
	 */
	private void saveTask(Task task, net.sf.mpxj.Task parentXMLTask, Task parentTask, ProjectFile file, int level, String wbs) {
		net.sf.mpxj.Task xmlTask;
		if (parentXMLTask == null) {
			xmlTask = file.addTask();
		} else {
			xmlTask = parentXMLTask.addTask();
		}
		// The unique ID is set even for empty tasks, and later steps find tasks through it.
		xmlTask.setUniqueID(task.getId().intValue());
		// An empty task becomes a null MPXJ task that has only its ID. Its children are still
		// visited by the recursion at the end.
		if (task.isEmpty())
			xmlTask.setNull(true);
		else {
			xmlTask.setNull(false);
			xmlTask.setOutlineLevel(level);
			xmlTask.setOutlineNumber(wbs);
			xmlTask.setWBS(wbs);
			xmlTask.setName(task.getName());
			xmlTask.setExternalTask(task.isExternal());
			xmlTask.setFixedCost(task.getFixedCost());
			if (task.getAccrual().equals(Task.START))
				xmlTask.setFixedCostAccrual(AccrueType.START);
			else if (task.getAccrual().equals(Task.END))
				xmlTask.setFixedCostAccrual(AccrueType.END);
			else if (task.getAccrual().equals(Task.PRORATED))
				xmlTask.setFixedCostAccrual(AccrueType.PRORATED);
			if (task.getCalendar() != null) {
				// Calendars are added in saveProject with their model ID plus one, so the same
				// offset is used to find them here.
				xmlTask.setCalendar(file.getCalendarByUniqueID(task.getCalendar().getId().intValue() + 1));
			}
			// Notes are stored as HTML in the model and converted to plain text for MS Project.
			xmlTask.setNotes(Utils.HTML2PlainText(task.getNotes()));
			xmlTask.setMilestone(task.isMilestone());
			double duration;
			TimeUnit durUnit = TimeUnit.DAYS;
			// A non-split summary task exports its working duration. A leaf or a split task
			// exports its plain duration. Both are converted by the length of one unit of the
			// task's own duration unit from the project task's duration manager, in the same way
			// as dependency delays.
			if (!task.isLeaf() && !task.isSplitted())
				duration = task.getWorkingDuration();
			else
				duration = task.getDuration();
			DurationManager dm = task.getProjectTask().getDurationManager();
			if (task.getDurationUnit().equals(DurationManager.MINUTE)) {
				durUnit = TimeUnit.MINUTES;
				duration /= (double) dm.getDuration(DurationManager.MINUTE);
			} else if (task.getDurationUnit().equals(DurationManager.HOUR)) {
				durUnit = TimeUnit.HOURS;
				duration /= (double) dm.getDuration(DurationManager.HOUR);
			} else if (task.getDurationUnit().equals(DurationManager.DAY)) {
				durUnit = TimeUnit.DAYS;
				duration /= (double) dm.getDuration(DurationManager.DAY);
			} else if (task.getDurationUnit().equals(DurationManager.WEEK)) {
				durUnit = TimeUnit.WEEKS;
				duration /= (double) dm.getDuration(DurationManager.WEEK);
			} else if (task.getDurationUnit().equals(DurationManager.MONTH)) {
				durUnit = TimeUnit.MONTHS;
				duration /= (double) dm.getDuration(DurationManager.MONTH);
			} else if (task.getDurationUnit().equals(DurationManager.YEAR)) {
				durUnit = TimeUnit.YEARS;
				duration /= (double) dm.getDuration(DurationManager.YEAR);
			}
			xmlTask.setDuration(Duration.getInstance(duration,durUnit));
			double work;
			TimeUnit workUnit = TimeUnit.DAYS;
			// Work follows the same rule: a non-split summary task exports only its own work,
			// excluding its children's work, while leaves and split tasks export their full work.
			if (!task.isLeaf() && !task.isSplitted())
				work = task.getWorkExceptChildren();
			else
				work = task.getWork();
			if (task.getWorkUnit().equals(DurationManager.MINUTE)) {
				workUnit = TimeUnit.MINUTES;
				work /= (double) dm.getDuration(DurationManager.MINUTE);
			} else if (task.getWorkUnit().equals(DurationManager.HOUR)) {
				workUnit = TimeUnit.HOURS;
				work /= (double) dm.getDuration(DurationManager.HOUR);
			} else if (task.getWorkUnit().equals(DurationManager.DAY)) {
				workUnit = TimeUnit.DAYS;
				work /= (double) dm.getDuration(DurationManager.DAY);
			} else if (task.getWorkUnit().equals(DurationManager.WEEK)) {
				workUnit = TimeUnit.WEEKS;
				work /= (double) dm.getDuration(DurationManager.WEEK);
			} else if (task.getWorkUnit().equals(DurationManager.MONTH)) {
				workUnit = TimeUnit.MONTHS;
				work /= (double) dm.getDuration(DurationManager.MONTH);
			} else if (task.getWorkUnit().equals(DurationManager.YEAR)) {
				workUnit = TimeUnit.YEARS;
				work /= (double) dm.getDuration(DurationManager.YEAR);
			}
			xmlTask.setWork(Duration.getInstance(work,workUnit));
			// The export root gets no constraint written. A constraint class outside the eight
			// listed leaves the MPXJ constraint type unset, and ASAP and ALAP carry no date.
			if (!task.equals(parentTask)) {
				if (task.getConstraint() instanceof ASAP) {
					xmlTask.setConstraintType(ConstraintType.AS_SOON_AS_POSSIBLE);
				} else if (task.getConstraint() instanceof ALAP) {
					xmlTask.setConstraintType(ConstraintType.AS_LATE_AS_POSSIBLE);
				} else if (task.getConstraint() instanceof SNET) {
					xmlTask.setConstraintType(ConstraintType.START_NO_EARLIER_THAN);
					xmlTask.setConstraintDate(task.getConstraint().getDate());
				} else if (task.getConstraint() instanceof SNLT) {
					xmlTask.setConstraintType(ConstraintType.START_NO_LATER_THAN);
					xmlTask.setConstraintDate(task.getConstraint().getDate());
				} else if (task.getConstraint() instanceof FNET) {
					xmlTask.setConstraintType(ConstraintType.FINISH_NO_EARLIER_THAN);
					xmlTask.setConstraintDate(task.getConstraint().getDate());
				} else if (task.getConstraint() instanceof FNLT) {
					xmlTask.setConstraintType(ConstraintType.FINISH_NO_LATER_THAN);
					xmlTask.setConstraintDate(task.getConstraint().getDate());
				} else if (task.getConstraint() instanceof MSO) {
					xmlTask.setConstraintType(ConstraintType.MUST_START_ON);
					xmlTask.setConstraintDate(task.getConstraint().getDate());
				} else if (task.getConstraint() instanceof MFO) {
					xmlTask.setConstraintType(ConstraintType.MUST_FINISH_ON);
					xmlTask.setConstraintDate(task.getConstraint().getDate());
				}
			}
			if (task.getDeadlineDate() != null) {
				xmlTask.setDeadline(task.getDeadlineDate());
			}
			xmlTask.setStart(task.getStartDate());
			xmlTask.setFinish(task.getEndDate());
			xmlTask.setIgnoreResourceCalendar(task.isForcedWorking());
			xmlTask.setPercentageComplete(task.getCompletion());
			xmlTask.setPercentageWorkComplete(task.getWorkCompletion());
			xmlTask.setStop(task.getCompletionDate());
			xmlTask.setExpanded(task.isExpanded());
			xmlTask.setEffortDriven(task.isWorkDriven());
			// Mapping: work-driven with fixed units gives FIXED_UNITS, work-driven alone gives
			// FIXED_WORK, fixed units alone gives FIXED_UNITS, and neither gives FIXED_DURATION.
			// Effort-driven always mirrors the work-driven flag.
			if (task.isWorkDriven())
				if (task.isFixedUnits()) {
					xmlTask.setType(TaskType.FIXED_UNITS);
				} else {
					xmlTask.setType(TaskType.FIXED_WORK);
				}
			else {
				if (task.isFixedUnits()) {
					xmlTask.setType(TaskType.FIXED_UNITS);
				} else {
					xmlTask.setType(TaskType.FIXED_DURATION);
				}
			}
			// Writes the flags back to the model task from the chosen type. Traced through the
			// mapping above, each branch sets the same work-driven and fixed-units values the task
			// already had.
			if (xmlTask.getType().compareTo(TaskType.FIXED_UNITS) == 0) {
				task.setWorkDriven(xmlTask.getEffortDriven());
				task.setFixedUnits(true);
			} else if (xmlTask.getType().compareTo(TaskType.FIXED_DURATION) == 0) {
				task.setWorkDriven(xmlTask.getEffortDriven());
				task.setFixedUnits(false);
			} else if (xmlTask.getType().compareTo(TaskType.FIXED_WORK) == 0) {
				task.setWorkDriven(true);
				task.setFixedUnits(false);
			}
			// A split task's segments become MPXJ split ranges rather than subtasks, and the task
			// is stored collapsed.
			if (task.isSplitted()) {
				Task endTask = task.getChildAt(task.getChildNumber() - 1);
				// The ranges alternate between segment and gap, with EMPTY_RANGE marking each gap,
				// so three segments give five entries: segment, gap, segment, gap, segment. No gap
				// follows the last segment.
				List<DateRange> splits = new LinkedList<DateRange>();
				for (Task t : task.getChildList()) {
					splits.add(new DateRange(t.getStartDate(),t.getEndDate()));
					if (!t.equals(endTask))
						splits.add(DateRange.EMPTY_RANGE);
				}
				xmlTask.setSplits(splits);
				xmlTask.setExpanded(false);
			}
			// Baselines 0 to 9 of the model are written to MPXJ baseline slots 1 to 10, and
			// missing baselines are skipped.
			for (int n = 0; n < 10; n++) {
				if (task.getBaselineAt(n) != null) {
					xmlTask.setBaselineStart(n+1,task.getBaselineAt(n).getStartDate());
					xmlTask.setBaselineFinish(n+1,task.getBaselineAt(n).getEndDate());
				}
			}
		}
		// Children are written under this XML task, but only for non-split tasks, because split
		// segments were already stored as splits.
		if (!task.isSplitted()) {
			for (int i = 0; i < task.getChildNumber(); i++) {
				Task subTask = task.getChildAt(i);
				// Below the root, whose outline number is "0", children start a fresh numbering
				// instead of becoming "0.1".
				if (wbs.equals("0")) {
					saveTask(subTask,xmlTask,parentTask,file,level+1,""+(i+1));
				} else {
					saveTask(subTask,xmlTask,parentTask,file,level+1,wbs+"."+(i+1));
				}
			}
		}
	}

	/**
	 * Fills the given ProjectFile from the subtree rooted at rootTask, using the calendars and
	 * resources of that task's company. The order matters: calendars come before the resource
	 * calendars that name them as parents, resources and tasks come before the assignments and
	 * dependencies that find them by unique ID.
	 */
	public void saveProject(Task rootTask, net.sf.mpxj.ProjectFile file, boolean multipleBLs) {
		Company company = rootTask.getCompany();

		net.sf.mpxj.ProjectHeader projectHeader = file.getProjectHeader();
		projectHeader.setProjectTitle(rootTask.getName());
		projectHeader.setManager(rootTask.getManagerName());
		// The project start is the root task's constraint date, not its computed start date.
		projectHeader.setStartDate(rootTask.getConstraint().getDate());
		projectHeader.setFinishDate(rootTask.getEndDate());
		// Milliseconds are divided by 86,400,000 into whole days, and the int cast drops any
		// fraction.
		projectHeader.setCriticalSlackLimit((int) (rootTask.getCriticalSlackLimit()/86400000L));
		projectHeader.setCurrencySymbol(rootTask.getCurrencyUnit());
		// The minutes per day and per week come from the duration manager's unit lengths. An
		// 8-hour day, which is 28,800,000 ms, gives 480 minutes.
		projectHeader.setMinutesPerDay(rootTask.getDurationManager().getDuration(DurationManager.DAY)/60000L);
		projectHeader.setMinutesPerWeek(rootTask.getDurationManager().getDuration(DurationManager.WEEK)/60000L);
		// Days per month is the month length divided by the day length, for example 20 when a
		// month is twenty working days.
		projectHeader.setDaysPerMonth((rootTask.getDurationManager().getDuration(DurationManager.MONTH)/rootTask.getDurationManager().getDuration(DurationManager.DAY)));
		// This follows the same type mapping as saveTask, but fixed units are considered only when
		// the root is work-driven by default.
		if (!rootTask.isDefaultWorkDriven())
			projectHeader.setDefaultTaskType(TaskType.FIXED_DURATION);
		else if ( rootTask.isDefaultFixedUnits())
			projectHeader.setDefaultTaskType(TaskType.FIXED_UNITS);
		else
			projectHeader.setDefaultTaskType(TaskType.FIXED_WORK);
		net.sf.mpxj.ProjectCalendar calendar;
		net.sf.mpxj.ProjectCalendar baseCalendar;
		net.sf.mpxj.ProjectCalendarHours xmlDay;
		// Each calendar manager becomes a base calendar with seven weekday entries plus one
		// exception for each special day.
		for (CalendarManager mgr : company.getCalendarList()) {
			baseCalendar = file.addCalendar();
			baseCalendar.setName(mgr.getName());
			// The plus-one offset is relied on by saveTask and by the resource calendar lookup
			// below.
			baseCalendar.setUniqueID(mgr.getId().intValue()+1);
			// If any weekday throws InvalidOperationException, the remaining weekdays of that
			// calendar are skipped and the error is only logged. Special days are still written.
			try {
				// Monday
				xmlDay = baseCalendar.addCalendarHours(Day.MONDAY);
				DayWorkingPattern dayPattern = mgr.getDayPattern(Calendar.MONDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.MONDAY,dayPattern.isWorking());
				// Tuesday
				xmlDay = baseCalendar.addCalendarHours(Day.TUESDAY);
				dayPattern = mgr.getDayPattern(Calendar.TUESDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.TUESDAY,dayPattern.isWorking());
				// Wednesday
				xmlDay = baseCalendar.addCalendarHours(Day.WEDNESDAY);
				dayPattern = mgr.getDayPattern(Calendar.WEDNESDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.WEDNESDAY,dayPattern.isWorking());
				// Thursday
				xmlDay = baseCalendar.addCalendarHours(Day.THURSDAY);
				dayPattern = mgr.getDayPattern(Calendar.THURSDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.THURSDAY,dayPattern.isWorking());
				// Friday
				xmlDay = baseCalendar.addCalendarHours(Day.FRIDAY);
				dayPattern = mgr.getDayPattern(Calendar.FRIDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.FRIDAY,dayPattern.isWorking());
				// Saturday
				xmlDay = baseCalendar.addCalendarHours(Day.SATURDAY);
				dayPattern = mgr.getDayPattern(Calendar.SATURDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.SATURDAY,dayPattern.isWorking());
				// Sunday
				xmlDay = baseCalendar.addCalendarHours(Day.SUNDAY);
				dayPattern = mgr.getDayPattern(Calendar.SUNDAY);
				storeDayPattern(xmlDay,dayPattern, mgr.getCachedCalendar().getTimeZone());
				baseCalendar.setWorkingDay(Day.SUNDAY,dayPattern.isWorking());
			} catch (InvalidOperationException e) {
				LOGGER.logException("Error:", e);
			}
			// special days
			net.sf.mpxj.ProjectCalendarException exception;
			// A special day becomes a one-day exception, because the start and end use the same
			// date. A non-working special day gets the exception with no ranges.
			for (CalendarManager.SpecialDay day : mgr.getSpecialPatternList()) {
				DayWorkingPattern dayPattern = day.getDayPattern();
				// No working ranges are ever attached to an exception for a non-working special
				// day.
				exception = baseCalendar.addCalendarException(day.getDate().getTime(),day.getDate().getTime());
				if (dayPattern.isWorking()) {
					PeriodInDay[] dPeriods = dayPattern.getPeriodsInDay();
					for (int i = 0; i < dPeriods.length; i++) {
						PeriodInDay period = dPeriods[i];
						// The ranges are anchored to today's midnight in the calendar's time zone,
						// the same way as in storeDayPattern.
						Calendar gc = Calendar.getInstance(mgr.getCachedCalendar().getTimeZone());
						long dayStart = CalendarManager.getDayStartTime(gc);
						Date d1 = new Date(dayStart + period.getStartPeriod());
						Date d2 = new Date(dayStart + period.getEndPeriod());
						exception.addRange(new DateRange(d1,d2));
					}
				}
			}
		}
		// The project calendar name is the root task's own calendar if it has one, and otherwise
		// the company's default calendar manager.
		if (rootTask.getCalendar() != null)
			projectHeader.setCalendarName(rootTask.getCalendar().getName());
		else
			projectHeader.setCalendarName(company.getCalendarManager().getName());
		net.sf.mpxj.Resource xmlRes;
		// Empty human resources are written as null resources with no unique ID, which keeps their
		// position in the resource list.
		for (HumanResource res : company.getHumanResources()) {
			xmlRes = file.addResource();
			if (res.isEmpty())
				xmlRes.setIsNull(true);
			else {
				xmlRes.setIsNull(false);
				xmlRes.setType(ResourceType.WORK);
				xmlRes.setUniqueID(res.getId().intValue());
				if (res.getName() != null)
					xmlRes.setName(res.getName());
				if (res.getCode() != null)
					xmlRes.setCode(res.getCode());
				if (res.getEmail() != null)
					xmlRes.setEmailAddress(res.getEmail());
				// Max units are converted from a fraction to a percentage, and both rates are
				// written as per-hour rates.
				xmlRes.setMaxUnits(res.getMaxUnits()*100.0);
				double rate = res.getStandardRate();
				xmlRes.setStandardRate(new Rate(rate,TimeUnit.HOURS));
				rate = res.getOvertimeRate();
				xmlRes.setOvertimeRate(new Rate(rate,TimeUnit.HOURS));
				String notes = Utils.HTML2PlainText(res.getNotes());
				if (notes != null) {
					if (notes.length() != 0) {
						notes = Utils.HTML2PlainText(res.getNotes());
						xmlRes.setNotes(notes);
					}
				}
				// Resource-specific days become a new calendar derived from the resource's base
				// calendar. The base calendar is looked up with the plus-one offset, so it must
				// already have been added by the loop above.
				if (!res.getSpecialCalendar().getResourcePatternList().isEmpty()) {
					calendar = file.addCalendar();
					baseCalendar = file.getCalendarByUniqueID(res.getSpecialCalendar().getId().intValue() + 1);
					calendar.setParent(baseCalendar);
					xmlRes.setResourceCalendar(calendar);
					for (CalendarManager.SpecialDay day : res.getSpecialCalendar().getResourcePatternList()) {
						DayWorkingPattern dayPattern = day.getDayPattern();
						net.sf.mpxj.ProjectCalendarException exception = calendar.addCalendarException(day.getDate().getTime(),day.getDate().getTime());
						if (dayPattern.isWorking()) {
							PeriodInDay[] dPeriods = dayPattern.getPeriodsInDay();
							for (int i = 0; i < dPeriods.length; i++) {
								PeriodInDay period = dPeriods[i];
								// Unlike the base calendars, these ranges are anchored to midnight
								// in the JVM default time zone.
								Calendar gc = Calendar.getInstance();
								long dayStart = CalendarManager.getDayStartTime(gc);
								Date d1 = new Date(dayStart + period.getStartPeriod());
								Date d2 = new Date(dayStart + period.getEndPeriod());
								exception.addRange(new DateRange(d1,d2));
							}
						}
					}
				}
			}
		}
		// Material resources are written the same way as human ones, but without email, max units,
		// overtime rate or a calendar.
		for (MaterialResource res : company.getMaterialResources()) {
			xmlRes = file.addResource();
			if (res.isEmpty())
				xmlRes.setIsNull(true);
			else {
				xmlRes.setIsNull(false);
				xmlRes.setType(ResourceType.MATERIAL);
				xmlRes.setUniqueID(res.getId().intValue());
				if (res.getName() != null)
					xmlRes.setName(res.getName());
				if (res.getCode() != null)
					xmlRes.setCode(res.getCode());
				double rate = res.getStandardRate();
				xmlRes.setStandardRate(new Rate(rate,TimeUnit.HOURS));
				String notes = Utils.HTML2PlainText(res.getNotes());
				if (notes != null) {
					if (notes.length() != 0) {
						xmlRes.setNotes(notes);
					}
				}
			}
		}
		// Tasks are written first so that the dependency and assignment passes can resolve them by
		// unique ID.
		saveTask(rootTask, null, rootTask, file, 0, "0");
		saveTaskDependencies(rootTask, rootTask, file);
		saveTaskAssignments(rootTask, rootTask, file);
	}

	/**
	 * Exports the whole company from its root task to the stream as MSPDI XML.
	 */
	@Override
	public void save(Company company, OutputStream out, boolean multipleBLs, User user) throws ProjectIOException {
		if(true) {
			MSPDIWriter mspw = new MSPDIWriter();
			try {
				net.sf.mpxj.ProjectFile projectFile = new ProjectFile();
				// Turning off automatic unique IDs keeps the IDs that saveProject assigns from the
				// model, which the later lookups depend on.
				projectFile.setAutoTaskUniqueID(false);
				saveProject(company.getRootTask(), projectFile, multipleBLs);
				// Only IOException is caught. It is logged and shown in an error dialog, not
				// rethrown, so the caller sees the save return normally. Other runtime exceptions
				// propagate.
				mspw.write(projectFile, out);
			} catch (IOException e) {
				e.printStackTrace();
		        LOGGER.logException("Error:",e);
		        JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				DOMImplementation domImpl = builder.getDOMImplementation();
				String urn = "http://schemas.microsoft.com/project";
				String root = "Project";
				Document doc = domImpl.createDocument(urn,root,null);
				ProjectLoader.storeProject(doc,company.getRootTask());
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); 
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); 
				transformer.setOutputProperty(OutputKeys.METHOD, "xml"); 
				transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
		        LOGGER.logException("Error:",e);
		        JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
		        LOGGER.logException("Error:",e);
		        JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
			} catch (TransformerException e) {
				e.printStackTrace();
		        LOGGER.logException("Error:",e);
		        JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
			} catch (Throwable e) {
				e.printStackTrace();
		        LOGGER.logException("Error:",e);
		        JOptionPane.showMessageDialog(null, e.getMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Exports only the subtree under the given task, together with all calendars and resources of
	 * its company. Dependencies that reach outside the subtree raise warning dialogs during the
	 * save.
	 */
	@Override
	public void save(Task task, OutputStream out, boolean multipleBLs, User user) throws ProjectIOException {
		if(true) {
			MSPDIWriter mspw = new MSPDIWriter();
			try {
				net.sf.mpxj.ProjectFile projectFile = new ProjectFile();
				projectFile.setAutoTaskUniqueID(false);
				// The given task plays the root role, so it receives the outline number "0" and no
				// constraint of its own.
				saveProject(task, projectFile, multipleBLs);
				mspw.write(projectFile, out);
			} catch (IOException e) {
				e.printStackTrace();
		        LOGGER.logException("Error:",e);
		        JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				DOMImplementation domImpl = builder.getDOMImplementation();
				String urn = "http://schemas.microsoft.com/project";
				String root = "Project";
				Document doc = domImpl.createDocument(urn,root,null);
				ProjectLoader.storeProject(doc,task);
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			} catch (ParserConfigurationException e) {
		        LOGGER.logException("Error:",e);
				e.printStackTrace();
			} catch (TransformerConfigurationException e) {
		        LOGGER.logException("Error:",e);
				e.printStackTrace();
			} catch (TransformerException e) {
		        LOGGER.logException("Error:",e);
				e.printStackTrace();
			}
		}
	}
}
