/*
 * Converts between MPX project files, read and written through MPXJ, and the in-memory Company
 * model. load parses the stream with MPXReader. The time-zone variant of loadProject switches the
 * JVM default zone to the company zone and calls the company-building variant. That variant fills
 * the project task, calendars, resources and the task tree (through the recursive loadTask), then
 * dependencies, assignments and completions. The wrapper then computes resource allocations,
 * indexes ids and plans the tree. Saving runs the other way: saveProject writes the header,
 * calendars, resources and task rows, then dependencies and assignments, which look rows up by
 * unique id. The fields hold per-load working state, so overlapping calls on one instance would
 * share them.
 */
package com.raltalin.jpm.core.io;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.calendar.ResourceCalendarManager;
import com.raltalin.jpm.calendar.StandardCalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.exception.ProjectIOException;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.FNET;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.ResourceCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.mpxj.AccrueType;
import net.sf.mpxj.ConstraintType;
import net.sf.mpxj.DateRange;
import net.sf.mpxj.Day;
import net.sf.mpxj.Duration;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarException;
import net.sf.mpxj.ProjectCalendarHours;
import net.sf.mpxj.ProjectDateFormat;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectHeader;
import net.sf.mpxj.Rate;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.ResourceType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.mpx.MPXReader;
import net.sf.mpxj.mpx.MPXWriter;

/**
 * Reader and writer for .MPX, the Microsoft Project import format.
 */
public class ProjectIOMSMPX implements ProjectIO {
	
	/**
	 * Scratch calendar used to turn absolute dates into offsets within their day and to walk
	 * exception date ranges day by day. The time-zone variant of loadProject replaces it with one
	 * in the company zone before any conversion. saveDayPattern clones it to get a day base, so
	 * saving uses whatever zone and time it last held.
	 */
	private Calendar workCalendar = Calendar.getInstance();
	
