package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.calendar.TaskCalendarManager;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.common.gwt.GwtTask;
import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.baseline.Baseline;
import com.raltalin.jpm.core.baseline.ProjectBaseline;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.TaskEvent;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.Split;
import com.raltalin.jpm.undo.SplitIDs;
import com.raltalin.jpm.undo.SplitPart;
import com.raltalin.jpm.undo.SplitPartIDs;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.event.EventListenerList;

public class Task extends MouseHoover implements Cloneable, Serializable,UniqueId
{

  private static final long serialVersionUID = 1L;
  
  public static final long INVALID_DURATION = Long.MIN_VALUE;
  public static final long INVALID_WORK = Long.MAX_VALUE;
  
  private boolean defaultForcedWorking;
  private boolean defaultWorkDriven;
  private boolean defaultFixedUnits;
  
  private boolean external;
  
  public long uniqueID;
  
  public void setUniqueId(long uniqueID)
  {
    this.uniqueID = uniqueID;
  }
  
  public long getUniqueId()
  {
    return uniqueID;
  }
  

  /**
   * Keeps track of whether this node has been visited
   * during a cycle search.
   */
  public boolean cycleVisited = false;

  /**
   * Keeps track of whether this node is in current
   * cycle search "path."
   */
  public boolean cycleCurrentPath = false;

  /**
   * Keeps track of whether this task is dirty
   */
  private boolean dirty = false;

  /** Keeps track of whether this task is conflicted. */
  private boolean conflict = false;

  /** true iff this task's children are expanded. */
  private boolean expanded = true;

  boolean calculated = false;

  /**
   * Keeps track of the number of visits during a cycle search.
   */
  public int visitCounter;

  /**
   * Whether the task is filtered for display in the UI window.
   */
  private boolean filter;
  
  /**
   * Whether the project is filtered for display in the UI window.
   */
  private boolean projectFilter;
  
  /**
   * Granularity used when computing completion date
   */
  public static final long ROUND_COMPLETION_DATE_TO_MILLISECONDS_VALUE = 1000;

  public static final String START = I18nTexts.I18N_RP
                    .getString("task.accrual.start");
  public static final String END = I18nTexts.I18N_RP
                    .getString("task.accrual.end");
  public static final String PRORATED = I18nTexts.I18N_RP
                    .getString("task.accrual.prorated");

  
  public static final String PLANNING = I18nTexts.I18N_RP
        .getString("task.status.planning");
  public static final String IN_PROGRESS = I18nTexts.I18N_RP
        .getString("task.status.inProgress");
  public static final String ON_HOLD = I18nTexts.I18N_RP
        .getString("task.status.onHold");
  public static final String CLOSED = I18nTexts.I18N_RP
        .getString("task.status.closed");

  private static Map<Task, Task> cloneMap = new HashMap<Task, Task>();
  
  
  private String code ;
  private String status = PLANNING;
  private String manager;
  private User projectManager;
  private User responsible;	// user responsible for the task, null to take the parent's
  private String scope;	// Project scope
  private Date statusDate;	// Project status date
  private Date rescheduleDate;	// Project date from which the remaining work is rescheduled
  private boolean rollUp;
  private boolean dependenciesDriven;
  private List<User> interestedUsersList;
  private String description;
  private long criticalSlackLimit; // default is one day
  private String criticalSlackUnit;
  private DurationManager durationManager;
  private CurrencyManager currencyManager;
  private DayWorkingPattern customPattern;
  private List<Link> links;
  private List<UserComment> comments = new LinkedList<UserComment>();	// Users' comments
  private String assumptions;	// Project assumptions
	private String constraints;	// Project constraints
	private List<Risk> risks;	// Project risks
	private double costBudget;  // Project cost budget
  boolean project;
  private ProjectBaseline []projectBaselines = new ProjectBaseline[10];
  private Baseline[] baselines = new Baseline[10];
  // User fields
  private String[] fields = new String[10];
  boolean force;
  boolean splitted;
	/** Task name. */
  String name = "";
  /** Duration unit. */
  String durationUnit;
  /** Work unit, HOUR by default. */
  String workUnit;

  String currencyUnit;

  Long taskId;
  String notes;
  /**
   * Task duration in milliseconds. Duration is set to 8 hours
   * and it is always considered to be working duration.
   */
  long duration = 28800000L;

  // Add for performance CP computation
  long phaseWorkingDuration = -1;
  
  // Leaf values restored when the last child is removed
  long saveLeafWork = 0;
  double saveLeafCompletion = 0.0;

  double completion;
  double workCompletion;
  boolean critical;
  Date criticalDate;
  // Critical path state, written by Company.computeCriticalPath
  boolean criticalAlgPassed;
  long slack;
  boolean slackDirty;
  boolean endDateChanged;
  private Date criticalDateForStartDate;
  private Date criticalDateForEndDate;
  /** Task start date. */
  Date startDate = new Date();
  /** Task end date. */
  Date endDate;
  /** Task manual deadline date. */
  Date deadlineDate;
  /** Task latest completion date. */
  // Initialized to avoid a null date
  Date completionDate = new Date();

  private boolean forcedWorking;

  private double fixedCost;
  private String accrual;

  boolean workDriven;
  boolean fixedUnits;
  /**
   * Reference to parent task. Null for root task.
   */
  Task parent;
  Company company;

  // Work Breakdown Structure project client association
  Client client;
  /** Calendar associated with this task. Null by default. */
  CalendarManager calendar;
  /** Task specific days over the used calendar, created on first use. */
  private TaskCalendarManager specialCalendar;
  /** List containing child tasks. */
  List<Task> childList;
  /** Task constraint. */
  Constraint constraint;
  /** List containing dependencies to successor tasks. */
  List<Dependency> successorDependencies;
  /** List containing dependencies to predecessor tasks. */
  List<Dependency> predecessorDependencies;
  /** List containing assignments of resources. */
  List<Assignment> assignments;
  /** CompanyListener used for removing assignments while resource
   * is removed from company.
   */
  private CompanyListener companyHandler;
  private EventListenerList listeners;
  /**
   * Whether this task can be reused.
   * Task is considered to be empty after deletion of the last child
   * or milestone. Such a task is made reusable in order to avoid
   * immediate unwanted replacement by a scheluled task. The idea is
   * that if user has deleted hierarchy elements they usually will be
   * replaced with others.
   */
  private boolean empty;
  /** Listener for calendar changes. */
  private final CalendarHandler calendarHandler = new CalendarHandler();
  /** Trial version limiting class instance. */
  public static CheckTrialLimitExceed trialLimitCheck = null;
  private Integer barColor;
  private boolean useBarColorOnTask;
  
  static final Date MAX_DATE = new Date(Long.MAX_VALUE);

  long workOnTask = 0; // default value 
  long saveWorkOnTask = 0;	// workOnTask value saved before it is replaced
  long saveDuration = 0;	// duration value saved before it is replaced

  public TaskDeadlineHoover deadlineHoover = new TaskDeadlineHoover(this);

	public void setProjectFilter(boolean projectFilter) {
		this.projectFilter = projectFilter;
	}

	public boolean isProjectFilter() {
		return projectFilter;
	}


