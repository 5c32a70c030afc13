/*
 * Keeps one company's planning model in memory: the root task tree and the current project, the
 * human, material and cost resource lists, clients with their contacts, calendars and users. It
 * answers lookups over them by position, sequential id, code, name or unique id. Adding, removing
 * or moving an item renumbers the sequential ids and notifies CompanyListener instances, except
 * for the events that the public LOADING flag holds back. The loaded flag gates computeTasksId,
 * computeResourceId, computeClientId and computeCriticalPath. computeCriticalPath walks the task
 * tree in three passes and writes slack, critical dates and critical flags into tasks and their
 * predecessor dependencies, using the calendarCache scratch Calendar that the constructor also
 * uses.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.common.IDsGenerator.DefaultIDGenerator;
import com.raltalin.jpm.common.IDsGenerator.DummyIdGenerator;
import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.charge.AccountInfo;
import com.raltalin.jpm.core.alert.AlertManager;
import com.raltalin.jpm.core.conflict.ConflictManager;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.core.event.CalendarListener;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.CompanyListener;
import com.raltalin.jpm.core.event.ResourceManagerListener;
import com.raltalin.jpm.core.event.TaskListener;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ExtendedUndoManager;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.undo.UndoManager;

public class Company implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Values for multiProject. The constructor picks MULTI when BuildFlags.MULTIPROJECT is set and
     * SINGLE otherwise, and setMultiProject stores any int without checking it against these.
     */
    public static final int NONE=0;
    public static final int SINGLE=1;
    public static final int MULTI=2;
    
    private boolean showCriticalPath=false;
    
    /**
     * Set by the setters through setChanged and by the fire methods that call setChanged(true);
     * read back through isChanged.
     */
    private boolean changed;
    /**
     * Stays false until setLoaded(true). While it is false, computeTasksId, computeResourceId,
     * computeClientId and computeCriticalPath do nothing, so ids built during construction or
     * loading are left as they are until it is switched on.
     */
    private boolean loaded;
    private boolean forcedWorking;    
    private TaskListener tasksEventsListener;
    private CalendarListener calendarEventsListener;
    private ResourceManagerListener resourceManagerListener;
    /**
     * Default calendar. It is the only calendar that calendarHandler listens to, so only its
     * changes mark the root project dirty through CalendarHandler.
     */
    private CalendarManager calendarManager;
    private AccountInfo accountInfo=new AccountInfo();
    private String name="";
    private String address="";
    private String taxId="";
    private double taxRate;
    private TimeZone timeZone;
    private Task currentProject;
    private Task rootTask;
    /**
     * A calendar's position in this list is its id, reassigned by computeCalendarId after each add
     * and each remove.
     */
    private List<CalendarManager> calendarList;
    private List<HumanResource> humanResources;
    private List<MaterialResource> materialResources;
    private List<CostResource> costResources;
    private List<Client> clients;
    private List<User> userList;
    private ConflictManager conflictManager;
    private AlertManager alertManager;
    private int multiProject;
    /**
     * One handler instance for the company's whole life, so setCalendarManager can detach it from
     * the old default calendar with the same reference it attached.
     */
    private final CalendarHandler calendarHandler=new CalendarHandler();
    private boolean resourceFilter;
    private FieldManager fieldManager;
    /**
     * Holds the CompanyListener registrations; clone replaces it, so a copy starts without
     * listeners.
     */
    private EventListenerList listeners;
    private UndoManager undoManager;
    /**
     * Starts as a DummyIdGenerator. In multi-project builds the constructor already draws the id
     * of the first child project from it, before setIdGenerator can replace it.
     */
    private DefaultIDGenerator idGenerator=new DummyIdGenerator();
    /**
     * Scratch Calendar in the construction time zone, shared by the constructor, setStartDate,
     * computeSlack and setPrecessorsDependenciesCriticalDate. Any code that calls one of these
     * must set its time again before reading it, as computeSlack does around its recursive calls.
     */
    private Calendar calendarCache;

    public DefaultIDGenerator getIdGenerator() {
        return idGenerator;
    }

    public void setIdGenerator(DefaultIDGenerator idGenerator) {
        this.idGenerator = idGenerator;
    }

    public void setResourceFilter(boolean resourceFilter) {
    	this.resourceFilter = resourceFilter;
    }
    
    public boolean isResourceFilter() {
        return resourceFilter;
    }

    /**
     * Names the root after the all-projects text in multi-project builds and after the "project 1"
     * text otherwise; in single builds this root is itself the current project.
     */
    public Company(TimeZone timeZone) {
        this(new Task(BuildFlags.MULTIPROJECT?I18nTexts.I18N_RP.getString("other.allProjects"):I18nTexts.I18N_RP.getString("project")+" 1",timeZone), timeZone);
    }
    
    private Company(Task rootTask, TimeZone timeZone) {
        this.timeZone=timeZone;
        
        // FieldManager receives the company before any list exists. calendarCache takes the given
        // zone here, and later setTimeZone calls do not change it.
        fieldManager=new FieldManager(this);
        calendarCache = Calendar.getInstance(timeZone);

        humanResources=new LinkedList<HumanResource>(); 
        materialResources=new LinkedList<MaterialResource>();
        costResources=new LinkedList<CostResource>();
        clients=new LinkedList<Client>();
        listeners=new EventListenerList();
        undoManager=new ExtendedUndoManager();
        calendarList=new LinkedList<CalendarManager>();
        conflictManager=new ConflictManager();
        alertManager=new AlertManager();
        this.rootTask=rootTask;
        multiProject=BuildFlags.MULTIPROJECT?MULTI:SINGLE;

        // The standard calendar becomes the default and is added first, so computeCalendarId gives
        // it id 0 and the full-time calendar id 1. Each add fires calendarAdded and marks the
        // company changed, because LOADING is still false.
        calendarManager=CalendarManager.createStandardCalendarInstance();
        calendarManager.addCalendarManagerListener(calendarHandler);
        addCalendarManager(calendarManager);
        addCalendarManager(CalendarManager.createFullTimeCalendarInstance());

        // Calendar.getInstance gave the current moment, so this starts from today's day start and
        // lets the default calendar's getFirstTime move it. The result becomes the root's SNET
        // date and its start.
        CalendarManager.setToDayStartTime(calendarCache);
        calendarManager.getFirstTime(calendarCache,true, Long.MAX_VALUE);
        rootTask.setCompany(this);
        rootTask.constraint=new SNET(calendarCache.getTime());
        rootTask.startDate=calendarCache.getTime();
        TaskPlanner.computeEndDate(rootTask);
    
        // In multi-project builds a first child project is created with an id from idGenerator. It
        // gets an SNET constraint on the time that getFirstTime finds again from the day start of
        // calendarCache, and it becomes the current project while the root only groups projects.
        if (BuildFlags.MULTIPROJECT) {
            Task child=new Task(getIdGenerator().getNewId(),I18nTexts.I18N_RP.getString("project") +" 1",timeZone);
            calendarCache.setTimeInMillis(CalendarManager.getDayStartTime(calendarCache));
            calendarManager.getFirstTime(calendarCache,true, Long.MAX_VALUE);
            child.setConstraint(new SNET(calendarCache.getTime()));
            rootTask.addChild(child, false);
            TaskPlanner.computeEndDate(child);            	
            
            currentProject=rootTask.getChildAt(0);
        }
        else {
            currentProject=rootTask;
        }
        
        // In single builds calendarCache still holds the root's start here. setStartDate changes
        // the root start only while the root has no non-empty child, and it marks the company
        // changed and fires companyChanged.
        setStartDate(calendarCache.getTime());
        computeCalendarId();
        // Called directly on the root rather than through computeTasksId, so task ids are computed
        // even though loaded is still false.
        rootTask.computeId(0);
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Each of these setters marks the company changed, which fires companyChanged unless LOADING
     * is set.
     */
    public void setName(String name) {
        this.name = name;
        setChanged(true);
    }
    
    public double getTaxRate() {
        return taxRate;
    }
    
    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
        this.setChanged(true);
    }
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
        this.setChanged(true);
    }
    
    public String getTaxId() {
        return taxId;
    }
    
    public void setTaxId(String taxId) {
        this.taxId = taxId;
        this.setChanged(true);
    }
    
    /**
     * Sets changed directly and fires the event, the same effect as setChanged(true). When the
     * root already has a non-empty child its start is not touched, and only the flag and the event
     * remain.
     */
    private void setStartDate(Date date) {
        calendarCache.setTime(date);
            
        if (rootTask.getFirstNonEmptyChild()==null) {
            rootTask.startDate=calendarCache.getTime();
            TaskPlanner.computeEndDate(rootTask);
        }
        
        changed=true;
        fireCompanyChanged();
    }
    
    public boolean isForcedWorking() {
        return forcedWorking;
    }
    
    public void setForcedWorking(boolean forcedWorking) {
        this.forcedWorking = forcedWorking;
    }
    
    public int getMultiProject() {
        return multiProject;
    }
    
    /**
     * Whatever the parameter name says, any int is stored here, NONE, SINGLE or MULTI alike,
     * without a check.
     */
    public void setMultiProject(int single) {
        multiProject = single;
    }
    
    /**
     * Checks human, then material, then cost resources and returns the first match, or null.
     * computeResourceId numbers all three lists from one counter, so after it has run an id
     * matches at most one resource.
     */
    public Resource getResourceForId(long id) {
        for (Resource resource : humanResources)
            if (resource.getId()==id)
                return resource;
            
        for (Resource resource : materialResources)
            if (resource.getId()==id)
                return resource;
            
        for (Resource resource : costResources)
            if (resource.getId()==id)
                return resource;
            
            return null;
    }
    
    /**
     * Both sides drop every whitespace character and are lower-cased with the default locale
     * before comparing, so "AB 12" finds a resource coded "ab12". Resources without a code are
     * skipped, a null argument throws NullPointerException, and the order human, material, cost
     * decides between equal codes.
     */
    public Resource getResourceForCode(String code) {
        String trimmedCode=code.replaceAll("\\s","").toLowerCase();
        
        for (Resource resource : humanResources)
            if (resource.getCode()!=null && resource.getCode().replaceAll("\\s","").toLowerCase().equals(trimmedCode))
                return resource;
            
        for (Resource resource : materialResources)
            if (resource.getCode()!=null && resource.getCode().replaceAll("\\s","").toLowerCase().equals(trimmedCode))
                return resource;
            
        for (Resource resource : costResources)
            if (resource.getCode()!=null && resource.getCode().replaceAll("\\s","").toLowerCase().equals(trimmedCode))
                return resource;
            
            return null;
    }
    
    /**
     * Same normalisation as getResourceForCode, applied to names: "Main Crane" finds a resource
     * named "maincrane". A null argument throws NullPointerException.
     */
    public Resource getResourceForName(String name) {
        String trimmedName=name.replaceAll("\\s","").toLowerCase();
        
        for (Resource resource : humanResources)
            if (resource.getName()!=null && resource.getName().replaceAll("\\s","").toLowerCase().equals(trimmedName))
                return resource;
            
        for (Resource resource : materialResources)
            if (resource.getName()!=null && resource.getName().replaceAll("\\s","").toLowerCase().equals(trimmedName))
                return resource;
            
        for (Resource resource : costResources)
            if (resource.getName()!=null && resource.getName().replaceAll("\\s","").toLowerCase().equals(trimmedName))
                return resource;
            
            return null;
    }
    
    /**
     * Ids are list positions from computeCalendarId, so id 0 is the first calendar; an id with no
     * calendar gives null.
     */
    public CalendarManager getCalendarForId(long id) {
        for (CalendarManager calendar : calendarList)
            if (calendar.getId()==id)
                return calendar;
            
            return null;
    }
    
    public CalendarManager getCalendarManager() {
        return calendarManager;
    }

    /**
     * Moves calendarHandler from the old default to the new one, so only the current default marks
     * the root project dirty. The calendar is not added to calendarList here, and null leaves the
     * company without a default.
     */
    public void setCalendarManager(CalendarManager calendar) {
        CalendarManager oldCalendar=calendarManager;
        calendarManager=calendar;
        
        if (oldCalendar!=null)
            oldCalendar.removeCalendarManagerListener(calendarHandler);
        if (calendar!=null)
            calendar.addCalendarManagerListener(calendarHandler);
        
        this.setChanged(true);
    }    
    
    
    public TimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Only the field changes; calendarCache keeps the zone it was created with.
	 */
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Returns the live list, so changes made through it skip computeCalendarId, owner setting and
	 * the events.
	 */
	public List<CalendarManager> getCalendarList() {
		return calendarList;
	}
    
    /**
     * Builds a fresh list and adds each calendar through addCalendarManager, so owners, ids
     * counted from 0, calendarAdded events and the calendar events listener are all applied.
     * Calendars of the previous list keep their owner and their listeners.
     */
    public void setCalendarList(List<CalendarManager> calendarList) {
        this.calendarList = new LinkedList<CalendarManager>();
        for (Iterator<CalendarManager> i=calendarList.iterator();i.hasNext();) {
            CalendarManager calendar=i.next();
            this.addCalendarManager(calendar);
        }
    }
    
    /**
     * Duplicates are not checked: adding the same calendar twice gives it two positions, and
     * computeCalendarId leaves it with the id of its last position. Ids are renumbered before the
     * event fires, so listeners see the final ids.
     */
    public void addCalendarManager(CalendarManager calendar) {
        calendarList.add(calendar);
        calendar.setOwner(this);
        computeCalendarId();
        fireCalendarAdded(calendar);      
        
        if (getCalendarEventsListener()!=null){
        	calendar.addCalendarManagerListener(getCalendarEventsListener());
        }
    }
    
    /**
     * Nothing happens, silently, when this is the only calendar or its isUsed is true. Otherwise
     * the remaining calendars are renumbered before calendarRemoved fires, and the owner is
     * cleared last.
     */
    public void removeCalendarManager(CalendarManager calendar) {
        if (calendarList.size()>1 && !calendar.isUsed()) {
            calendarList.remove(calendar);
            computeCalendarId();
            
            fireCalendarRemoved(calendar);
            
            if (getCalendarEventsListener()!=null){
            	calendar.removeCalendarManagerListener(getCalendarEventsListener());
            }
            
            calendar.setOwner(null);
        }
    }
    
    /**
     * Example: removing the second of three calendars turns the third one's id from 2 into 1.
     */
    private void computeCalendarId() {
        long id=0;
        for (CalendarManager calendar : calendarList)
            calendar.setId(id++);
    }
    
    
    /**
     * The dirty flags are set over the whole tree before rescheduleTree runs from the root.
     */
    public void calendarChanged(CalendarManager calendar) {
        checkDirtyTasks(rootTask,calendar);
        TaskPlanner.rescheduleTree(rootTask);
        this.setChanged(true);
    }
    
    
    /**
     * Depth-first over the whole tree. A task is marked dirty when its special or used calendar is
     * this one, or when one of its assignments goes to a human resource whose special or actual
     * calendar is this one; material and cost assignments are not checked.
     */
    private void checkDirtyTasks(Task task, CalendarManager calendar) {
        if (task.getSpecialCalendar()==calendar || task.getUsedCalendar()==calendar)
            task.setDirty(true,false);
        
        for (Assignment assignment : task.getAssignments()) {
            if (assignment.getResource() instanceof HumanResource) {
                HumanResource hr=(HumanResource)assignment.getResource();
                
                if (hr.getSpecialCalendar()==calendar ||
                        hr.getActualCalendar()==calendar) {
                    task.setDirty(true,false);
                }
            }
        }
        
        for (Task child : task.getChildList()) {
            checkDirtyTasks(child,calendar);
        }
    }
    
    public void computeCriticalPath() {
        computeCriticalPath(true);
    }

    /**
     * Runs only while loaded is true. loaded is cleared during the three passes, so a nested call
     * does nothing and the gated id methods skip renumbering, and the finally block sets it back
     * even when computeSlack throws for a negative duration. The passes clear the flags, compute
     * slack bottom-up, then clear slackDirty.
     */
    public void computeCriticalPath(boolean force) {
        if (loaded) {
            try {
                loaded=false;
                resetCriticalPath(getRootTask());
                computeTreeSlack(getRootTask(),force);
                resetSlackDirtyFlag(getRootTask());
            }
            finally {
                loaded=true;
            }
        }
    }
    
    /**
     * Empty tasks and everything below them are skipped. Parents only get criticalAlgPassed
     * cleared, since computeSlack sets their critical flag to false itself.
     */
    private void resetCriticalPath(Task task) {
        if (!task.isEmpty()) {
            task.criticalAlgPassed=false;
            
            if (task.isLeaf())
            	task.setCritical(false);
            else	{
            	for (Task child : task.getChildList()) {
            		resetCriticalPath(child);
            	}
            }
        }
    }
    
    /**
     * Runs after the slack pass, so slackDirty, which leaves read through succSlackDirty, reports
     * only changes made within a single run.
     */
    private void resetSlackDirtyFlag(Task task) {
        if (!task.isEmpty()) {
            task.slackDirty=false;
            
            if (!task.isLeaf()) {
                for (Task child : task.getChildList()) {
                    resetSlackDirtyFlag(child);
                }
            }
        }
    }
    
    /**
     * Children are handled before their parent, because a parent's slack and critical dates are
     * the minimum over its children. The criticalAlgPassed check keeps a task that was already
     * reached as someone's successor from being computed twice.
     */
    private void computeTreeSlack(Task task,boolean force) {
        if (task.isEmpty())
            return;    
        
        if (task.criticalAlgPassed)
            return;
        
        if (task.isLeaf()) {
            computeSlack(task,force);
        } else {
            for (Task child : task.getChildList()) {
                computeTreeSlack(child,force);
            }
            computeSlack(task,force);
        }
    }
    
    /**
     * Records isCritical for every non-empty task at or below the given one: leaves directly, and
     * parents after each child's subtree, which stores the same value again for every child.
     */
    static void saveDirtyStatus(Task task,HashMap<Task,Boolean> dirtyStatusHash) {
        if (task.isEmpty())
            return;
        
        if (task.isLeaf()) {
            dirtyStatusHash.put(task,task.isCritical());
        } else {
            for (Task child : task.getChildList()) {
                saveDirtyStatus(child,dirtyStatusHash);
                dirtyStatusHash.put(task,task.isCritical());
            }
        }
    }
    
    /**
     * A negative duration throws before any field is touched. A task already passed in this run
     * returns at once, which also ends the recursion along successor chains.
     */
    private void computeSlack(Task task,boolean force) {
        if (task.getDuration()<0)
            throw new RuntimeException("Invalid task duration on task: "+task);
        
        if (task.criticalAlgPassed)
            return;
        
        // Completed tasks get the project end as both critical dates and are never critical. Their
        // slack keeps its old value, yet their predecessor dependencies still get dates from these
        // critical dates.
        if (task.getCompletion()>=100) {
            task.setCriticalDateForStartDate(task.getProjectTask().getEndDate());
            task.setCriticalDateForEndDate(task.getProjectTask().getEndDate());
            task.setCritical(false);
            task.criticalAlgPassed=true;
            setPrecessorsDependenciesCriticalDate(task);
            return;
        }
        
        // Summary task: its slack is the smallest slack of its non-empty children, and each
        // critical date is the earliest of the children's, starting from the project end. Example:
        // children with slack 2 h and -1 h give -1 h. With no non-empty child the slack stays
        // Long.MAX_VALUE and both dates stay at the project end.
        if (!task.isLeaf()) {
            long minStartDate=task.getProjectTask().getEndDate().getTime();
            long minEndDate=task.getProjectTask().getEndDate().getTime();
            long minSlack=Long.MAX_VALUE;
            
            for (Task child : task.getChildList()) {
                // Children that computeTreeSlack already passed return at once through the
                // criticalAlgPassed check.
                computeTreeSlack(child,force);
                
                if (!child.isEmpty() && child.slack<minSlack)
                    minSlack=child.slack;
                
                if (child!=null && !child.isEmpty()) {    
                    if (child.getCriticalDateForStartDate()!=null && child.getCriticalDateForStartDate().getTime()<minStartDate)
                        minStartDate=child.getCriticalDateForStartDate().getTime();
                    
                    if (child.getCriticalDateForEndDate()!=null && child.getCriticalDateForEndDate().getTime()<minEndDate)
                        minEndDate=child.getCriticalDateForEndDate().getTime();
                }
            }
            
            task.setCriticalDateForStartDate(new Date(minStartDate));
            task.setCriticalDateForEndDate(new Date(minEndDate));
            // The summary itself is never flagged critical by this pass.
            task.setCritical(false);
            // Here slackDirty reports only a change of value, unlike the leaf branch, which sets
            // it on every recomputation.
            task.slackDirty=task.slack != minSlack;
            task.slack=minSlack;            
            task.criticalAlgPassed=true;
            
            setPrecessorsDependenciesCriticalDate(task);    
            
            return;
        }
        else {
            // Leaf: minEndDate and minStartDate start at the project end. They are lowered by
            // successor dependencies, the task's constraint and its deadline, then turned into
            // slack measured in working time on the task's special calendar.
            long minEndDate=task.getProjectTask().getEndDate().getTime();
            long minStartDate=task.getProjectTask().getEndDate().getTime();
            boolean succDirty=false;
            boolean succSlackDirty=false;
            boolean hasSucc=false;
            
            for (Dependency dep : task.getSuccessorDependencies()) {
                hasSucc=true;
                
                Task successor=dep.getSuccessor();
                // Each successor is computed first, so its predecessor dependencies, this one
                // among them, already carry their critical dates when they are read below.
                computeSlack(successor,force);
                
                if (successor.isDirty())
                    succDirty=true;
                
                if (successor.slackDirty)
                    succSlackDirty=true;
                
                long crt=dep.getCriticalDate().getTime();   
                
                // Dependencies that cross into another project are skipped only for the dates;
                // they have already counted for hasSucc and for the dirty checks above.
                if (!criticalPathValidDep(dep))
                	continue;
                
                // Dependency types other than 0 and 3 bound the latest start; types 0 and 3 bound
                // the latest end.
                if (dep.getType()!=0 && dep.getType()!=3) {
                    if (crt<minStartDate)
                        minStartDate=crt;
                }
                else {
                    if (crt<minEndDate)
                        minEndDate=crt;
                }
            }    
            
            // Successor dependencies of each summary ancestor below the nearest project bound the
            // leaf in the same way, so a link drawn on a summary task applies to every leaf inside
            // it. The walk stops at the first ancestor that is a project, or at the top.
            Task parent=task.getParent();
            while(parent!=null && !parent.isProject()){
            	for (Dependency dep : parent.getSuccessorDependencies()) {
                    hasSucc=true;
                    
                    Task successor=dep.getSuccessor();
                    computeSlack(successor,force);
                    
                    if (successor.isDirty())
                        succDirty=true;
                    
                    if (successor.slackDirty)
                        succSlackDirty=true;
                    
                    long crt=dep.getCriticalDate().getTime();   
                    
                    if (!criticalPathValidDep(dep))
                    	continue;
                    
                    if (dep.getType()!=0 && dep.getType()!=3) {
                        if (crt<minStartDate)
                            minStartDate=crt;
                    }
                    else {
                        if (crt<minEndDate)
                            minEndDate=crt;
                    }
                }
            	parent=parent.getParent();
            }
            
            // Dates and slack are recomputed only when forced, when the task or any successor is
            // dirty or had its slack changed in this run, or when a task without successors sees
            // its project end change. Otherwise the previous slack and critical dates stay and
            // predecessor dependencies are not updated, while the critical flag below is still
            // reevaluated.
            if (force || task.isDirty() ||        
                    succSlackDirty || succDirty ||
                    (!hasSucc && task.getProjectTask().endDateChanged)) {
        			
	                long endSlack=0;
	                CalendarManager cm=task.getSpecialCalendar();
	                boolean useFNLT=true;
	                boolean useMFO=true;
	                boolean useDeadline=true;
	                Constraint constraint=task.getConstraint();
	                // Starts from the successor bound, so a task with neither FNLT nor MFO keeps
	                // that bound, and with one of them the earlier of its date and the bound wins.
	                // Example: successors allow an end at 18:00 and an FNLT date is 17:00 the same
	                // day, so 17:00 is used.
	                long constraintDate=minEndDate;
	                
	                if (constraint instanceof FNLT)
	                    constraintDate=((FNLT)constraint).getDate().getTime();
	                else if (constraint instanceof MFO)
	                    constraintDate=((MFO)constraint).getDate().getTime();
	
	                minEndDate=(minEndDate<constraintDate)?minEndDate:constraintDate;
	                
	                Date deadlineDate=task.getDeadlineDate();
	                
	                // A deadline lowers the bound again in the same way.
	                if (deadlineDate!=null)
	                    minEndDate=(minEndDate<deadlineDate.getTime())?minEndDate:deadlineDate.getTime();
	                
	                // The latest end goes through the calendar's convertToWorkingTime with a
	                // RemainingDuration of the project's critical slack limit. Its end millis
	                // become limitEndDate and the task's critical end date.
	                calendarCache.setTimeInMillis(minEndDate);
	                RemainingDuration rm=new RemainingDuration(task.getProjectTask().getCriticalSlackLimit());
	                cm.convertToWorkingTime(calendarCache,rm,!task.isMilestone());
	                
	                long limitEndDate=rm.getEndMilis();
	                task.setCriticalDateForEndDate(new Date(limitEndDate));                
	                
	                // endSlack is the working time between the actual end and limitEndDate,
	                // positive when the task ends earlier. The threshold 7L*24L*3600L*1000L is
	                // 604,800,000 ms, one week: gaps up to that use getDuration, longer ones
	                // getDurationQuickAndBuggy. Example: an end three days before the limit uses
	                // getDuration and gives a positive slack.
	                long diff=Math.abs(task.getEndDate().getTime()-limitEndDate);
	                
	                if (task.getEndDate().getTime()<limitEndDate) {
	                    if (diff<=7L*24L*3600L*1000L)
	                        endSlack=cm.getDuration(task.getEndDate(),task.getCriticalDateForEndDate(),true);
	                    else
	                        endSlack=cm.getDurationQuickAndBuggy(task.getEndDate(),task.getCriticalDateForEndDate(),true);
	                }
	                else if (task.getEndDate().getTime()>limitEndDate) {
	                    // An end after the limit gives the same working time with a minus sign, so
	                    // the task is behind its bound.
	                    if (diff<=7L*24L*3600L*1000L)
	                        endSlack=-cm.getDuration(task.getCriticalDateForEndDate(),task.getEndDate(),true);
	                    else
	                        endSlack=-cm.getDurationQuickAndBuggy(task.getCriticalDateForEndDate(),task.getEndDate(),true);
	                }
	                else
	                    endSlack=0;
	                
	                // Going back the task's duration in working time from the critical end gives
	                // the latest start that the end bound allows. minStartDate then takes the
	                // earlier of that and the successor start bounds.
	                calendarCache.setTimeInMillis(task.getCriticalDateForEndDate().getTime());
	                rm=new RemainingDuration(-task.getDuration());
	                cm.convertToWorkingTime(calendarCache,rm,!task.isMilestone());
	                
	                long limitStartDate=rm.getEndMilis();
	                minStartDate=(minStartDate<limitStartDate)?minStartDate:limitStartDate;
	                
	                // This starting value is replaced by the startSlack assignment below on every
	                // path.
	                long startSlack=endSlack;
	                boolean useMSO=true;
	                boolean useSNLT=true;
	                Constraint constraint1=task.getConstraint();
	                // The default is the project end, which minStartDate never exceeds, so without
	                // SNLT or MSO the min below leaves it unchanged.
	                long constraintDate1=task.getProjectTask().getEndDate().getTime();
	                
	                if (constraint1 instanceof SNLT)
	                    constraintDate1=((SNLT)constraint1).getDate().getTime();
	                else if (constraint1 instanceof MSO)
	                    constraintDate1=((MSO)constraint1).getDate().getTime();
	
	                minStartDate=(minStartDate<constraintDate1)?minStartDate:constraintDate1;
	                task.setCriticalDateForStartDate(new Date(minStartDate));
	                
	                Date limitStartDate1=new Date(minStartDate);
	                // start and end are ordered so that the duration methods always get the
	                // earlier date first; the sign is restored when startSlack is computed.
	                Date start=(task.getStartDate().getTime()<minStartDate)?task.getStartDate():limitStartDate1;
	                Date end=(task.getStartDate().getTime()<minStartDate)?limitStartDate1:task.getStartDate();
	                
	                // the duration method is chosen by the distance between the end dates
	                diff=Math.abs(task.getEndDate().getTime()-limitEndDate);
	                
	                long workingDurationDiff=0;
	
	                // Only the gap between the end dates decides, so a start gap longer than a
	                // week can still go through getDuration.
	                if (diff<=7L*24L*3600L*1000L) {
	                    workingDurationDiff=cm.getDuration(start,end,true);
	                }
	                else {
	                    workingDurationDiff=cm.getDurationQuickAndBuggy(start,end,true);
	                }
	                
	                // Positive when the task starts before its latest start.
	                startSlack=(task.getStartDate().getTime()<minStartDate)?workingDurationDiff:-workingDurationDiff;  
	                
	                // A task with some completion that starts before its latest start gets the
	                // project end as its critical start date, so predecessor dependencies tied to
	                // its start are bounded only by the project end.
	                if (task.completion>0 && task.getStartDate().getTime()<minStartDate)
	                    task.setCriticalDateForStartDate(task.getProjectTask().getEndDate());                
	
	                // The slack is the tighter of the end and start values.
	                task.slack=(endSlack<startSlack)?endSlack:startSlack;   
	                // Negative values are lowered by 1 ms before the division below, which
	                // truncates toward zero. -1500 ms becomes -1501/1000 = -1, so -1000 ms; -999
	                // ms becomes -1000 ms instead of 0; -500 ms becomes -501/1000 = 0; a positive
	                // 2500 ms becomes 2000 ms.
	                if (task.slack < 0)
	                    task.slack -= 1;
	                // truncate the slack to whole seconds
	                long result = task.slack / 1000l;
	                task.slack = result*1000l;
	                
	                // Zero slack means the task sits exactly on its limit, so its own dates are
	                // its critical dates.
	                if (task.slack == 0) {
	                    task.setCriticalDateForEndDate(task.getEndDate());
	                    task.setCriticalDateForStartDate(task.getStartDate());
	                } else {
	                    // Non-zero slack: both actual dates go through convertToWorkingTime with
	                    // the slack as the RemainingDuration, and the end millis become the
	                    // critical end and start dates.
	                    calendarCache.setTimeInMillis(task.getEndDate().getTime());
	                    rm=new RemainingDuration(task.slack);
	                    cm.convertToWorkingTime(calendarCache,rm,!task.isMilestone());
	                    
	                    limitEndDate=rm.getEndMilis();
	                    task.setCriticalDateForEndDate(new Date(limitEndDate));                
	
	                    calendarCache.setTimeInMillis(task.getStartDate().getTime());
	                    rm=new RemainingDuration(task.slack);
	                    cm.convertToWorkingTime(calendarCache,rm,!task.isMilestone());                    
	                    task.setCriticalDateForStartDate(new Date(rm.getEndMilis()));
	                }
	                
	                
	                // Set on every recomputation, even when the value did not change, so
	                // predecessors reached later in this run see succSlackDirty and recompute too.
	                task.slackDirty=true;
	                
	                setPrecessorsDependenciesCriticalDate(task);
            }
            
            // A task is critical when its slack is at most the project's critical slack limit.
            // With a limit of 0, a slack of 0 or -1000 ms is critical and 1000 ms is not.
            task.criticalAlgPassed=true;
            task.setCritical(task.slack<=task.getProjectTask().getCriticalSlackLimit());
        }        
    }
    
    /**
     * True only when both ends of the dependency belong to the same project task.
     */
    private boolean criticalPathValidDep(Dependency dep){
    	if(dep.getSuccessor().getProjectTask()==dep.getPredecessor().getProjectTask())
    		return true;
    	
    	return false;
    }
    
    /**
     * Writes each predecessor dependency's critical date from this task's critical dates: types 0
     * and 1 from the critical start, other types from the critical end. A zero delay copies the
     * date; a non-zero delay is taken off in working time through advanceWorking with a negative
     * RemainingDuration on the task's special calendar.
     */
    public void setPrecessorsDependenciesCriticalDate(Task task) {
        CalendarManager cm=task.getSpecialCalendar();
        
        for (Dependency dep : task.getPredecessorDependencies()) {
            int dependencyType=dep.getType();
            dep.setCriticalDate(task.getCriticalDateForStartDate());

            if (dependencyType==0 || 
                    dependencyType==1) {
                if (dep.getTaskDelay()==0) {
                    dep.setCriticalDate(task.getCriticalDateForStartDate());
                }
                else {
                    RemainingDuration rm=new RemainingDuration(-dep.getTaskDelay());
                    calendarCache.setTimeInMillis(task.getCriticalDateForStartDate().getTime());
                    cm.advanceWorking(calendarCache,rm,0,true);
                    dep.setCriticalDate(new Date(rm.getEndMilis()));
                }
            }
            else {
                if (dep.getTaskDelay()==0) {
                    dep.setCriticalDate(task.getCriticalDateForEndDate());
                }
                else {
                    RemainingDuration rm=new RemainingDuration(-dep.getTaskDelay());
                    calendarCache.setTimeInMillis(task.getCriticalDateForEndDate().getTime());
                    cm.advanceWorking(calendarCache,rm,0,true);
                    dep.setCriticalDate(new Date(rm.getEndMilis()));
                }
            }
        }
    }
    
    public boolean isShowCriticalPath() {
        return showCriticalPath;
    }
    
    /**
     * The critical flags are only kept up to date while the path is shown, so switching it on
     * computes them; the loaders switch it on and off to have them computed once.
     */
    public void setShowCriticalPath(boolean showCriticalPath) {
        this.showCriticalPath = showCriticalPath;
        if (showCriticalPath)
            computeCriticalPath();
    }
    
    public Task getRootTask() {
        return rootTask;
    }
    
    public List<Task> getTasksAsList() {
        return rootTask.getTaskList(true);
    }
    
    /**
     * The root is replaced, and its ids recomputed if loaded, before the checks. So when a
     * single-project build refuses a root holding project children, the new root is already set
     * and only currentProject keeps its old value. In multi-project builds a root without project
     * children is itself the current project.
     */
    public void setRootTask(Task rootTask) throws Exception {
        this.rootTask=rootTask;
        rootTask.setCompany(this);
        this.computeTasksId();
        
        if (BuildFlags.MULTIPROJECT) {
            if (rootTask.getProjectChildNumber()==0) {
                currentProject=rootTask;
            }
            else {
                currentProject=rootTask.getProjectChildAt(0);
            }
        }
        else {
            if (rootTask.getProjectChildNumber()!=0) {
                Object[] arguments=new Object[3];
                arguments[0]=Constants.getMulti();
                arguments[1]=Constants.getSingle();
                arguments[2]=Constants.getApplicationName();
                throw new Exception(MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("company.errorLoadingMultiIntoSingle"),arguments));
            }
            
            currentProject=rootTask;
        }
    }
    
    /**
     * Does nothing while loaded is false; the constructor numbers the tree directly instead.
     */
    public void computeTasksId() {
        if (loaded)
            rootTask.computeId(0);
    }
    
    /**
     * Appends at the end of the resource's own list and returns that list's new size, one more
     * than the index used: with two human resources the new one goes to index 2 and 3 is returned.
     * Other resource types throw.
     */
    public int addResource(Resource resource) {
        if (resource instanceof HumanResource) {
            this.addResource(getHumanResourcesNumber(),resource);
            return this.getHumanResourcesNumber();
        }
        else if (resource instanceof MaterialResource) {
            this.addResource(getMaterialResourcesNumber(),resource);
            return this.getMaterialResourcesNumber();
        }
        else if (resource instanceof CostResource) {
            this.addResource(getCostResourcesNumber(),resource);
            return this.getCostResourcesNumber();
        }
        else {
            throw new RuntimeException("Internal error: unknown resource type");
        }
    }
    
    /**
     * An index below 0 or past the end of the type's list is replaced by the end, so -1 appends.
     * The event carries the index within the type's list, not the combined index of getResourceAt.
     * Ids are recomputed only when loaded, but the event fires either way.
     */
    public void addResource(int index,Resource resource) {
        if (resource instanceof HumanResource) {
            if (index<0 || index>getHumanResourcesNumber())
                index=getHumanResourcesNumber();
            
            humanResources.add(index,(HumanResource)resource);
        } else if (resource instanceof MaterialResource) {
            if (index<0 || index>getMaterialResourcesNumber())
                index=getMaterialResourcesNumber();
            
            materialResources.add(index,(MaterialResource)resource);
        } else if (resource instanceof CostResource) {
            if (index<0 || index>getCostResourcesNumber())
                index=getCostResourcesNumber();
            
            costResources.add(index,(CostResource)resource);
        }
        
        resource.setOwner(this);
        
        if (resourceManagerListener!=null)
            resource.addResourceListener(resourceManagerListener);
        
        this.computeResourceId();
        this.fireResourceAdded(resource,index);
    }

    public int getClientsNumber() {
        return clients.size();
    }
    
    public void addClient(Client client) {
        this.addClient(getClientsNumber(),client);
    }
    
    /**
     * The index is not clamped here; LinkedList.add throws IndexOutOfBoundsException for an index
     * outside 0 to size.
     */
    public void addClient(int index,Client client) {
        clients.add(index,client);
        client.setOwner(this);
        this.computeClientId();
        this.fireClientAdded(client,index);
    }
    
    /**
     * The index is taken before removal, for the event. A client not in the list gives -1, and the
     * tree walk, the renumbering and the event still happen.
     */
    public void removeClient(Client client) {
        int index=clients.indexOf(client);
        clients.remove(client);
        removeClient(rootTask,client);
        this.computeClientId();
        this.fireClientRemoved(client,index);
    }

    /**
     * Descends through getProjectChildNumber and getProjectChildAt, and clears the client on each
     * project task whose client equals the given one.
     */
    public void removeClient(Task task,Client client) {
    	if(task.isProject() && (task.getClient()!=null && task.getClient().equals(client)))
    		task.setClient(null);
    	
    	for (int i=0;i<task.getProjectChildNumber();i++) {
            Task child=task.getProjectChildAt(i);
            removeClient(child,client);
        }
    }    

    /**
     * A resource missing from its list, or of another type, changes nothing and fires no event.
     * The event's index is within the resource's own list, and the resource's owner and listeners
     * are left as they were.
     */
    public void removeResource(Resource resource) {
        int index=-1;
        
        if (resource instanceof HumanResource) {
            index=humanResources.indexOf(resource);
            
            if (index!=-1) {
                humanResources.remove(resource);
            }
        }
        else if (resource instanceof MaterialResource) {
            index=materialResources.indexOf(resource);
            
            if (index!=-1) {
                materialResources.remove(resource);
            }
        }
        else if (resource instanceof CostResource) {
            index=costResources.indexOf(resource);
            
            if (index!=-1) {
                costResources.remove(resource);
            }
        }
        
        if (index!=-1) {
            this.computeResourceId();
            this.fireResourceRemoved(resource,index);
        }
    }
    
    /**
     * newIndex is a position in the list after removal: moving A to 2 in [A, B, C] gives [B, C,
     * A]. An index outside 0 to size-1 leaves the list unchanged, yet a resource found in its list
     * still causes renumbering and a moved event.
     */
    public void moveResource(Resource resource,int newIndex) {
        int oldIndex=-1;
        
        if (resource instanceof HumanResource) {
            oldIndex=humanResources.indexOf(resource);
            
            if (oldIndex!=-1 && newIndex>=0 && newIndex<humanResources.size()) {
                humanResources.remove(resource);
                humanResources.add(newIndex,(HumanResource)resource);
            }
        }
        else if (resource instanceof MaterialResource) {
            oldIndex=materialResources.indexOf(resource);
            
            if (oldIndex!=-1 && newIndex>=0 && newIndex<materialResources.size()) {
                materialResources.remove(resource);
                materialResources.add(newIndex,(MaterialResource)resource);
            }
        }
        else if (resource instanceof CostResource) {
            oldIndex=costResources.indexOf(resource);
            
            if (oldIndex!=-1 && newIndex>=0 && newIndex<costResources.size()) {
                costResources.remove(resource);
                costResources.add(newIndex,(CostResource)resource);
            }
        }
        
        if (oldIndex!=-1) {
            this.computeResourceId();
            this.fireResourceMoved(resource,oldIndex,newIndex);
        }
    }
    
    public HumanResource getHumanResourceAt(int index) {
        return (HumanResource)humanResources.get(index);
    }
    
    public MaterialResource getMaterialResourceAt(int index) {
        return (MaterialResource)materialResources.get(index);
    }
    
    public CostResource getCostResourceAt(int index) {
        return (CostResource)costResources.get(index);
    }
    
    public Client getClientAt(int index) {
        return (Client)clients.get(index);
    }

    public Client getClientForId(long id) {
        for (Client client : clients)
            if (client.getId()==id)
                return client;
            
            return null;
    }
    
    /**
     * Treats the three lists as one sequence: humans, then materials, then costs. With 2 human and
     * 3 material resources, index 4 is material 2 and index 5 is cost 0. A negative index reaches
     * the human list, where LinkedList.get throws IndexOutOfBoundsException; an index past all
     * three throws RuntimeException.
     */
    public Resource getResourceAt(int index) {
        Resource result=null;
        
        int humanCount=-1;
        
        if (index<getHumanResourcesNumber()) {
            humanCount=getHumanResourcesNumber();
            result=(Resource)humanResources.get(index);
        } else if (index<getHumanResourcesNumber()+getMaterialResourcesNumber()) {
            result=(Resource)materialResources.get(index-getHumanResourcesNumber());
        } else if (index<getHumanResourcesNumber()+getMaterialResourcesNumber()+getCostResourcesNumber()) {
            result=(Resource)costResources.get(index-getHumanResourcesNumber()-getMaterialResourcesNumber());
        } else {
            throw new RuntimeException("Internal error: invalid resource index !");
        }
        
        
        return result;
    }
    
    public int getHumanResourceIndex(Resource resource) {
        return humanResources.indexOf(resource);
    }
    
    public int getMaterialResourceIndex(Resource resource) {
        return materialResources.indexOf(resource);
    }
    
    public int getCostResourceIndex(Resource resource) {
        return costResources.indexOf(resource);
    }
    
    public int getClientIndex(Client client) {
        return clients.indexOf(client);
    }
    
    /**
     * Inverse of getResourceAt. A resource missing from its list still gets the offset added to
     * -1, so a missing material resource with 2 human resources gives 1. Types other than the
     * three give Integer.MIN_VALUE.
     */
    public int getResourceIndex(Resource resource) {
        if (resource instanceof HumanResource) {
            return humanResources.indexOf(resource);
        } else if (resource instanceof MaterialResource) {
            return materialResources.indexOf(resource)+getHumanResourcesNumber();
        } else if (resource instanceof CostResource) {
            return costResources.indexOf(resource)+getHumanResourcesNumber()+getMaterialResourcesNumber();
        } else
            return Integer.MIN_VALUE;
    }
    
    /**
     * These getters return the live lists; changes made through them bypass ids, owners and
     * events.
     */
    public List<HumanResource> getHumanResources() {
        return humanResources;
    }

    public List<MaterialResource> getMaterialResources() {
        return materialResources;
    }

    public List<CostResource> getCostResources() {
        return costResources;
    }

    public List<Client> getClients() {
        return clients;
    }
    
    /**
     * A new list of the clients whose isEmpty is false, in list order; the stored list is not
     * changed.
     */
    public List<Client> getNonEmptyClients() {
        List<Client> clientList=new LinkedList<Client>();
        for(Client client:clients){
        	if(!client.isEmpty())
        		clientList.add(client);        		
        }
        return clientList;
    }

    /**
     * A new list in the order getResourceAt indexes, so position i here is getResourceAt(i).
     */
    public List<Resource> getResources() {
        List<Resource> resources=new LinkedList<Resource>();
        resources.addAll(humanResources);
        resources.addAll(materialResources);
        resources.addAll(costResources);
        return resources;
    }
    
    /**
     * These setters store the list as given; no owner, listener, id or event work is done.
     */
    public void setHumanResources(List<HumanResource> resources) {
        humanResources=resources;
    }

    public void setMaterialResources(List<MaterialResource> resources) {
        materialResources=resources;
    }

    public void setCostResources(List<CostResource> resources) {
        costResources=resources;
    }

    public void setClients(List<Client> clients) {
        this.clients=clients;
    }    
    
    /**
     * A new list of non-empty resources in the same human, material, cost order, so its positions
     * do not match getResourceAt once an empty resource is left out.
     */
    public List<Resource> getNonEmptyResources() {
        List<Resource> resourceList=new LinkedList<Resource>();
        for(Resource resource:humanResources){
        	if(!resource.isEmpty())
        		resourceList.add(resource);        		
        }
        for(Resource resource:materialResources){
        	if(!resource.isEmpty())
        		resourceList.add(resource);        		
        }
        for(Resource resource:costResources){
        	if(!resource.isEmpty())
        		resourceList.add(resource);        		
        }
        return resourceList;
    }
    
    public List<HumanResource> getNonEmptyHumanResources() {
        List<HumanResource> resourceList=new LinkedList<HumanResource>();
        for(HumanResource resource:humanResources){
        	if(!resource.isEmpty())
        		resourceList.add(resource);        		
        }
        return resourceList;
    }
    
    
    
    public int getResourcesNumber() {
        return humanResources.size()+materialResources.size()+costResources.size();
    }
    
    public int getHumanResourcesNumber() {
        return humanResources.size();
    }
    
    public int getMaterialResourcesNumber() {
        return materialResources.size();
    }
    
    public int getCostResourcesNumber() {
        return costResources.size();
    }
    
    /**
     * One counter from 1 covers human, material and cost resources, then the rates of each in the
     * same order. Two human resources with one rate each and one material resource without rates
     * give resources 1, 2, 3 and rates 4, 5. Nothing is numbered while loaded is false.
     */
    public void computeResourceId() {
        if (loaded) {
            long id=1;
            
            for (Resource resource : humanResources)
                resource.setId(id++);
            
            for (Resource resource : materialResources)
                resource.setId(id++);
            
            for (Resource resource : costResources)
                resource.setId(id++);
            
            for (Resource resource : humanResources) {
                for (ResourceRate rate : resource.getRates())
                    rate.setId(id++);
            }
            
            for (Resource resource : materialResources) {
                for (ResourceRate rate : resource.getRates())
                    rate.setId(id++);
            }
            
            for (Resource resource : costResources) {
                for (ResourceRate rate : resource.getRates())
                    rate.setId(id++);
            }
        }
    }
    
    /**
     * Each client's contacts follow it in one sequence: a client with two contacts and then a
     * second client give 1, 2, 3 and 4.
     */
    public void computeClientId() {
        if (loaded) {
            long id=1;
            
            for (Client client : clients) {
                client.setId(id++);
                
                for (Contact contact : client.getContacts()) {
                	contact.setId(id++);
                }
            }
        }
    }    

    /**
     * Only the empty resources after the last non-empty one are removed; an empty one followed by
     * a non-empty one stays. Example: [N, E, N, E, E] loses its last two. Removal runs backwards
     * by index through removeResource, one event each, and inserting at the front keeps the
     * returned list in the original order. If all are empty, all are removed.
     */
    public List<HumanResource> removeEmptyHumanResources() {
        HumanResource humanList[]=humanResources.toArray(new HumanResource[0]);
        int humanSize=humanList.length;
        List<HumanResource> emptyResources=new LinkedList<HumanResource>();
        int lastNonEmptyHumanResourceIndex=-1;
        for (int i=0;i<humanSize;i++) {
            Resource resource=humanList[i];
            if (!resource.isEmpty()){
            	lastNonEmptyHumanResourceIndex=i;
            }
        }
        if (humanSize-1>lastNonEmptyHumanResourceIndex){
            for (int i=humanSize-1;i>lastNonEmptyHumanResourceIndex;i--) {
                HumanResource resource=getHumanResourceAt(i);
                emptyResources.add(0,resource);
                removeResource(resource);
            }
        }
        
        return emptyResources;
    }    

    /**
     * Same trailing rule for clients. Each removal goes through removeClient, so projects that
     * refer to a removed client lose it.
     */
    public List<Client> removeEmptyClients() {
        Client clientArray[]=clients.toArray(new Client[0]);
        int clientSize=clientArray.length;
        List<Client> emptyClients=new LinkedList<Client>();
        int lastNonEmptyClientIndex=-1;
        for (int i=0;i<clientSize;i++) {
        	Client client=clientArray[i];
            if (!client.isEmpty()){
            	lastNonEmptyClientIndex=i;
            }
        }
        if (clientSize-1>lastNonEmptyClientIndex){
            for (int i=clientSize-1;i>lastNonEmptyClientIndex;i--) {
                Client client=getClientAt(i);
                emptyClients.add(0,client);
                removeClient(client);
            }
        }
        
        return emptyClients;
    }
    
    
    /**
     * Same trailing rule as removeEmptyHumanResources, applied to material resources.
     */
    public List<MaterialResource> removeEmptyMaterialResources() {
        MaterialResource materialList[]=materialResources.toArray(new MaterialResource[0]);
        int materialSize=materialList.length;
        List<MaterialResource> emptyResources=new LinkedList<MaterialResource>();
        int lastNonEmptyMaterialResourceIndex=-1;
        for (int i=0;i<materialSize;i++) {
            Resource resource=materialList[i];
            if (!resource.isEmpty()){
            	lastNonEmptyMaterialResourceIndex=i;
            }
        }
        if (materialSize-1>lastNonEmptyMaterialResourceIndex){
            for (int i=materialSize-1;i>lastNonEmptyMaterialResourceIndex;i--) {
                MaterialResource resource=getMaterialResourceAt(i);
                emptyResources.add(0,resource);
                removeResource(resource);
            }
        }
        
        return emptyResources;
    }    
    
    /**
     * Same trailing rule as removeEmptyHumanResources, applied to cost resources.
     */
    public List<CostResource> removeEmptyCostResources() {
        CostResource costList[]=costResources.toArray(new CostResource[0]);
        int costSize=costList.length;
        List<CostResource> emptyResources=new LinkedList<CostResource>();
        int lastNonEmptyCostResourceIndex=-1;
        for (int i=0;i<costSize;i++) {
            Resource resource=costList[i];
            if (!resource.isEmpty()){
            	lastNonEmptyCostResourceIndex=i;
            }
        }
        if (costSize-1>lastNonEmptyCostResourceIndex){
            for (int i=costSize-1;i>lastNonEmptyCostResourceIndex;i--) {
                CostResource resource=getCostResourceAt(i);
                emptyResources.add(0,resource);
                removeResource(resource);
            }
        }
        
        return emptyResources;
    }    
    
    
    /**
     * Each resource is copied through its own clone(idGenerator, newUniqueIds); the returned list
     * holds only the copies, in the same order.
     */
    public static List<Resource> cloneResources(List<Resource> resourceList, IDGenerator idGenerator,boolean newUniqueIds) {
    	List<Resource> cloneList=new LinkedList<Resource>();
    	for (Resource resource : resourceList){
    		Resource resourceClone=(Resource)resource.clone(idGenerator,newUniqueIds);
        		cloneList.add(resourceClone);        	
        }
    	
    	return cloneList;
	}
    
    /**
     * Each client is copied through its own clone(idGenerator, newUniqueId), in list order.
     */
    public static List<Client> cloneClients(List<Client> clientList, IDGenerator idGenerator,boolean newUniqueId) {
    	List<Client> cloneList=new LinkedList<Client>();
    	for (Client client : clientList){
    		Client clientClone=(Client)client.clone(idGenerator,newUniqueId);
        		cloneList.add(clientClone);        	
        }
    	
    	return cloneList;
	}
    
    public boolean isChanged() {
        return changed;
    }
    
    /**
     * Fires companyChanged for false as well, unless LOADING is set.
     */
    public void setChanged(boolean b) {
        changed=b;
        fireCompanyChanged();
    }

    public boolean isLoaded() {
        return loaded;
    }
    
    /**
     * Turning it on does not renumber anything by itself; the gated compute methods act on their
     * next call.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
    public HumanResource getHumanResourceForUniqueId(long id) {
        for (HumanResource resource : this.getHumanResources()) {
            if (resource.getUniqueId()==id)
                return resource;
        }
        
        return null;
    }
    
    public MaterialResource getMaterialResourceForUniqueId(long id) {
        for (MaterialResource resource : this.getMaterialResources()) {
            if (resource.getUniqueId()==id)
                return resource;
        }
        
        return null;
    }
    
    public CostResource getCostResourceForUniqueId(long id) {
        for (CostResource resource : this.getCostResources()) {
            if (resource.getUniqueId()==id)
                return resource;
        }
        
        return null;
    }
    
    /**
     * Searches human, then material, then cost resources; the first match wins.
     */
    public Resource getResourceForUniqueId(long id) {
        Resource resource=this.getHumanResourceForUniqueId(id);
        
        if (resource==null) {
            resource=this.getMaterialResourceForUniqueId(id);
            
            if (resource==null) {
                resource=this.getCostResourceForUniqueId(id);
            }
        }
        
        return resource;
    }
    
    public Task getTaskForUniqueId(long id) {
        return this.getTaskForUniqueId(this.getRootTask(),id);
    }
    
    public Task getTaskForId(long id) {
    	return this.getTaskForId(this.getRootTask(),id);
    }
    
    /**
     * Only risks of the root's direct children that are projects are searched.
     */
    public Risk getRiskForUniqueId(long id) {
        for (Task child : this.getRootTask().getChildList()) {
            if (child.isProject()) {
                for (Risk risk : child.getRisks()) {
                    if (risk.getUniqueId()==id)
                        return risk;
                }
            }
        }
        
        return null;
    }

    /**
     * Comments of every direct child of the root are searched, whether or not it is a project;
     * deeper tasks are not.
     */
    public UserComment getCommentForUniqueId(long id) {
        for (Task child : this.getRootTask().getChildList()) {
                for (UserComment comment : child.getComments()) {
                    if (comment.getUniqueId()==id)
                        return comment;
                }
        }
        
        return null;
    }


    public Link getLinkForUniqueId(long id) {
        return this.getLinkForUniqueId(this.getRootTask(),id);
    }
    
    /**
     * Depth-first from the given task. On a match the link's owner project is set to the task that
     * holds it, so a lookup also updates the link.
     */
    public Link getLinkForUniqueId(Task root,long id) {
        for (Link link : root.getLinks()) {
            if (link.getUniqueId()==id){
            	link.setOwnerProject(root);
                return link;
            }
        }
        
        for (Task child : root.getChildList()) {
            Link link=this.getLinkForUniqueId(child,id);
            if (link!=null)
                return link;
        }
        
        return null;
    }

    /**
     * Pre-order depth-first search; the first task with that unique id is returned, or null.
     */
    private Task getTaskForUniqueId(Task root,long id) {
        if (root.getUniqueId()==id)
            return root;
        
        for (Task child : root.getChildList()) {
            Task result=this.getTaskForUniqueId(child,id);
            if (result!=null) {
                return result;
            }
        }
        return null;
    }
    
    private Task getTaskForId(Task root,long id) {
        if (root.getId()==id)
            return root;
        
        for (Task child : root.getChildList()) {
            Task result=this.getTaskForId(child,id);
            if (result!=null) {
                return result;
            }
        }
        return null;
    }
    
    
    
    /**
     * Renames only the first task found with oldId and reports whether there was one.
     */
    private boolean updateTaskId(Task root,long oldId,long newId) {
        if (root.getUniqueId()==oldId) {
            root.setUniqueId(newId);
            return true;
        }
        
        for (Task child : root.getChildList()) {
            boolean found=this.updateTaskId(child,oldId,newId);
            
            if (found)
                return true;
        }
        
        return false;
    }
    
    public Dependency getDependencyForUniqueId(long id) {
        return this.getDependencyForUniqueId(this.getRootTask(),id);
    }
    
    /**
     * Searches each task's successor dependencies, depth-first from the given task.
     */
    public Dependency getDependencyForUniqueId(Task root,long id) {
        for (Dependency dependency : root.getSuccessorDependencies()) {
            if (dependency.getUniqueId()==id)
                return dependency;
        }
        
        for (Task child : root.getChildList()) {
            Dependency dependency=this.getDependencyForUniqueId(child,id);
            
            if (dependency!=null)
                return dependency;
        }
        
        return null;
    }
    
    private boolean updateDependencyId(Task root,long oldId,long newId) {
        for (Dependency dependency : root.getSuccessorDependencies()) {
            if (dependency.getUniqueId()==oldId) {
                dependency.setUniqueId(newId);
                return true;
            }
        }
        
        for (Task child : root.getChildList()) {
            boolean found=this.updateDependencyId(child,oldId,newId);
            if (found)
                return true;
        }
        return false;
    }

    public Client getClientForUniqueId(long id) {
        for (Client client : this.getClients()) {
            if (client.getUniqueId()==id)
                return client;
        }
        
        return null;
    }    

    /**
     * Each old id renames one entity, the first found in this order: human, material and cost
     * resources, tasks, then risks, comments and links of the root's direct children,
     * dependencies, assignments by resource type, calendars, clients, contacts. A key that matches
     * nothing is ignored. Keys come in HashMap order, so when a new id is also an old id, as with
     * 5 to 6 and 6 to 7, whether one entity is renamed twice depends on that order.
     */
    public void updateUID(HashMap<Long,Long> idMap) {
    	mainFor:
        for (Long oldId : idMap.keySet()) {
            long newId=idMap.get(oldId).longValue();
            
            for (HumanResource resource : this.getHumanResources()) {
                if (resource.getUniqueId()==oldId) {
                    resource.setUniqueId(newId);
                    continue mainFor;
                }
            }
            
            for (MaterialResource resource : this.getMaterialResources()) {
                if (resource.getUniqueId()==oldId) {
                    resource.setUniqueId(newId);
                    continue mainFor;
                }
            }
            
            for (CostResource resource : this.getCostResources()) {
                if (resource.getUniqueId()==oldId) {
                    resource.setUniqueId(newId);
                    continue mainFor;
                }
            }
            
            if (updateTaskId(rootTask,oldId,newId))
                continue mainFor;
            
            for (Task child : this.getRootTask().getChildList()) {
                if (child.isProject()) {
                    for (Risk risk : child.getRisks()) {
                        if (risk.getUniqueId()==oldId) {
                            risk.setUniqueId(newId);
                            continue mainFor;
                        }
                    }
                }
            }
            
            for (Task child : this.getRootTask().getChildList()) {
                    for (UserComment comment : child.getComments()) {
                        if (comment.getUniqueId()==oldId) {
                            comment.setUniqueId(newId);
                            continue mainFor;
                        }
                    }
            }
            
            for (Task child : this.getRootTask().getChildList()) {
                if (child.isProject()) {
                        for (Link link : child.getLinks()) {
                        	if (link.getUniqueId()==oldId) {
                                link.setUniqueId(newId);
                                continue mainFor;
                            }
                        }                        
                }
            }            

            if (updateDependencyId(rootTask,oldId,newId))
                continue mainFor;
            
            for (HumanResource resource : this.getHumanResources()) {
                for (Assignment assign : resource.assignments) {
                    if (assign.getUniqueId()==oldId) {
                        assign.setUniqueId(newId);
                        continue mainFor;
                    }
                }
            }
            
            for (MaterialResource resource : this.getMaterialResources()) {
                for (Assignment assign : resource.assignments) {
                    if (assign.getUniqueId()==oldId) {
                        assign.setUniqueId(newId);
                        continue mainFor;
                    }
                }
            }
            
            for (CostResource resource : this.getCostResources()) {
                for (Assignment assign : resource.assignments) {
                    if (assign.getUniqueId()==oldId) {
                        assign.setUniqueId(newId);
                        continue mainFor;
                    }
                }
            }
            
            for (CalendarManager calendar : this.getCalendarList()) {
                if (calendar.getUniqueId()==oldId) {
                    calendar.setUniqueId(newId);
                    continue mainFor;
                }
            }
            for (Client client : this.getClients()) {
                if (client.getUniqueId()==oldId) {
                    client.setUniqueId(newId);
                    continue mainFor;
                }
            } 
            
            for (Client client : clients) {
                for (Contact contact : client.getContacts()) {
                	if (contact.getUniqueId()==oldId) {
	                 	contact.setUniqueId(newId);
	                    continue mainFor;
                	}
                }
            }            
            
        }
    }    

    /**
     * Looks through the assignments field of each resource, human resources first.
     */
    public Assignment getAssignmentForUniqueId(long id) {
        for (HumanResource resource : this.getHumanResources()) {
            for (Assignment assign : resource.assignments) {
                if (assign.getUniqueId()==id)
                    return assign;
            }
        }
        
        for (MaterialResource resource : this.getMaterialResources()) {
            for (Assignment assign : resource.assignments) {
                if (assign.getUniqueId()==id)
                    return assign;
            }
        }
        
        for (CostResource resource : this.getCostResources()) {
            for (Assignment assign : resource.assignments) {
                if (assign.getUniqueId()==id)
                    return assign;
            }
        }
        
        return null;
    }

    public CalendarManager getCalendarForUniqueId(long id) {
        for (CalendarManager calendar : this.getCalendarList()) {
            if (calendar.getUniqueId()==id)
                return calendar;
        }
        
        return null;
    }    
    
    public Contact getContactForUniqueId(long id) {
        for (Client client : clients) {
            for (Contact contact : client.getContacts()) {
                if (contact.getUniqueId()==id)
                    return contact;
            }
        }
        
        return null;
    }
    
    /**
     * Builds the combined resource list again on every call.
     */
    public ResourceRate getRateForUniqueId(long id) {
        for (Resource resource : this.getResources()) {
            for (ResourceRate rate : resource.getRates()) {
                if (rate.getUniqueId()==id)
                    return rate;
            }
        }
        
        return null;
    }
    
    public void addCompanyListener(CompanyListener listener) {
        listeners.add(CompanyListener.class,listener);
    }
    
    public void removeCompanyListener(CompanyListener listener) {
        listeners.remove(CompanyListener.class,listener);
    }
    
    // EVENTS & HANDLERS
    
    public boolean LOADING = false; 
    
    /**
     * While the public LOADING flag is true, this event and the calendarAdded,
     * currentProjectChanged, resourceAdded and clientAdded events are not sent, and neither are
     * the setChanged calls those make; the removed and moved events are sent anyway. setChanged
     * still stores its flag.
     */
    private void fireCompanyChanged() {
    	
    	if (!LOADING){
    	
	        CompanyEvent event=new CompanyEvent(this);
	        
	        EventListener list[]=listeners.getListeners(CompanyListener.class);
	        int length=list.length;
	        
	        for (int i=0;i<length;i++) {
	            ((CompanyListener)list[i]).companyChanged(event);
	        }
	        
			
		}
    }
    
    private void fireCalendarAdded(CalendarManager calendar) {
    	
    	if (!LOADING){
			
	        CompanyEvent event=new CompanyEvent(this,calendar);
	        
	        EventListener list[]=listeners.getListeners(CompanyListener.class);
	        int length=list.length;
	        
	        for (int i=0;i<length;i++) {
	            ((CompanyListener)list[i]).calendarAdded(event);
	        }    	

	        // The calendar events listener gets the same event after the company listeners.
	        if (calendarEventsListener!=null)	{		
	        	calendarEventsListener.calendarAdded(event);
	        }
	        
	        this.setChanged(true);
			
		}
    	
        
    }
    
    private void fireCalendarRemoved(CalendarManager calendar) {
        CompanyEvent event=new CompanyEvent(this,calendar);
        
        EventListener list[]=listeners.getListeners(CompanyListener.class);
        int length=list.length;
        
        for (int i=0;i<length;i++) {
            ((CompanyListener)list[i]).calendarRemoved(event);
        }
        
        if (calendarEventsListener!=null)	{		
        	calendarEventsListener.calendarRemoved(event);
        }        
        
        this.setChanged(true);
    }
    
    private void fireCurrentProjectChanged(Task project,boolean changeCompany) {
    	
    	if (!LOADING){
	        
	        CompanyEvent event=new CompanyEvent(this,project);
	        
	        EventListener list[]=listeners.getListeners(CompanyListener.class);
	        int length=list.length;
	        
	        for (int i=0;i<length;i++) {
	            ((CompanyListener)list[i]).currentProjectChanged(event);
	        }
	        
	        // The company is marked changed only when changeCompany is true.
	        if (changeCompany)
	            this.setChanged(true);
			
		}
    }
    
    private void fireResourceAdded(Resource resource,int index) {
    	
    	if (!LOADING){
    	
	        
	        CompanyEvent event=new CompanyEvent(this,resource,index);
	        
	        EventListener list[]=listeners.getListeners(CompanyListener.class);
	        int length=list.length;
	        
	        for (int i=0;i<length;i++) {
	            ((CompanyListener)list[i]).resourceAdded(event);
	        }
	        
	        this.setChanged(true);
	        
			
		}
    }
    
    private void fireResourceRemoved(Resource resource,int index) {
        CompanyEvent event=new CompanyEvent(this,resource,index);
        
        EventListener list[]=listeners.getListeners(CompanyListener.class);
        int length=list.length;
        
        for (int i=0;i<length;i++) {
            ((CompanyListener)list[i]).resourceRemoved(event);
        }
        
        this.setChanged(true);
    }
    
    private void fireResourceMoved(Resource resource,int oldIndex,int newIndex) {
        CompanyEvent event=new CompanyEvent(this,resource,oldIndex,newIndex);
        
        EventListener list[]=listeners.getListeners(CompanyListener.class);
        int length=list.length;
        
        for (int i=0;i<length;i++) {
            ((CompanyListener)list[i]).resourceMoved(event);
        }
        
        this.setChanged(true);
    }
    
    private void fireClientAdded(Client client,int index) {
    	
    	if (!LOADING){
	        
	        CompanyEvent event=new CompanyEvent(this,client,index);
	        
	        EventListener list[]=listeners.getListeners(CompanyListener.class);
	        int length=list.length;
	        
	        for (int i=0;i<length;i++) {
	            ((CompanyListener)list[i]).clientAdded(event);
	        }
	        
	        this.setChanged(true);
			
		}
    }
    
    private void fireClientRemoved(Client client,int index) {
        CompanyEvent event=new CompanyEvent(this,client,index);
        
        EventListener list[]=listeners.getListeners(CompanyListener.class);
        int length=list.length;
        
        for (int i=0;i<length;i++) {
            ((CompanyListener)list[i]).clientRemoved(event);
        }
        
        this.setChanged(true);
    }    
    
    /**
     * Created with the company as an ExtendedUndoManager; a clone shares the same instance.
     */
    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Moves the client to newIndex. Listeners see it removed from its old place and added at the
     * new one. An unknown client or an index out of range changes nothing.
     */
    public void moveClient(Client client,int newIndex) {
        int oldIndex=clients.indexOf(client);
        
        if (oldIndex!=-1 && newIndex>=0 && newIndex<clients.size()) {
            clients.remove(client);
            // The removal event fires before reinsertion and the add event after computeClientId,
            // so listeners see the client absent in between. With LOADING set, only the removal
            // event is sent.
            fireClientRemoved(client,oldIndex);
            clients.add(newIndex,client);
            computeClientId();
            fireClientAdded(client,newIndex);
        }
    }
    
    public Task getCurrentTask() {
        return currentProject;
    }

    /**
     * Any task is stored as the current project, with no check that it is a project or part of the
     * tree.
     */
    public void setCurrentTask(Task currentTask,boolean changeCompany) {
        currentProject=currentTask;
        fireCurrentProjectChanged(currentTask,changeCompany);
    }

    /**
     * Which project is current is not saved, so choosing it leaves the company unchanged.
     */
    public void setCurrentTask(Task currentTask) {
        setCurrentTask(currentTask,false);
    }
    
    // PRIVATE : CLASSES
    
    private class CalendarHandler implements CalendarManagerListener, Serializable {
        private static final long serialVersionUID = 1L;
        
        public void dayWorkingPatternChanged(CalendarManagerEvent event) {
        }
        
        public void calendarChanged(CalendarManagerEvent event) {
            rootTask.setProjectDirty();
        }
        
        public void nameChanged(CalendarManagerEvent event) {
        }
    }
    
    
	/**
	 * Shallow copy: lists, tasks, calendars, managers and calendarCache are shared with the
	 * original, and calendarHandler stays the instance bound to the original company. Only the
	 * listener list is new and empty.
	 */
	@Override
    public Object clone() {
        try {
            Company clone=(Company)super.clone();
            clone.listeners=new EventListenerList();
            return clone;
        } catch (CloneNotSupportedException e) {
            LOGGER.logException("Error cloning company:",e);
            throw new InternalError(e.toString());
        }
    }    
    
    public ConflictManager getConflictManager() {
        return conflictManager;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }    
    
    /**
     * Registers the task and its whole subtree in keysToUID, failing on a duplicate, and returns
     * the largest unique id seen, starting from maxId; writeTaskId is passed down unchanged.
     */
    private long writeTasksIDs(Hashtable<Long,UniqueId> keysToUID, Task task,long maxId,boolean writeTaskId){
    	long crtMax=(task.getUniqueId()>maxId)?task.getUniqueId():maxId;
 		
        Company.addUniqueId(keysToUID,task);    
        
        for (Task child : task.getChildList()) {
        	long crt=writeTasksIDs(keysToUID,child,crtMax,writeTaskId);
        	
        	if(crt>crtMax)
        		crtMax=crt;
        }
        
        return crtMax;
    }
    
    /**
     * Hashtable.put returns the previous entry for the key, so a second entity with the same
     * unique id throws with both entities in the message.
     */
    public static void addUniqueId(Hashtable<Long,UniqueId> keysToUID,UniqueId entity) {
        UniqueId found=keysToUID.put(new Long(entity.getUniqueId()),entity);
        if (found!=null)
            throw new RuntimeException("Duplicate UID: "+entity.getUniqueId()+"; "+found+"; "+entity);
    }
    
    /**
     * All entity kinds share one table, so unique ids must differ across kinds and not only within
     * one. It registers the task tree, risks and links of the root's project children, comments of
     * its non-empty children, human resources with their rates and assignments, material and cost
     * resources, clients with contacts, and calendars. The root is always registered, so the
     * result is at least its unique id.
     */
    public long checkUIDs() {
    	Company company=this;
        Hashtable<Long,UniqueId> keysToUID=new Hashtable<Long,UniqueId>();
  
        long maxID = writeTasksIDs(keysToUID,company.getRootTask(),Long.MIN_VALUE,false);
        
        for (Task child : company.getRootTask().getChildList()) {
            if (child.isProject()) {
                for (Risk risk : child.getRisks()) {
                    Company.addUniqueId(keysToUID,risk);
                    maxID = (risk.getUniqueId()>maxID) ? risk.getUniqueId():maxID;
                }
            }
        }
         
        for (Task child : company.getRootTask().getChildList()) {
        	if (!child.isEmpty()) {
        		for (UserComment comment : child.getComments()) {
        			Company.addUniqueId(keysToUID,comment);
        			maxID = (comment.getUniqueId()>maxID) ? comment.getUniqueId():maxID;
        		}
        	}
        }
        
        for (Task child : company.getRootTask().getChildList()) {
        	if (child.isProject()) {
        		for (Link link : child.getLinks()) {
        			Company.addUniqueId(keysToUID,link);
        			maxID = (link.getUniqueId()>maxID) ? link.getUniqueId():maxID;
        		}
        	}
        }
        
        for (HumanResource resource : company.getHumanResources()) {
            Company.addUniqueId(keysToUID,resource);
            maxID = (resource.getUniqueId()>maxID) ? resource.getUniqueId():maxID;
            for (ResourceRate rate : resource.getRates()) {
                Company.addUniqueId(keysToUID,rate);               
                maxID = (rate.getUniqueId()>maxID) ? rate.getUniqueId():maxID;
            }
            
            for (Assignment assignment : resource.getAssignments()) {
                Company.addUniqueId(keysToUID,assignment);
                maxID = (assignment.getUniqueId()>maxID) ? assignment.getUniqueId():maxID;
            }
        }
            
        for (Resource resource : company.getMaterialResources()) {
            Company.addUniqueId(keysToUID,resource);
            maxID = (resource.getUniqueId()>maxID) ? resource.getUniqueId():maxID;
        }
            
        for (Resource resource : company.getCostResources()) {
            Company.addUniqueId(keysToUID,resource);
            maxID = (resource.getUniqueId()>maxID) ? resource.getUniqueId():maxID;
        }            

        for (Client client : company.getClients()) {
            Company.addUniqueId(keysToUID,client);
            maxID = (client.getUniqueId()>maxID) ? client.getUniqueId():maxID;
            for (Contact contact: client.getContacts()) {
        		Company.addUniqueId(keysToUID,contact);
        		maxID = (contact.getUniqueId()>maxID) ? contact.getUniqueId():maxID;
        	}
        }
        
        for(CalendarManager calendar: company.getCalendarList()) {
     		Company.addUniqueId(keysToUID,calendar);         
     		maxID = (calendar.getUniqueId()>maxID) ? calendar.getUniqueId():maxID;
     	} 
     	
     	return maxID;
    }

	public void setUsers(List<User> userList) {
		this.userList=userList;
	}
 
	public List<User> getUsers() {
		return userList;
	}
    
	/**
	 * Returns null when the user list was never set or holds no match.
	 */
	public User getUser(long uniqueId){
		if(userList!=null){
			for(User user:userList){
				if(user.getUniqueId()==uniqueId)
					return user;
			}
		}
		
		return null;
	}    

	/**
	 * Drops the first element of the list that getProjectTaskList returns; an empty list is
	 * returned as it is.
	 */
	public List<Task> getProjects() {
		List<Task> projects=rootTask.getProjectTaskList();
		if(projects.size()>0)
			projects.remove(0);
		
		return projects;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}	
	
	public FieldManager getFieldManager(){
		return fieldManager;
	}

	public TaskListener getTasksEventsListener() {
		return tasksEventsListener;
	}

	/**
	 * setCompany is called on the root again after the listener is stored.
	 */
	public void setTasksEventsListener(TaskListener taskListener) {
		this.tasksEventsListener = taskListener;
		this.getRootTask().setCompany(this);
	}

	/**
	 * Moves every current resource from the old listener to the new one and swaps the company
	 * listener registration too; resources added later get it in addResource.
	 */
	public void setResourceManagerListener(ResourceManagerListener resourceListener) {
		List<Resource> resources=getResources();
		for(Resource resource:resources){
			resource.removeResourceListener(this.resourceManagerListener);
			resource.addResourceListener(resourceListener);
		}
		
		if(this.resourceManagerListener!=null)
			removeCompanyListener(this.resourceManagerListener);
		
		this.resourceManagerListener = resourceListener;
		addCompanyListener(this.resourceManagerListener);
	}

	public ResourceManagerListener getResourceListener() {
		return resourceManagerListener;
	}
    
	/**
	 * Set when the object is created; setCreationTime overwrites it.
	 */
	private Long creationTime=System.currentTimeMillis();
	
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public CalendarListener getCalendarEventsListener() {
		return calendarEventsListener;
	}

	/**
	 * Adds the listener to every calendar now in the list, and addCalendarManager adds it to later
	 * ones. A listener set before is not removed from the calendars, and null only clears the
	 * field.
	 */
	public void setCalendarEventsListener(CalendarListener calendarEventsListener) {
		this.calendarEventsListener = calendarEventsListener;
		if (calendarEventsListener!=null){
			for(CalendarManager calendar:calendarList)	{
				calendar.addCalendarManagerListener(calendarEventsListener);
			}       	
		}		
	}
	
	/**
	 * Only stored and reported here; true by default.
	 */
	private boolean limitsChecknabled=true;

	public void deactivateLimitsCheck(){
		setLimitsChecknabled(false);
	}
	
	public void activateLimitsCheck(){
		setLimitsChecknabled(true);
	}


	public boolean isLimitsChecknabled() {
		return limitsChecknabled;
	}
	
	public void setLimitsChecknabled(boolean limitsChecknabled) {
		this.limitsChecknabled = limitsChecknabled;
	}
}
