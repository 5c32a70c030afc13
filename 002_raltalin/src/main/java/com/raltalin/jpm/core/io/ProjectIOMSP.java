/*
 * Builds a project model from an MPP file read with the MPXJ library, producing a Company that
 * holds a task tree, calendars, human and material resources, dependencies and assignments. load
 * parses the stream with MPPReader and passes the ProjectFile to loadProject(ProjectFile,
 * TimeZone), which switches the JVM default time zone and calls loadProject(ProjectFile, Company),
 * then runs allocation and completion passes. That inner method works in a fixed order: header
 * values, base calendars, resources, the task tree through the recursive loadTask, then
 * predecessor dependencies, assignments, task types, completions and Gantt bar colours. The fields
 * calendarCollection, taskCollection and msTaskToTaskMap are lookup state for a single load; they
 * are filled during it and cleared and nulled at its end. Because they and the shared Calendar c
 * live on the instance, one instance should run one load at a time.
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

import java.awt.Color;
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
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarException;
import net.sf.mpxj.ProjectCalendarHours;
import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.ProjectHeader;
import net.sf.mpxj.Relation;
import net.sf.mpxj.RelationType;
import net.sf.mpxj.Resource;
import net.sf.mpxj.ResourceAssignment;
import net.sf.mpxj.ResourceType;
import net.sf.mpxj.Task;
import net.sf.mpxj.TaskType;
import net.sf.mpxj.TimeUnit;
import net.sf.mpxj.View;
import net.sf.mpxj.ViewType;
import net.sf.mpxj.mpp.GanttBarStyleException;
import net.sf.mpxj.mpp.GanttChartView;
import net.sf.mpxj.mpp.MPPReader;

/**
 * Per-load lookups are kept in fields so the recursive loadTask and the helper methods can share
 * them without passing them around; loading goes through load, which sets up the time zone before
 * anything else runs.
 */
public class ProjectIOMSP implements ProjectIO {

  /**
   * Working Calendar reused for day-start offsets and for stepping through exception days;
   * loadProject(ProjectFile, TimeZone) replaces it with one in the load's zone. It is moved in
   * place by the calendar loops, so loadDayPattern and the finish computation in loadTask clone it
   * instead of moving it.
   */
  protected Calendar c;

  /**
   * Base calendars keyed by their MPP unique ID; it is built before resources and tasks, which
   * resolve their calendars through it, and is nulled once the load finishes.
   */
  protected CalendarCollection calendarCollection;
  /**
   * Loaded tasks keyed by id, which loadTask sets to the MPP unique ID; the dependency,
   * assignment, type and completion passes find tasks through it. Empty tasks are never put in it.
   */
  protected TaskCollection taskCollection;
  /**
   * Maps each MPXJ task to the task built from it; loadTask uses it to find an already built
   * parent and to skip tasks loaded twice, and the bar colour pass uses it to reach tasks by
   * unique ID.
   */
  protected Map<Task, com.raltalin.jpm.core.Task> msTaskToTaskMap;

  // **********************************************************
  // CONSTRUCTORS
  // **********************************************************

  public ProjectIOMSP() {
    // Default-zone calendar until a load replaces it with one in the requested zone.
    c = Calendar.getInstance();
  }

  // **********************************************************
  // METHODS
  // **********************************************************