	public boolean isFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}
	
	public double getCostBudget() {
		return costBudget;
	}

	public void setCostBudget(double costBudget) {
		this.costBudget = costBudget;
		fireProjectChanged();
	}

	public double getBudgetVariance() {
		double actualCost = this.getActualCost();
		double plannedCost = this.completion/100*this.costBudget;
		return actualCost-plannedCost;
	}
	
  public Task(long uniqueId)
  {
    this();
    setUniqueId(uniqueId);
  }

  private Task()
  {
    empty = true;
    uniqueID = Long.MIN_VALUE;
    
    durationManager = new DurationManager();
    currencyManager = new CurrencyManager();
    this.criticalSlackLimit = 1;
    this.criticalSlackUnit = DurationManager.DAY;
    this.description = "";
    this.code = "";
    this.manager = "";
    
    links = new LinkedList<Link>();
    risks = new LinkedList<Risk>();
   	customPattern = CalendarManager.createCustomDayWorkingPattern();
   	
    notes = "";
    assumptions = "";
    constraints = "";
    listeners = new EventListenerList();
    successorDependencies = new LinkedList<Dependency>();
    predecessorDependencies = new LinkedList<Dependency>();
    childList = new LinkedList<Task>();
    assignments = new LinkedList<Assignment>();
    durationUnit = DurationManager.DAY;
    workUnit = DurationManager.HOUR;
    currencyUnit = CurrencyManager.getDefaultCurrency();

    workDriven = false;
    fixedUnits = true;
    forcedWorking = false;
  }
  
	public Task(long uniqueId, String name, TimeZone zone)
	{
	  this(name, zone);
	  setUniqueId(uniqueId);
	}

  /**
   * Constructs Task objec with given name.
   * @param name
   */
  public Task (String name, TimeZone zone)
  {
    this();
    empty = false;
    project = true;
    defaultFixedUnits = true;
    duration = 28800000L;
    this.name = name;
    Calendar calendar = Calendar.getInstance(zone);
    calendar.setTimeInMillis(CalendarManager.getDayStartTime(calendar));
    CalendarManager.STANDARD_CALENDAR.getFirstTime(calendar, true, Long.MAX_VALUE);
    constraint = new SNET(calendar.getTime());
    startDate = calendar.getTime();
    endDate = calendar.getTime();
    completionDate = calendar.getTime();
    
    accrual = PRORATED;
  }
  
  /**
   * Sets the user field at given index.
   */
  public void setFieldAt(int index, String field)
  {
    if (empty) 
    {
    	if (!initEmptyTask()) 
    	{
			return;
		}
    }
    fields[index] = field;
    fireNameChanged();
  }

  /**
   * Gets the user field at given index.
   */
  public String getFieldAt(int index)
  {
    return fields[index];
  }

  /** Saves actual working data to specified baseline. */
  public void saveBaselineAt(int baselineIndex) 
  {
  	if(isProject())	
  	{
	  	setProjectBaselineAt(baselineIndex, new ProjectBaseline (Calendar.getInstance(company.getTimeZone()).getTime(), ""));
	  	Baseline baseline = new Baseline(this);
	  	baseline.setCompletion(completion);
	  	baseline.setCompletionDate(getCompletionDate());
	  	setBaselineAt(baselineIndex, baseline);
  	}
  	
  	for(int i=0; i<getChildNumber(); i++) 
  	{
  		Task child = getChildAt(i);
  		if (!child.isEmpty() && child.isLeaf())
  		{
        	Baseline baseline = new Baseline(child);
        	baseline.setCompletion(child.completion);
        	baseline.setCompletionDate(child.getCompletionDate());
        	child.setBaselineAt(baselineIndex, baseline);
  		}
  		else 
  		{
  			child.saveBaselineAt(baselineIndex);
  		}
  	}
  }
  
  public void clearBaselineAt(int baselineIndex) 
  {
  	if(isProject())	
  	{
	  	setProjectBaselineAt(baselineIndex, null);
  		setBaselineAt(baselineIndex, null);
  	}
  	for(int i=0; i<getChildNumber(); i++) 
  	{
  		Task child = getChildAt(i);
  		if (!child.isEmpty() && child.isLeaf())
  		{
        	child.setBaselineAt(baselineIndex,null);
  		}
  		else 
  		{
  			child.clearBaselineAt(baselineIndex);  		
  		}
  	}
  }
  
  /** Sets baseline at given index. */
  public void setBaselineAt(int baselineIndex, Baseline baseline)
  {
  	baselines[baselineIndex] = baseline;
  	fireBaselineChanged();
  }
  
  public Baseline getBaselineAt(int baselineIndex)
  {
  	return baselines[baselineIndex];
  }
  
  /** Sets baseline at given index. */
  public void setProjectBaselineAt(int baselineIndex, ProjectBaseline baseline)
  {
  	projectBaselines[baselineIndex] = baseline;
  }
  
  public int getProjectBaselineIndex(ProjectBaseline baseline)  {
  	for (int i = 0; i < 10; i++){
		if(projectBaselines[i] != null && projectBaselines[i].equals(baseline)) {
			return i;
		}
	}
  	return -1;
  }
  
  public ProjectBaseline getProjectBaselineAt(int baselineIndex)
  {
  	return projectBaselines[baselineIndex];
  }
  
  public String getCode() {
  	return code;
  }

  public void setCode(String code) {
  	this.code = code;
  	fireProjectChanged();
  }
  
  public void assignProjectManager(User projectManager) {
  	if(company!=null) {
  		List<User> users = company.getUsers(); 
  		if(users!=null) {
  			for(User user : users) {
  				if(user.getUniqueId() == projectManager.getUniqueId()) {
  					this.projectManager = user;
  					this.manager = null;
  					fireProjectChanged();
  					return;
  				}
  			}
  		}
  	}
  	this.projectManager = projectManager;
  	this.manager = null;
  	
		fireProjectChanged();
  }
  
  /**
   * Sets the user responsible for this task; null makes it take the parent's.
   */
  public void assignResponsible(User responsible) {
  	this.responsible = responsible;
  	fireDataChanged();
  }

  /**
   * Gets the user responsible for this task: its own, else the nearest parent's, else null.
   */
  public User getResponsibleUsed() {
  	for (Task task = this; task != null; task = task.getParent()) {
  		if (task.responsible != null) {
  			return task.responsible;
  		}
  	}
  	return null;
  }

  public String getScope() {
  	return scope;
  }

  public void setScope(String scope) {
  	this.scope = scope;
  	fireProjectChanged();
  }

  public Date getStatusDate() {
  	return statusDate;
  }

  public void setStatusDate(Date statusDate) {
  	this.statusDate = statusDate;
  	fireProjectChanged();
  }

  public Date getRescheduleDate() {
  	return rescheduleDate;
  }

  public void setRescheduleDate(Date rescheduleDate) {
  	this.rescheduleDate = rescheduleDate;
  	fireProjectChanged();
  }

  public void setRollUp(boolean rollUp) {
  	this.rollUp = rollUp;
  	fireDataChanged();
  }

  public void setDependenciesDriven(boolean dependenciesDriven) {
  	this.dependenciesDriven = dependenciesDriven;
  	fireDataChanged();
  }

  /**
   * Sum of the fixed costs of this task and of all the tasks below it.
   */
  public double getTotaFixedCost() {
  	double total = fixedCost;
  	for (Task child : childList) {
  		total += child.getTotaFixedCost();
  	}
  	return total;
  }

  public User getAssignedProjectManager() {
  	if (getProjectTask()!=null) {
  		return getProjectTask().projectManager;
  	}
  	else {
  		return null;
  	}
  }

  public String getManagerName() {
  	if (getProjectTask()!=null) {
  		if(getProjectTask().projectManager!=null) {
  			String managerName = "";
  			managerName += getProjectTask().projectManager.getFirstName()!=null?getProjectTask().projectManager.getFirstName():"";
  			managerName += (!managerName.isEmpty())?" ":"";
  			managerName += getProjectTask().projectManager.getLastName()!=null?getProjectTask().projectManager.getLastName():"";
  			return managerName;
  		}
  		else {
  			return manager;
  		}
  	}
  	else {
  		return null;
  	}
  }

  public void setInterestedUsers(List<User> interestedUsersList) {
  	if (getProjectTask() != null) {
			getProjectTask().interestedUsersList = interestedUsersList;
	  	fireProjectChanged();
  	}
  }
  
  public List<User> getInterestedUsers() {
  	if (getProjectTask() != null) {
			return getProjectTask().interestedUsersList;
  	}
  	else {
			return null;
  	}
  }
  
  public boolean addInterestedUser(User interestedUser) {
  	if (interestedUser!=null && getProjectTask() != null) {
			List<User> existingList = getProjectTask().interestedUsersList;
			if (existingList == null) {
				existingList = new LinkedList<User>();
			}
  		for (User iu : existingList) {
    		if(iu.getUniqueId() == interestedUser.getUniqueId()) {
      		return false;
    		}
			}
  		existingList.add(interestedUser);
  		getProjectTask().interestedUsersList = existingList;
 	  	fireProjectChanged();
  		return true;
  	}
  	else {
  		return false;
  	}
  }

  public boolean removeInterestedUser(User interestedUser) {
  	boolean removed = false;
  	if (interestedUser!=null && getProjectTask() != null) {
			List<User> existingList = getProjectTask().interestedUsersList;
  		if (existingList != null) {
    		User userToBeRemoved = null;
    		for (User iu : existingList) {
        	if(iu.getUniqueId() == interestedUser.getUniqueId()) {
        		removed = true;
        		userToBeRemoved = iu;
              break;
        	}
    		}
    		if (removed) {
      		existingList.remove(userToBeRemoved);
      		if (existingList.size() <= 0) {
      			getProjectTask().interestedUsersList = null;
      		}
      	  fireProjectChanged();
    		}
  		}
  	}
  	return removed;
  }
  
  public boolean isUserInterested(User interestedUser) {
  	boolean interestedUserExists = false;
  	if (interestedUser!=null && getProjectTask() != null) {
			List<User> existingList = getProjectTask().interestedUsersList;
  		if (existingList != null) {
    		for (User iu : existingList) {
        	if(iu.getUniqueId() == interestedUser.getUniqueId()) {
        		interestedUserExists = true;
              break;
        	}
    		}
  		}
  	}
  	return interestedUserExists;
  }
  
  public void setManager(String manager) {
  	this.manager = manager;
  	this.projectManager = null;
	  	fireProjectChanged();
  }
  public String getAssumptions() {
  	return assumptions;
  }

  public void setAssumptions(String assumptions) {
  	this.assumptions = assumptions;
  	fireProjectAssumptionsChanged();
  }

  public String getConstraints() {
  	return constraints;
  }
  
  public void setConstraints(String constraints) {
  	this.constraints = constraints;
  	fireProjectConstraintsChanged();
  }
  
  public String getDescription() {
  	return description;
  }

  public void setDescription(String description) {
  	this.description = description;
  	fireProjectDescriptionChanged();
  }
  
  public DayWorkingPattern getCustomPattern()
  {
  	return customPattern;
  }

  public void setCustomPattern(DayWorkingPattern customPattern)
  {
  	this.customPattern = customPattern;
  }

  public List<Risk> getRisks()
  {
    return risks;
  }

  public int getRisksNumber()
  {
    return risks.size();
  }

  public int getRiskIndex(Risk risk)
  {
    return risks.indexOf(risk);
  }

  public Risk getRiskAt(int index)
  {
    return risks.get(index);
  }

  /**
   * Adds risk to list.
   * @param index position in list where to add new risk.
   * @param risk new risk to add to list.
   */
  public void addRiskAt(int index, Risk risk)
  {
    if (risk != null)
    {
      risk.setOwnerTask(this);
      risks.add(index, risk);
      fireRiskAdded(risk, index);
    }
  }

  /**
   * Appends risk to list.
   * @param risk new risk to add to list.
   */
  public void addRisk(Risk risk)
  {
    if (risk != null)
    {
      addRiskAt(getRisksNumber(), risk);
    }
  }

  public void removeRiskAt(int index)
  {
    fireRiskRemoved(risks.remove(index), index);
  }
  
  public List<Link> getLinks()
  {
    return links;
  }

  public int getLinksNumber()
  {
    return links.size();
  }

  public int getLinkIndex(Link link)
  {
    return links.indexOf(link);
  }

  public List<UserComment> getComments()
  {
    return comments;
  }

  public int getCommentIndex(UserComment comment)
  {
    return comments.indexOf(comment);
  }

  /**
   * Adds a user comment to this task.
   * @param notify whether the task listeners are told
   */
  public void addComment(UserComment comment, boolean notify)
  {
    comments.add(comment);
    comment.setTarget(this);
    if (notify)
    {
      fireNotesChanged();
    }
  }

  public void removeCommentAt(int index)
  {
    comments.remove(index);
    fireNotesChanged();
  }

  public Link getLinkAt(int index)
  {
    return links.get(index);
  }

  /**
   * Adds link to list.
   * @param index position in list where to add new link.
   * @param link new link to add to list.
   */
  public void addLinkAt(int index, Link link)
  {
    if (link != null)
    {
      link.setOwnerProject(this);
      links.add(index, link);
      fireLinkAdded(link, index);
    }
  }

  /**
   * Appends link to list.
   * @param link new link to add to list.
   */
  public void addLink(Link link)
  {
    if (link != null)
    {
      addLinkAt(getLinksNumber(), link);
    }
  }

  public void removeLinkAt(int index)
  {
    fireLinkRemoved(links.remove(index), index);
  }
  /**
   * Tells, if this task should consume 24 hours three shifts type working day
   * or should it depend on project's calendar. Project's calendar uses eight
   * hours as default. However this really means that it takes 8 hours but
   * it spans as much days as needed to complete 8 hours of actual work.<br><br>
   * Forcing gantt chart to calculate with 24 hours seems to be a good feature
   * specially for those, found out it's legnthy-evolutions that span only
   * workdays and thus sometimes have to spread over weekends.
   * @return forcedWorking true if task should be forced working.
   */
  public boolean isForcedWorking()
  {
    return forcedWorking;
  }

  public void setForcedWorking(boolean forcedWorking)
  {
    if (this.forcedWorking != forcedWorking)
    {
      if (empty) 
      {
      	if (!initEmptyTask()) 
      	{
			return;
		}
      }
      this.forcedWorking = forcedWorking;
      if(isSplitted()) 
      {
	      for (Task child : childList) 
		  {
	      	child.forcedWorking = forcedWorking;
			child.setDirty(true,false);
		  }
      }
      setDirty(true, false);
      fireForcedWorkingChanged();
    }
  }

  /**
   * Returns assigned calendar.
   * @return calendar associated with this task.
   */
  public CalendarManager getCalendar()
  {
    return calendar;
  }

  /**
   * Gets the calendar of this task's own special days, over the calendar it uses.
   * @return always the same instance for this task
   */
  public TaskCalendarManager getSpecialCalendar()
  {
    if (specialCalendar == null)
    {
      specialCalendar = new TaskCalendarManager(this);
      // setOwner also puts the calendar in the company's time zone
      specialCalendar.setOwner(company);
    }
    return specialCalendar;
  }

  /**
   * Gets calendar that a task inherits
   * @return calendar which task inherits
   */
  public CalendarManager getUsedCalendar()
  {
    CalendarManager calendar = this.calendar;

    if (calendar == null)
    {
      calendar = getProjectTask().getCalendar();
    }

    if (calendar == null)
    {
      calendar = getCompany().getCalendarManager();
    }

    return calendar;
  }

	void setProjectDirty()
	{
  	if (isLeaf() && calendar == null)
  	{
			setDirty(true, false);
  	}

		for(Task subTask:childList)
		{
			subTask.setProjectDirty();
		}
	}
  
  /**
   * Sets calendar associated with this task.
   * @param calendar calendar to set.
   */
  public void setCalendar(CalendarManager calendar)
  {
    if (empty) 
    {
    	if (!initEmptyTask()) 
    	{
			return;
		}
    }
    
    if(isSplitted()) 
    {
	    for (Task child : getChildList()) 
		{
	    	child.setCalendar(calendar);
		}
    }
      
    CalendarManager oldCalendar = this.calendar;
    this.calendar = calendar;
    
    if (oldCalendar != null)
    {
      oldCalendar.removeCalendarManagerListener(calendarHandler);
    }
    if (calendar != null)
    {
      calendar.addCalendarManagerListener(calendarHandler);
    }
    setDirty(true,false);
    if(isProject())	
    {
      //calendar association at EPS level should be synchronized with all Task objects from respective project
    	setProjectDirty();
   }

    fireDataChanged();
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }
  
  /**
   * Gets list with task successor dependencies.
   * @return list.
   */
  public List<Dependency> getSuccessorDependencies()
  {
    return successorDependencies;
  }

  public boolean containsDependency(Dependency dep){
    return successorDependencies.contains(dep);
  }

  /**
   * Gets list with task predecessor dependencies.
   * @return list.
   */
  public List<Dependency> getPredecessorDependencies()
  {
    return predecessorDependencies;
  }

  public int getAssignmentNumber()
  {
    return assignments.size();
  }

  public List<Assignment> getAssignments()
  {
    return assignments;
  }

  /**
   * Returns assignment specified by given index.
   * @param index index of assignment to get.
   * @return assignment specified by given index.
   */
  public Assignment getAssignmentAt(int index)
  {
    return assignments.get(index);
  }

  /**
   * Returns index of specified assignment.
   * @param assignment assignment to check.
   * @return assignmeet index.
   */
  public int getAssignmentIndex(Assignment assignment)
  {
    return assignments.indexOf(assignment);
  }

	public int getAssignmentIndex(Resource r)
	{
		int i = 0;
		for(Assignment a : assignments)
		{
			if(a.getResource().equals(r))
			{
				return i;
			}
			i++;
		}
		return -1;
	}
	
  /**
   * Checks whether there is an assignment for specified resource.
   * @param resource resource to check.
   * @return whether there is an assignment for specified resource.
   */
  public boolean containsResource(Resource resource)
  {
    for (Assignment a: getAssignments())
    {
      Resource r = a.getResource();
      if (resource != null && resource.equals(r))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds assignment at given index.
   * @param assignment assignment to add.
   * @param index position.
   */
  public void addAssignment(Assignment assignment, int index)
  {
    Resource r = assignment.getResource();
    for (Assignment a: getAssignments())
    {
      Resource r2 = a.getResource();
      if (r != null && r.equals(r2))
      {
        return;
      }
    }
    assignments.add(index, assignment);
    fireAssignmentAdded(assignment, assignments.indexOf(assignment));
  }

  /**
   * Appends assignment at given index.
   * @param assignment assignment to add.
   */
  public void addAssignment(Assignment assignment)
  {
    addAssignment(assignment, assignments.size());
  }

  /**
   * Removes assignment at given index.
   * @param index index of assignment to remove.
   */
  public void removeAssignment(int index)
  {
    Assignment removedAssignment = assignments.remove(index);
    if(!hasHumanResources() && !workDriven) {
    	workOnTask = 0L; 
    }
    fireAssignmentRemoved(removedAssignment, index);
  }

  /**
   * Removes specified assignment.
   * @param assignment assignment to remove.
   */
  public void removeAssignment(Assignment assignment)
  {
    int index = assignments.indexOf(assignment);
    removeAssignment(index);
  }

  /**
   * Since the empty task doesn't hit all the data it needs to fully
   * initialize the task, this is initialized just before a change is made that
   * would be considered to be a task becoming non-empty.
   */
  void justInitEmptyTask()
  {
    if (startDate == null)
    {
      if (parent != null)
      {
        startDate = parent.getStartDate();
      }
      else
      {
        startDate = getProjectTask().getStartDate();
      }
    }

    workUnit = getProjectTask().getDurationManager().getDefaultWorkUnit();
    durationUnit = getProjectTask().getDurationManager().getDefaultUnit();
    currencyUnit = CurrencyManager.getDefaultCurrency();

    // A zero duration is treated as unset and replaced by one default unit of the project, so a
    // task cannot become a milestone through this path.
    if (duration == 0)
    {
      duration = getProjectTask().getDurationManager().getDuration(getProjectTask().getDurationManager().getDefaultUnit());
    }

    if (name == null || name.equals(""))
    {
      // A blank name becomes a single space, not "", so later name checks don't take the task for
      // still uninitialized.
      name = " ";
    }
    if (notes == null)
    {
      notes = " ";
    }
    if (constraint == null)
    {
      constraint = new ASAP();
    }
    if (accrual == null)
    {
      accrual = PRORATED;
    }

    forcedWorking = getProjectTask().isDefaultForcedWorking();
    workDriven = getProjectTask().isDefaultWorkDriven();
    fixedUnits = getProjectTask().isDefaultFixedUnits();

    // empty is cleared before the end and completion dates are computed, because getStartDate(),
    // getEndDate() and getCompletionDate() return null while the task is empty.
    empty = false;

    if (endDate == null)
    {
    	TaskPlanner.computeEndDate(this);
    }

    if (completionDate == null)
    {
    	computeCompletionDate();
    }

    // Ids are renumbered because an empty task becoming real changes the outline numbering of the
    // whole company.
    getCompany().computeTasksId();
  } 
  
  public DurationManager getDurationManager()
  {
    return durationManager;
  }
  
  /**
   * Checks whether there is a trial limit constraint. If so, informs
   * about it a user.
   * @return true if task is 'properly' initialized (it is not truncated),
   * otherwise returns false
   */
  private boolean initEmptyTask()
  {
    // Initialization goes ahead unless a trial limit checker is installed and this is a trial
    // build; then it is skipped only when not a viewer build and checkTrialLimit rejects the task,
    // and in that case the caller's change is dropped.
    if (trialLimitCheck != null &&
        (trialLimitCheck == null || BuildFlags.TRIAL)
        )
    {
      if(!BuildFlags.VIEWER) 
      {
	      if (trialLimitCheck.checkTrialLimit(this)) 
	      {
	      	justInitEmptyTask();
	      	return true;
	      }
	      else
	      {
	        return false;
	      }
      }
      else 
      {
      	justInitEmptyTask();
      	return true;
      }
    }
    else
    {
    	justInitEmptyTask();
    	return true;
    }
  }

  public List<Task> removeEmptyTasks()
	{
		Task[] childArray = (Task[]) childList.toArray(new Task[0]);
		int length = childArray.length;
		List<Task> result = new LinkedList<Task>();

		/* Find the index of the last non empty task */
		int nonEmptyTasks = -1;
		for (int i = 0; i < length; i++)
    {
      if(childArray[i].empty == false)
      {
        nonEmptyTasks = i;
      }
    }
		/* Empty are at the end */
		if(length - 1 > nonEmptyTasks)
    {
		  for(int i = length - 1; i > nonEmptyTasks; i--)
      {
		    Task t = getChildAt(i);
		    result.add(0, t); // Added at the beginning to reverse the list
		    deleteChild(t);
      }
    }
		return result;
	}
  
	/**
	 * Leaf tasks return their duration, split tasks the sum of their parts,
	 * other tasks the calendar duration between their start and end date.
	 */
	public long getWorkingDuration()
  {
		// Empty tasks count as zero so placeholder rows never add to a parent's or project's
		// totals.
		if(empty) 
		{
			return 0;
		}
  	if(isSplitted()) 
  	{
    	long duration = 0l;
    	for (Task t : getChildList()) 
    	{
    		duration += t.getWorkingDuration();
		}
    	return duration;  		
  	}
  	else if (isLeaf()) 
  	{
    	return duration; 
  	}
  	else if(phaseWorkingDuration != -1) 
  	{
  		// Add for performance CP computation
  		return phaseWorkingDuration;
  	}
  	else 
  	{
      Date start = getStartDate();
      Date end = getEndDate();
      phaseWorkingDuration = getUsedCalendar().getDuration(start, end, true);
  		return phaseWorkingDuration; 
      
  	}    
  }
  
  public long getActualWorkingDuration()
  {
    return (long)((this.completion/100) * getWorkingDuration());
  } 
  
  public long getRemainingWorkingDuration()
  {
    return (long)(getWorkingDuration() - ((this.completion/100) * getWorkingDuration()));
  }
  
  public long getWorkingDuration(Date startDate, Date endDate)
  {
  	if(empty) 
  	{
		return 0L;
  	}
  	else 
  	{
			Date start = getStartDate();
			Date end = getEndDate();
			// Clips the task span to the window [startDate, endDate]; a window that misses the
			// task can give start after end, and the calendar decides what that returns.
			if(!start.after(startDate)) 
				start = startDate;
			if(!end.before(endDate)) 
				end = endDate;
			return getUsedCalendar().getDuration(start, end, true);
  	}
  }
  
  public long getDuration()
  {
  	// A split task's duration is the sum of its parts; its own duration field is not used while
  	// splitted is true.
  	if(isSplitted()) {
    	long duration = 0l;
    	for (Task t : getChildList()) 
    	{
    		duration += t.getDuration();
		}
    	return duration;  		
  	}
  	else 
  	{
  		return duration;  		
  	}
  }

  public long getActualDuration()
  {
    return (long)((this.completion/100) * duration);
  } 
  
  public long getRemainingDuration()
  {
    return duration - getActualDuration();
  }

  /**
   * Turns a split task with a single remaining part back into a plain task,
   * taking over the part's assignments, constraint and duration.
   */
  private void deleteSplitLastChild(boolean flag)
  {
    for (Assignment a : getChildAt(0).getAssignments())
    {
      Resource res = a.getResource();
      Assignment assignment = copyAssignment(company.getIdGenerator().getNewId(), this, res, a.getUnits());
      addAssignment(assignment);
      res.addAssignment(assignment);
    }
    long lastDuration = getChildAt(0).getDuration();
    Constraint lastConstraint = getChildAt(0).getConstraint();
    deleteChild(getChildAt(0));
    // splitted is cleared before setConstraint and changeDuration, so they act on this task
    // directly instead of sending the change on to the (now removed) parts.
    splitted = false;
    setConstraint(lastConstraint);
    changeDuration(lastDuration);
  }

  /**
   * Sets duration for splitted tasks
   * @param duration New duration of task
   */
  private void setSplitTaskDuration(long duration)
  {
    long originalDuration = duration;
    Task lastTask;
    int removeChildFromIndex = 0;
    
    int i=0;
    
    lastTask = getChildAt(getChildNumber() - 1);
    
    while(i < getChildNumber())
    {
      Task task = getChildAt(i);
      i++;
      if(originalDuration <= task.getDuration())
      {
        removeChildFromIndex = i - 1;
        lastTask = task;
        break;
      }
      if(i < getChildNumber())
      {
        originalDuration = originalDuration - task.getDuration();
      }
      else
      {
        removeChildFromIndex = i - 1;
        lastTask = task;
      }
    }
    
    for(i=getChildNumber()-1; i>removeChildFromIndex; i--)
    {
      Task t = getChildAt(i);
      deleteChild(t);
    }
    
    // If every part was removed, deleteChild has already turned this back into a plain task (see
    // deleteSplitLastChild), so the duration is set on it directly.
    if(getChildNumber() == 0)
    {
      changeDuration(originalDuration);
    }
    else
    {
      lastTask.changeDuration(originalDuration);  
    }
  }
  
  /**
   * Sets action duration.
   * @param duration duration in milliseconds.
   */
  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  /**
   * Sets task duration and recomputes assignments values if needed.
   * @param duration duration in milliseconds.
   */
  public void changeDuration(long duration)
  {
    if (empty)
    {
    	if (!initEmptyTask())
    	{
			return;
		}
    }
    
    if(isSplitted()) 
    {
    	setSplitTaskDuration(duration);
    	return;
    }
    
    this.duration = duration;
    
    // The real work musn't automatically be adapted if work driven
    // Instead we number of Units must be adapted
    // The following code is to block the duration of the Task to be recalculated
    if(workDriven && hasHumanResources()) {
    	saveWorkOnTask = workOnTask;
    	saveDuration = duration;
    	workOnTask = Long.MAX_VALUE;
    }
    
    setDirty(true);
    fireDataChanged();
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }

	private void setSplitWork(long workOnTask, boolean keepRemaining) 
	{
		long originalWork = workOnTask;
		Task lastTask;
		int removeChildFromIndex = 0;

		int i=0;

		// To handle the case where there is human resource assigned to the bar
		lastTask = getChildAt(0);

		while(i < getChildNumber())
		{
			Task task = getChildAt(i);
			if(task.hasHumanResources()) {
				lastTask = task;
				removeChildFromIndex = i;
			}
			i++;
			if(originalWork <= task.getWorkExceptChildren())
			{
				break;
			}
			if(i < getChildNumber()) 
			{
				originalWork = originalWork - task.getWorkExceptChildren();
			}
		}

		// No part up to the break carries human resources, so the whole amount goes on the first
		// part and nothing is deleted.
		if(removeChildFromIndex == 0 && !lastTask.hasHumanResources()) {
	        lastTask.changeWork(workOnTask, keepRemaining);
			return;
		}
		
		for(i=getChildNumber()-1; i>removeChildFromIndex; i--)
		{
			Task t = getChildAt(i);
			deleteChild(t);
		}

		if(getChildNumber() == 0)
		{
			changeWork(originalWork, keepRemaining);
		}
		else
		{
			lastTask.changeWork(originalWork, keepRemaining);  
		}
	}
	  
  public void setWork(long work)
  {
	  workOnTask = work;
  }
  
  
  /**
   * Sets task work and recomputes the task if needed.
   * @param workOnTask work in milliseconds.
   * @param keepRemaining
   */
  public void changeWork(long workOnTask, boolean keepRemaining)
  {
		if(isSplitted()) {
			setSplitWork(workOnTask, keepRemaining);
		}
		else {
			// Duration is set to Long.MIN_VALUE (INVALID_DURATION) to mark it for recomputation
			// from the new work. The old work and duration are saved first so the planner can
			// restore them.
			if(hasHumanResources()) 
			{
				saveWorkOnTask = this.workOnTask;
				saveDuration = duration;
				duration = Long.MIN_VALUE;
			}
			this.workOnTask = workOnTask;
			setDirty(true);
			fireDataChanged();
		}
  }

  public String getOutlineNumber() 
  {
  	if(parent == null) 
  	{
  		return "0";
  	}
  	else 
  	{
  		if(parent.getParent() == null) 
  		{
  			// Outline numbers are 1-based below the top level. The root is "0" and its direct
  			// children leave out that prefix, e.g. "2" and then "2.3".
  			return (parent.getChildIndex(this)+1)+"";
  		}
  		else 
  		{
  			return parent.getOutlineNumber()+"."+(parent.getChildIndex(this)+1);
  		}
  	}
  }
  
  public double getCompletion() 
  {
    return completion;
  }

  public Date getCompletionDate()
  {
    if (empty)
    {
      return null;
    }
    return completionDate;
  }

  /**
   * Gets percentage of actual working of task based on given completion date.
   * This method is used in catch up action.
   * 
   * @param completionDate The date used in catch up action .
   * @return Percentage of actual completion.
   */
  public double getCompletionForCompletionDate(Date completionDate) 
  {
  	double completionForCompletionDate = 0;
  	if (completionDate.before(getStartDate()))
	{
  		completionForCompletionDate = 0.0;
	}
  	else if (completionDate.after(getEndDate()))
	{
  		completionForCompletionDate = 100;
	}
    else 
    { 
    	long duration = getUsedCalendar().getDuration(getStartDate(), completionDate, true);
    	// Percentage of the task's working duration elapsed by completionDate. For example, 4h
    	// worked of an 8h task gives 50. A milestone (duration 0) inside its range would divide by
    	// zero.
    	completionForCompletionDate = duration * 100.0 / getDuration();
    }
    return completionForCompletionDate;
  }
  
  public void catchUp(Date completionDate) 
  {
  	double completionForCompletionDate = getCompletionForCompletionDate(completionDate);
    
    // Only leaves get a new completion here; summaries are expected to follow from their children
    // through TaskPlanner.
    if(isLeaf()) 
    {
    	TaskPlanner.setCompletion(this,completionForCompletionDate);
    }
    
    for(Task child : childList) 
    {
    	if(!child.isEmpty()) 
    	{
    		child.catchUp(completionDate);
    	}
    }    	
  }
  
  public void setCompletion(double completion) 
  {
  	// Clamped to [0,100]; no events fire here, unlike changeCompletion.
  	if(completion < 0) this.completion = 0;
  	else if(completion > 100) this.completion = 100;
  	else this.completion = completion;
  }
  
  /**
   * Sets completion.
   * @param completion percentage.
   */
  public void changeCompletion(double completion)
  {
    if (empty)
    {
      if (!initEmptyTask()) {
        return;
      }
    }
    
    // The completion is spread over the parts in order. For example, 50% of parts 4h and 4h gives
    // the first part 100% and the second 0%.
    if(isSplitted()) 
    {
    	long durationTemp = (long) ((completion*getDuration())/100);
	    for (Task child : getChildList()) {
	    	if(durationTemp > child.getDuration()) {
	    		child.changeCompletion(100);
	    		durationTemp -= child.getDuration();	    		
	    	} else {
	    		if(durationTemp > 0) {
		    		child.changeCompletion((100*durationTemp)/child.getDuration());
		    		// durationTemp drops to zero or below here, so every later part gets 0%.
		    		durationTemp -= child.getDuration();	    		
	    		} else {
		    		child.changeCompletion(0);
	    		}
	    	}
		}
    }
    
    TaskPlanner.setCompletion(this,completion);
  }
  
  /**
   * Completion given as percentage (%) of work done
   * @param workCompletion percentage.
   */
  public void setWorkCompletion(double workCompletion, boolean keepRemaining)
  {
    if (empty)
    {
      if (!initEmptyTask()) {
        return;
      }
    }
    
    if(isSplitted()) 
    {
    	// Work is spread over the parts in the same way: earlier parts fill to 100%, the part
    	// where the work runs out gets the rest, and later parts get 0%.
    	long work = (long) ((workCompletion*getWork())/100);
	    for (Task child : getChildList()) {
	    	if(work > child.getWork()) {
	    		child.setWorkCompletion(100, keepRemaining);
	    		work -= child.getWork();	    		
	    	} else {
	    		if(work > 0) {
		    		child.setWorkCompletion((100*work)/child.getWork(), keepRemaining);
		    		work = 0;
	    		} else {
		    		child.setWorkCompletion(0, keepRemaining);	    		
	    		}
	    	}
		}
    }
    else
    {
      this.workCompletion = workCompletion;
	    TaskPlanner.setWorkCompletion(this,workCompletion, keepRemaining);
    }
  }

	public Long getId()
  {
    return taskId;
  }

	public void setId(long id)
  {
    taskId = new Long(id);
  }

	/**
	 * Numbers the tree depth-first in pre-order from parentId. Returns the last id used so the
	 * next sibling continues from there. For example, a parent 5 with two leaf children gets 5, 6,
	 * 7 and returns 7.
	 */
	public long computeId(long parentId)
  {
    taskId = new Long(parentId);
    long currentId = parentId;
    for(Task task : childList)
    {
      currentId = task.computeId(currentId + 1);
    }
    return currentId;
  }
  
  public String getDurationUnit()
  {
    return durationUnit;
  }

  public void setDurationUnit(String unit)
  {
    durationUnit = unit;
    fireUnitChanged();
  }

	public String getName() {
		return name;
	}
	
	public void updateName(){
  	if (!empty){
      TaskEvent evt = new TaskEvent(this);
  		// Notify all TaskListeners.
  		EventListener[] eventListeners = listeners.getListeners(TaskListener.class);
  		for (EventListener listener : eventListeners){
  			((TaskListener)listener).nameChanged(evt);
  		}
  	}
	}

  /**
   * Sets name for this task.
   * @param name
   */
  public void setName(String name)
  {
    if (empty) {
      if (!initEmptyTask()) {
        return;
      }
    }
    this.name = name;
    fireNameChanged();
  }

  /**
   * Sets name for this task while it is being edited.
   * @param name
   */
  public void setChangingName(String name)
  {
    this.name = name;
    fireChangingNameChanged();
  }
  
  public boolean isCritical()
  {
    return critical;
  }

  public void setCritical(boolean critical)
  {
    this.critical = critical;
  }

  public Date getCriticalDateForStartDate()
  {
    return criticalDateForStartDate;
  }

  public void setCriticalDateForStartDate(Date criticalDateForStartDate)
  {
    this.criticalDateForStartDate = criticalDateForStartDate;
  }

  public Date getCriticalDateForEndDate()
  {
    return criticalDateForEndDate;
  }

  public void setCriticalDateForEndDate(Date criticalDateForEndDate)
  {
    this.criticalDateForEndDate = criticalDateForEndDate;
  }

  public boolean isAncestor(Task task)
  {
    Task ancestor = task.getParent();
    while (ancestor != null)
    {
      if (ancestor == this)
      {
        return true;
      }
      ancestor = ancestor.getParent();
    }
    return false;
  }

  public boolean isDescendent(Task task)
  {
    return task.isAncestor(this);
  }

  public boolean isDescendent(List<Task> tasks)
  {
    for (Task task : tasks)
    {
      if (isDescendent(task))
      {
        return true;
      }
    }
    return false;
  }

  public String getNotes()
  {
    return notes;
  }
  
  public boolean isUseBarColorOnTask() {
		return useBarColorOnTask;
	}

	public void setUseBarColorOnTask(boolean useBarColorOnTask) {
		this.useBarColorOnTask = useBarColorOnTask;
		fireNameChanged();
	}

	public Integer getBarColor() {
		return barColor;
	}

	public void setBarColor(Integer color) {
		this.barColor = color;
		fireNameChanged();
	}

  public void setNotes(String notes)
  {
    if (empty) {
      if (!initEmptyTask()) {
        return;
      }
    }
    this.notes = notes;
    fireNotesChanged();
  }

  /**
   * Gets task start date.
   * @return start date.
   */
  public Date getStartDate()
  {
    if (empty) {
      return null;
    }
    return startDate;
  }

	/**
	 * Return null if task is not started.
	 */
	public Date getActualStartDate()
	{
		if(empty){
			return null;
		}
		// Any non-zero completion counts as started, so the planned start date is reported as the
		// actual start.
		if(completion != 0){
			return startDate;
		}
		else{
			return null;
		}
	}

  /**
   * Gets task end date.
   * @return end date.
   */
  public Date getEndDate()
  {
    if (empty) {
      return null;
    }
    return endDate;
  }
  
	/**
	 * Return null if task is not completed.
	 */
	public Date getActualEndDate()
	{
		if(empty){
			return null;
		}
		if(completion == 100){
			return endDate;
		}
		else{
			return null;
		}
	}

  /**
   * Tells, whether task is work driven.
   * @return work driven.
   */
  public boolean isWorkDriven()
  {
    return workDriven;
  }

  /**
   * Tells, whether task is duration driven.
   * @return duration driven.
   */
  public boolean isDurationDriven()
  {
    return !isWorkDriven();
  }
  
  /**
   * Indicates whether a task has human resources assigned. regardless of its status (work, duration driven, fixedUnits ...)
   */
  public boolean hasHumanResources()
  {
    for(Assignment assignment : getAssignments())
    {
      Resource resource = assignment.getResource();
      if(resource instanceof HumanResource) 
      {
      	return true;
      }
    }
    return false;
  }
  
  /**
   * Indicates whether a task has work units assigned. 
   */
  public boolean hasWorkUnitsAssigned()
  {
    for(Assignment assignment : getAssignments())
    {
      Resource resource = assignment.getResource();
      if(resource instanceof HumanResource && assignment.getUnits()!=0) 
      {
      	return true;
      }
    }
    return false;
  }
  
  /**
   * Sets task type.
   * @param workDriven work driven if true, duration driven otherwise.
   */
  public void setWorkDriven(boolean workDriven)
  {
    this.workDriven = workDriven;
    if(isSplitted()) 
    {
    	for(Task child : childList) 
    	{
    		child.workDriven = workDriven;
    	}
    }
    fireTaskTypeChanged();
  }

  public boolean isFixedUnits()
  {
    return fixedUnits;
  }

  public void setFixedUnits(boolean fixedUnits)
  {
  	if (this.fixedUnits != fixedUnits)
    {
      if (empty) {
        if (!initEmptyTask()) {
          return;
        }
      }
      this.fixedUnits = fixedUnits;
      if(isSplitted()) 
      {
	      for(Task child : childList) 
	      {
    	  	child.fixedUnits = fixedUnits;
	      }
      }
    	fireFixedUnitsChanged();
  	}
  }
  
  public ActualWorkingData getData()
  {
    ActualWorkingData data = new ActualWorkingData();
    data.startDate = startDate;
    data.endDate = endDate;
    data.completionDate = completionDate;
    data.work = workOnTask;
    data.duration = getDuration();
    data.workDriven = workDriven;
    return data;
  }

  public void setData(ActualWorkingData data)
  {
    startDate = data.startDate;
    endDate = data.endDate;
    completionDate = data.completionDate;
    workOnTask = data.work;
    duration = data.duration;
    workDriven = data.workDriven;
  }


   // There might be a problem in case if assignment is dependent on task duration
   // For milestone we might get working duration < task duration
  
  public void computeCompletionDate() 
  {
  	Date startTime = getStartDate();
    // For summary tasks the completion date is plain elapsed time from the start (duration ×
    // completion%), not calendar working time.
    if(!isLeaf()) 
    {
    	long completionMilis = (long) (duration*getCompletion()/100);
    	completionDate = new Date(startTime.getTime()+completionMilis);
    }
    else {
      CalendarManager calendar = getUsedCalendar();
      Calendar calendarCpy = calendar.getCachedCalendar();
      
	    double completionMilis = duration*getCompletion()/100;
    	RemainingDuration remainingDuration = new RemainingDuration( (long) completionMilis);

			calendarCpy.setTime(getStartDate());
			// Leaves walk working time on the calendar from the start and round to
			// ROUND_COMPLETION_DATE_TO_MILLISECONDS_VALUE (1 s). The last flag is false only for
			// milestones.
			calendar.convertToWorkingTime(calendarCpy, remainingDuration, Task.ROUND_COMPLETION_DATE_TO_MILLISECONDS_VALUE, !isMilestone());
			completionDate = new Date(remainingDuration.getEndMilis());
		}
  }

  @SuppressWarnings("unchecked")
  void computeWorkCompletionDate() 
  {
    if(isLeaf()) 
    {
    	Long taskWork = getWork();
    	if(taskWork.longValue() != 0l) 
    	{
    		// Compute the allocated work based on the work completion of the task
    		double workAllocated = (this.workCompletion * taskWork.longValue()) / 100  ; 
    		
    		List<Long> dateBoundaries = new LinkedList<Long>();
    		for(Assignment a : getAssignments()) 
    		{
    			// Assignments are restarted on the current dates so their allocation units match
    			// the schedule before the boundaries are read.
    			a.computeHumanAllocationUnits(a.getTask().getStartDate(), a.getTask().getEndDate(), a.getTask().getCompletionDate());
        	}
    		Iterator<Assignment> iterator = getAssignments().iterator();
    		while(iterator.hasNext()) 
    		{
    			for(AllocationUnit au : (List<AllocationUnit>) iterator.next().getResourceUnits()) 
    			{
        			dateBoundaries.add(au.startDate);
        			dateBoundaries.add(au.endDate);
        		}
    		}
    		
      	// Insert calendar period boundaries
    		for(Period period : (List<Period>) getUsedCalendar().getPeriods(startDate, endDate)) 
    		{
    			if(period.getType()){
	    			dateBoundaries.add(period.getStartPeriod());
	    			dateBoundaries.add(period.getEndPeriod());
    			}
    		}

    		// Search the date corresponding to the exepcted completion
    		Collections.sort(dateBoundaries);
			long time = startDate.getTime();	// date corresponding to the exepcted completion
    		for(int i=0; i<dateBoundaries.size()-1;i++) 
    		{
    			long d1 = dateBoundaries.get(i);
    			long d2 = dateBoundaries.get(i+1);
    			long workInInterval = 0l;
    			for(Assignment a : getAssignments()) 
    			{
    				double forcedWorkingWorkInInterval = 0.0d;
    				double nonForcedWorkingWorkInInterval = 0.0d;
    				for(AssignmentUnit au : (List<AssignmentUnit>) a.getAllocationUnits()) 
    				{
    					// consider assignment units that apply to current interval
    					if(d1 < au.endDate) 
    					{
    						if(d2 <= au.startDate) 
    						{
    							break;
    						}
    						long e = (d2 < au.endDate) ? d2 : au.endDate;
    						long s = (d1 > au.startDate) ? d1 : au.startDate;
    						if(au.getType() == 1) 
    						{
    							// forced working unit
    							forcedWorkingWorkInInterval = forcedWorkingWorkInInterval + (e - s) * a.getUnits();    							
    						}
    						else if(au.getType() == 0) 
    						{
    							// non forced working unit
    							nonForcedWorkingWorkInInterval = nonForcedWorkingWorkInInterval + (e - s) * a.getUnits();    							
    						}
    						else if(au.getType() == 2) 
    						{
    							// both forced and non forced working unit
    							forcedWorkingWorkInInterval = forcedWorkingWorkInInterval + (e - s) * a.getUnits();    							
    							nonForcedWorkingWorkInInterval = nonForcedWorkingWorkInInterval + (e - s) * a.getUnits();    							
    						}
    					}
    				}
    				if(isForcedWorking()) 
    				{
    					if (forcedWorkingWorkInInterval != 0) {
    						workInInterval = (long) (workInInterval + forcedWorkingWorkInInterval);
    					}
    				}
    				else {
    					// When not forced working, an interval counts only if it has both forced
    					// and non-forced work.
    					if (forcedWorkingWorkInInterval != 0 && nonForcedWorkingWorkInInterval != 0) {
    						workInInterval = (long) (workInInterval + nonForcedWorkingWorkInInterval);
    					}
    				}
    			}
    			if (workInInterval < workAllocated){
    				// continue with next date interval
    				workAllocated = workAllocated - workInInterval;
    				time = time + (d2 - d1);
    			}
    			else {
    				// Linear interpolation inside the interval. For example, a 4h interval holding
    				// 8h of work with 2h still needed moves the date forward by 1h.
    				time = time + (long)((d2 - d1)*workAllocated/workInInterval);
    				break;
    			}
    		}
    		completionDate = new Date(time);    		
    	}
    	else 
    	{
    		// With no work, completion is placed at the start date.
    		completionDate = startDate;    		
    	}
    }
  }

  /**
   * Gets constraint object.
   * @return constraint object.
   */
  public Constraint getConstraint()
  {
    return constraint;
  }

  /**
   * Sets the constraint directly, with no replanning and no events.
   */
  public void setProjectStartDate(Date projectStart)
  {
    constraint = new SNET(projectStart);
  }

  /**
   * Sets constraint.
   * @param constraint
   */
  public void setConstraint(Constraint constraint)
  {
    if (empty)
    {
      if (!initEmptyTask())
      {
        return;
      }
    }

    Task parentTask = null;
    Task childTask = this;
    Constraint constraintCur = constraint;
    // On a split task, start-related constraints go to the first part and the others to the last
    // part. The split parent always gets the new constraint as well.
    if(isSplitted()) 
    {
    	parentTask = this;
    	if(constraint.isStartRelatedConstraint()) 
    	{
    		childTask = parentTask.getChildAt(0);
    	}
    	else 
    	{
    		childTask = parentTask.getChildAt(parentTask.getChildNumber()-1);
    	}
    }
    else if(getParent() != null && getParent().isSplitted())
    {
    	Task firstChild = getParent().getChildAt(0);
    	Task lastChild = getParent().getChildAt(getParent().getChildNumber()-1);
    	// Changing the last part's constraint resets the parent's. The parent keeps the first
    	// part's start-related constraint, or falls back to ASAP.
    	if(this == lastChild) 
    	{
    		if (constraint.isStartRelatedConstraint()) 
    		{
    			if(firstChild.getConstraint().isStartRelatedConstraint()) 
    			{
    				constraintCur = firstChild.getConstraint();
    				parentTask = getParent();
    			}
    			else 
    			{
    				constraintCur = new ASAP();
    				parentTask = getParent();
    			}
    			
    		}
    		else if (!getParent().getConstraint().isStartRelatedConstraint())
    		{
    			constraintCur = constraint;
    			parentTask = getParent();
    		}
    	}
    	else if(this == firstChild) 
    	{
    		if((!constraint.isStartRelatedConstraint() || constraint instanceof ASAP)) 
    		{
    			if(!lastChild.getConstraint().isStartRelatedConstraint())
    			{
    				constraintCur = lastChild.getConstraint();
    				parentTask = getParent();
    			}
    			else 
    			{
    				constraintCur = new ASAP();
    				parentTask = getParent();
    			}
    		}
    		else if(getParent().getConstraint().isStartRelatedConstraint())
    		{
   				constraintCur = constraint;
   				parentTask = getParent();
    		}    		
    	}
    }
    
    if(parentTask != null) 
    {
	    TaskPlanner.setConstraint(parentTask, constraintCur);
    }
    TaskPlanner.setConstraint(childTask, constraint);
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }

  /**
   * Returns list with child tasks.
   */
  public List<Task> getChildList()
  {
    return childList;
  }

  /**
   * Returns list with this task and its descendants.
   */

  public List<Task> getTaskList(boolean includeAll)
  {
    List<Task> taskList = new LinkedList<Task>();
    // The following to avoid to count the task for which this function is called (when expanding a task or a project
    if((getParent() != null))
      taskList.add(this);
    for(int i=0; i<getChildNumber(); i++) {
			Task child = getChildAt(i);
			if(!child.isEmpty()) {
				if(includeAll) {
			  	taskList.addAll(getChildAt(i).getTaskList(true));
				}
				else {
					// With includeAll false, split tasks are listed but their parts are not.
					if(child.isSplitted()) {
						taskList.add(child);
					}
					else {
			  		taskList.addAll(getChildAt(i).getTaskList(includeAll));
					}
				}
			}
		}
    return taskList;
  }
  
  /**
   * Returns list with child projects.
   */
  public List<Task> getProjectTaskList()
  {
    List<Task> taskList = new LinkedList<Task>();
    if(isProject())
      taskList.add(this);
    for(int i=0; i<getChildNumber(); i++) 
    {
			Task child = getChildAt(i);
			
			if(child.isEPSNode()) 
			{
			  taskList.addAll(child.getProjectTaskList());
			}
		}
    return taskList;
  }
  
  /**
   * Gets task at given index.
   * @param index index from which to returned object.
   */
  public Task getChildAt(int index,boolean filtered)
  {
    // With filtering, index counts only the children not filtered out. Returns null when the index
    // is past the visible count.
    if (filtered) 
    {
      int count = -1;
      for (Task child : childList)
      {
        if (!child.isFilter()) 
        {
          count++;
        }
        // A hidden child placed right after the visible match would share its count, but the loop
        // returns on the first hit, so only the visible one is returned.
        if (count == index)
        {
          return child;
        }
      }
      return null;
    }
    else 
    {
      return childList.get(index);
    }
  }
  
  /**
   * Gets task at given index.
   * @param index index from which to returned object.
   */
  public Task getChildAt(int index)
  {
    return getChildAt(index, false);
  }

  /**
   * Gets project at given index.
   * @param index index from which to return object.
   */
  public Task getProjectChildAt(int index)
  {
  	Task child = null;
  	int count = -1;
    for(int i=0; i<childList.size(); i++) 
    {
    	child = childList.get(i);
      if (child.isEPSNode()) 
      {
        count++;
      }
      if (count == index)
      {
        break;
      }
    }
    // Returns the last child rather than null when the index is past the number of project nodes.
    return child;
  }

	
  /**
   * Gets index of specified given child object.
   * @param childObject
   */
	public int getChildIndex(Task childObject)
  {
    return getChildIndex(childObject, false);
  }
  
  /**
   * Gets index of specified given child object.
   * @param childObject
   */
	public int getChildIndex(Task childObject, boolean filtered)
  {
    if (filtered) 
    {
      int count = -1;
      for (Task child : childList)
      {
        if (!child.isFilter()) 
        {
          count++;
        }
        if (child.equals(childObject))
        {
          break;
        }
      }
      // With filtering, a hidden child reports the index of the visible child before it, and -1 if
      // none is visible before it.
      return count;
    }
    else 
    {
      return childList.indexOf(childObject);
    }
  }
	
	
  /**
   * Gets index of specified given child object.
   * @param childObject
   */
	public int getProjectChildIndex(Task childObject)
  {
  	int count = -1;
    for(int i=0; i<childList.size(); i++) 
    {
    	Task child = childList.get(i);
      if (child.isEPSNode()) 
      {
        count++;
      }
      if (child.equals(childObject))
      {
        break;
      }
    }
    return count;
  }

  /**
   * Checks whether task is leaf (no children).
   */
  public boolean isLeaf()
  {
    return isLeaf(false);
  }
  
  /**
   * Checks whether task is leaf (no children).
   */
  public boolean isLeaf(boolean filtered)
  {
    if (filtered) 
    {
      // Empty tasks always count as leaves, whatever their child list holds.
      if (empty) 
      {
        return true;
      }
      else 
      {
        return getChildNumber(true) == 0;
      }
    }
    else 
    {
      if (empty) 
      {
        return true;
      }
      else 
      {
        return childList.isEmpty();
      }
    }
  }

  /**
   * Checks whether task is leaf (no child projects).
   */
  public boolean isProjectLeaf()
  {
    if (empty) 
    {
      return true;
    }
    else 
    {
      return getProjectChildNumber() == 0;
    }
  }

  /**
   * Checks whether task is node (is a project or contains a project).
   */
  public boolean isEPSNode()
  {
  	if(!empty) 
    {
  		if(isProject()) 
  		{
  			return true;
  		}
  		if (containsProject())
  		{
  			return true;
  		}
  	}
  	return false;
  }
  
  /**
   * Recursive: the search ends at the first descendant project.
   */
  private boolean containsProject() {
		boolean result = false;
		for (Task child : childList) 
		{
			if (child.isEPSNode()) 
			{
				result = true;
				break;
			}
		}
		return result;
	}

public boolean isEmpty()
  {
    return empty;
  }

  public void setEmpty(boolean empty)
  {
    this.empty = empty;
  }

  /**
   * Only resets the flag; the data stays and is ignored while empty.
   */
  public void revertToEmpty()
  {
    empty = true;
    getCompany().computeTasksId();
  }

    /**
   * Sets list of child tasks.
   * @param childList.
   */
  public void setChildList(List<Task> childList)
  {
    this.childList = childList;
    for (Task child : childList)
    {
      child.parent = this;
    }
    
    fireDataChanged();
    // Update critical values
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }

	/**
   * Checks number of child tasks.
   * @return childs number.
   */
  public int getChildNumber()
  {
    return getChildNumber(false);
  }
  
  /**
   * Checks number of child tasks. <br>
   * If parameter filtered is true, it will return number of displayed tasks.
   * @return childs number.
   */
  public int getChildNumber(boolean filtered)
  {
    if(filtered) 
    {
      int count = 0;
      if (empty) 
      {
        return 0;
      }
      for (Task child : childList)
      {
        if (!child.isFilter())
        {
          count++;
        }
      }
      return count;
    }
    else
    {
      if (empty) 
      {
        return 0;
      }
      return childList.size();
    }
  }

  /**
   * Checks number of child projects.
   * @return number of child projects.
   */
  public int getProjectChildNumber()
  {
	if (empty) 
	{
		return 0;
	}
	else
    {
		int count = 0;
    	for(int i=0; i < childList.size(); i++) 
    	{
    		if (childList.get(i).isEPSNode()) 
    		{
    			count++;
    		}
    	}
    	return count;
    }
  }

  int getEmptyChildNumber()
  {
    Task[] childArray = (Task[]) childList.toArray(new Task[0]);

    int count = 0;
    for (Task task : childArray)
    {
      if (task.empty)
      {
        count++;
      }
    }

    return count;
  }

  /**
   * Gets parent task object.
   */
  public Task getParent()
  {
    return parent;
  }

  public List<Task> getPath(Task endTask)
  {
    List<Task> result;
    
    if (this == endTask)
    {
      result = new LinkedList<Task>();
      result.add(this);
    }
    else
    {
      // endTask must be an ancestor of this or this itself; otherwise the walk reaches the root
      // and throws on a null parent.
      result = parent.getPath(endTask);
      result.add(this);
    }
    
    return result;
  }

  /**
   * Gets company object.
   */
  public Company getCompany()
  {
    return company;
  }
  
  /**
   * Gets parent project object.
   */
  public Task getProjectTask()
  {
  	// A project task is its own project task. Otherwise the nearest ancestor marked as a project
  	// is used, or null.
  	if(project)
  		return this;
  	Task result = this;
    while(result.getParent()!=null){
    	result = result.getParent();
    	if(result.isProject()){
    		return result;
    	}
    }
    return null;
  }

  
  /**
   * Moves task up one level so that is it parent's sibling.
   */
  public void outdent()
  {
    TaskPlanner.outdent(this);

    // Update critical values
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }

  /**
   * Moves task down one level so that it last sibling.
   */
  public void indent(Task prevSibling) throws CircularRelationshipException
  {
    TaskPlanner.indent(this, prevSibling);
    
    // Update critical values
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }
  
  /**
   * Moves task up one index inside the parent.
   */
  public void moveUp()
  {
    if(!this.isEmpty()) 
    {
      // The parent is notified before and after the move, and ids are renumbered from the parent's
      // id, so listeners and outline numbers stay consistent.
      int idx = parent.getChildIndex(this);
      if (idx > 0)
      {
        parent.fireChildWillRemove(this);
        parent.childList.remove(this);
        parent.childList.add(idx - 1, this);
        parent.computeId(parent.getId());
        parent.fireChildAdded(this);
      }
    }
  }

  /**
   * Moves task down one index inside the parent.
   */
  public void moveDown()
  {
    if(!this.isEmpty()) 
    {
      int idx = parent.getChildIndex(this) + 1;
      if (idx < parent.getChildNumber())
      {
        parent.fireChildWillRemove(this);
        parent.childList.remove(this);
        parent.childList.add(idx, this);
        parent.computeId(parent.getId());
        parent.fireChildAdded(this);
      }
    }
  }
  
  /**
   * Appends child task.
   * @param task child to add.
   */
  public void addChild(Task task,boolean noLinks)
  {
    addChild(getChildNumber(), task);
  }

  /**
   * Insert child task to specific position inside parent.
   * @param task child to add.
   */
  public void addChild(int index, Task task)
  {
    TaskPlanner.addTask(this,index,task);

    if (company != null)
    {
      company.computeTasksId();

      // Update critical values
      if (!task.isEmpty())
      {
        company.computeCriticalPath();
      }
    }
  }

  public void deleteChild(Task task)
  {
  	int indexOfTask = getChildIndex(task);
  	Task precedingTask = null;
  	Task succeedingTask = null;
  	// Deleting a middle part of a split task links its neighbours with a new dependency, so the
  	// parts stay chained.
  	if(isSplitted()) 
  	{
  		if(indexOfTask > 0)	{
  			precedingTask = getChildAt(indexOfTask-1);
  		}
  		if(getChildNumber() > indexOfTask+1) {
  			succeedingTask = getChildAt(indexOfTask+1);
  		}
  		if((succeedingTask != null) && (precedingTask != null))
  		{
  			Dependency dependency = new Dependency(company.getIdGenerator().getNewId());
  			dependency.setPredecessor(precedingTask);
  			dependency.setSuccessor(succeedingTask);
  			try 
  			{
					addDependency(dependency, true);
				} 
  			catch (CircularRelationshipException e) 
  			{
          LOGGER.logException("Error:",e);
				}
  		}
  	}	
  	if(!isSplitted()) {
      TaskPlanner.deleteTask(this,task);
      if(isLeaf()) {
      	// A summary that becomes a leaf goes back to the 8h default (28,800,000 ms).
      	duration = 28800000L;
      }
  	}
  	else if(getChildNumber() == 2) {
      TaskPlanner.deleteTask(this,task);
    	deleteSplitLastChild(false);
  	}
  	else
  	{
      TaskPlanner.deleteTask(this,task);  		
  	}
    getCompany().computeTasksId();

    // Update critical values
    if (company != null)
    {
      company.computeCriticalPath();
    }
  }
  
  public static boolean addDependency(Dependency dependency, boolean undo) throws CircularRelationshipException
  {
    boolean result;
    
    try
    {
      result = TaskPlanner.addDependency(dependency, undo);

      // Update critical values
      if (dependency.getPredecessor().getCompany() != null)
    {
        dependency.getPredecessor().getCompany().computeCriticalPath();
      }
    }
    catch(CircularRelationshipException ex)
    {
      // The dependency is taken out again before rethrowing, so a cycle never stays in the graph.
      TaskPlanner.removeDependency(dependency);
      
      throw ex;
    }
    return result;
  }

  public static void removeDependency(Dependency dependency)
  {
    TaskPlanner.removeDependency(dependency);

    // Update critical values
    if (dependency.getPredecessor().getCompany() != null)
    {
      dependency.getPredecessor().getCompany().computeCriticalPath();
    }
  }

  /**
   * Moves the resource-removal listener to the new company and sets the company on every
   * descendant.
   */
  public void setCompany(Company company)
  {
    if (this.company != null)
    {
      this.company.removeCompanyListener(getCompanyHandler());
}
    this.company = company;
    if (company != null)
      this.company.addCompanyListener(getCompanyHandler());
    if (specialCalendar != null)
      specialCalendar.setOwner(company);
    for (int i=0;i<childList.size();i++) {
      childList.get(i).setCompany(company);
    }
  }

  Task getFirstNonEmptyChild(){
    Task[] childArray = (Task[])childList.toArray(new Task[0]);
    for(Task task : childArray){
      if (!task.empty && !task.isExternal()){
        return task;
      }
    }
    return null;
  }
  
  private void fireAssignmentAdded(Assignment assignment, int index)
  {
    TaskEvent evt = new TaskEvent(this, assignment, index);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).assignmentAdded(evt);
    }
    // Like most fire* methods, this clears empty, so an event marks the task as real.
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireAssignmentRemoved(Assignment assignment, int index)
  {
    TaskEvent evt = new TaskEvent(this, assignment, index);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).assignmentRemoved(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  void fireChildAdded(Task task)
  {
    TaskEvent evt = new TaskEvent(this, task, getChildIndex(task));
		
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).childAdded(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
	void fireChildRemoved(Task task)
  {  
  	// A parent that loses its last child gets back the saved leaf work and completion.
  	if (isLeaf()) 
  	{
  		workOnTask = saveLeafWork;
  		completion = saveLeafCompletion;
  	}
  	
    TaskEvent evt = new TaskEvent(this, task,
        getChildIndex(task));
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).childRemoved(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  void fireChildWillRemove(Task task)
  {
    TaskEvent evt = new TaskEvent(this, task, getChildIndex(task));
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).childWillRemove(evt);
    }
  }

  void fireSuccesorAdded(Dependency dependency)
  {
    TaskEvent evt = new TaskEvent(this, dependency);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).successorAdded(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
  void fireSuccesorRemoved(Dependency dependency)
  {
    TaskEvent evt = new TaskEvent(this, dependency);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).successorRemoved(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  void firePredecessorAdded(Dependency dependency)
  {
    TaskEvent evt = new TaskEvent(this, dependency);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).predecessorAdded(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
  void firePredecessorRemoved(Dependency dependency)
  {
    TaskEvent evt = new TaskEvent(this, dependency);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).predecessorRemoved(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
private void fireRiskAdded(Risk risk, int index)
	{
    TaskEvent evt = new TaskEvent(this, risk, index);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).riskAdded(evt);
    }
    getCompany().setChanged(true);
  }
  
  private void fireRiskRemoved(Risk risk, int index)
  {
    TaskEvent evt = new TaskEvent(this, risk, index);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).riskRemoved(evt);
    }
    getCompany().setChanged(true);
  }

  private void fireLinkAdded(Link link, int index)
  {
    TaskEvent evt = new TaskEvent(this, link, index);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).linkAdded(evt);
    }
    getCompany().setChanged(true);
  }
  
  private void fireTaskTypeChanged() 
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).taskTypeChanged(evt);
    }
    getCompany().setChanged(true);
  } 

  private void fireLinkRemoved(Link link, int index)
  {
    TaskEvent evt = new TaskEvent(this, link, index);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).linkRemoved(evt);
			}
    getCompany().setChanged(true);
		}
  
  /**
   * Fires dataChanged on this task and on each of its parents, whose totals include it.
   */
  public void fireRecursiveDataChanged()
  {
    for (Task task = this; task != null; task = task.getParent())
    {
      task.fireDataChanged();
    }
  }

  public void fireDataChanged()
	{
    TaskEvent evt = new TaskEvent(this);
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).dataChanged(evt);
      }
    }

  private void fireNameChanged()
    {
      TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners
        .getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener) listener).nameChanged(evt);
      }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireUnitChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).unitChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
	private void fireConflictChanged()
	{
		TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
		EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
		for (EventListener listener : taskListeners)
    {
			((TaskListener) listener).conflictChanged(evt);
		}
	}
  
	private void fireSplittedChanged()
	{
		TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
		EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
		for (EventListener listener : taskListeners)
    {
			((TaskListener) listener).splittedChanged(evt);
		}
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
	}
	
  private void fireChangingNameChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).changingNameChanged(evt);
    }
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireBaselineChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).baselineChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireProjectChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).projectChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
  private void fireProjectAssumptionsChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).projectAssumptionsChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
  private void fireProjectConstraintsChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).projectConstraintsChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  private void fireProjectDescriptionChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).projectDescriptionChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireNotesChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).notesChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireFixedCostChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).fixedCostChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }

  private void fireAccrualChanged()
  {
    TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
    EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
    for (EventListener listener : taskListeners)
    {
      ((TaskListener)listener).accrualChanged(evt);
    }
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
  }
  
 	private void fireForcedWorkingChanged()
 	{
		TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
		EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
		for (EventListener listener : taskListeners)
    {
			((TaskListener) listener).forcedWorkingChanged(evt);
		}
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
	}
 	
 	private void fireFixedUnitsChanged()
 	{
		TaskEvent evt = new TaskEvent(this);
    // Notify all TaskListeners.
		EventListener[] taskListeners = listeners.getListeners(TaskListener.class);
		for (EventListener listener : taskListeners)
    {
			((TaskListener) listener).fixedUnitsChanged(evt);
		}
    empty = false;
    if (company != null)
    {
      company.setChanged(true);
    }
	}
 	
  public void addTaskListener(TaskListener listener)
  {
    listeners.add(TaskListener.class, listener);
	}

  public void removeTaskListener(TaskListener listener)
  {
    listeners.remove(TaskListener.class, listener);
	}

  public String toString()
  {
    return name;
	}
  
  public String getFullName()
  {
    String result = name;
    Task task = parent;
    while (task != null)
    {
      result += "/" + task.getName();
      task = task.getParent();
    }
    return result;
  }

  /**
   * A CompanyListener that handles resource removal.
   */
  private class CompanyHandler extends CompanyAdapter implements Serializable
  {
    private static final long serialVersionUID = 1L;

    public void resourceRemoved(CompanyEvent evt)
    {
      Resource resource = evt.getResource();
      int assignmentNumber = getAssignmentIndex(resource);
      if (assignmentNumber != -1)
      {
        resource.removeAssignment(getAssignmentAt(assignmentNumber));
        removeAssignment(assignmentNumber);
      }
    }
  }
  
	private CompanyListener getCompanyHandler()
  {
    if (companyHandler == null)
    {
      companyHandler = new CompanyHandler();
		}
    return companyHandler;
	}
	
	public double getCost(Date startDate, Date endDate) {
    double cost = 0.0d;
    for(Task t : childList) {
    	cost += t.getCost(startDate, endDate);
    }
    if(!isEmpty()) {
      return cost+getCostExceptChildren(startDate, endDate);
    }
    return 0;
	}

	/**
	 * Cost of this task's own assignments and fixed cost in the window, without its children.
	 */
	public double getCostExceptChildren(Date startDate, Date endDate) {
    double assignmentCost = 0;
    Resource r;
    for(Assignment a:assignments) 
    {
      r = a.getResource();
      if( r instanceof HumanResource) {
      	// The human resource assignment is recomputed for this window before its cost is read; the
      	// cost depends on that state.
      	a.computeIntervalWork(startDate, endDate, completionDate);
      	Double hrCost = r.getCost(a, startDate, endDate);
      	assignmentCost += (hrCost == null) ? 0 : hrCost;
      }
      else {
      	Double currentCost = r.getCost(a, startDate, endDate);
      	// null from getCost means no cost falls in the window.
      	if(currentCost == null) {
      		// Human Resource unit may be still assigned probably before or after this date range
      	}
      	else {
      		assignmentCost += currentCost; 
        }
      }
    }
    if(!isEmpty()) {
	    if(accrual.equals(START)) 
	    {
	    	if(this.startDate.before(startDate) || this.startDate.after(endDate)) 
	    	{
		  		return assignmentCost;
	    	}
	    	else
	    	{
	    		return assignmentCost+fixedCost;
	    	}
	    }
	  	else if(accrual.equals(END)) 
	    {
	    	if(getEndDate().before(startDate) || getEndDate().after(endDate)) 
	    	{
		  		return assignmentCost;
	    	}
	    	else 
	    	{
	    		return assignmentCost+fixedCost;
	    	}
		  }
	  	else 
	    {
	    	if(isMilestone()) 
	    	{
	    		// A prorated milestone charges its fixed cost only in a window with start ≤ date <
	    		// end, so touching windows don't count it twice.
	    		if(this.startDate.before(startDate) || !this.startDate.before(endDate)) 
	    		{
			  		return assignmentCost;
	    		}
	    		else 
	    		{
	    			return assignmentCost+fixedCost;
	    		}    			
	    	}
	    	else 
	    	{
	    		// Prorated fixed cost is charged by the share of working time in the window. For
	    		// example, 100 on an 8h task with 2h in the window gives 25. A zero working
	    		// duration would divide by zero; milestones go through the branch above.
	    		return assignmentCost+(fixedCost*getWorkingDuration(startDate, endDate)/getWorkingDuration());
	    	}
		  }
    }
    return 0;
	}
	
	/*
	 * Simple cost
	 */
	public double getCost() {
    double cost = 0.0d;
    for(Task t : childList) {
    	cost += t.getCost();
    }
    double assignmentCost = 0;
    for(Assignment a:assignments) {
      assignmentCost += a.getResource().getCost(a);
    }
  	return cost+assignmentCost+fixedCost;
	}

	public double getActualCost() {
		// Zero completion means no actual cost, even under START accrual.
		if(completion==0)
			return 0.0;
		
		if(isLeaf())
			return getCost(startDate, completionDate);
		else {
			
			// Add child costs, possibly recursively
			double cost = 0d;
			for(Task t : childList) {
				cost += t.getActualCost();
			}
			
			// Add assignment costs (cost if fixedUnits)
			double assignmentCost = 0d;
			for(Assignment a : assignments) {
				
				Resource r = a.getResource();
				if(r instanceof HumanResource)
					a.computeIntervalWork(startDate, completionDate, completionDate);
				// HumanResource => completionDate as last AU endDate
				assignmentCost += r.getCost(a, startDate, completionDate);
			}
			
			// Depending on accrual type, add fixedCost
			if(!isEmpty()) {
				if(accrual.equals(START))
					return  cost + assignmentCost + fixedCost; 
				else
					if(accrual.equals(END)) {
						if(completion == 100)
							return cost + assignmentCost + fixedCost;
						else
							return cost + assignmentCost;
					}
					else
						// Prorated, add fixedCost * completion/100
						return cost + assignmentCost + fixedCost * completion/100;
			}
		}
		return 0.0;
	}
	
	public double getRemainingCost() {
		
		if(completion == 100)
			return 0.0;
		
		if(isLeaf())
			return getCost(completionDate, endDate);
		else {
			
			// Add child costs, possibly recursively
			double cost = 0d;
			for(Task t : childList) {
				cost += t.getRemainingCost();
			}
			
			// Add assignment costs (cost if fixedUnits)
			double assignmentCost = 0d;
			for(Assignment a : assignments) {
				
				Resource r = a.getResource();
				// HumanResource => completionDate as last remaining AU endDate
				if(r instanceof HumanResource)
					a.computeIntervalWork(completionDate, endDate, completionDate);

				assignmentCost += r.getCost(a, completionDate, endDate);
			}
			
			// Depending on accrual type, add fixedCost
			if(!isEmpty()) {
				if(accrual.equals(START)){
					// Under START, the fixed cost stays remaining only until work begins, matching
					// getActualCost.
					if(completion == 0){
						return cost + assignmentCost + fixedCost;
					} else {
						return cost + assignmentCost;
					}
				}
				else if(accrual.equals(END)) {
						return cost + assignmentCost + fixedCost;
				} 
				else {
					// Prorated, add fixedCost * remaining%
					return cost + assignmentCost + fixedCost * (100-completion)/100;
				}
			}
		}
		return 0.0;
	}

	public long getWork(Date startDate, Date endDate) {
    long work = 0;
    for(Task t : childList) {
    	work += t.getWork(startDate, endDate);
    }
    return work+getWorkExceptChildren(startDate, endDate);
	}

	/**
	 * Work of this task's own human resource assignments in the window, without its children.
	 */
	public long getWorkExceptChildren(Date startDate, Date endDate) {
    long assignmentTotal = 0;
    for(Assignment a:assignments) {
      Resource r = a.getResource();
      if (r instanceof HumanResource) 
      {
	      a.computeIntervalWork(startDate, endDate, completionDate);
      	assignmentTotal += ((HumanResource)r).getWork(a, startDate, endDate);
      }
    }
    return assignmentTotal;
	}
	
	public long getWork() {
    long work = 0;
    for(Task t : childList) {
    	work += t.getWork();
    }
		return work+getWorkExceptChildren();
	}

	public long getActualWork()
	{
		if(isLeaf())
			return getWork(startDate, completionDate);
		else
		{
			// Add child work, possibly recursively
			long work = 0l;
			for(Task t : childList)
			{
				work += t.getActualWork();
			}
			
			// Add assignment work
			long totalAssignmentWork = 0;
			for(Assignment a : assignments)
			{
				Resource r = a.getResource();
				if(r instanceof HumanResource)
				{
					a.computeIntervalWork(startDate, completionDate, completionDate);
					totalAssignmentWork += ((HumanResource)r).getWork(a, startDate, completionDate);
				}
			}
			return work + totalAssignmentWork;
		}
	}
	
	public long getRemainingWork()
	{		
		if(isLeaf())
			return getWork(completionDate, endDate);
		else
		{
			// Add child work, possibly recursively
			long work = 0l;
			for(Task t : childList)
			{
				work += t.getRemainingWork();
			}
			
			// Add assignment work
			long totalAssignmentWork = 0;
			for(Assignment a : assignments)
			{
				Resource r = a.getResource();
				
				if(r instanceof HumanResource)
				{
					a.computeIntervalWork(completionDate, endDate, completionDate);
					totalAssignmentWork += ((HumanResource)r).getWork(a, completionDate, endDate);
				}
			}
			return work + totalAssignmentWork;
		}	
	}
	
	public long getWorkExceptChildren() {
		return workOnTask;
	}

	public double getFixedCost()
	{
		return fixedCost;
	}
	
	public void setFixedCost(double cost) {
  	if (empty) 
  	{
      if (!initEmptyTask()) 
      {
        return;
      }
		}
	  fixedCost = cost;
		fireFixedCostChanged();
    Task p = getParent();
    // Sets the parent's own fixed cost again only to fire its events up the chain.
    if(p != null){
      p.setFixedCost(p.getFixedCost());
    }
	}
	
	public String getAccrual() {
		return accrual;
	}

	public void setAccrual(String accrual) {
  	if (empty) 
  	{
      if (!initEmptyTask()) 
      {
        return;
      }
		}
		this.accrual = accrual;
		fireAccrualChanged();
    Task p = getParent();
    // Same pass up the chain for accrual.
    if(p != null){
      p.setAccrual(p.getAccrual());
    }
	}
	
	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isMilestone() {
		// Milestone means zero duration; split parents are judged by their own duration field, not
		// the sum of their parts.
		return (duration == 0);
	}

	public boolean isSplitted() {
		return splitted;
	}
	
	public void setSplitted(boolean splitStatus) {
    splitted = splitStatus;
    fireSplittedChanged();
	}

	
  public boolean isParentSplitted() {
    if(parent != null) {
      return parent.isSplitted();
    }
    else {
      return false;
    }
  }
	
  public SplitPart splitPart(Date startDate, SplitPartIDs ids)
  {
    if(startDate.before(getStartDate())) {
      startDate = getStartDate();
    } else if(startDate.after(getEndDate())) {
      startDate = getEndDate();
    }
    ActualWorkingData oldData = getData();
    double oldCompletion = getCompletion();
    Constraint oldConstraint = getConstraint();
    // We create a new Task, part 1 keeps the beginning of the old Task.
    long oldDuration = this.getDuration();
    CalendarManager calman = this.getUsedCalendar();
    Calendar splitDate = calman.getCachedCalendar();
    splitDate.setTime(startDate);
    long taskPart1Duration = calman.getDuration(getStartDate(), splitDate.getTime(), true);
    long taskPart2Duration = oldDuration - taskPart1Duration;
    Task taskPart1;
    if (ids == null)
    {
      taskPart1 = new Task(company.getIdGenerator().getNewId());
    }
    else
    {
      taskPart1 = new Task(ids.getPart1Id());
    }
    taskPart1.startDate = startDate;
    taskPart1.endDate = endDate;
    // This task now ends at the split date and the new sibling covers the rest of the old span.
    endDate = startDate;
    
    Date originalCompletion = this.getCompletionDate();
    splitDate.setTime(originalCompletion);
    long completionPart1Duration = calman.getDuration(getStartDate(), splitDate.getTime(),true);
    
    this.getParent().addChild(this.getParent().getChildIndex(this)+1, taskPart1);
    taskPart1.setCalendar(this.getCalendar());
    taskPart1.setName(this.getName());
    this.setDuration(taskPart1Duration);
    taskPart1.setDuration(taskPart2Duration);

    // Start-type constraints stay with this piece and the new piece is ASAP. Finish-type
    // constraints move to the new piece and this one is pinned with SNET on its start.
    if(oldConstraint instanceof SNET || oldConstraint instanceof SNLT || oldConstraint instanceof ASAP || oldConstraint instanceof MSO) {
      taskPart1.setConstraint(new ASAP());
    } else {
      this.setConstraint(new SNET(this.getStartDate()));
      taskPart1.setConstraint(oldConstraint);
    }
    
    List<Dependency> successorList = new LinkedList<Dependency>();
    
    for(Dependency d:this.getSuccessorDependencies()) {
      // Finish-related successor dependencies (types 0 and 3) move to the new piece, which now
      // holds the end; start-related ones stay with this piece.
      if(d.getType() == Dependency.DEPENDENCY_FINISH_TO_START || d.getType() == Dependency.DEPENDENCY_FINISH_TO_FINISH) {
        successorList.add(d);
      }
    }
    
    for(Dependency d:successorList) {
      removeDependency(d);
      d.setPredecessor(taskPart1);
      try {
        addDependency(d, true);
      } catch (CircularRelationshipException e) {
        // This should never happen here
        LOGGER.logException("Error:",e);
          e.printStackTrace();
      }
    }
    
    long dependencyId;

    if (ids == null)
    {
      dependencyId = company.getIdGenerator().getNewId();
    }
    else
    {
      dependencyId = ids.getDependencyId();
    }

    Dependency dependency = new Dependency(dependencyId);
    dependency.setPredecessor(this);
    dependency.setSuccessor(taskPart1);
    
    try {
      addDependency(dependency,true);
    } catch (CircularRelationshipException e1) {
      // This should never happen
      LOGGER.logException("Error:",e1);
    e1.printStackTrace();
    }

    int i = 0;
    for(Assignment a:this.getAssignments()) {
      double units = a.getUnits();
      double oldunits = a.getUnits();
      if (a.getResource() instanceof MaterialResource)
      {
          // Material units are shared by duration. For example, 10 units with 2h of an 8h task
          // before the split gives 2.5 here and 7.5 to the new piece. Human units are copied
          // whole.
          units = (a.getUnits() * taskPart1Duration) / oldDuration;
          oldunits = a.getUnits() - units;
      }
      Resource res = a.getResource();
      
      long part1AssignmentId = 0;
      
      if (ids == null)
      {
        part1AssignmentId = company.getIdGenerator().getNewId();
      }
      else
      {
        part1AssignmentId = ids.getPart1AssignmentId(i);
      }
      
      Assignment assignmentPart1 = copyAssignment(part1AssignmentId, taskPart1, res, oldunits);
      taskPart1.addAssignment(assignmentPart1);
      res.addAssignment(assignmentPart1);
      a.units = units;
      i++;
    }
    if(startDate.after(originalCompletion)) { //Completion is in Part 1.
      taskPart1.changeCompletion(0);
      if(taskPart1Duration !=0 ){
        // Completion stays in this piece, scaled to its shorter duration. The int cast truncates,
        // e.g. 66.6% becomes 66.
        changeCompletion((int)(completionPart1Duration*100/taskPart1Duration));
      } else {
        this.changeCompletion(0);
      }
    } else { //Completeion is in part 2.
      this.changeCompletion(100);
      // Only remaining work/duration is kept in taskPart2
      long completionPart2Duration = completionPart1Duration - taskPart1Duration;
      if(taskPart2Duration == 0){
        taskPart1.changeCompletion(0);
      } else {
        taskPart1.changeCompletion((int)(completionPart2Duration*100/taskPart2Duration));
      }
    }
    
    taskPart1.setForcedWorking(this.forcedWorking);
    taskPart1.setWorkDriven(this.workDriven);   
    // Work-driven pieces with people get the Long.MAX_VALUE marker so the planner keeps their
    // work.
    if(taskPart1.isWorkDriven() && taskPart1.hasHumanResources()){
    	taskPart1.workOnTask = Long.MAX_VALUE;
    	this.workOnTask = Long.MAX_VALUE;
    }
    
    if(ids == null) 
    {
    	return new SplitPart(this, startDate, oldData, oldCompletion, oldConstraint, taskPart1, dependency,"02-10-2009 : 12:32:00");
    } else {
      ids.setObjects(taskPart1, dependency);
      return null;
    }
  }
  
  /**
   * Turns this task into a split parent with two new child parts. Its assignments move to the
   * parts and are returned in the Split record for undo. With ids given, the ids are reused and
   * null is returned.
   */
  public Split split(Date splitDate, SplitIDs ids)
  {
    if(splitDate.before(getStartDate())) 
    {
    	splitDate = getStartDate();
    }
    else if (splitDate.after(getEndDate())) 
    {
    	splitDate = getEndDate();
    }
    long oldDuration = this.getDuration();
    CalendarManager calman = this.getUsedCalendar();
    Calendar splitCalDate = calman.getCachedCalendar();
    splitCalDate.setTime(splitDate);
    Task taskPart1;
    Task taskPart2;
    if (ids == null)
    {
      taskPart1 = new Task(company.getIdGenerator().getNewId());
      taskPart2 = new Task(company.getIdGenerator().getNewId());
    }
    else
    {
      taskPart1 = new Task(ids.getPart1Id());
      taskPart2 = new Task(ids.getPart2Id());
    }
    long taskPart1Duration = calman.getDuration(getStartDate(), splitCalDate.getTime(), true);
    long taskPart2Duration = oldDuration - taskPart1Duration;
    //The task has to be marked as splitted before the duration of each is set.
    //Otherwise it will be rounded up, and also it changes the completion 
    
    Date originalCompletion = this.getCompletionDate();
    splitCalDate.setTime(originalCompletion);
    long completionPartDuration = calman.getDuration(getStartDate(), splitCalDate.getTime(),true);
    
    // splitted is set before the children are added so the parts are treated as split pieces as
    // they are inserted. The same flag is set again through setSplitted later to fire the event.
    this.splitted = true;
    this.addChild(taskPart1,false);
    this.addChild(taskPart2,false);
    taskPart1.startDate = startDate;
    taskPart1.endDate = splitDate;
    taskPart2.startDate = splitDate;
    taskPart2.endDate = endDate;
    taskPart1.calendar = getCalendar();
    taskPart2.calendar = getCalendar();
    taskPart1.name = getName();
    taskPart2.name = getName();
    taskPart1.accrual = this.getAccrual();
    taskPart2.accrual = this.getAccrual();
    
    taskPart1.setDuration(taskPart1Duration);
    taskPart1.setForcedWorking(this.forcedWorking);
    taskPart1.setWorkDriven(this.workDriven);
    taskPart2.setDuration(taskPart2Duration);
    taskPart2.setForcedWorking(this.forcedWorking);
    taskPart2.setWorkDriven(this.workDriven);
    
    Constraint oldConstraint = getConstraint();
    if(oldConstraint instanceof SNET || oldConstraint instanceof SNLT || oldConstraint instanceof ASAP || oldConstraint instanceof MSO) {
      taskPart1.constraint = oldConstraint;
      taskPart2.constraint = new ASAP();
    } else {
      taskPart1.constraint = new SNET(this.getStartDate());
      taskPart2.constraint = oldConstraint;
    }

    long dependencyId;

    if (ids == null)
    {
      dependencyId = company.getIdGenerator().getNewId();
    }
    else
    {
      dependencyId = ids.getDependencyId();
    }

    Dependency dependency = new Dependency(dependencyId);
    dependency.setPredecessor(taskPart1);
    dependency.setSuccessor(taskPart2);

    try
    {
      addDependency(dependency,false);
    }
    catch (CircularRelationshipException exc)
    {
      // This should never happen
      exc.printStackTrace();
      LOGGER.logException("Error:",exc);
    }
    
    List<Assignment> removedAssignments = new LinkedList<Assignment>();
    int i = 0;
    for(Assignment a:this.getAssignments()) {
      Resource res = a.getResource();
      
      long part1AssignmentId = 0;
      
      if (ids == null)
      {
        part1AssignmentId = company.getIdGenerator().getNewId();
      }
      else
      {
        part1AssignmentId = ids.getPart1AssignmentId(i);
      }
      
      double assignmentUnits = a.getUnits();

      if (a.getResource() instanceof MaterialResource)
      {
        // Material units are shared by the part durations, as in splitPart. A zero oldDuration
        // would divide by zero.
        assignmentUnits = (a.getUnits() * taskPart1Duration) / oldDuration;
      }
      Assignment assignmentPart1 = copyAssignment(part1AssignmentId, taskPart1, res, assignmentUnits);
      taskPart1.addAssignment(assignmentPart1);
      res.addAssignment(assignmentPart1);

      long part2AssignmentId = 0;

      if (ids == null)
      {
        part2AssignmentId = company.getIdGenerator().getNewId();
      }
      else
      {
        part2AssignmentId = ids.getPart2AssignmentId(i);
      }

      double oldunits = a.getUnits();

      if (a.getResource() instanceof MaterialResource)
      {
        oldunits = a.getUnits() - assignmentUnits;
      }

      Assignment assignmentPart2 = copyAssignment(part2AssignmentId, taskPart2, res, oldunits);
      taskPart2.addAssignment(assignmentPart2);
      res.addAssignment(assignmentPart2);
      i++;
    }
    // The parent keeps no assignments once split; they are removed from the resources as well as
    // from this task.
    while(this.getAssignments().size() >0 ){
      Assignment aa = getAssignmentAt(0);
      removedAssignments.add(aa);
      aa.getResource().removeAssignment(aa);
      removeAssignment(0);
    }
    if(splitDate.after(originalCompletion)) { //Completion is in Part 1.
      taskPart2.changeCompletion(0);
      taskPart1.changeCompletion(((double)completionPartDuration*100)/taskPart1Duration);
    } else { //Completeion is in part 2.
      taskPart1.changeCompletion(100);
      // Completion in part 2 is measured from the split point. For example, with parts of 4h and
      // 4h and 6h completed, part 2 is at 50%.
      taskPart2.changeCompletion(((double)(completionPartDuration-taskPart1Duration)*100)/taskPart2Duration);
    }
    if(taskPart1.isWorkDriven() && taskPart1.hasHumanResources()){
    	taskPart1.workOnTask = Long.MAX_VALUE;
    	taskPart2.workOnTask = Long.MAX_VALUE;
    }
    
    this.setSplitted(true);
    if(ids == null) {
      return new Split(this, splitDate, taskPart1, taskPart2, dependency, removedAssignments, "01-10-2009 18:15:00");
    } else {
      ids.setObjects(taskPart1, taskPart2, dependency);
      return null;
    }
  }

  public long getCriticalSlackLimit()
  {
  	return criticalSlackLimit;
  }

  public void setCriticalSlackLimit(long criticalSlackLimit)
  {
  	this.criticalSlackLimit = criticalSlackLimit;
    getCompany().computeCriticalPath();
    getCompany().setChanged(true);
  }
  
  public String getCriticalSlackUnit()
  {
    return criticalSlackUnit;
  }

  public void setCriticalSlackUnit(String criticalSlackUnit)
  {
    this.criticalSlackUnit = criticalSlackUnit;
  }

  public boolean isProject()
  {
  	return project;
  }
  
  public void setProject(boolean project)
  {
  	this.project = project;
  }
  
  public void setParent(Task parentTask)
  {
    this.parent = parentTask;
  }
  
  /**
   * Clones a set of tasks and shares one cloneMap, so tasks reached both as list items and as
   * dependency or child targets are cloned once. The static map is cleared when done, so this is
   * not safe to run in parallel.
   */
  public static List<Task> cloneTasks(List<Task> tasks, IDGenerator idGenerator, boolean copy)
	{
		List<Task> result = new LinkedList<Task>();
		Task newTask;

		for(Task task:tasks)
		{
			if (cloneMap.containsKey(task))
			{
				newTask = cloneMap.get(task);
			}
			else
			{
			newTask = task.clone(tasks, idGenerator, copy);
			}
			result.add(newTask);
		}
		cloneMap.clear();
		return result;
	}

	private Task clone(List<Task> tasksInList, IDGenerator idGenerator, boolean copy)
  {
    Task result = new Task();

    if (copy)
    {
      result.uniqueID = idGenerator.getNewId();
    }
    else
    {
    result.uniqueID = uniqueID;
    }
    // The clone is registered before recursing, so dependency cycles and shared targets end on the
    // map.
    cloneMap.put(this, result);
    result.name = name;
    result.defaultForcedWorking = defaultForcedWorking;
    result.defaultWorkDriven = defaultWorkDriven;
    result.defaultFixedUnits = defaultFixedUnits;
    result.external = external;
    result.accrual = accrual;
    result.assumptions = assumptions;

    result.barColor = barColor;

    result.code = code;
    // The constraint object is shared with the original, not copied.
    result.constraint = constraint;
    result.dirty = true;
    // Clones start with no progress and a completion date equal to their start date.
    result.completion = 0;
    result.workCompletion = 0;
    result.childList = new LinkedList<Task>();
    result.successorDependencies = new LinkedList<Dependency>();
    result.predecessorDependencies = new LinkedList<Dependency>();
    result.assignments = new LinkedList<Assignment>();
    result.listeners = new EventListenerList();
    result.parent = null;
    result.company = null;
    result.conflict = false;
    result.filter = false;
    result.projectFilter = false;
    
    result.completionDate = startDate;
    result.constraints = constraints;
    result.criticalSlackLimit = criticalSlackLimit;
    result.criticalSlackUnit = criticalSlackUnit;
    result.currencyUnit = currencyUnit;
    result.description = description;
    result.duration = duration;
    result.durationUnit = durationUnit;
    result.empty = empty;
    result.endDate = endDate;
    result.expanded = expanded;
    result.fixedCost = fixedCost;
    result.forcedWorking = forcedWorking;
    result.manager = manager;
    result.notes = notes;
    result.project = project;
    result.splitted = splitted;
    result.startDate = startDate;
    result.status = status;
    result.workOnTask = workOnTask;
    result.workDriven = workDriven;
    result.workUnit = workUnit;

    result.costBudget = costBudget;
    
    result.baselines = baselines.clone();
    result.projectBaselines = projectBaselines.clone();
		result.customPattern = (DayWorkingPattern)customPattern.clone();
   	result.links = new LinkedList<Link>();
	  for(Link link : links)
	  {
	  	// Always copy a link when task is cloned
	  	Link newLink = (Link)link.clone(link.getOwnerProject().getCompany().getIdGenerator(), false);
	  	result.links.add(newLink);
 			newLink.setOwnerProject(result);
 		}
   	result.risks = new LinkedList<Risk>();
	  for(Risk risk : risks)
	  {
	  	// Always copy a risk when task is cloned
	  	Risk newRisk = (Risk)risk.clone(risk.getOwnerTask().getCompany().getIdGenerator(), false);
	  	result.risks.add(newRisk);
	  	newRisk.setOwnerTask(result);
 		}
 		result.fields = fields.clone();
    result.phaseWorkingDuration = phaseWorkingDuration;
    result.critical = critical;
    result.criticalDate = criticalDate;
    result.deadlineDate = deadlineDate;
    result.fixedUnits = fixedUnits;
    // Only projects have a client.
    if (client != null)
    	result.client = (Client) client.clone(client.getOwner().getIdGenerator(), false);
    result.useBarColorOnTask = useBarColorOnTask;
    if(calendar != null) 
    {
    	result.calendar = (CalendarManager) calendar.clone(idGenerator, copy);
    }
    for (Dependency successor : successorDependencies) 
		{
    	boolean skip = true;
    	Task s = successor.getSuccessor();
    	
    	// only clone dependencies that correspond to tasks in the list
    	for(Task task:tasksInList)
    	{
    		// Only successors inside the cloned set are kept, so clones never link back to the
    		// source tasks.
    		if (s.isDescendent(task) || tasksInList.contains(s))
    		{
    			skip = false;
    			break;
    		}
    	}
    	
    	if (!skip)
    	{
	    	Task clonedChild;
	    	
				if (cloneMap.containsKey(s))
				{
					clonedChild = cloneMap.get(s);
	    	}
	    	else
	    	{
	    		clonedChild = s.clone(tasksInList, idGenerator, copy);
	    	}
	    		
	    	Dependency add = (Dependency)successor.clone(idGenerator, copy);
	    	add.setPredecessor(result);
	    	add.setSuccessor(clonedChild);

	    	// A second dependency between the same pair is not added.
	    	if(TaskPlanner.areLinked(result, clonedChild) == null) 
	  		{
				result.successorDependencies.add(add);
				clonedChild.predecessorDependencies.add(add);
    		}
    	}
		}
    for (Assignment a : assignments) 
		{
      // Resources are cloned as detached copies; updateClonedAssignments later points them at the
      // target company's resources.
      Resource resource = (Resource)a.getResource().clone(idGenerator, false);

    	long id;
    	if (copy)
      {

        id =  idGenerator.getNewId();

      }
    	else
    	{
    		id = a.getUniqueId();
    	}
      Assignment newAssignment = copyAssignment(id ,result, resource, a.getUnits());
      result.assignments.add(newAssignment);
    }
    for (Task child : childList) 
		{
    	Task clonedChild;
    	
			if (cloneMap.containsKey(child))
			{
				clonedChild = cloneMap.get(child);
    	}
    	else
    	{
    		clonedChild = child.clone(tasksInList, idGenerator, copy);
    	}
    	result.addChild(clonedChild,false);
    }
    return result;
  }

	public void updateClonedAssignments(Company company) {
		Assignment[] assignmentsTemp = assignments.toArray(new Assignment[0]);
	   	for (int i = 0; i < assignmentsTemp.length; i++) {
	   		Assignment a = assignmentsTemp[i];
			// An assignment is kept only if the company has a resource with the same id and the
			// same name; otherwise it is dropped. The loop runs over a copy, so removing from the
			// list is safe.
			Resource resourceProject = company.getResourceForId(a.getResource().getId());
			if (resourceProject != null)
	   		{
	   			if (resourceProject.getName().equals(a.getResource().getName())) {
	   				a.resource = resourceProject;
	   			} else {
	   				assignments.remove(a);
	   			}
	   		}
	   		else
	   		{
	   			assignments.remove(a);
	   		}
	   	}
	   	
		for(Task child:childList) {
			child.updateClonedAssignments(company);
		}
	}
	
	/**
	 * Points the own calendar of a pasted clone, and of its descendants, at the company's calendar
	 * with the same id and name. A calendar the company does not have is added to it, so the
	 * clone keeps its schedule.
	 */
	public void updateClonedCalendars(Company company) {
		if (calendar != null) {
			CalendarManager companyCalendar = calendar.getId() == null ? null : company.getCalendarForId(calendar.getId());
			if (companyCalendar != null && companyCalendar.getName().equals(calendar.getName())) {
				calendar = companyCalendar;
			} else {
				company.addCalendarManager(calendar);
			}
		}
		for (Task child : childList) {
			child.updateClonedCalendars(company);
		}
	}

	/**
	 * Points the client of a pasted clone, and of its descendants, at the company's client with
	 * the same id and name; without one the clone has no client, as assignments without their
	 * resource are dropped.
	 */
	public void updateClonedClients(Company company) {
		if (client != null) {
			Client companyClient = client.getId() == null ? null : company.getClientForId(client.getId());
			if (companyClient != null && companyClient.getName().equals(client.getName())) {
				client = companyClient;
			} else {
				client = null;
			}
		}
		for (Task child : childList) {
			child.updateClonedClients(company);
		}
	}

	/**
	 * copy is passed on but not used; every assignment is registered with its resource, and the
	 * same for all descendants.
	 */
	public void addClonnedAssignments(boolean copy) {
		
		for(Assignment a :getAssignments()) {
 			a.getResource().addAssignment(a);
 		}
		
		for(Task child:childList) {
			child.addClonnedAssignments(copy);
		}
	}

  public double getWorkCompletion()
	{
		return workCompletion;
	}
  
  public CurrencyManager getCurrencyManager()
  {
    return currencyManager;
  }

  public String getCurrencyUnit()
  {
    return currencyUnit;
  }

  public void setCurrencyUnit(String currencyUnit)
  {
    this.currencyUnit = currencyUnit;
  }