	/**
	 * Base calendars keyed by their MPX unique id. It exists only while the company-building
	 * loadProject runs: it is built after the base calendars are read and is cleared and nulled
	 * before that method returns, so loadTask can run only inside a load.
	 */
	private CalendarCollection calendarCollection;
	/**
	 * Imported tasks keyed by id, which for non-empty tasks is the MPX unique id. The later passes
	 * over dependencies, assignments, effort-driven flags and completions use it to map each MPX
	 * task to its counterpart. Like the calendar lookup, it is nulled at the end of a load.
	 */
	private TaskCollection taskCollection;
	/**
	 * Maps each MPX task already visited to the task created for it, empty tasks included.
	 * loadTask reads it to find a task's parent, and both the flat task loop and the child
	 * recursion use it so that no MPX task is loaded twice.
	 */
	private Map<Task, com.raltalin.jpm.core.Task> msTaskToTaskMap;
	
	
	/**
	 * Converts the read MPX file data to the company's task tree, homogenizing
	 * the time units.
	 */
	private com.raltalin.jpm.core.Task loadProject(final ProjectFile mpxFile, final Company loadCompany) throws Exception {

		// Create root and tasks
		final String AllProjectsDesc = I18nTexts.I18N_RP.getString("other.allProjects");
		// The all-projects task is built on every load but only becomes part of the tree in
		// multi-project builds; both tasks draw their ids from the company's generator and use the
		// company time zone.
		final com.raltalin.jpm.core.Task allProjectsTask = new com.raltalin.jpm.core.Task(loadCompany.getIdGenerator().getNewId(), AllProjectsDesc, loadCompany.getTimeZone());

		final String ProjectDesc = I18nTexts.I18N_RP.getString("project");
		final com.raltalin.jpm.core.Task rootTask = new com.raltalin.jpm.core.Task(loadCompany.getIdGenerator().getNewId(), ProjectDesc, loadCompany.getTimeZone());
		rootTask.setCompany(loadCompany);
		// The generated id is overwritten with 0 for the project task. saveProject later writes
		// this task with WBS "0" at outline level 0, and its children get the top-level outline
		// numbers.
		rootTask.setId(0L);
		// In multi-project builds the company root is the all-projects task, with the project as
		// its only child. Otherwise the project task itself is the root. The caller sets the root
		// again from the returned value, which is the same task in either case.
		if (BuildFlags.MULTIPROJECT) {
			loadCompany.setRootTask(allProjectsTask);
			allProjectsTask.setCompany(loadCompany);
			allProjectsTask.addChild(rootTask, false);
		} else {
			loadCompany.setRootTask(rootTask);
		}

		// Set project header
		final ProjectHeader projectHeader = mpxFile.getProjectHeader();
		// The localized default name is only replaced by a non-null, non-empty project title, so a
		// blank title keeps the translated "project" text.
		if (null != projectHeader.getProjectTitle() && false == projectHeader.getProjectTitle().equals("")) {
			rootTask.setName(projectHeader.getProjectTitle());
		}
		if (null != projectHeader.getManager()) {
			rootTask.setManager(projectHeader.getManager());
		}
		// A header start date is stored both as the project start and as a start-no-earlier-than
		// constraint on that same date; with no start date the project task gets neither.
		final Date start = projectHeader.getStartDate();
		if (null != start) {
			rootTask.setConstraint(new SNET(start));
			rootTask.setStartDate(start);
		}
		final Date end = projectHeader.getFinishDate();
		if (null != end) {
			rootTask.setEndDate(end);
		}
		// The header gives the slack limit in days, stored here in milliseconds: a limit of 2
		// becomes 2 × 86,400,000 = 172,800,000 ms. saveProject divides by the same factor on the
		// way out.
		rootTask.setCriticalSlackLimit(projectHeader.getCriticalSlackLimit().intValue() * 86400000L);
		rootTask.setCurrencyUnit(projectHeader.getCurrencySymbol());
		// Header lengths become the project's unit lengths in milliseconds. With 480 minutes per
		// day, 2,400 per week and 20 days per month: day = 480 × 60,000 = 28,800,000 ms, week =
		// 144,000,000 ms, month = 20 × 28,800,000 = 576,000,000 ms. Every later duration, work and
		// lag conversion in this load multiplies by these values. Hour, minute and year lengths
		// are not set here and come from the duration manager itself.
		final long duration = projectHeader.getMinutesPerDay().intValue() * 60000L;
		final long week = projectHeader.getMinutesPerWeek().intValue() * 60000L;
		final long month = projectHeader.getDaysPerMonth().intValue() * duration;
		rootTask.getDurationManager().setDuration(DurationManager.DAY, duration);
		rootTask.getDurationManager().setDuration(DurationManager.WEEK, week);
		rootTask.getDurationManager().setDuration(DurationManager.MONTH, month);

		// retrieve calendars: iterate over all the Calendars
		final List<CalendarManager> loadedCalendarList = new LinkedList<CalendarManager>();

		// Base calendars are the MPX calendars not bound to a resource; resource calendars are
		// handled separately with each resource.
		@SuppressWarnings("unchecked")
		final List<ProjectCalendar> baseCalendars = mpxFile.getCalendars().stream().filter(cal -> cal.getResource() == null).collect(java.util.stream.Collectors.toList());
		for (ProjectCalendar mpxCalendar : baseCalendars) {
			// The id passed to the constructor is replaced below by the MPX unique id. Tasks and
			// resources then find this calendar by that same number.
			final CalendarManager calendarManager = new StandardCalendarManager(Long.MIN_VALUE);
	
			// Skip used for MS Project 98 calendar
			if (mpxCalendar.getName().equals("Used for Microsoft Project 98 Baseline Calendar")) {
				continue;
			}
			calendarManager.setName(mpxCalendar.getName());
			calendarManager.setId((mpxCalendar.getUniqueID()).intValue());
			// Monday
			final DayWorkingPattern dayPattern2 = new DayWorkingPattern();
			dayPattern2.setOwner(calendarManager);
			final boolean isWorkingDay2 = mpxCalendar.isWorkingDay(Day.MONDAY);
			if (isWorkingDay2) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.MONDAY);
				loadDayPattern(mpxDay, dayPattern2);
			} else {
				// Only non-working days call setWorking; a working day gets its working state from
				// the periods loadDayPattern adds.
				dayPattern2.setWorking(isWorkingDay2);
			}
			calendarManager.setDayPattern(2, dayPattern2);
			// Tuesday
			final DayWorkingPattern dayPattern3 = new DayWorkingPattern();
			dayPattern3.setOwner(calendarManager);
			final boolean isWorkingDay3 = mpxCalendar.isWorkingDay(Day.TUESDAY);
			if (isWorkingDay3) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.TUESDAY);
				loadDayPattern(mpxDay, dayPattern3);
			} else {
				dayPattern3.setWorking(isWorkingDay3);
			}
			calendarManager.setDayPattern(3, dayPattern3);
			// Wednesday
			final DayWorkingPattern dayPattern4 = new DayWorkingPattern();
			dayPattern4.setOwner(calendarManager);
			final boolean isWorkingDay4 = mpxCalendar.isWorkingDay(Day.WEDNESDAY);
			if (isWorkingDay4) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.WEDNESDAY);
				loadDayPattern(mpxDay, dayPattern4);
			} else {
				dayPattern4.setWorking(isWorkingDay4);
			}
			calendarManager.setDayPattern(4, dayPattern4);
			// Thursday
			final DayWorkingPattern dayPattern5 = new DayWorkingPattern();
			dayPattern5.setOwner(calendarManager);
			final boolean isWorkingDay5 = mpxCalendar.isWorkingDay(Day.THURSDAY);
			if (isWorkingDay5) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.THURSDAY);
				loadDayPattern(mpxDay, dayPattern5);
			} else {
				dayPattern5.setWorking(isWorkingDay5);
			}
			calendarManager.setDayPattern(5, dayPattern5);
			// Friday
			final DayWorkingPattern dayPattern6 = new DayWorkingPattern();
			dayPattern6.setOwner(calendarManager);
			final boolean isWorkingDay6 = mpxCalendar.isWorkingDay(Day.FRIDAY);
			if (isWorkingDay6) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.FRIDAY);
				loadDayPattern(mpxDay, dayPattern6);
			} else {
				dayPattern6.setWorking(isWorkingDay6);
			}
			calendarManager.setDayPattern(6, dayPattern6);
			// Saturday
			final DayWorkingPattern dayPattern7 = new DayWorkingPattern();
			dayPattern7.setOwner(calendarManager);
			final boolean isWorkingDay7 = mpxCalendar.isWorkingDay(Day.SATURDAY);
			if (isWorkingDay7) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.SATURDAY);
				loadDayPattern(mpxDay, dayPattern7);
			} else {
				dayPattern7.setWorking(isWorkingDay7);
			}
			calendarManager.setDayPattern(7, dayPattern7);
			// Sunday
			final DayWorkingPattern dayPattern1 = new DayWorkingPattern();
			dayPattern1.setOwner(calendarManager);
			final boolean isWorkingDay1 = mpxCalendar.isWorkingDay(Day.SUNDAY);
			if (isWorkingDay1) {
				final ProjectCalendarHours mpxDay = mpxCalendar.getCalendarHours(Day.SUNDAY);
				loadDayPattern(mpxDay, dayPattern1);
			} else {
				dayPattern1.setWorking(isWorkingDay1);
			}
			// Sunday goes in slot 1, matching Calendar.SUNDAY. saveProject reads the same slots
			// back in the same numbering.
			calendarManager.setDayPattern(1, dayPattern1);
	
			// Exceptions
			@SuppressWarnings("unchecked")
			final List<ProjectCalendarException> exceptions = mpxCalendar.getCalendarExceptions();
			// Each exception becomes one pattern object, built once and then assigned to every
			// date the exception covers.
			for (ProjectCalendarException exception : exceptions) {
				final DayWorkingPattern exceptionPattern = new DayWorkingPattern();
				exceptionPattern.setOwner(calendarManager);
				for (int i = 0; i < exception.getRangeCount(); i++) {
					final DateRange dateRange = exception.getRange(i);
					// Ranges without a start are skipped. The others become offsets from midnight
					// of the start's day, taken in the company zone through workCalendar. A
					// 09:00–13:00 range gives 32,400,000 to 46,800,000 ms.
					if (dateRange.getStart() != null) {
						workCalendar.setTime(dateRange.getStart());
						final long dayBase = CalendarManager.getDayStartTime(workCalendar);
						final long startTime = dateRange.getStart().getTime() - dayBase;
						// The end is measured from the start's day base too, so a range ending
						// after midnight yields an end offset above 86,400,000.
						final long endTime = dateRange.getEnd().getTime() - dayBase;
						final PeriodInDay period = new PeriodInDay(true, startTime, endTime);
						exceptionPattern.addAlternance(period);
					}
				}
				// A non-working exception is marked as such; a working one relies on the periods
				// just added.
				final boolean isWorkingDay = exception.getWorking();
				if (!isWorkingDay) {
					exceptionPattern.setWorking(isWorkingDay);
				}
				final Date fromDate = exception.getFromDate();
				final Date toDate = exception.getToDate();
				// workCalendar serves as the day cursor. It is reset from each exception's from
				// date, so leaving it one day past the previous exception does no harm.
				workCalendar.setTime(fromDate);
				// The end date is inclusive: from Monday 00:00 to Wednesday 00:00 marks Monday
				// through Wednesday, and equal from and to dates mark that one day.
				while (!workCalendar.getTime().after(toDate)) {
					// The one pattern object is assigned to every date in the range, so those days
					// share it and a later change to it reaches all of them.
					calendarManager.setDayPattern(workCalendar, exceptionPattern);
					workCalendar.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			// Only calendars that were not skipped are collected; the list order follows the MPX
			// calendar order.
			loadedCalendarList.add(calendarManager);
		}

		// Set calendar list
		calendarCollection = new CalendarCollection(loadedCalendarList);
		loadCompany.setCalendarList(loadedCalendarList);

		// Read about work calendars
		@SuppressWarnings("unchecked")
		final List<ProjectCalendar> alResCalendars = mpxFile.getCalendars().stream().filter(cal -> cal.getResource() != null).collect(java.util.stream.Collectors.toList());
		for (ProjectCalendar msProjCalendar2 : alResCalendars) {
		}
		// Set default calendar
		Object defaultResId = null;

		// Find the selected calendar
		final String selectedCal = projectHeader.getCalendarName();
		// The default calendar is found by going from name to MPX calendar to unique id to loaded
		// manager, because the loaded managers are keyed by MPX unique id, not by name.
		ProjectCalendar alProjCalendar = mpxFile.getCalendarByName(selectedCal);
		long usedCalId = alProjCalendar.getUniqueID().longValue();
		// set the target Calendar
		CalendarManager calendarManager = calendarCollection.getCalendarForId(usedCalId);
		// set for the root task the selected calendar
		loadCompany.setCalendarManager(calendarManager);

		// retrieve resources
		// First: human and material resources
		final List<HumanResource> humanResourceList = new LinkedList<HumanResource>();
		final List<MaterialResource> materialResourceList = new LinkedList<MaterialResource>();

		@SuppressWarnings("unchecked")
		final List<Resource> alResources = mpxFile.getAllResources();
		// Resources are read in MPX order and each becomes a HumanResource, whatever its MPX type.
		for (Resource mpxResource : alResources) {

			// Skip the resource with unique id 0
			if (mpxResource.getUniqueID().equals(0)) {
				continue;
			}
			final HumanResource humanResource = new HumanResource(Long.MIN_VALUE);
			humanResource.setOwner(loadCompany);
			// The MPX unique id becomes the resource id; the assignment pass finds resources by
			// this number.
			humanResource.setId((mpxResource.getUniqueID()).intValue());
			if (mpxResource.getName() != null) {
				humanResource.setName(mpxResource.getName());
			}
			if (mpxResource.getCode() != null) {
				humanResource.setCode(mpxResource.getCode());
			}
			if (mpxResource.getEmailAddress() != null) {
				humanResource.setEmail(mpxResource.getEmailAddress());
			}
			// MPX max units are a percentage and the model keeps a fraction: 100 becomes 1.0 and
			// 50 becomes 0.5. saveProject multiplies by 100 again.
			humanResource.setMaxUnits((mpxResource.getMaxUnits()).doubleValue() / 100);

			double standardRateAsMiliseconds = 0d;
			// Rates are normalized to an amount per hour using calendar hours rather than the
			// project's working-day length: a day counts as 24 h, a week as 168, a month as 720
			// and a year as 8,760. For example, 240 per day becomes 10 per hour. Any other unit is
			// taken as hourly. saveProject writes rates back in hours.
			if (mpxResource.getStandardRate() != null) {
				double resourceRate = mpxResource.getStandardRate().getAmount();
				TimeUnit resourceTime = mpxResource.getStandardRate().getUnits();
				if (resourceTime.equals(TimeUnit.MINUTES)) { // rate/min -> rate/h
					humanResource.setStandardRate(resourceRate * 60.0d);
				} else if (resourceTime.equals(TimeUnit.HOURS)) { // rate/h
					humanResource.setStandardRate(resourceRate);
				} else if (resourceTime.equals(TimeUnit.DAYS)) { // rate/d -> rate/h
					humanResource.setStandardRate(resourceRate / 24.0d);
				} else if (resourceTime.equals(TimeUnit.WEEKS)) { // rate/w -> rate/h
					humanResource.setStandardRate(resourceRate / (24.0d * 7.0d));
				} else if (resourceTime.equals(TimeUnit.MONTHS)) { // rate/month -> rate/h
					humanResource.setStandardRate(resourceRate / (24.0d * 30.0d));
				} else if (resourceTime.equals(TimeUnit.YEARS)) { // rate/y -> rate/h
					humanResource.setStandardRate(resourceRate / (24.0d * 365.0d));
				} else { // rate/h
					humanResource.setStandardRate(resourceRate);
				}
			}

			// Same conversion as the standard rate; an absent overtime rate leaves the resource's
			// own default.
			if (mpxResource.getOvertimeRate() != null) {
				double resourceRate = mpxResource.getOvertimeRate().getAmount();
				TimeUnit resourceTime = mpxResource.getOvertimeRate().getUnits();
				if (resourceTime.equals(TimeUnit.MINUTES)) { // rate/min -> rate/h
					humanResource.setOvertimeRate(resourceRate * 60.0d);
				} else if (resourceTime.equals(TimeUnit.HOURS)) { // rate/h
					humanResource.setOvertimeRate(resourceRate);
				} else if (resourceTime.equals(TimeUnit.DAYS)) { // rate/d -> rate/h
					humanResource.setOvertimeRate(resourceRate / 24.0d);
				} else if (resourceTime.equals(TimeUnit.WEEKS)) { // rate/w -> rate/h
					humanResource.setOvertimeRate(resourceRate / (24.0d * 7.0d));
				} else if (resourceTime.equals(TimeUnit.MONTHS)) { // rate/month -> rate/h
					humanResource.setOvertimeRate(resourceRate / (24.0d * 30.0d));
				} else if (resourceTime.equals(TimeUnit.YEARS)) { // rate/y -> rate/h
					humanResource.setOvertimeRate(resourceRate / (24.0d * 365.0d));
				} else { // rate/h
					humanResource.setOvertimeRate(resourceRate);
				}
			}

			String notes = mpxResource.getNotes();
			//TODO: Force only text
			if (notes != null && notes.length() != 0) {
				humanResource.setNotes(mpxResource.getNotes());
			}

			// Holds this resource's special days; its base working week comes from the calendar
			// set just below.
			ResourceCalendarManager resourceCalendarn = new ResourceCalendarManager(humanResource);

			// The resource's base calendar is the parent of its MPX resource calendar, found by
			// unique id. The variables first used for the company calendar are reused here for
			// each resource.
			usedCalId = mpxResource.getResourceCalendar().getParent().getUniqueID().longValue();
			// set the target Calendar
			calendarManager = calendarCollection.getCalendarForId(usedCalId);
			List<CalendarManager.SpecialDay> specialDayList = new LinkedList<CalendarManager.SpecialDay>();

			// Resource exceptions are not written into the base calendar; they become SpecialDay
			// entries, one per covered date, which stay private to this resource.
			@SuppressWarnings("unchecked")
			final List<ProjectCalendarException> alCalendarExceptions = mpxResource.getResourceCalendar().getCalendarExceptions();
			for (ProjectCalendarException calendarException : alCalendarExceptions) {
				DayWorkingPattern exceptionPattern = new DayWorkingPattern();
				// Offsets are computed exactly as for base-calendar exceptions. The pattern's
				// owner is the base calendar manager, not the resource calendar.
				exceptionPattern.setOwner(calendarManager);
				for (int i = 0; i < calendarException.getRangeCount(); i++) {
					final DateRange dateRange = calendarException.getRange(i);
					if (dateRange.getStart() != null) {
						workCalendar.setTime(dateRange.getStart());
						final long dayBase = CalendarManager.getDayStartTime(workCalendar);
						final long startTime = dateRange.getStart().getTime() - dayBase;
						final long endTime = dateRange.getEnd().getTime() - dayBase;
						final PeriodInDay period = new PeriodInDay(true, startTime, endTime);
						exceptionPattern.addAlternance(period);
					}
				}
				final boolean isWorkingDay = calendarException.getWorking();
				if (!isWorkingDay) {
					exceptionPattern.setWorking(isWorkingDay);
				}
				final Date fromDate = calendarException.getFromDate();
				final Date toDate = calendarException.getToDate();
				workCalendar.setTime(fromDate);
				while (!workCalendar.getTime().after(toDate)) {
					CalendarManager.SpecialDay specialDay = new CalendarManager.SpecialDay();
					// The clone is needed because workCalendar keeps advancing; without it every
					// special day would hold the same moving object and end up on the day after
					// the range.
					specialDay.setDate((Calendar) workCalendar.clone());
					specialDay.setDayPattern(exceptionPattern);
					specialDayList.add(specialDay);
					workCalendar.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			// The special days, in order of exception and then date, are handed to the resource's
			// calendar in one list.
			resourceCalendarn.setResourcePatternList(specialDayList);
			//set the Calendar
			humanResource.setOwnCalendar(calendarManager);
			// set the resourceCalendar to the Resource
			humanResource.setSpecialCalendar(resourceCalendarn);
			humanResourceList.add(humanResource);
		}

		// Combined resource list for the id lookup
		List<Object> currentList = new LinkedList<Object>(humanResourceList);
		currentList.addAll(materialResourceList);
		ResourceCollection resourceCollection = new ResourceCollection(currentList);

		// set resource list
		loadCompany.setHumanResources(humanResourceList);
		loadCompany.setMaterialResources(materialResourceList);

		// read task list
		taskCollection = new TaskCollection();

		// Set id root task to prevent id 0 of any of the other tasks
		taskCollection.putTaskForId(rootTask.getId(), rootTask);
		// Recreated per load; it has to exist before loadTask runs, since loadTask writes to it
		// first.
		this.msTaskToTaskMap = new HashMap<Task, com.raltalin.jpm.core.Task>();

		// Discern which ones are empty tasks

		@SuppressWarnings("unchecked")
		final List<Task> mpxTaskList = mpxFile.getAllTasks();
		// The flat list reaches every MPX task, and loadTask also descends into children. The
		// containsKey check skips tasks already reached through their parent. loadTask reads a
		// task's parent from the map, so a parent needs to be loaded before its children; the
		// recursive descent keeps that order inside each subtree it enters.
		for (Task mpxTask : mpxTaskList) {
			if (!msTaskToTaskMap.containsKey(mpxTask)) {
				loadTask(mpxTask, rootTask, loadCompany);
			}
		}

		// dependencies
		for (Task mpxTask : mpxTaskList) {
			// Dependencies are resolved only after every task exists, so either end can be
			// anywhere in the tree. Tasks that were never registered, such as empty ones, come
			// back null, and their relations are skipped below.
			final com.raltalin.jpm.core.Task task = taskCollection.getTaskForId(new Long(mpxTask.getUniqueID().longValue()));
			@SuppressWarnings("unchecked")
			final List<Relation> predecessors = mpxTask.getPredecessors();
			if (null != predecessors && predecessors.isEmpty() == false) {
				for (Relation relation : predecessors) {
					final Dependency dependency = new Dependency(loadCompany.getIdGenerator().getNewId());

					// In an MPX predecessor relation the target task is the predecessor, so it
					// becomes the dependency's predecessor and the task being scanned becomes its
					// successor.
					com.raltalin.jpm.core.Task predecessor = taskCollection.getTaskForId(new Long(relation.getTargetTask().getUniqueID().longValue()));
					if (task == null || predecessor == null) {
						continue;
					}
					dependency.setPredecessor(predecessor);
					// The lag is converted to milliseconds with the project's unit lengths. Two
					// days with a 28,800,000 ms day give 57,600,000 ms. A percentage lag is taken
					// of the predecessor's duration: 50 % of 28,800,000 ms gives 14,400,000 ms.
					// Unknown units count as days, and the cast to long drops any fraction.
					final TimeUnit td = relation.getLag().getUnits();
					final double lagDouble = relation.getLag().getDuration();
					double delay = 0d;
					// set delay as duration between start / finish
					if (td.equals(TimeUnit.HOURS)) {
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.HOUR);
					} else if (td.equals(TimeUnit.MINUTES)) {
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.MINUTE);
					} else if (td.equals(TimeUnit.DAYS)) {
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.DAY);
					} else if (td.equals(TimeUnit.WEEKS)) {
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.WEEK);
					} else if (td.equals(TimeUnit.MONTHS)) {
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.MONTH);
					} else if (td.equals(TimeUnit.YEARS)) {
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.YEAR);
					} else if (td.equals(TimeUnit.PERCENT)) {
						delay = lagDouble / 100 * predecessor.getDuration();
					} else {// set default delay as number of days
						delay = lagDouble * rootTask.getDurationManager().getDuration(DurationManager.DAY);
					}
					dependency.setTaskDelay((long) delay);
					dependency.setSuccessor(task);
					// dependency type
					if (relation.getType().equals(RelationType.START_START)) {
						dependency.setType(1);
					} else if (relation.getType().equals(RelationType.START_FINISH)) {
						dependency.setType(2);
					} else if (relation.getType().equals(RelationType.FINISH_START)) {
						dependency.setType(0);
					} else if (relation.getType().equals(RelationType.FINISH_FINISH)) {
						dependency.setType(3);
					} else {
						throw new RuntimeException("Invalid dependency type");
					}
					// The dependency is registered only after predecessor, successor, delay and
					// type are all set.
					com.raltalin.jpm.core.Task.addDependency(dependency, true);
				}
			}
		}

		// resource assignments
		@SuppressWarnings("unchecked")
		final List<ResourceAssignment> mpxAssignments = mpxFile.getAllResourceAssignments();
		// Each MPX assignment is rebuilt from the task and resource unique ids, with units turned
		// from a percentage into a fraction (100 becomes 1.0). The assignment is then added to
		// both the task and the resource, so each side can list it.
		for (ResourceAssignment mpxAssignment : mpxAssignments) {
			final Task mpxTask = mpxAssignment.getTask();
			final Resource mpxResource = mpxAssignment.getResource();
			final Assignment assignment = new Assignment(loadCompany.getIdGenerator().getNewId());
			assignment.setTask(taskCollection.getTaskForId(new Long(mpxTask.getUniqueID().longValue())));
			assignment.setResource(resourceCollection.getResourceForId(new Long(mpxResource.getUniqueID().longValue())));
			final double resourceUnits = mpxAssignment.getUnits().doubleValue() / 100; // from percentage to decimal
			assignment.setUnits(resourceUnits);
			assignment.getTask().addAssignment(assignment);
			assignment.getResource().addAssignment(assignment);
		}

		// WorkDriven (Fixed units and fixed duration)
		for (Task mpxTask : mpxTaskList) {
			final com.raltalin.jpm.core.Task task = taskCollection.getTaskForId(new Long(mpxTask.getUniqueID().longValue()));
			if (null != task) {
				int resourceAssignmentsSize = mpxTask.getResourceAssignments().size();
				if (resourceAssignmentsSize > 0) {
					boolean workDriven = mpxTask.getEffortDriven(); // WorkDriven (Fixed units and fixed duration)
					task.setWorkDriven(workDriven);
				}
			}
		}

		// set task completions
		for (Task mpxTask : mpxTaskList) {
			com.raltalin.jpm.core.Task task = taskCollection.getTaskForId(new Long(mpxTask.getUniqueID().longValue()));
			if (null != task) {
				if (mpxTask.getPercentageComplete() != null) {
					task.changeCompletion(mpxTask.getPercentageComplete().intValue());
				} else {
					task.changeCompletion(0.0);
				}
			}
		}

		// set the multi-project mode of the company
		loadCompany.setMultiProject(BuildFlags.MULTIPROJECT ? 2 : 1);

		// before finishing, release those temporary containers
		taskCollection.clear();
		calendarCollection.clear();
		msTaskToTaskMap.clear();
		taskCollection = null;
		calendarCollection = null;
		msTaskToTaskMap = null;
		// In multi-project builds the wrapper task takes over the project's dates, duration,
		// completion, slack, currency and units, so it summarizes the single project it contains.
		// Otherwise the project task itself is returned.
		if (BuildFlags.MULTIPROJECT) {
			allProjectsTask.setStartDate(rootTask.getStartDate());
			allProjectsTask.setEndDate(rootTask.getEndDate());
			allProjectsTask.setDuration(rootTask.getDuration());
			allProjectsTask.changeCompletion(rootTask.getCompletion());
			allProjectsTask.setCompletionDate(rootTask.getCompletionDate());
			allProjectsTask.setCriticalSlackLimit(rootTask.getCriticalSlackLimit());
			allProjectsTask.setCriticalSlackUnit(rootTask.getCriticalSlackUnit());
			allProjectsTask.setCurrencyUnit(rootTask.getCurrencyUnit());
			allProjectsTask.setDurationUnit(rootTask.getDurationUnit());
			allProjectsTask.setWork(rootTask.getWork());
			allProjectsTask.setWorkUnit(rootTask.getWorkUnit());
			return allProjectsTask;
		} else {
			return rootTask;
		}
	}

	/**
	 * True for an MPX null task, which this code imports only as an empty placeholder in the tree.
	 */
	private boolean isEmpty (Task task) {
		return task.getNull();
	}
	/**
	 * Load a MS Tasks as part of a Company
	 *
	 *@param  mpxTask      The MS Task
	 *@param  rootTask     The project task that will include the task
	 *@param  loadCompany  The company being loaded
	 */
	public void loadTask(Task mpxTask, final com.raltalin.jpm.core.Task rootTask, final Company loadCompany) throws Exception {

		// An empty task still gets a model task, with an id from the company generator that is
		// never replaced by an MPX id.
		final boolean emptyTask = isEmpty(mpxTask);
		final com.raltalin.jpm.core.Task task = new com.raltalin.jpm.core.Task(loadCompany.getIdGenerator().getNewId());

		// add the mapping with MS Task
		msTaskToTaskMap.put(mpxTask, task);

		// mark the task as being empty
		task.setEmpty(emptyTask);

		// Set the company. Needed for milestone calculations afterwards
		if (!emptyTask) {
			task.setCompany(loadCompany);
		}
		// add the task to the parent
		com.raltalin.jpm.core.Task parentTask = null;
		// The parent comes from the tasks already mapped. When the MPX parent is an empty task,
		// the child is attached to the project task instead, and tasks with no parent go there
		// too. Children are appended in the order they are visited.
		if (null != mpxTask.getParentTask()) {
			parentTask = msTaskToTaskMap.get(mpxTask.getParentTask());
			if (isEmpty(mpxTask.getParentTask())) {
				// Set the root task as the parent
				parentTask = rootTask;
			}
			// add the task to the parent in the same order that in MS
			parentTask.addChild(task, false);
		} else {
			// Add to root task
			rootTask.addChild(task, false);
		}

		// Fill the rest only for non-empty tasks
		if (!emptyTask) {

			// set basic values
			task.setName(mpxTask.getName());
			// The MPX unique id replaces the generated id; the dependency, assignment and
			// completion passes find tasks by it.
			task.setId((mpxTask.getUniqueID()).intValue());

			// set task duration unit
			// TODO: This is at the root task level but let's store at each task level for now
			if (null != mpxTask.getDuration()) {
				final TimeUnit timeUnit = mpxTask.getDuration().getUnits();
				if (null != timeUnit) {
					if (timeUnit.equals(TimeUnit.MINUTES)) {
						task.setDurationUnit(DurationManager.MINUTE);
					} else if (timeUnit.equals(TimeUnit.HOURS)) {
						task.setDurationUnit(DurationManager.HOUR);
					} else if (timeUnit.equals(TimeUnit.DAYS)) {
						task.setDurationUnit(DurationManager.DAY);
					} else if (timeUnit.equals(TimeUnit.WEEKS)) {
						task.setDurationUnit(DurationManager.WEEK);
					} else if (timeUnit.equals(TimeUnit.MONTHS)) {
						task.setDurationUnit(DurationManager.MONTH);
					} else if (timeUnit.equals(TimeUnit.YEARS)) {
						task.setDurationUnit(DurationManager.YEAR);
					} else {
						task.setDurationUnit(DurationManager.DAY);
					}
				}
			} else {
				task.setDurationUnit(DurationManager.DAY);
			}

			// set the fixed cost
			task.setAccrual(com.raltalin.jpm.core.Task.PRORATED);
			if (mpxTask.getFixedCost() != null) {
				task.setFixedCost(mpxTask.getFixedCost().doubleValue());
				if (mpxTask.getFixedCostAccrual() != null) {
					if (mpxTask.getFixedCostAccrual().equals(AccrueType.START)) {
						task.setAccrual(com.raltalin.jpm.core.Task.START);
					}
					else if (mpxTask.getFixedCostAccrual().equals(AccrueType.END)) {
						task.setAccrual(com.raltalin.jpm.core.Task.END);
					}
					else if (mpxTask.getFixedCostAccrual().equals(AccrueType.PRORATED)) {
						task.setAccrual(com.raltalin.jpm.core.Task.PRORATED);
					}
					else {
						task.setAccrual(com.raltalin.jpm.core.Task.PRORATED);
					}
				}
			}

			// get and set calendar
			if (null != mpxTask.getCalendar()) {
				final long task_calendarId = mpxTask.getCalendar().getUniqueID().longValue();
				task.setCalendar(calendarCollection.getCalendarForId(task_calendarId));
			}

			final String notes = mpxTask.getNotes();
			// TODO: Store notes as HTML
			if (notes != null) {
				task.setNotes(notes);
			}

			if (mpxTask.getMilestone()) {
				task.changeDuration(0L);
			}

			// set task duration - we convert everything into ms
			if (null != mpxTask.getDuration()) {
				final double tDouble = mpxTask.getDuration().getDuration();
				if (mpxTask.getDuration().getUnits().equals(TimeUnit.HOURS)) {
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.HOUR)));
				} else if (mpxTask.getDuration().getUnits().equals(TimeUnit.MINUTES)) {
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.MINUTE)));
				} else if (mpxTask.getDuration().getUnits().equals(TimeUnit.DAYS)) {
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.DAY)));
				} else if (mpxTask.getDuration().getUnits().equals(TimeUnit.WEEKS)) {
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.WEEK)));
				} else if (mpxTask.getDuration().getUnits().equals(TimeUnit.MONTHS)) {
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.MONTH)));
				} else if (mpxTask.getDuration().getUnits().equals(TimeUnit.YEARS)) {
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.YEAR)));
				} else {// default value is days
					task.setDuration((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.DAY)));
				}
			} else {
				task.setDuration(rootTask.getDurationManager().getDuration(DurationManager.DAY));
			}
			// The work defaults to the standard value of a day in case it is not defined
			if (null != mpxTask.getWork()) {
				final double tDouble = mpxTask.getWork().getDuration();
				if (mpxTask.getWork().getUnits().equals(TimeUnit.HOURS)) {
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.HOUR)));
				} else if (mpxTask.getWork().getUnits().equals(TimeUnit.MINUTES)) {
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.MINUTE)));
				} else if (mpxTask.getWork().getUnits().equals(TimeUnit.DAYS)) {
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.DAY)));
				} else if (mpxTask.getWork().getUnits().equals(TimeUnit.WEEKS)) {
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.WEEK)));
				} else if (mpxTask.getWork().getUnits().equals(TimeUnit.MONTHS)) {
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.MONTH)));
				} else if (mpxTask.getWork().getUnits().equals(TimeUnit.YEARS)) {
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.YEAR)));
				} else {// default value is days
					task.setWork((long) (tDouble * rootTask.getDurationManager().getDuration(DurationManager.DAY)));
				}
			} else {// set the work to one day
				task.setWork(rootTask.getDurationManager().getDuration(DurationManager.DAY));
			}

			// set restriction
			if (mpxTask.getConstraintType().equals(ConstraintType.AS_SOON_AS_POSSIBLE)) {
				task.setConstraint(new ASAP());
			} else if (mpxTask.getConstraintType().equals(ConstraintType.START_NO_EARLIER_THAN)) {
				task.setConstraint(new SNET(mpxTask.getConstraintDate()));
			} else if (mpxTask.getConstraintType().equals(ConstraintType.MUST_START_ON)) {
				task.setConstraint(new MSO(mpxTask.getConstraintDate()));
			} else if (mpxTask.getConstraintType().equals(ConstraintType.MUST_FINISH_ON)) {
				task.setConstraint(new MFO(mpxTask.getConstraintDate()));
			} else if (mpxTask.getConstraintType().equals(ConstraintType.START_NO_LATER_THAN)) {
				task.setConstraint(new SNLT(mpxTask.getConstraintDate()));
			} else if (mpxTask.getConstraintType().equals(ConstraintType.FINISH_NO_EARLIER_THAN)) {
				task.setConstraint(new FNET(mpxTask.getConstraintDate()));
			} else if (mpxTask.getConstraintType().equals(ConstraintType.FINISH_NO_LATER_THAN)) {
				task.setConstraint(new FNLT(mpxTask.getConstraintDate()));
			}

			// Deadline, start and finish are taken as read; a null finish triggers the computation
			// below.
			task.setDeadlineDate(mpxTask.getDeadline());
			task.setStartDate(mpxTask.getStart());
			task.setEndDate(mpxTask.getFinish());

			// Compute the end date from the start and the duration when it is missing
			if (task.getEndDate() == null) {
				final Calendar initialCalendar = Calendar.getInstance(loadCompany.getTimeZone());
				initialCalendar.setTime(mpxTask.getStart());
				final CalendarManager calendarAux = task.getCalendar() != null ? task.getCalendar() : CalendarManager.createStandardCalendarInstance();
				final RemainingDuration newEnd = new RemainingDuration(task.getDuration());
				calendarAux.convertToWorkingTime(initialCalendar, newEnd, !task.isMilestone());
				task.setEndDate(new Date(newEnd.getEndMilis()));
			}

			// The flag to ignore resource calendars becomes the forced-working flag; storeTask
			// writes it back to the same MPX field.
			task.setForcedWorking(mpxTask.getIgnoreResourceCalendar());

			// The percentage is truncated to an int before it is applied: 37.5 becomes 37. A
			// missing percentage becomes 0.
			if (null != mpxTask.getPercentageComplete()) {
				task.changeCompletion(mpxTask.getPercentageComplete().intValue());
			} else {
				task.changeCompletion(0.0);
			}
			// The completion date is the MPX stop date, or the start date when there is none.
			Date completionDate = mpxTask.getStop();
			if (completionDate == null) {
				completionDate = mpxTask.getStart();
			}
			task.setCompletionDate(completionDate);

			// Baseline 0 comes from the unnumbered baseline fields and baselines 1 to 9 from the
			// numbered ones. A slot is filled only when both its start and its finish are present.
			Baseline baseline = new Baseline();
			final Date baselineStart0 = mpxTask.getBaselineStart();
			final Date baselineFinish0 = mpxTask.getBaselineFinish();
			if (null != baselineStart0 && null != baselineFinish0) {
				baseline.setStartDate(mpxTask.getBaselineStart());
				baseline.setEndDate(mpxTask.getBaselineFinish());
				task.setBaselineAt(0, baseline);
			}

			for (int nb = 1; nb < 10; nb++) {
				final Date baselineStartN = mpxTask.getBaselineStart(nb);
				final Date baselineFinishN = mpxTask.getBaselineFinish(nb);
				if (baselineStartN != null && baselineFinishN != null) {
					Baseline baselineN = new Baseline();
					baselineN.setStartDate(mpxTask.getBaselineStart(nb));
					baselineN.setEndDate(mpxTask.getBaselineFinish(nb));
					task.setBaselineAt(nb, baselineN);
				}
			}

			// Sum task to get a unique Map
			taskCollection.putTaskForId(task.getId(), task);

			// Ensure that the root task also supports baselines
			for (int n = 0; n < task.getBaselines().length; n++) {
				Baseline baseline2 = task.getBaselineAt(n);
				if (baseline2 != null) {
					rootTask.setProjectBaselineAt(n, new ProjectBaseline(null, null));
				}
			}
		}

		// call recursively
		@SuppressWarnings("unchecked")
		final List<Task> children = mpxTask.getChildTasks();
		for (Task child : children) {
			if (!msTaskToTaskMap.containsKey(child)) {
				loadTask(child, rootTask, loadCompany);
			}
		}
	}

	/**
	 * Turns one weekday's MPX hours into working periods given as millisecond offsets from
	 * midnight. A range with equal start and end is taken as the whole day, 0 to 86,400,000. Other
	 * ranges are measured from midnight of their start's day in workCalendar's zone, with
	 * milliseconds cleared, so 08:00–12:00 gives 28,800,000 to 43,200,000. Ranges without a start
	 * are skipped.
	 */
	private void loadDayPattern(ProjectCalendarHours mpxDay, DayWorkingPattern dayPattern) throws InvalidOperationException {
		for (@SuppressWarnings("unchecked")
		Iterator i = mpxDay.iterator(); i.hasNext();) {
			final DateRange dateRange = (DateRange) i.next();
			if (dateRange.getStart() != null) {
				if (dateRange.getStart().equals(dateRange.getEnd())) {
					final long startTime1 = 0l;
					final long endTime1 = 86400000l;
					final PeriodInDay period = new PeriodInDay(true, startTime1, endTime1);
					dayPattern.addAlternance(period);
				} else {
					// A clone keeps workCalendar's zone while leaving the shared calendar's time
					// untouched.
					final Calendar tempWorkCalendar = (Calendar) workCalendar.clone();
					tempWorkCalendar.setTime(dateRange.getStart());
					tempWorkCalendar.clear(Calendar.MILLISECOND);
					final long startTimeCorrector = CalendarManager.getDayStartTime(tempWorkCalendar);

					tempWorkCalendar.setTime(dateRange.getStart());
					tempWorkCalendar.clear(Calendar.MILLISECOND);
					final long startTime = tempWorkCalendar.getTimeInMillis() - startTimeCorrector;

					tempWorkCalendar.setTime(dateRange.getEnd());
					tempWorkCalendar.clear(Calendar.MILLISECOND);
					// The end is measured from the start's day base, so both offsets share one
					// origin.
					final long endTime = tempWorkCalendar.getTimeInMillis() - startTimeCorrector;
					final PeriodInDay period = new PeriodInDay(true, startTime, endTime);
					dayPattern.addAlternance(period);
				}
			}
		}
	}

	/**
	 * Builds a company from a read MPX file
	 * 
	 *@param  mpxFile  The read MPX file
	 *@param  timeZone Company time zone
	 */
	private Company loadProject(final ProjectFile mpxFile, final TimeZone timeZone) throws Exception {

		// The JVM default zone is saved so that the finally block can restore it whether the load
		// succeeds or throws. A null zone keeps the current default.
		final TimeZone oldTimeZone = TimeZone.getDefault();
		final TimeZone newTimeZone = timeZone != null ? timeZone : TimeZone.getDefault();
		// ensure that both the Calendar and the JVM use the company time zone
		workCalendar = Calendar.getInstance(newTimeZone);
		TimeZone.setDefault(newTimeZone);

		try {
		// The company owns the id generator that every task, dependency and assignment created
		// during the load draws from.
		final Company loadCompany = new Company(newTimeZone);

		final com.raltalin.jpm.core.Task rootTask = loadProject(mpxFile, loadCompany);
		// The root returned here is the same task the building step already installed.
		loadCompany.setRootTask(rootTask);

		// The company is flagged as loaded before allocations, completions and planning run below.
		loadCompany.setLoaded(true);

		// Compute the busy intervals for each resource
		for (HumanResource resource : loadCompany.getHumanResources()) {
			if (!resource.isEmpty()) {
				for (Assignment assignment : resource.getAssignments()) {
					com.raltalin.jpm.core.Task task = assignment.getTask();
					assignment.computeHumanAllocationUnits(task.getStartDate(), task.getEndDate(), task.getCompletionDate());
				}
				resource.computeWorkIntervals();
			}
		}

		// Update completion for composite tasks based on the values of the leaf ones
		updateCompletions(loadCompany.getRootTask());

		// Initialize index structures of the company
		loadCompany.computeTasksId();
		// Task and resource indexes are rebuilt once the tree and the resource lists are complete.
		loadCompany.computeResourceId();
		
		// Force planning of the entire tree
		// We use false, since we want to ignore dependency errors by now
		TaskPlanner.forceTree(loadCompany.getRootTask(), false);

		// Toggle the critical path display
		loadCompany.setShowCriticalPath(true);
		// The display is switched on and then off, so the effects of turning it on run once and
		// the company ends with the display off.
		loadCompany.setShowCriticalPath(false);

		return loadCompany;
		} finally {
		// reset default timezone
		TimeZone.setDefault(oldTimeZone);
		}
	}
	
	/**
	 * Reads the stream with MPXReader and builds a company in the given zone. Any Throwable,
	 * errors included, is printed and logged, and only its localized message goes into the
	 * ProjectIOException thrown to the caller.
	 */
	public Company load(final InputStream inputStream, final TimeZone timeZone) throws ProjectIOException {

		ProjectFile mpxFile = null;
		try {
			final MPXReader reader = new MPXReader();
			mpxFile = reader.read(inputStream);
			return loadProject(mpxFile, timeZone);
		} catch (Throwable e) {
			// Catches errors as well as exceptions
			e.printStackTrace();
			LOGGER.logException("Error loading input stream:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		}
	}

	
	/**
	 *  Sets the completion for composite tasks to be the one implied by their leaf tasks
	 * @param task the root of the task tree to update
	 */
	private static void updateCompletions(final com.raltalin.jpm.core.Task task) {
		
		// Scan leaf tasks only
		if (task.isEmpty() || !task.isLeaf()) {
			// Recursion passes through empty tasks and composite tasks, and only leaves reapply
			// their own completion through changeCompletion. Composite tasks are never assigned a
			// value here, and an empty task with no children ends the branch.
			for (int i = 0; i < task.getChildNumber(); i++) {
				updateCompletions(task.getChildAt(i));
			}
		}
		else {
			// Trigger completion
			task.changeCompletion(task.getCompletion());
		}
	}

	/**
	 * Reverse of loadDayPattern: each working period's offsets are added to midnight of the day
	 * workCalendar currently holds, in its zone. With a day base at 00:00, 28,800,000 to
	 * 43,200,000 becomes 08:00–12:00 on that day. Periods that are not working are not written.
	 */
	private void saveDayPattern(ProjectCalendarHours hours, DayWorkingPattern dayPattern) throws InvalidOperationException {
		for (int index = 0; index < dayPattern.getPeriodsInDay().length; index++) {
			final PeriodInDay period = dayPattern.getPeriodInDayAt(index);
			if (period.isWorking()) {
				final Calendar auxCal = (Calendar) workCalendar.clone();
				final long startTimeCorrector = CalendarManager.getDayStartTime(auxCal);
				final Date start = new Date(startTimeCorrector + period.getStartPeriod());
				final Date end = new Date(startTimeCorrector + period.getEndPeriod());
				hours.addRange(new DateRange(start, end));
			}
		}
	}

	/**
	 * Create a task in a Project file
	 *
	 *@param  mpxFile      The Project file
	 *@param  task         The task to create
	 *@param  wbs 	         WBS ID
	 *@param  outlineLevel Out line level
	 */
	private void storeTask(ProjectFile mpxFile, com.raltalin.jpm.core.Task task, String wbs, int outlineLevel) {

		// addTask appends a row, so rows come out in pre-order: each task before its children, and
		// children in child-list order.
		Task mpxTask = mpxFile.addTask();
		// WBS and outline number hold the same string: the project task is "0", its children "1",
		// "2", and so on, and their children "1.1", "1.2".
		mpxTask.setWBS(wbs);
		mpxTask.setOutlineNumber(wbs);
		mpxTask.setOutlineLevel(outlineLevel);

		// An empty task is written as an MPX null task with nothing else. Its children are visited
		// only inside the branch below.
		mpxTask.setNull(task.isEmpty());
		if (!task.isEmpty()) {
			mpxTask.setName(task.getName());
			// The row's unique id is the task id; storeDependencies and storeAssignments find rows
			// by it.
			mpxTask.setUniqueID((task.getId()).intValue());

			// Fixed cost
			mpxTask.setFixedCost(task.getFixedCost());
			// Accrue type
			if (task.getAccrual().equals(AccrueType.START))
				mpxTask.setFixedCostAccrual(AccrueType.START);
			else if (task.getAccrual().equals(AccrueType.END))
				mpxTask.setFixedCostAccrual(AccrueType.END);
			else if (task.getAccrual().equals(AccrueType.PRORATED))
				mpxTask.setFixedCostAccrual(AccrueType.PRORATED);
			else
				mpxTask.setFixedCostAccrual(AccrueType.PRORATED);

			// Get BaseCal
			final int cal_id = task.getUsedCalendar().getId().intValue();
			final ProjectCalendar cal = mpxFile.getCalendarByUniqueID(cal_id + 1);
			mpxTask.setCalendar(cal);
			// Force task calendar
			mpxTask.setIgnoreResourceCalendar(task.isForcedWorking());
			// Notes
			final String notes = Utils.HTML2PlainText(task.getNotes());
			if (notes != null) {
				mpxTask.setNotes(notes);
			}
			// Milestone
			mpxTask.setMilestone(task.isMilestone());


			// Duration with time unit
			Duration taskDuration = null;
			Duration taskWork = null;
			Duration taskActualDuration = null;
			Duration taskRemainingDuration = null;
			if (task.getDurationUnit().equals(DurationManager.DAY)) {
				taskDuration = Duration.getInstance(task.getDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY), TimeUnit.DAYS);
				taskActualDuration = Duration.getInstance(task.getActualDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY), TimeUnit.DAYS);
				taskRemainingDuration = Duration.getInstance(task.getRemainingDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY), TimeUnit.DAYS);
				taskWork = Duration.getInstance(task.getWork() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY), TimeUnit.DAYS);
			}
			else if (task.getDurationUnit().equals(DurationManager.HOUR)) {
				taskDuration = Duration.getInstance(task.getDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR), TimeUnit.HOURS);
				taskActualDuration = Duration.getInstance(task.getActualDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR), TimeUnit.HOURS);
				taskRemainingDuration = Duration.getInstance(task.getRemainingDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR), TimeUnit.HOURS);
				taskWork = Duration.getInstance(task.getWork() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR), TimeUnit.HOURS);
			}
			else if (task.getDurationUnit().equals(DurationManager.MINUTE)) {
				taskDuration = Duration.getInstance(task.getDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE), TimeUnit.MINUTES);
				taskActualDuration = Duration.getInstance(task.getActualDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE), TimeUnit.MINUTES);
				taskRemainingDuration = Duration.getInstance(task.getRemainingDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE), TimeUnit.MINUTES);
				taskWork = Duration.getInstance(task.getWork() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE), TimeUnit.MINUTES);
			}
			else if (task.getDurationUnit().equals(DurationManager.WEEK)) {
				taskDuration = Duration.getInstance(task.getDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK), TimeUnit.WEEKS);
				taskActualDuration = Duration.getInstance(task.getActualDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK), TimeUnit.WEEKS);
				taskRemainingDuration = Duration.getInstance(task.getRemainingDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK), TimeUnit.WEEKS);
				taskWork = Duration.getInstance(task.getWork() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK), TimeUnit.WEEKS);
			}
			else if (task.getDurationUnit().equals(DurationManager.MONTH)) {
				taskDuration = Duration.getInstance(task.getDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH), TimeUnit.MONTHS);
				taskActualDuration = Duration.getInstance(task.getActualDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH), TimeUnit.MONTHS);
				taskRemainingDuration = Duration.getInstance(task.getRemainingDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH), TimeUnit.MONTHS);
				taskWork = Duration.getInstance(task.getWork() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH), TimeUnit.MONTHS);
			}
			else if (task.getDurationUnit().equals(DurationManager.YEAR)) {
				taskDuration = Duration.getInstance(task.getDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR), TimeUnit.YEARS);
				taskActualDuration = Duration.getInstance(task.getActualDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR), TimeUnit.YEARS);
				taskRemainingDuration = Duration.getInstance(task.getRemainingDuration() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR), TimeUnit.YEARS);
				taskWork = Duration.getInstance(task.getWork() / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR), TimeUnit.YEARS);
			}
			mpxTask.setDuration(taskDuration);
			mpxTask.setActualDuration(taskActualDuration);
			mpxTask.setRemainingDuration(taskRemainingDuration);
			mpxTask.setWork(taskWork);

			// Restriction
			if (task.getConstraint() instanceof ASAP) {
				mpxTask.setConstraintType(ConstraintType.AS_SOON_AS_POSSIBLE);
			} else if (task.getConstraint() instanceof SNET) {
				mpxTask.setConstraintType(ConstraintType.START_NO_EARLIER_THAN);
				mpxTask.setConstraintDate(task.getConstraint().getDate());
			} else if (task.getConstraint() instanceof MSO) {
				mpxTask.setConstraintType(ConstraintType.MUST_START_ON);
				mpxTask.setConstraintDate(task.getConstraint().getDate());
			} else if (task.getConstraint() instanceof MFO) {
				mpxTask.setConstraintType(ConstraintType.MUST_FINISH_ON);
				mpxTask.setConstraintDate(task.getConstraint().getDate());
			} else if (task.getConstraint() instanceof SNLT) {
				mpxTask.setConstraintType(ConstraintType.START_NO_LATER_THAN);
				mpxTask.setConstraintDate(task.getConstraint().getDate());
			} else if (task.getConstraint() instanceof FNET) {
				mpxTask.setConstraintType(ConstraintType.FINISH_NO_EARLIER_THAN);
				mpxTask.setConstraintDate(task.getConstraint().getDate());
			} else if (task.getConstraint() instanceof FNLT) {
				mpxTask.setConstraintType(ConstraintType.FINISH_NO_LATER_THAN);
				mpxTask.setConstraintDate(task.getConstraint().getDate());
			}

			mpxTask.setDeadline(task.getDeadlineDate());
			mpxTask.setStart(task.getStartDate());
			mpxTask.setFinish(task.getEndDate());

			// The completion goes into three fields; the physical percentage is truncated to an
			// int.
			mpxTask.setPercentageComplete(task.getCompletion());
			mpxTask.setPhysicalPercentComplete((int) task.getCompletion());
			mpxTask.setPercentageWorkComplete(task.getWorkCompletion());
			mpxTask.setStop(task.getCompletionDate());

			// WorkDriven (Fixed units and fixed duration)
			mpxTask.setEffortDriven(task.isWorkDriven());

			// Baselines go back to the same slots load reads them from: slot 0 to the unnumbered
			// fields and slots 1 to 9 to the numbered ones.
			Baseline baseline0 = task.getBaselineAt(0);
			if (baseline0 != null) {
				mpxTask.setBaselineStart(baseline0.getStartDate());
				mpxTask.setBaselineFinish(baseline0.getEndDate());
			}
			for (int nb = 1; nb < 10; nb++) {
				Baseline baselineN = task.getBaselineAt(nb);
				if (baselineN != null) {
					mpxTask.setBaselineStart(nb, baselineN.getStartDate());
					mpxTask.setBaselineFinish(nb, baselineN.getEndDate());
				}
			}

			// Sub-tasks
			final int nextLevel = outlineLevel + 1;
			for (int i = 0; i < task.getChildList().size(); i++) {
				final com.raltalin.jpm.core.Task subtask = task.getChildAt(i);
				if (wbs.equals("0")) {
					storeTask(mpxFile, subtask, ("" + (i + 1)), nextLevel);
				} else {
					storeTask(mpxFile, subtask, (wbs + "." + (i + 1)), nextLevel);
				}
			}
		}
	}

	/**
	 * Add dependency to the mpx file
	 *
	 *
	 *@param  mpxFile Mpx file
	 *@param  task    Task
	 */
	private void storeDependencies(ProjectFile mpxFile, com.raltalin.jpm.core.Task task) {
		// Each predecessor dependency becomes a relation on the successor's row. Both rows are
		// found by unique id, so storeTask must have run on the whole tree first. The delay
		// defaults to days and is then re-expressed in the dependency's own unit: 57,600,000 ms
		// with unit DAY and a 28,800,000 ms day gives 2.0 days.
		for (Dependency d : task.getPredecessorDependencies()) {
			final Task pre_mpxTask = mpxFile.getTaskByUniqueID(d.getPredecessor().getId().intValue());
			final Task mpxTask = mpxFile.getTaskByUniqueID(d.getSuccessor().getId().intValue());
			final double defaultDelay = d.getTaskDelay();
			Duration tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY), TimeUnit.DAYS);
			// set the dependency delay with the time units
			if (d.getUnit().equals(DurationManager.MINUTE)) {
				tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MINUTE), TimeUnit.MINUTES);
			} else if (d.getUnit().equals(DurationManager.HOUR)) {
				tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.HOUR), TimeUnit.HOURS);
			} else if (d.getUnit().equals(DurationManager.DAY)) {
				tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.DAY), TimeUnit.DAYS);
			} else if (d.getUnit().equals(DurationManager.WEEK)) {
				tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.WEEK), TimeUnit.WEEKS);
			} else if (d.getUnit().equals(DurationManager.MONTH)) {
				tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.MONTH), TimeUnit.MONTHS);
			} else if (d.getUnit().equals(DurationManager.YEAR)) {
				tDelay = Duration.getInstance(defaultDelay / (double) task.getProjectTask().getDurationManager().getDuration(DurationManager.YEAR), TimeUnit.YEARS);
			}
			// dependency type
			RelationType relationType = RelationType.FINISH_START;
			// The model codes map back to MPX types as load maps them in: 0 finish-start, 1
			// start-start, 2 start-finish, 3 finish-finish. Any other code stays finish-start.
			if (d.getType() == 0) {
				relationType = RelationType.FINISH_START;
			} else if (d.getType() == 3) {
				relationType = RelationType.FINISH_FINISH;
			} else if (d.getType() == 2) {
				relationType = RelationType.START_FINISH;
			} else if (d.getType() == 1) {
				relationType = RelationType.START_START;
			}
			mpxTask.addPredecessor(mpxFile.getTaskByUniqueID(d.getPredecessor().getId().intValue()), relationType, tDelay);
		}

		// Sub-tasks
		for (int i = 0; i < task.getChildList().size(); i++) {
			final com.raltalin.jpm.core.Task subtask = task.getChildAt(i);
			storeDependencies(mpxFile, subtask);
		}
	}

	/**
	 * Add assignments to the mpx file
	 *
	 *
	 *@param  mpxFile Mpx file
	 *@param  task    Task
	 */
	private void storeAssignments(ProjectFile mpxFile, com.raltalin.jpm.core.Task task) {
		// Each assignment becomes one MPX assignment on the task's row, linked to the resource row
		// with the same unique id. Both must already be in the file, so tasks and resources are
		// stored before this runs.
		for (Assignment a : task.getAssignments()) {

			// Units are written as a percentage, as MPX holds them and as resource max units are.
			mpxFile.getTaskByUniqueID(task.getId().intValue()).addResourceAssignment(mpxFile.getResourceByUniqueID(a.getResource().getId().intValue())).setUnits(a.getUnits() * 100.0);
		}

		// Sub-tasks
		for (int i = 0; i < task.getChildList().size(); i++) {
			final com.raltalin.jpm.core.Task subtask = task.getChildAt(i);
			storeAssignments(mpxFile, subtask);
		}
	}

	/**
	 * Store a Company in a MPX file.
	 *
	 *
	 *@param  mpxFile  Project file
	 *@param  rootTask Root task of the Company
	 */
	private void saveProject(final ProjectFile mpxFile, final com.raltalin.jpm.core.Task rootTask) throws Exception {

		// Calendar in the company zone, used only to get a day base for exception ranges.
		final Calendar initialCalendar = Calendar.getInstance(rootTask.getCompany().getTimeZone());
		// Project header
		final ProjectHeader mpxProjectHeader = mpxFile.getProjectHeader();
		mpxProjectHeader.setDateFormat(ProjectDateFormat.DD_MMMMM_YYYY_HH_MM);
		mpxProjectHeader.setFinishDate(rootTask.getEndDate());
		mpxProjectHeader.setManager(rootTask.getManagerName());
		mpxProjectHeader.setProjectTitle(rootTask.getName());
		mpxProjectHeader.setStartDate(rootTask.getStartDate());
		// Slack goes back to whole days with integer division: 129,600,000 ms becomes 1.
		mpxProjectHeader.setCriticalSlackLimit((int) (rootTask.getCriticalSlackLimit() / 86400000l));
		mpxProjectHeader.setCurrencySymbol(rootTask.getCurrencyUnit());
		// The day length goes back as minutes: 28,800,000 ms becomes 480.
		mpxProjectHeader.setMinutesPerDay(rootTask.getDurationManager().getDuration(DurationManager.DAY) / 60000l);
		mpxProjectHeader.setPercentageComplete(rootTask.getCompletion());

		// base calendar
		for (CalendarManager calendarManager : rootTask.getCompany().getCalendarList()) {
			// we need to make an iteration to create the days
			final ProjectCalendar mpxCalendar = mpxFile.addCalendar();
			final String calName = calendarManager.getName();
			mpxCalendar.setName(calName);
			// Unique ids are the manager id plus one, as in the MS Project XML export: MPXJ drops the
			// calendar mapped to id 0 whenever it creates another calendar.
			mpxCalendar.setUniqueID(calendarManager.getId().intValue() + 1);

			// monday
			final DayWorkingPattern dayPattern2 = calendarManager.getDayPattern(2);
			final boolean isWorkingDay2 = dayPattern2.isWorking();
			mpxCalendar.setWorkingDay(Day.MONDAY, isWorkingDay2);
			// Hours are written only for working days; for non-working days only the working flag
			// is set.
			if (isWorkingDay2) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.MONDAY);
				saveDayPattern(mpxDay, dayPattern2);
			}
			// tuesday
			final DayWorkingPattern dayPattern3 = calendarManager.getDayPattern(3);
			final boolean isWorkingDay3 = dayPattern3.isWorking();
			mpxCalendar.setWorkingDay(Day.TUESDAY, isWorkingDay3);
			if (isWorkingDay3) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.TUESDAY);
				saveDayPattern(mpxDay, dayPattern3);
			}
			// wednesday
			final DayWorkingPattern dayPattern4 = calendarManager.getDayPattern(4);
			final boolean isWorkingDay4 = dayPattern4.isWorking();
			mpxCalendar.setWorkingDay(Day.WEDNESDAY, isWorkingDay4);
			if (isWorkingDay4) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.WEDNESDAY);
				saveDayPattern(mpxDay, dayPattern4);
			}
			// thursday
			final DayWorkingPattern dayPattern5 = calendarManager.getDayPattern(5);
			final boolean isWorkingDay5 = dayPattern5.isWorking();
			mpxCalendar.setWorkingDay(Day.THURSDAY, isWorkingDay5);
			if (isWorkingDay5) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.THURSDAY);
				saveDayPattern(mpxDay, dayPattern5);
			}
			// friday
			final DayWorkingPattern dayPattern6 = calendarManager.getDayPattern(6);
			final boolean isWorkingDay6 = dayPattern6.isWorking();
			mpxCalendar.setWorkingDay(Day.FRIDAY, isWorkingDay6);
			if (isWorkingDay6) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.FRIDAY);
				saveDayPattern(mpxDay, dayPattern6);
			}
			// saturday
			final DayWorkingPattern dayPattern7 = calendarManager.getDayPattern(7);
			final boolean isWorkingDay7 = dayPattern7.isWorking();
			mpxCalendar.setWorkingDay(Day.SATURDAY, isWorkingDay7);
			if (isWorkingDay7) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.SATURDAY);
				saveDayPattern(mpxDay, dayPattern7);
			}
			// sunday
			final DayWorkingPattern dayPattern1 = calendarManager.getDayPattern(1);
			final boolean isWorkingDay1 = dayPattern1.isWorking();
			mpxCalendar.setWorkingDay(Day.SUNDAY, isWorkingDay1);
			if (isWorkingDay1) {
				final ProjectCalendarHours mpxDay = mpxCalendar.addCalendarHours(Day.SUNDAY);
				saveDayPattern(mpxDay, dayPattern1);
			}

			// Each special day becomes a one-day exception. Its periods become ranges on the
			// current day in the company zone, since only the time of day within a range carries
			// meaning: 32,400,000 to 46,800,000 becomes 09:00–13:00.
			final List<CalendarManager.SpecialDay> specialDays = calendarManager.getSpecialPatternList();
			for (CalendarManager.SpecialDay specialDay : specialDays) {
				// start date = end date
				final ProjectCalendarException calendarException = mpxCalendar.addCalendarException(specialDay.getDate().getTime(), specialDay.getDate().getTime());
				final DayWorkingPattern pattern = specialDay.getDayPattern();
				for (int index = 0; index < pattern.getPeriodsInDay().length; index++) {
					final PeriodInDay period = pattern.getPeriodInDayAt(index);
					initialCalendar.setTimeInMillis(System.currentTimeMillis());
					final long startTimeCorrector = CalendarManager.getDayStartTime(initialCalendar);
					final Date start = new Date(startTimeCorrector + period.getStartPeriod());
					final Date end = new Date(startTimeCorrector + period.getEndPeriod());
					calendarException.addRange(new DateRange(start, end));
				}
			}
		}
		// The header names the root's calendar; load finds its default calendar by this name.
		final CalendarManager calendar = rootTask.getUsedCalendar();
		mpxProjectHeader.setCalendarName(calendar.getName());

		// Store resources (human and material) and external calendars
		for (HumanResource resource : rootTask.getCompany().getHumanResources()) {
			Resource mpxResource = mpxFile.addResource();
			mpxResource.setType(ResourceType.WORK);
			mpxResource.setUniqueID(resource.getId().intValue());
			mpxResource.setName(resource.getName());
			mpxResource.setEmailAddress(resource.getEmail());
			// we need to multiply by 100 to preserve the percentage values
			// it is stored as a decimal value
			mpxResource.setMaxUnits(resource.getMaxUnits() * 100.0);

			final Rate mpxResourceStandardRate = new Rate(resource.getStandardRate(), TimeUnit.HOURS);
			mpxResource.setStandardRate(mpxResourceStandardRate);

			final Rate mpxResourceOvertimeRate = new Rate(resource.getOvertimeRate(), TimeUnit.HOURS);
			mpxResource.setOvertimeRate(mpxResourceOvertimeRate);

			final String notes = Utils.HTML2PlainText(resource.getNotes());
			if (notes != null && notes.length() != 0) {
				mpxResource.setNotes(notes);
			}

			final ResourceCalendarManager resourceCalendar = resource.getSpecialCalendar();

			// Each human resource also gets its own calendar, named after the resource and holding
			// its special days as one-day exceptions. The ranges are built the same way as for the
			// base calendars.
			final ProjectCalendar mpxProjCalendar = mpxFile.addCalendar();
			mpxProjCalendar.setName(resource.getName());
			final List<CalendarManager.SpecialDay> specialDays = resourceCalendar.getSpecialPatternList();
			for (CalendarManager.SpecialDay specialDay : specialDays) {

				// start date = end date
				final ProjectCalendarException calendarException = mpxProjCalendar.addCalendarException(specialDay.getDate().getTime(), specialDay.getDate().getTime());
				final DayWorkingPattern dayPattern = specialDay.getDayPattern();
				for (int index = 0; index < dayPattern.getPeriodsInDay().length; index++) {
					final PeriodInDay period = dayPattern.getPeriodInDayAt(index);
					initialCalendar.setTimeInMillis(System.currentTimeMillis());
					final long hourCorrector = CalendarManager.getDayStartTime(initialCalendar);
					final Date start = new Date(hourCorrector + period.getStartPeriod());
					final Date end = new Date(hourCorrector + period.getEndPeriod());
					calendarException.addRange(new DateRange(start, end));
				}
			}
			// Set the base mpxCalendar
			final long id_resourceCalendar = resource.getActualCalendar().getId().longValue();
			final ProjectCalendar mpxCalendar = mpxFile.getCalendarByUniqueID((int) id_resourceCalendar + 1);
			for (int index = 0; index < mpxCalendar.getHours().length; index++) {
				final ProjectCalendarHours day = mpxCalendar.getHours()[index];
				if (day != null) {
					final ProjectCalendarHours mpxDay = mpxProjCalendar.addCalendarHours();
					for (int i = 0; i < day.getRangeCount(); i++) {
						mpxDay.addRange(day.getRange(i));
					}
				}
			}
			mpxProjCalendar.setParent(mpxCalendar);
			// Finally, set the resourceCalendar
			mpxResource.setResourceCalendar(mpxProjCalendar);
		}

		// Material resources are written with the material type, an hourly standard rate and
		// plain-text notes, but no calendar.
		for (MaterialResource resource : rootTask.getCompany().getMaterialResources()) {
			Resource mpxResource = mpxFile.addResource();
			mpxResource.setType(ResourceType.MATERIAL);
			mpxResource.setUniqueID(resource.getId().intValue());
			mpxResource.setName(resource.getName());
			final Rate mpxResourceStandardRate = new Rate(resource.getStandardRate(), TimeUnit.HOURS);
			mpxResource.setStandardRate(mpxResourceStandardRate);
			final String notes = Utils.HTML2PlainText(resource.getNotes());
			if (notes != null && notes.length() != 0) {
				mpxResource.setNotes(notes);
			}
		}


		// tasks
		storeTask(mpxFile, rootTask, "0", 0);

		// Save dependencies
		storeDependencies(mpxFile, rootTask);

		// Save assignments
		storeAssignments(mpxFile, rootTask);
	}

	
	/**
	 * Builds a fresh MPX file from the company's root task and writes it with MPXWriter. Any
	 * Throwable is printed and logged, and only its localized message goes into the
	 * ProjectIOException.
	 */
	public void save(final Company company, final OutputStream outputStream, boolean onlyTasks, User user) throws ProjectIOException {

		ProjectFile mpxProjectFile = new ProjectFile();
		try {
			final com.raltalin.jpm.core.Task rootTask = company.getRootTask();
			saveProject(mpxProjectFile, rootTask);
			final MPXWriter writer = new MPXWriter();
			writer.write(mpxProjectFile, outputStream);
			return;
		} catch (Throwable e) {
			// Catches errors as well as exceptions
			e.printStackTrace();
			LOGGER.logException("Error saving project:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		}
	}

	/**
	 * Same as the company variant, but the given task is written as the root. saveProject reads
	 * the company's time zone, calendars and resources through this task, so it needs an owning
	 * company.
	 */
	public void save(com.raltalin.jpm.core.Task task, OutputStream outputStream, boolean onlyTasks, User user) throws ProjectIOException {

		ProjectFile mpxProjectFile = new ProjectFile();
		try {
			saveProject(mpxProjectFile, task);
			final MPXWriter writer = new MPXWriter();
			writer.write(mpxProjectFile, outputStream);
			return;
		} catch (Throwable e) {
			// Catches errors as well as exceptions
			e.printStackTrace();
			LOGGER.logException("Error saving project:", e);
			throw new ProjectIOException(e.getLocalizedMessage());
		}
	}
}