  protected com.raltalin.jpm.core.Task loadProject(ProjectFile project, Company company) throws Exception {
    // Two tasks are made up front: root, named with the all-projects text, and the project task,
    // whose id is forced to 0. loadTask reuses the project task object for a top-level file task
    // at outline level 0 and then sets the id from that task's unique ID.
    com.raltalin.jpm.core.Task root, currentProjectTask;
    root = new com.raltalin.jpm.core.Task(company.getIdGenerator().getNewId(),
        I18nTexts.I18N_RP.getString("other.allProjects"), company.getTimeZone());
    currentProjectTask = new com.raltalin.jpm.core.Task(company.getIdGenerator().getNewId(),
        I18nTexts.I18N_RP.getString("project"), company.getTimeZone());
    currentProjectTask.setCompany(company);
    currentProjectTask.setId(0);
    // With MULTIPROJECT set, the project task sits under root and root becomes the company root;
    // otherwise the project task is the root. The return value at the end follows the same choice.
    if (BuildFlags.MULTIPROJECT) {
      company.setRootTask(root);
      root.setCompany(company);
      root.addChild(currentProjectTask, false);
    } else {
      company.setRootTask(currentProjectTask);
    }
    ProjectHeader header = project.getProjectHeader();

    // A null or empty title keeps the localized default name given at construction.
    String projectTitle = header.getProjectTitle();
    if (projectTitle != null && !projectTitle.equals("")) {
      currentProjectTask.setName(header.getProjectTitle());
    }
    if (header.getManager() != null) {
      currentProjectTask.setManager(header.getManager());
    }

    Date projectStartDate = header.getStartDate();
    if (projectStartDate != null) {
      // Set the project starting date... the project must start at this
      // date, the rest of the tasks must not start before
      currentProjectTask.setConstraint(new SNET(projectStartDate));
      currentProjectTask.setStartDate(projectStartDate);
    }

    Date projectEndDate = header.getFinishDate();
    if (projectEndDate != null) {
      currentProjectTask.setEndDate(projectEndDate);
    }

    if (header.getCriticalSlackLimit() != null) {
      // The slack limit arrives in days and is stored in milliseconds of 24-hour days: a limit of
      // 2 gives 2 * 86400000 = 172800000, independent of the working-day length set below.
      currentProjectTask.setCriticalSlackLimit(header.getCriticalSlackLimit().intValue() * 86400000L);
    }

    currentProjectTask.setCurrencyUnit(header.getCurrencySymbol());

    // Unit lengths come from the header in minutes: 480 minutes per day gives 480 * 60000 =
    // 28800000 ms, and 20 days per month gives 20 * 28800000 = 576000000 ms. Every later lag,
    // duration and work conversion multiplies by these DurationManager values, so they must be set
    // before any task is loaded.
    long dayDuration = header.getMinutesPerDay().intValue() * 60000L;
    long weekDuration = header.getMinutesPerWeek().intValue() * 60000L;
    long monthDuration = header.getDaysPerMonth().intValue() * dayDuration;
    currentProjectTask.getDurationManager().setDuration(DurationManager.DAY, dayDuration);
    currentProjectTask.getDurationManager().setDuration(DurationManager.WEEK, weekDuration);
    currentProjectTask.getDurationManager().setDuration(DurationManager.MONTH, monthDuration);

    // The default task type becomes two flags: FIXED_UNITS gives fixed units and work driven,
    // FIXED_DURATION gives neither, and any other type, such as FIXED_WORK, gives work driven
    // without fixed units.
    if (header.getDefaultTaskType().compareTo(TaskType.FIXED_UNITS) == 0) {
      currentProjectTask.setDefaultFixedUnits(true);
      currentProjectTask.setDefaultWorkDriven(true);
    } else {
      currentProjectTask.setDefaultFixedUnits(false);
      if (header.getDefaultTaskType().compareTo(TaskType.FIXED_DURATION) == 0) {
        currentProjectTask.setDefaultWorkDriven(false);
      } else {
        currentProjectTask.setDefaultWorkDriven(true);
      }
    }

    // Calendars
    List calendarList = new LinkedList();
    ProjectCalendar baseCal;
    CalendarManager calendarManager;
    boolean working;
    // Only calendars with no owning resource are base calendars. Each becomes a
    // StandardCalendarManager whose id is the MPP unique ID, the key later used by the resource,
    // task and header lookups.
    Iterator i = project.getCalendars().stream().filter(cal -> cal.getResource() == null).iterator();
    CalendarManager.SpecialDay specialDay;
    while (i.hasNext()) {
      baseCal = (ProjectCalendar) i.next();
      calendarManager = new StandardCalendarManager(Long.MIN_VALUE);
      // A calendar with exactly this name is skipped, so it gets no entry in the calendar list or
      // the collection.
      if (baseCal.getName().equals("Used for Microsoft Project 98 Baseline Calendar")) {
        continue;
      }
      calendarManager.setName(baseCal.getName());
      calendarManager.setId(baseCal.getUniqueID().intValue());
      // Each weekday gets its own DayWorkingPattern owned by this calendar: a working day takes
      // its hour ranges from loadDayPattern, and a non-working day is only marked not working. The
      // seven blocks differ only in the Day and Calendar constants they pass.
      DayWorkingPattern dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.MONDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.MONDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.MONDAY, dayWorkingPattern);
      dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.TUESDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.TUESDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.TUESDAY, dayWorkingPattern);
      dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.WEDNESDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.WEDNESDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.WEDNESDAY, dayWorkingPattern);
      dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.THURSDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.THURSDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.THURSDAY, dayWorkingPattern);
      dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.FRIDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.FRIDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.FRIDAY, dayWorkingPattern);
      dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.SATURDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.SATURDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.SATURDAY, dayWorkingPattern);
      dayWorkingPattern = new DayWorkingPattern();
      dayWorkingPattern.setOwner(calendarManager);
      working = baseCal.isWorkingDay(Day.SUNDAY);
      if (working) {
        loadDayPattern(baseCal.getCalendarHours(Day.SUNDAY), dayWorkingPattern);
      } else {
        dayWorkingPattern.setWorking(working);
      }
      calendarManager.setDayPattern(Calendar.SUNDAY, dayWorkingPattern);
      // Set all exceptional working and not working time
      Iterator exceptionIt = baseCal.getCalendarExceptions().iterator();
      while (exceptionIt.hasNext()) {
        ProjectCalendarException except = (ProjectCalendarException) exceptionIt.next();
        // One pattern is built per exception and shared by every day it covers. Each range becomes
        // offsets from the start of the day of its start: a range from 08:00 to 12:00 gives
        // 28800000 to 43200000 ms.
        DayWorkingPattern exceptionPattern = new DayWorkingPattern();
        exceptionPattern.setOwner(calendarManager);
        for (int irange = 0; irange < except.getRangeCount(); irange++) {
          net.sf.mpxj.DateRange range = except.getRange(irange);
          if (range.getStart() != null) {
            c.setTime(range.getStart());
            long dayStartInMilis = CalendarManager.getDayStartTime(c);
            exceptionPattern
                .addAlternance(new PeriodInDay(true, range.getStart().getTime() - dayStartInMilis, range.getEnd().getTime()
                    - dayStartInMilis));
          }
        }
        // Only a non-working exception changes the flag; a working exception keeps the pattern's
        // default and is described by its ranges.
        working = except.getWorking();
        if (!working) {
          exceptionPattern.setWorking(working);
        }
        // Days are written while the cursor is strictly before toDate, one calendar day at a time:
        // with fromDate at midnight of day D and toDate at midnight of D+2, days D and D+1 get the
        // pattern, and a toDate equal to fromDate writes none. This moves the shared field c.
        Date fromDate = except.getFromDate();
        Date toDate = except.getToDate();
        c.setTime(fromDate);
        while (c.getTime().before(toDate)) {
          calendarManager.setDayPattern(c, exceptionPattern);
          c.add(Calendar.DAY_OF_YEAR, 1);
        }
      }
      calendarList.add(calendarManager);
    }
    // The calendar lookup must exist at this point, because the header, resource and task steps
    // below resolve calendars by unique ID through it.
    calendarCollection = new CalendarCollection(calendarList);
    company.setCalendarList(calendarList);
    // Resource calendars are not processed here
    i = project.getCalendars().stream().filter(cal -> cal.getResource() != null).iterator();
    while (i.hasNext()) {
      ProjectCalendar resCal = (ProjectCalendar) i.next();
    }
    HumanResource humanResource;
    MaterialResource materialResource;
    // Base calendar defines the base working time
    String baseCalendarName = null;
    // The header names the project calendar; it is found by that name in the file and then mapped
    // by unique ID to the manager built above, which becomes the company's calendar.
    baseCalendarName = header.getCalendarName();
    ProjectCalendar baseCalendar = project.getCalendarByName(baseCalendarName);
    company.setCalendarManager(calendarCollection.getCalendarForId(baseCalendar.getUniqueID().longValue()));
    List<HumanResource> humanResourceList = new LinkedList<HumanResource>();
    List<MaterialResource> materialResourceList = new LinkedList<MaterialResource>();
    i = project.getAllResources().iterator();
    Resource currentResource;
    while (i.hasNext()) {
      currentResource = (Resource) i.next();
      // A resource with no type is set to WORK, so it is loaded as a human resource.
      if (currentResource.getType() == null) {
        currentResource.setType(ResourceType.WORK);
      }
      if (currentResource.getType().equals(ResourceType.WORK)) {
        // A resource flagged by getNull still gets a placeholder HumanResource so the list keeps
        // that row; the resource with unique ID 0 is not loaded at all.
        if (currentResource.getNull()) {
          humanResource = new HumanResource(Long.MIN_VALUE);
          humanResource.setOwner(company);
          humanResourceList.add(humanResource);
        } else if (!currentResource.getUniqueID().equals(0)) {
          humanResource = new HumanResource(Long.MIN_VALUE);
          humanResource.setOwner(company);
          humanResource.setId(currentResource.getUniqueID().intValue());
          if (currentResource.getName() != null) {
            humanResource.setName(currentResource.getName());
          }
          if (currentResource.getCode() != null) {
            humanResource.setCode(currentResource.getCode());
          }
          if (currentResource.getEmailAddress() != null) {
            humanResource.setEmail(currentResource.getEmailAddress());
          }
          // Max units are a percentage in the file and a fraction here: 100 becomes 1.0 and 50
          // becomes 0.5.
          humanResource.setMaxUnits(currentResource.getMaxUnits().doubleValue() / 100.0);
          // Rates are turned into amounts per hour using calendar hours: days, weeks, months and
          // years divide by 24, 24 * 7, 24 * 30 and 24 * 365, so 240 per day becomes 10 per hour.
          // Minutes multiply by 60, and hours or any other unit pass through unchanged.
          if (currentResource.getStandardRate() != null) {
            double standardWage = currentResource.getStandardRate().getAmount();
            TimeUnit timeUnit = currentResource.getStandardRate().getUnits();
            if (timeUnit.equals(TimeUnit.MINUTES)) {
              humanResource.setStandardRate(standardWage * 60);
            } else if (timeUnit.equals(TimeUnit.HOURS)) {
              humanResource.setStandardRate(standardWage);
            } else if (timeUnit.equals(TimeUnit.DAYS)) {
              humanResource.setStandardRate(standardWage / 24);
            } else if (timeUnit.equals(TimeUnit.WEEKS)) {
              humanResource.setStandardRate(standardWage / (24 * 7));
            } else if (timeUnit.equals(TimeUnit.MONTHS)) {
              humanResource.setStandardRate(standardWage / (24 * 30));
            } else if (timeUnit.equals(TimeUnit.YEARS)) {
              humanResource.setStandardRate(standardWage / (24 * 365));
            } else {
              humanResource.setStandardRate(standardWage);
            }
          }
          // The overtime rate gets the same per-hour conversion as the standard rate.
          if (currentResource.getOvertimeRate() != null) {
            double overtimeWage = currentResource.getOvertimeRate().getAmount();
            TimeUnit unit = currentResource.getOvertimeRate().getUnits();
            if (unit.equals(TimeUnit.MINUTES)) {
              humanResource.setOvertimeRate(overtimeWage * 60);
            } else if (unit.equals(TimeUnit.HOURS)) {
              humanResource.setOvertimeRate(overtimeWage);
            } else if (unit.equals(TimeUnit.DAYS)) {
              humanResource.setOvertimeRate(overtimeWage / 24);
            } else if (unit.equals(TimeUnit.WEEKS)) {
              humanResource.setOvertimeRate(overtimeWage / (24 * 7));
            } else if (unit.equals(TimeUnit.MONTHS)) {
              humanResource.setOvertimeRate(overtimeWage / (24 * 30));
            } else if (unit.equals(TimeUnit.YEARS)) {
              humanResource.setOvertimeRate(overtimeWage / (24 * 365));
            } else {
              humanResource.setOvertimeRate(overtimeWage);
            }
          }
          String notes = null;
          notes = currentResource.getNotes();
          // Empty notes are not copied, so the resource keeps whatever notes it had by default.
          if (notes != null && notes.length() != 0) {
            humanResource.setNotes(currentResource.getNotes());
          }
          // The resource calendar is used only when it has a parent base calendar. Its exceptions
          // become a list of special days; the resource then keeps the parent manager as its own
          // calendar and this ResourceCalendarManager for the exceptions. With no parent, neither
          // is set.
          ResourceCalendarManager resourceCalendar = new ResourceCalendarManager(humanResource);
          if (currentResource.getResourceCalendar() != null &&
              currentResource.getResourceCalendar().getParent() != null) {
            CalendarManager resourceBaseCalendar = calendarCollection.getCalendarForId(currentResource.getResourceCalendar()
                .getParent().getUniqueID().longValue());
            // If parent calendar is null is not necessary to do anything
            boolean exceptionWorking;
            Iterator iterator = currentResource.getResourceCalendar().getCalendarExceptions().iterator();
            List<CalendarManager.SpecialDay> daysList = new LinkedList<CalendarManager.SpecialDay>();
            while (iterator.hasNext()) {
              ProjectCalendarException except = (ProjectCalendarException) iterator.next();
              // Unlike base calendar exceptions, each covered day becomes its own SpecialDay
              // holding a clone of c, since c keeps moving; all those days share one pattern owned
              // by the parent base calendar.
              DayWorkingPattern pattern = new DayWorkingPattern();
              pattern.setOwner(resourceBaseCalendar);
              for (int irange = 0; irange < except.getRangeCount(); irange++) {
                net.sf.mpxj.DateRange range = except.getRange(irange);
                if (range.getStart() != null) {
                  c.setTime(range.getStart());
                  long dayStartInMilis = CalendarManager.getDayStartTime(c);
                  pattern.addAlternance(new PeriodInDay(true, range.getStart().getTime() - dayStartInMilis, range.getEnd()
                      .getTime() - dayStartInMilis));
                }
              }
              exceptionWorking = except.getWorking();
              if (!exceptionWorking) {
                pattern.setWorking(exceptionWorking);
              }
              Date fromDate = except.getFromDate();
              Date toDate = except.getToDate();
              c.setTime(fromDate);
              while (c.getTime().before(toDate)) {
                specialDay = new CalendarManager.SpecialDay();
                specialDay.setDate((Calendar) c.clone());
                specialDay.setDayPattern(pattern);
                daysList.add(specialDay);
                c.add(Calendar.DAY_OF_YEAR, 1);
              }
            }
            resourceCalendar.setResourcePatternList(daysList);
            humanResource.setOwnCalendar(resourceBaseCalendar);
            humanResource.setSpecialCalendar(resourceCalendar);
          }
          humanResourceList.add(humanResource);
        }
      } else {
        // Material resource
        materialResource = new MaterialResource(Long.MIN_VALUE);
        materialResource.setOwner(company);
        if (!currentResource.getNull()) {
          materialResource.setId(currentResource.getUniqueID().intValue());
          if (currentResource.getName() != null) {
            materialResource.setName(currentResource.getName());
          }
          if (currentResource.getCode() != null) {
            materialResource.setCode(currentResource.getCode());
          }
          // The raw amount is set first and then replaced by the per-hour value from the
          // conversion below, which matches the one used for human resources.
          materialResource.setStandardRate(currentResource.getStandardRate().getAmount());
          double standardWage = currentResource.getStandardRate().getAmount();
          TimeUnit timeUnit = currentResource.getStandardRate().getUnits();
          if (timeUnit.equals(TimeUnit.MINUTES)) {
            materialResource.setStandardRate(standardWage * 60);
          } else if (timeUnit.equals(TimeUnit.HOURS)) {
            materialResource.setStandardRate(standardWage);
          } else if (timeUnit.equals(TimeUnit.DAYS)) {
            materialResource.setStandardRate(standardWage / 24);
          } else if (timeUnit.equals(TimeUnit.WEEKS)) {
            materialResource.setStandardRate(standardWage / (24 * 7));
          } else if (timeUnit.equals(TimeUnit.MONTHS)) {
            materialResource.setStandardRate(standardWage / (24 * 30));
          } else if (timeUnit.equals(TimeUnit.YEARS)) {
            materialResource.setStandardRate(standardWage / (24 * 365));
          } else {
            materialResource.setStandardRate(standardWage);
          }
          String notes = null;
          notes = currentResource.getNotes();
          if (notes != null && notes.length() != 0) {
            materialResource.setNotes(currentResource.getNotes());
          }
          materialResourceList.add(materialResource);
        }
      }
    }
    // Human resources come first, then material ones; this combined collection resolves assignment
    // resources by unique ID, while the company receives the two lists separately.
    List resourceList = new LinkedList<HumanResource>(humanResourceList);
    resourceList.addAll(materialResourceList);
    ResourceCollection resourceCollection = new ResourceCollection(resourceList);
    company.setHumanResources(humanResourceList);
    company.setMaterialResources(materialResourceList);

    // The project task is registered under id 0 before any file task is loaded.
    taskCollection = new TaskCollection();
    taskCollection.putTaskForId(currentProjectTask.getId(), currentProjectTask);
    msTaskToTaskMap = new HashMap<Task, com.raltalin.jpm.core.Task>();
    List tasks = project.getAllTasks();
    i = tasks.iterator();
    Object currentItem;
    // Each call to loadTask recurses into the children of that task and records all of them in
    // msTaskToTaskMap, so later items of the flat getAllTasks list that are already loaded are
    // skipped. External tasks are not started from here.
    while (i.hasNext()) {
      currentItem = i.next();
      // task could be external, here this is not supported
      if (((Task) currentItem).getExternalTask()) {
        continue;
      }
      if (!msTaskToTaskMap.containsKey(currentItem)) {
        loadTask((Task) currentItem, currentProjectTask, company);
      }
    }
    // creates dependency list
    com.raltalin.jpm.core.Task currentTask;
    com.raltalin.jpm.core.Task currentTaskDepend;
    Dependency currentDependency;
    Relation relation;
    i = tasks.iterator();
    List relatedTasks;
    // Dependencies need every task to exist, so they are built in this second pass. Each
    // predecessor relation becomes a Dependency whose successor is the current task and whose
    // predecessor is the relation's target; a relation where either side is missing from
    // taskCollection, such as an empty row, is dropped.
    while (i.hasNext()) {
      currentItem = i.next();
      currentTask = (com.raltalin.jpm.core.Task) taskCollection.getTaskForId(new Long(((Task) currentItem).getUniqueID()
          .longValue()));
      // we add to the task the predecessors
      relatedTasks = ((Task) currentItem).getPredecessors();
      if (relatedTasks != null && !relatedTasks.isEmpty()) {
        Iterator j = relatedTasks.iterator();
        while (j.hasNext()) {
          currentDependency = new Dependency(company.getIdGenerator().getNewId());
          relation = (Relation) j.next();
          currentTaskDepend = (com.raltalin.jpm.core.Task) taskCollection.getTaskForId(new Long(relation.getTargetTask()
              .getUniqueID().longValue()));
          if (currentTask == null || currentTaskDepend == null) {
            continue;
          }
          currentDependency.setSuccessor(currentTask);
          // Relation types map to numeric codes: FINISH_START 0, START_START 1, START_FINISH 2,
          // FINISH_FINISH 3. Any other type throws and aborts the whole load.
          if (relation.getType().equals(RelationType.START_START)) {
            currentDependency.setType(1);
          } else if (relation.getType().equals(RelationType.START_FINISH)) {
            currentDependency.setType(2);
          } else if (relation.getType().equals(RelationType.FINISH_START)) {
            currentDependency.setType(0);
          } else if (relation.getType().equals(RelationType.FINISH_FINISH)) {
            currentDependency.setType(3);
          } else {
            throw new RuntimeException("Invalid dependency type");
          }
          currentDependency.setPredecessor(currentTaskDepend);
          double delayInMilis;
          // The lag becomes milliseconds with the project's unit lengths: 2 days with a 28800000
          // ms day gives 57600000. A PERCENT lag is a share of the predecessor's duration, so 50
          // percent of 57600000 gives 28800000, and leaves the dependency unit unset; any other
          // unknown unit is read as days.
          TimeUnit units = relation.getLag().getUnits();
          double taskDuration = relation.getLag().getDuration();
          if (units.equals(TimeUnit.HOURS)) {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.HOUR);
            currentDependency.setUnit(DurationManager.HOUR);
          } else if (units.equals(TimeUnit.MINUTES)) {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.MINUTE);
            currentDependency.setUnit(DurationManager.MINUTE);
          } else if (units.equals(TimeUnit.DAYS)) {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.DAY);
            currentDependency.setUnit(DurationManager.DAY);
          } else if (units.equals(TimeUnit.WEEKS)) {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.WEEK);
            currentDependency.setUnit(DurationManager.WEEK);
          } else if (units.equals(TimeUnit.MONTHS)) {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.MONTH);
            currentDependency.setUnit(DurationManager.MONTH);
          } else if (units.equals(TimeUnit.YEARS)) {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.YEAR);
            currentDependency.setUnit(DurationManager.YEAR);
          } else if (units.equals(TimeUnit.PERCENT)) {
            delayInMilis = taskDuration / 100.0 * currentTaskDepend.getDuration();
          } else {
            delayInMilis = taskDuration * currentProjectTask.getDurationManager().getDuration(DurationManager.DAY);
            currentDependency.setUnit(DurationManager.DAY);
          }
          // The cast to long drops any fraction of a millisecond.
          currentDependency.setTaskDelay((long) delayInMilis);
          com.raltalin.jpm.core.Task.addDependency(currentDependency, true);
        }
      }
    }
    // Assignments lacking a task or a resource are ignored. Units are a percentage in the file, so
    // 100 becomes 1.0. For a split task, one assignment with the same units is added to every
    // segment child; otherwise it goes to the task itself, and each assignment is registered on
    // both its task and its resource.
    List assignments = project.getAllResourceAssignments();
    Assignment assignment;
    i = assignments.iterator();
    while (i.hasNext()) {
      currentItem = i.next();
      Task task = ((ResourceAssignment) currentItem).getTask();
      Resource resource = ((ResourceAssignment) currentItem).getResource();
      if (task != null && resource != null) {
        currentTask = (com.raltalin.jpm.core.Task) taskCollection.getTaskForId(new Long(task.getUniqueID().longValue()));
        if (currentTask.isSplitted()) {
          com.raltalin.jpm.core.Resource res = (com.raltalin.jpm.core.Resource) resourceCollection.getResourceForId(new Long(resource
              .getUniqueID().longValue()));
          double units = ((ResourceAssignment) currentItem).getUnits().doubleValue() / 100.0;
          for (com.raltalin.jpm.core.Task task1 : currentTask.getChildList()) {
            assignment = new Assignment(company.getIdGenerator().getNewId());
            assignment.setTask(task1);
            assignment.setResource(res);
            assignment.setUnits(units);
            assignment.getTask().addAssignment(assignment);
            assignment.getResource().addAssignment(assignment);
          }
        } else {
          assignment = new Assignment(company.getIdGenerator().getNewId());
          assignment.setTask(currentTask);
          assignment.setResource(resourceCollection.getResourceForId(new Long(resource.getUniqueID().longValue())));
          assignment.setUnits(((ResourceAssignment) currentItem).getUnits().doubleValue() / 100.0);
          assignment.getTask().addAssignment(assignment);
          assignment.getResource().addAssignment(assignment);
        }
      }
    }
    // Third pass, after assignments exist. FIXED_UNITS and FIXED_DURATION take work driven from
    // the effort-driven flag, FIXED_WORK is always work driven, and a task with no type becomes
    // fixed units and not work driven. Split tasks then spread their total work with setWork,
    // which relies on the assignments added above to choose a segment.
    for (Object allTask : project.getAllTasks()) {
      currentTask = (com.raltalin.jpm.core.Task) taskCollection.getTaskForId(new Long(((Task) allTask).getUniqueID()));
      if (currentTask != null) {
        if (((Task) allTask).getType() != null) {
          if (((Task) allTask).getType().compareTo(TaskType.FIXED_UNITS) == 0) {
            currentTask.setWorkDriven(((Task) allTask).getEffortDriven());
            currentTask.setFixedUnits(true);
          } else if (((Task) allTask).getType().compareTo(TaskType.FIXED_DURATION) == 0) {
            currentTask.setWorkDriven(((Task) allTask).getEffortDriven());
            currentTask.setFixedUnits(false);
          } else if (((Task) allTask).getType().compareTo(TaskType.FIXED_WORK) == 0) {
            currentTask.setWorkDriven(true);
            currentTask.setFixedUnits(false);
          }
        } else {
          currentTask.setWorkDriven(false);
          currentTask.setFixedUnits(true);
        }
        if (currentTask.isSplitted()) {
          // Set the children work
          setWork(currentTask, currentTask.getWork());
        }
      }
    }
    // Completion is applied again once types, work and assignments are final; the percentage is
    // truncated to an integer here, so 37.5 becomes 37, and a missing percentage resets completion
    // to zero.
    for (Object allTask : project.getAllTasks()) {
      currentTask = (com.raltalin.jpm.core.Task) taskCollection.getTaskForId(new Long(((Task) allTask).getUniqueID()));
      if (currentTask != null) {
        if (((Task) allTask).getPercentageComplete() != null) {
          currentTask.changeCompletion(((Task) allTask).getPercentageComplete().intValue());
        } else {
          currentTask.changeCompletion(0.0);
        }
      }
    }
    // Bar colours come from the middle colour of bar style exceptions in GANTT_CHART views. Each
    // exception names a task by unique ID, which is mapped through msTaskToTaskMap and stored as
    // an RGB int; this must run before the map is cleared below.
    Iterator viewIterator = project.getViews().iterator();
    GanttBarStyleException[] rules;
    while (viewIterator.hasNext()) {
      View view = (View) viewIterator.next();
      if (view.getType().compareTo(ViewType.GANTT_CHART) == 0) {
        if (view instanceof GanttChartView) {
          GanttChartView ganttView = (GanttChartView) view;
          rules = ganttView.getBarStyleExceptions();
          if (rules != null) {
            for (int in = 0; in < rules.length; in++) {
              GanttBarStyleException e = rules[in];
              Color color = e.getMiddleColor();
              if (color != null) {
                com.raltalin.jpm.core.Task t = msTaskToTaskMap.get(project.getTaskByUniqueID(e.getTaskUniqueID()));
                if (t != null) {
                  t.setBarColor(color.getRGB());
                }
              }
            }
          }
        }
      }
    }
    // TaskPlanner.computePhaseFromKids runs on the project task only after the whole tree is
    // built.
    TaskPlanner.computePhaseFromKids(currentProjectTask);
    // The company records 2 in multi-project builds and 1 otherwise.
    company.setMultiProject(BuildFlags.MULTIPROJECT ? 2 : 1);
    // After this the lookup fields are null, so loadTask and the lookups cannot be used until the
    // next load builds them again.
    taskCollection.clear();
    calendarCollection.clear();
    msTaskToTaskMap.clear();
    taskCollection = null;
    calendarCollection = null;
    msTaskToTaskMap = null;
    if (BuildFlags.MULTIPROJECT) {
      // In multi-project builds root copies the project task's dates, duration, completion, slack,
      // units and work, so it shows the same totals as its single child.
      root.setStartDate(currentProjectTask.getStartDate());
      root.setEndDate(currentProjectTask.getEndDate());
      root.setDuration(currentProjectTask.getDuration());
      root.changeCompletion(currentProjectTask.getCompletion());
      root.setCompletionDate(currentProjectTask.getCompletionDate());
      root.setCriticalSlackLimit(currentProjectTask.getCriticalSlackLimit());
      root.setCriticalSlackUnit(currentProjectTask.getCriticalSlackUnit());
      root.setCurrencyUnit(currentProjectTask.getCurrencyUnit());
      root.setDurationUnit(currentProjectTask.getDurationUnit());
      root.setWork(currentProjectTask.getWork());
      root.setWorkUnit(currentProjectTask.getWorkUnit());
      return root;
    } else {
      return currentProjectTask;
    }
  }

  /**
   * A task is empty when MPXJ flags it with getNull; empty tasks stay in the tree but get no
   * company, data or taskCollection entry.
   */
  protected boolean isEmpty(Task task) {
    return task.getNull();
  }

  /**
   * Builds one task from an MPXJ task, attaches it under its parent, fills its data and then
   * recurses into its children. Because of this recursion a parent is always mapped before its
   * children look it up in msTaskToTaskMap.
   */
  protected void loadTask(Task auxTask, com.raltalin.jpm.core.Task projectTask, Company company) throws Exception {
    com.raltalin.jpm.core.Task newTask;
    boolean empty = isEmpty(auxTask);
    // A non-empty top-level task at outline level 0 is merged into projectTask, which takes its
    // ignore-resource-calendar flag as the default; every other task, including empty ones, gets a
    // new object.
    if (auxTask.getParentTask() == null) {
      if (empty) {
        newTask = new com.raltalin.jpm.core.Task(company.getIdGenerator().getNewId());
      } else if (auxTask.getOutlineLevel().intValue() == 0) {
        newTask = projectTask;
        newTask.setDefaultForcedWorking(auxTask.getIgnoreResourceCalendar());
      } else {
        newTask = new com.raltalin.jpm.core.Task(company.getIdGenerator().getNewId());
      }
    } else {
      newTask = new com.raltalin.jpm.core.Task(company.getIdGenerator().getNewId());
    }
    // Registered before recursing so children find it as their parent and so loadProject skips it
    // in its flat loop.
    msTaskToTaskMap.put(auxTask, newTask);
    newTask.setEmpty(empty);
    if (!empty) {
      newTask.setCompany(company);
    }
    // creates the hierarchic relationships
    if (auxTask.getParentTask() != null) {
      com.raltalin.jpm.core.Task parent = msTaskToTaskMap.get(auxTask.getParentTask());
      if (isEmpty(auxTask.getParentTask())) {
        parent = projectTask;
      }
      parent.addChild(newTask, false);
    } else {
      if (newTask.isEmpty()) {
        projectTask.addChild(newTask, false);
      } else {
        if (auxTask.getOutlineLevel() == null) {
          projectTask.addChild(newTask, false);
        } else if (auxTask.getOutlineLevel().intValue() != 0) {
          projectTask.addChild(newTask, false);
        }
      }
    }
    if (!empty) {
      // The task merged into projectTask keeps the name taken from the project title.
      if (auxTask.getParentTask() != null) {
        newTask.setName(auxTask.getName());
      } else if (auxTask.getOutlineLevel().intValue() != 0) {
        newTask.setName(auxTask.getName());
      }
      // The id becomes the MPP unique ID, which taskCollection and the later passes use as the
      // key.
      newTask.setId(auxTask.getUniqueID().intValue());
      newTask.setExpanded(auxTask.getExpanded());
      newTask.setExternal(auxTask.getExternalTask());
      // External tasks are drawn gray.
      if (newTask.isExternal()) {
        newTask.setBarColor(Color.GRAY.getRGB());
      }
      // The display duration unit follows the file's duration unit; an unknown unit or no duration
      // gives days, while a duration with null units leaves the unit unset.
      if (auxTask.getDuration() != null) {
        TimeUnit unit = auxTask.getDuration().getUnits();
        if (unit != null) {
          if (unit.equals(TimeUnit.MINUTES)) {
            newTask.setDurationUnit(DurationManager.MINUTE);
          } else if (unit.equals(TimeUnit.HOURS)) {
            newTask.setDurationUnit(DurationManager.HOUR);
          } else if (unit.equals(TimeUnit.DAYS)) {
            newTask.setDurationUnit(DurationManager.DAY);
          } else if (unit.equals(TimeUnit.WEEKS)) {
            newTask.setDurationUnit(DurationManager.WEEK);
          } else if (unit.equals(TimeUnit.MONTHS)) {
            newTask.setDurationUnit(DurationManager.MONTH);
          } else if (unit.equals(TimeUnit.YEARS)) {
            newTask.setDurationUnit(DurationManager.YEAR);
          } else {
            newTask.setDurationUnit(DurationManager.DAY);
          }
        }
      } else {
        newTask.setDurationUnit(DurationManager.DAY);
      }
      if (auxTask.getFixedCost() != null) {
        newTask.setFixedCost(auxTask.getFixedCost().doubleValue());
      }
      // START and END accrual map directly; PRORATED, any other value and a missing value all give
      // PRORATED.
      if (auxTask.getFixedCostAccrual() != null) {
        if (auxTask.getFixedCostAccrual().equals(AccrueType.START)) {
          newTask.setAccrual(com.raltalin.jpm.core.Task.START);
        } else if (auxTask.getFixedCostAccrual().equals(AccrueType.END)) {
          newTask.setAccrual(com.raltalin.jpm.core.Task.END);
        } else if (auxTask.getFixedCostAccrual().equals(AccrueType.PRORATED)) {
          newTask.setAccrual(com.raltalin.jpm.core.Task.PRORATED);
        } else {
          newTask.setAccrual(com.raltalin.jpm.core.Task.PRORATED);
        }
      } else {
        newTask.setAccrual(com.raltalin.jpm.core.Task.PRORATED);
      }
      // The task calendar is found by the file calendar's unique ID among the base calendars
      // loaded earlier.
      if (auxTask.getCalendar() != null) {
        newTask.setCalendar(calendarCollection.getCalendarForId(auxTask.getCalendar().getUniqueID().longValue()));
      }
      String notes = null;
      notes = auxTask.getNotes();
      if (notes != null) {
        newTask.setNotes(notes);
      }
      // A milestone is zeroed here; the duration set further down still comes from the file's
      // duration field.
      if (auxTask.getMilestone()) {
        newTask.setDuration(0);
      }
      if (auxTask.getSplits() != null) {
        // Each working range becomes a child segment named like the task and spanning the range's
        // dates. Every segment after the first gets an SNET constraint on its own start and a
        // dependency on the previous segment, chaining them in order. Ranges in between are gaps
        // and create nothing, so ranges work, gap, work make two segments.
        boolean startRound = true;
        com.raltalin.jpm.core.Task oldSplitTask = null;
        com.raltalin.jpm.core.Task splitChild;
        Iterator splitIterator = auxTask.getSplits().iterator();
        DateRange currentRange;
        // Every second range is a working part of the split task
        while (splitIterator.hasNext()) {
          currentRange = (DateRange) splitIterator.next();
          if (startRound) {
            splitChild = new com.raltalin.jpm.core.Task(company.getIdGenerator().getNewId());
            newTask.addChild(splitChild, false);
            splitChild.setName(newTask.getName());
            splitChild.setStartDate(currentRange.getStart());
            splitChild.setEndDate(currentRange.getEnd());
            if (oldSplitTask != null) {
              splitChild.setConstraint(new SNET(currentRange.getStart()));
              Dependency dep = new Dependency(company.getIdGenerator().getNewId());
              dep.setPredecessor(oldSplitTask);
              dep.setSuccessor(splitChild);
              com.raltalin.jpm.core.Task.addDependency(dep, false);
            }
            oldSplitTask = splitChild;
          }
          startRound = !startRound;
        }
        // Marking the task split makes setDuration and setWork below pass their values down to the
        // segments.
        newTask.setSplitted(true);
        // Collapse the split task in the tree
        newTask.setExpanded(false);
      }
      // Duration in milliseconds uses the project unit lengths: 1.5 days with a 28800000 ms day
      // gives 43200000. A task with no duration gets one project day.
      if (auxTask.getDuration() != null) {
        double taskDuration = auxTask.getDuration().getDuration();
        if (auxTask.getDuration().getUnits().equals(TimeUnit.HOURS)) {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.HOUR)));
        } else if (auxTask.getDuration().getUnits().equals(TimeUnit.MINUTES)) {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.MINUTE)));
        } else if (auxTask.getDuration().getUnits().equals(TimeUnit.DAYS)) {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.DAY)));
        } else if (auxTask.getDuration().getUnits().equals(TimeUnit.WEEKS)) {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.WEEK)));
        } else if (auxTask.getDuration().getUnits().equals(TimeUnit.MONTHS)) {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.MONTH)));
        } else if (auxTask.getDuration().getUnits().equals(TimeUnit.YEARS)) {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.YEAR)));
        } else {
          setDuration(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.DAY)));
        }
      } else {
        setDuration(newTask, projectTask.getDurationManager().getDuration(DurationManager.DAY));
      }
      // Work is converted with the same unit lengths. For a summary task the assignments' work
      // amounts are added as plain numbers and then converted with the task's own work unit, so 8
      // and 16 with an hour unit give 24 hours.
      if (auxTask.getWork() != null) {
        ResourceAssignment resourceAssignment;
        double taskDuration = 0;
        if (!auxTask.getSummary()) {
          taskDuration = auxTask.getWork().getDuration();
        } else {
          // Summary task work is the sum of its assignments' work
          for (Object resourceAssignment1 : auxTask.getResourceAssignments()) {
            resourceAssignment = (ResourceAssignment) resourceAssignment1;
            taskDuration += resourceAssignment.getWork().getDuration();
          }
        }
        if (auxTask.getWork().getUnits().equals(TimeUnit.HOURS)) {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.HOUR)));
        } else if (auxTask.getWork().getUnits().equals(TimeUnit.MINUTES)) {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.MINUTE)));
        } else if (auxTask.getWork().getUnits().equals(TimeUnit.DAYS)) {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.DAY)));
        } else if (auxTask.getWork().getUnits().equals(TimeUnit.WEEKS)) {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.WEEK)));
        } else if (auxTask.getWork().getUnits().equals(TimeUnit.MONTHS)) {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.MONTH)));
        } else if (auxTask.getWork().getUnits().equals(TimeUnit.YEARS)) {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.YEAR)));
        } else {
          setWork(newTask, (long) (taskDuration * projectTask.getDurationManager().getDuration(DurationManager.DAY)));
        }
      } else {
        // No work in the file is no work: a zero work is left out of the file when it is written.
        setWork(newTask, 0);
      }
      // A task without a start takes the project task's start.
      if (auxTask.getStart() != null) {
        newTask.setStartDate(auxTask.getStart());
      } else {
        newTask.setStartDate(projectTask.getStartDate());
      }
      // Each constraint type maps to the constraint class of the same meaning with the file's
      // constraint date; AS_LATE_AS_POSSIBLE becomes SNET at the task's own start, and any other
      // type sets nothing.
      if (auxTask.getOutlineNumber() == null || auxTask.getOutlineNumber().equals("0")) {
        // This is the case of task zero - not to set constraints
      } else if (auxTask.getConstraintType().equals(ConstraintType.AS_SOON_AS_POSSIBLE)) {
        newTask.setConstraint(new ASAP());
      } else if (auxTask.getConstraintType().equals(ConstraintType.START_NO_EARLIER_THAN)) {
        newTask.setConstraint(new SNET(auxTask.getConstraintDate()));
      } else if (auxTask.getConstraintType().equals(ConstraintType.MUST_START_ON)) {
        newTask.setConstraint(new MSO(auxTask.getConstraintDate()));
      } else if (auxTask.getConstraintType().equals(ConstraintType.MUST_FINISH_ON)) {
        newTask.setConstraint(new MFO(auxTask.getConstraintDate()));
      } else if (auxTask.getConstraintType().equals(ConstraintType.START_NO_LATER_THAN)) {
        newTask.setConstraint(new SNLT(auxTask.getConstraintDate()));
      } else if (auxTask.getConstraintType().equals(ConstraintType.FINISH_NO_EARLIER_THAN)) {
        newTask.setConstraint(new FNET(auxTask.getConstraintDate()));
      } else if (auxTask.getConstraintType().equals(ConstraintType.FINISH_NO_LATER_THAN)) {
        newTask.setConstraint(new FNLT(auxTask.getConstraintDate()));
      } else if (auxTask.getConstraintType().equals(ConstraintType.AS_LATE_AS_POSSIBLE)) {
        newTask.setConstraint(new SNET(newTask.getStartDate()));
      }
      newTask.setDeadlineDate(auxTask.getDeadline());
      // Without a finish, the end is found by walking the task duration through working time from
      // its start, using the task calendar or a new standard calendar; the flag passed is false
      // for milestones. A clone of c is used so the shared cursor is not moved.
      if (auxTask.getFinish() != null) {
        newTask.setEndDate(auxTask.getFinish());
      } else {
        Calendar cal = (Calendar) c.clone();
        cal.setTime(newTask.getStartDate());
        CalendarManager tcal;
        if (newTask.getCalendar() != null) {
          tcal = newTask.getCalendar();
        } else {
          tcal = CalendarManager.createStandardCalendarInstance();
        }
        RemainingDuration duration = new RemainingDuration(newTask.getDuration());
        tcal.convertToWorkingTime(cal, duration, !newTask.isMilestone());
        newTask.setEndDate(new Date(duration.getEndMilis()));
      }
      // The ignore-resource-calendar flag is copied to each task, not only to the project default.
      newTask.setForcedWorking(auxTask.getIgnoreResourceCalendar());
      // Completion is set here from the file and set again by loadProject in its later pass, after
      // assignments and types are known.
      if (auxTask.getPercentageComplete() != null) {
        newTask.changeCompletion(auxTask.getPercentageComplete().doubleValue());
      } else {
        newTask.changeCompletion(0.0);
      }
      if (auxTask.getPercentageWorkComplete() != null) {
        newTask.setWorkCompletion(auxTask.getPercentageWorkComplete().doubleValue(), false);
      } else {
        newTask.setWorkCompletion(0.0, false);
      }
      // The stop date is the completion date; when it is missing it is computed from the
      // completion just set, so this step must follow changeCompletion.
      Date stop = auxTask.getStop();
      newTask.setCompletionDate(stop);
      if (stop == null) {
        // Compute the accurate date
        newTask.computeCompletionDate();
      }
      // Baselines
      Baseline auxBaseLine;
      // Baseline 0 uses the unnumbered start and finish, and baselines 1 to 9 use the numbered
      // fields; a baseline is recorded only when both its start and finish are present.
      auxBaseLine = new Baseline();
      if (auxTask.getBaselineStart() != null && auxTask.getBaselineFinish() != null) {
        auxBaseLine.setStartDate(auxTask.getBaselineStart());
        auxBaseLine.setEndDate(auxTask.getBaselineFinish());
        newTask.setBaselineAt(0, auxBaseLine);
      }
      for (int i = 1; i < 10; i++) {
        if (auxTask.getBaselineStart(i) != null && auxTask.getBaselineFinish(i) != null) {
          auxBaseLine = new Baseline();
          auxBaseLine.setStartDate(auxTask.getBaselineStart(i));
          auxBaseLine.setEndDate(auxTask.getBaselineFinish(i));
          newTask.setBaselineAt(i, auxBaseLine);
        }
      }
      // Only non-empty tasks enter taskCollection, so dependencies, assignments and later passes
      // find nothing for empty rows.
      taskCollection.putTaskForId(newTask.getId(), newTask);
      // For each baseline slot this task uses, the project task gets a ProjectBaseline with null
      // values in the same slot, marking that baseline as present in the project.
      for (int i = 0; i < newTask.getBaselines().length; i++) {
        if (newTask.getBaselineAt(i) != null) {
          projectTask.setProjectBaselineAt(i, new ProjectBaseline(null, null));
        }
      }
    }
    Task currentTask;
    // Children are loaded depth first; a child already in msTaskToTaskMap is not loaded twice.
    Iterator i = auxTask.getChildTasks().iterator();
    while (i.hasNext()) {
      currentTask = (Task) i.next();
      if (!msTaskToTaskMap.containsKey(currentTask)) {
        loadTask(currentTask, projectTask, company);
      }
    }
  }

  /**
   * Turns each working range of a weekday into a PeriodInDay of millisecond offsets from the start
   * of the start's day, so 09:00 to 17:00 gives 32400000 to 61200000. Milliseconds are cleared on
   * both ends so equal times compare equal, and a clone of c is used so the shared cursor stays
   * where it was.
   */
  protected void loadDayPattern(ProjectCalendarHours hours, DayWorkingPattern pattern) throws InvalidOperationException {
    long startMillis;
    long endMillis;
    Iterator j = hours.iterator();
    while (j.hasNext()) {
      net.sf.mpxj.DateRange range = (net.sf.mpxj.DateRange) j.next();
      Calendar aux = (Calendar) c.clone();
      aux.setTime(range.getStart());
      // clear milis to be able to compare correctly
      aux.clear(Calendar.MILLISECOND);
      long dayStartInMilis = CalendarManager.getDayStartTime(aux);
      aux.setTime(range.getStart());
      // clear milis to be able to compare correctly
      aux.clear(Calendar.MILLISECOND);
      startMillis = aux.getTimeInMillis();
      aux.setTime(range.getEnd());
      // clear milis to be able to compare correctly
      aux.clear(Calendar.MILLISECOND);
      endMillis = aux.getTimeInMillis();
      pattern.addAlternance(new PeriodInDay(true, startMillis - dayStartInMilis, endMillis - dayStartInMilis));
    }
  }


  /**
   * The JVM default time zone is changed for the whole load, so date handling without an explicit
   * zone uses the project zone. A null zone means the current default. The old default is restored
   * when the load ends, whether or not it succeeds.
   */
  protected Company loadProject(ProjectFile projectFile, TimeZone timeZone) throws Exception {
    // Both branches save the current default and set c and the JVM default to the zone in use, so
    // a null zone still gives the Company a concrete zone.
    TimeZone oldTZ;
    if (timeZone != null) {
      oldTZ = TimeZone.getDefault();
      c = Calendar.getInstance(timeZone);
      TimeZone.setDefault(timeZone);
    } else {
      oldTZ = TimeZone.getDefault();
      timeZone = TimeZone.getDefault();
      c = Calendar.getInstance(timeZone);
      TimeZone.setDefault(timeZone);
    }
    try {
    Company company = new Company(timeZone);
    // The returned top task is set as the company root again, the same object the inner
    // loadProject already set.
    Object root = loadProject(projectFile, company);
    company.setRootTask((com.raltalin.jpm.core.Task) root);
    company.setLoaded(true);
    // Allocations need final task dates, so they run after the tree is built: each non-empty human
    // resource computes allocation units for every assignment over its task's start, end and
    // completion dates, then its work intervals.
    for (HumanResource humanResource : company.getHumanResources()) {
      if (!humanResource.isEmpty()) {
        for (Assignment assignment : humanResource.getAssignments()) {
          com.raltalin.jpm.core.Task task = assignment.getTask();
          assignment.computeHumanAllocationUnits(task.getStartDate(), task.getEndDate(), task.getCompletionDate());
        }
        humanResource.computeWorkIntervals();
      }
    }
    // Completions are refreshed first, then task and resource ids are recomputed and the tree is
    // passed to TaskPlanner.forceTree.
    updateCompletions(company.getRootTask());
    company.computeTasksId();
    company.computeResourceId();
    TaskPlanner.forceTree(company.getRootTask(), false);
    company.setShowCriticalPath(true);
    company.setShowCriticalPath(false);
    return company;
    } finally {
      // Runs on success and on any exception, so the JVM default zone is always put back.
      TimeZone.setDefault(oldTZ);
    }
  }


  /**
   * Any failure, including errors raised by the reader, is printed, logged and rethrown as
   * ProjectIOException carrying the throwable's localized message, so callers handle a single
   * exception type.
   */
  public Company load(InputStream inputStream, TimeZone timeZone) throws ProjectIOException {
    ProjectFile projectFile = null;
    try {
      projectFile = new MPPReader().read(inputStream);
      return loadProject(projectFile, timeZone);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      LOGGER.logException("Error loading input stream:", throwable);
      throw new ProjectIOException(throwable.getLocalizedMessage());
    }
  }

  /**
   * Sets the task duration and, for a split task, gives the remaining amount to one segment. The
   * walk subtracts each segment's duration until one is at least as long as what remains, and that
   * segment receives the remainder: a total of 10 h over segments of 4 h and 8 h leaves 6, then 6
   * <= 8 stops, so the second segment becomes 6 h.
   */
  private void setDuration(com.raltalin.jpm.core.Task task, long duration) {
    task.setDuration(duration);
    if (task.isSplitted()) {
      long remainingDuration = duration;
      com.raltalin.jpm.core.Task segment = task.getChildAt(task.getChildNumber() - 1);
      for (int i = 0; i < task.getChildNumber(); i++) {
        segment = task.getChildAt(i);
        if (remainingDuration <= segment.getDuration()) {
          break;
        } else if (i < task.getChildNumber() - 1) {
          remainingDuration -= segment.getDuration();
        }
      }
      if (task.getChildNumber() == 0) {
        task.setDuration(remainingDuration);
      } else {
        segment.setDuration(remainingDuration);
      }
    }
  }

  /**
   * Same walk as setDuration over each segment's own work, but the remainder goes to the last
   * segment with human resources seen up to the stopping point. With 10 h over A (4 h) and B (8
   * h), both staffed, B gets 6 h; if only A is staffed, A gets 6 h.
   */
  private void setWork(com.raltalin.jpm.core.Task task, long work) {
    task.setWork(work);
    if (task.isSplitted()) {
      long remainingWork = work;
      int num = 0;
      com.raltalin.jpm.core.Task segment = task.getChildAt(0);
      for (int i = 0; i < task.getChildNumber(); i++) {
        com.raltalin.jpm.core.Task child = task.getChildAt(i);
        if (child.hasHumanResources()) {
          segment = child;
          num = i; // get the last
        }
        if (remainingWork <= child.getWorkExceptChildren()) {
          break;
        } else if (i < task.getChildNumber() - 1) {
          remainingWork -= child.getWorkExceptChildren();
        }
      }
      // When no scanned segment has human resources, the first segment receives the full work
      // rather than the remainder.
      if (num == 0 && !segment.hasHumanResources()) {
        // No child has any human resource
        segment.setWork(work);
      } else if (task.getChildNumber() == 0) {
        task.setWork(remainingWork);
      } else {
        segment.setWork(remainingWork);
      }
    }
  }

  /**
   * Recurses through ordinary summary tasks down to leaves and split tasks. A split task first
   * recomputes each segment's completion date; each leaf or split task then reapplies its own
   * completion so derived values use the final dates. Empty tasks and everything below them are
   * skipped.
   */
  protected void updateCompletions(com.raltalin.jpm.core.Task task) {
    if (!task.isEmpty()) {
      if (!task.isLeaf() && !task.isSplitted()) {
        for (int i = 0; i < task.getChildNumber(); i++) {
          updateCompletions(task.getChildAt(i));
        }
      } else {
        if (task.isSplitted()) {
          for (com.raltalin.jpm.core.Task slave : task.getChildList()) {
            slave.computeCompletionDate();
          }
        }
        task.changeCompletion(task.getCompletion());
      }
    }
  }

  public void save(Company company, OutputStream os, boolean saveCompletions, User userLogged) throws ProjectIOException {

  }

  public void save(com.raltalin.jpm.core.Task task, OutputStream os, boolean saveCompletions, User userLogged) throws ProjectIOException {

  }

}