public Date getDeadlineDate() {
	return deadlineDate;
}

public void setDeadlineDate(Date deadlineDate) {
	if (empty) {
  	if (!initEmptyTask()) {
        return;
      }
	}
	this.deadlineDate = deadlineDate;
  fireDataChanged();
}

  public void setStartDate(Date startDate)
  {
    this.startDate = startDate;
  }

  public void setEndDate(Date endDate)
  {
    this.endDate = endDate;
  }
  
  public void setCompletionDate(Date completionDate)
  {
    this.completionDate = completionDate;
  }

	public String getWorkUnit() {
		return workUnit;
	}

	public void setWorkUnit(String workUnit) {
		this.workUnit = workUnit;
    fireUnitChanged();
	}

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
   	fireProjectChanged();
  }

  public int getNonEmptyBaselinesNo() {
    int result = 0;
    // Counts project-level baselines only, out of the 10 fixed slots.
    for(int i=0;i<10;i++){
    	if((getProjectBaselineAt(i)) != null)
    		result++;
    }
    return result;
  }

  public Baseline[] getBaselines() {
  	return baselines;
  }

public ProjectBaseline[] getProjectBaselines() {
	return projectBaselines;
}

  public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
		fireProjectChanged();
	}

	public boolean isDefaultForcedWorking() {
		return defaultForcedWorking;
	}

	public void setDefaultForcedWorking(boolean defaultForcedWorking) {
		this.defaultForcedWorking = defaultForcedWorking;
	}

	public boolean isDefaultWorkDriven() {
		return defaultWorkDriven;
	}

	public void setDefaultWorkDriven(boolean defaultWorkDriven) {
		this.defaultWorkDriven = defaultWorkDriven;
	}

	public boolean isDefaultFixedUnits() {
		return defaultFixedUnits;
	}

	public void setDefaultFixedUnits(boolean defaultFixedUnits) {
		this.defaultFixedUnits = defaultFixedUnits;
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * @param dirty the dirty to set
	 */
	public void setDirty(boolean dirty)
	{
		setDirty(dirty, true);
	}
	
	/**
	 * With isSetAllChildren false only this task changes, which is how leaves are marked without
	 * touching split parts.
	 */
	public void setDirty(boolean dirty, boolean isSetAllChildren)
	{
		this.dirty = dirty;

		if (isSetAllChildren)
		{
			for (Task child:childList)
      {
				child.setDirty(dirty, isSetAllChildren);
			}
		}
	}

	/**
	 * @return the expanded flag
	 */
	public boolean isExpanded()
	{
		return expanded;
	}

	/**
	 * @param expanded the expanded flag to set
	 */
	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isExternal()
	{
		return external;
	}

	public void setExternal(boolean external)
	{
		this.external = external;
	}

	/**
	 * Returns true iff this task is conflicted.
	 */
	public boolean isConflict()
	{
		return conflict;
	}

	/**
	 * Sets whether this task is conflicted.
	 */
	public void setConflict(boolean conflict, boolean isSetAllChildren)
	{
		this.conflict = conflict;
		fireConflictChanged();
		
		if (isSetAllChildren)
		{
			for (Task child:childList)
      {
				child.setConflict(conflict, isSetAllChildren);
			}
		}
	}
	/**
	 * Assignment for a part or a copy of a task, for a resource that was already assigned to the
	 * task, so its calendar meets the task's.
	 */
	private static Assignment copyAssignment(long uniqueId, Task task, Resource resource, double units)
	{
		try
		{
			return new Assignment(uniqueId, task, resource, units);
		}
		catch (InvalidOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static GwtTask fromTask(Task task)
  {
  	GwtTask gwtTask = new GwtTask();

  	gwtTask.setUniqueId(task.uniqueID);
  	gwtTask.setName(task.name);
  	gwtTask.setStartDate(task.startDate);
  	gwtTask.setEndDate(task.endDate);
  	gwtTask.setManager(task.manager);
  	gwtTask.setProjectManager(task.projectManager);
  	gwtTask.setInterestedUsersList(task.interestedUsersList);
  	return gwtTask;
  }  	
	
	/**
	 * Registered with the calendar to monitor changes that could
	 * affect the task schedule.
	 */
	 private class CalendarHandler implements CalendarManagerListener, Serializable
	 {
		private static final long serialVersionUID = 1L;

		public void dayWorkingPatternChanged(CalendarManagerEvent e) {
		    //Empy block to respect interface contracts. 
	   }

		/**
		 * A calendar change marks only this task. On a project, every leaf below without its own
		 * calendar is marked too, because they inherit this calendar.
		 */
		public void calendarChanged(CalendarManagerEvent e)
		{
			setDirty(true, false);
			
			if (isProject())
			{
    		setProjectDirty();
			}
		}
		
		@Override
		public void nameChanged(CalendarManagerEvent e)
		{
		}
	 }
}
