/*
 * Models a company's schedule: a root task tree, resources, clients and calendars that are all
 * owned by this object, plus an undo manager and a conflict manager. The constructor builds the
 * default calendars, anchors the root task at the first working time of today, and then sets the
 * start date. computeCriticalPath resets critical marks over the task tree and then walks it
 * depth-first. Leaf tasks take their latest allowed dates from successor dependencies, constraints
 * and deadlines, and those dates are pushed back onto predecessor dependencies. The pass runs only
 * while the loaded flag is set; calendarCache is reused across the whole pass as scratch space.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.Common;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.core.conflict.ConflictManager;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ExtendedUndoManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.UndoManager;

/**
 * Company is the highest level access point to the data structure. It gather together all data
 * about a company: its tasks, its resources, its calendars, its clients...
 *  
 */

public class Company implements Serializable, Cloneable {
  
  public static final int NONE = 0;
  
  public static final int SINGLE = 1;
  
  public static final int MULTI = 2;
  
  /**
   * Only stored and returned here; nothing in this class reads it.
   */
  private boolean showCriticalPath = false;
    
  /**
   * Set by setStartDate and setCalendarManager and read through isChanged.
   */
  private boolean changed;
  /**
   * Gates computeCriticalPath and computeClientId, so both do nothing until setLoaded(true) is
   * called, including during construction.
   */
  private boolean loaded;
  private boolean forcedWorking;
  
  
  private CalendarManager calendarManager; 
    
  /** All tasks of the company */
  private Task rootTask;
  
  /** All calendar managers of the company */
  private List<CalendarManager> calendarList;
  private List<Resource> resources;
  private List<Resource> humanResources;
  private List<Client> clients;
  private ConflictManager conflictManager;
  private UndoManager undoManager;

  /**
   * Static, so this one Calendar instance is shared by every Company; setStartDate uses it as
   * scratch.
   */
  private static final Calendar c = Calendar.getInstance();
  /**
   * Per-instance scratch calendar, overwritten by the constructor and by every step of the
   * critical-path pass, so its value never carries over between calls.
   */
  private Calendar calendarCache;

  public boolean LOADING = false;
  
  private Task currentTask;

  public Company() {
    this(new Task(I18nTexts.I18N_RP.getString("project")));
  }
  
  /**
   * Create a new Company
   * @param root the root task of the company 
   */
  private Company(Task root) {
    // The collections are created before the calendars are added, because addCalendarManager
    // appends to calendarList and renumbers it.
    this.undoManager = new ExtendedUndoManager();
    this.calendarCache = Calendar.getInstance();
    this.resources = new LinkedList<Resource>();
    this.humanResources = new LinkedList<Resource>();
    this.clients = new LinkedList<Client>();
    this.calendarList = new LinkedList<CalendarManager>();
    this.conflictManager = new ConflictManager();

    rootTask = root;
    
    // The standard calendar is added first and the full-time calendar second, so computeCalendarId
    // gives them ids 0 and 1.
    calendarManager = CalendarManager.createStandardCalendarInstance();
    addCalendarManager(calendarManager);
    addCalendarManager(CalendarManager.createFullTimeCalendarInstance());

    CalendarManager.setToDayStartTime(calendarCache);
    
    // init dates
    calendarManager.getFirstTime(calendarCache, true, Long.MAX_VALUE);

    // set root task constraints, startDate, endDate and update current date
    rootTask.setCompany(this);
    // Calendar.getTime returns a new Date on each call, so the constraint and the start date do
    // not share a Date object.
    rootTask.constraint = new SNET(calendarCache.getTime());
    rootTask.startDate = calendarCache.getTime();
    TaskPlanner.computeEndDate(rootTask);
    
    // update current project to root project
    currentTask = rootTask;
    // loaded is still false at this point, so the computeCriticalPath call inside setStartDate
    // does nothing.
    setStartDate(calendarCache.getTime());
    // Replaces the resources list with an empty one; no WORK resources are added to
    // humanResources.
    setResources(new LinkedList<Resource>());

  }
  
  /**
   * The given date moves the root start only when the project has no non-empty child; in every
   * case the company is marked changed and the critical path is recomputed.
   */
  public void setStartDate(Date date) {
    // reset calendar
    c.setTime(date);
    if (rootTask.getFirstNonEmptyChild()==null) {
      // this project is empty (except the root task);
      rootTask.startDate = c.getTime();
      TaskPlanner.computeEndDate(rootTask);
      
    }
    changed = true;
    
    
    // update the critical path
    computeCriticalPath();
  }

  public boolean isForcedWorking() {
    return forcedWorking;
  }

  public void setForcedWorking(boolean forcedWorking) {
    this.forcedWorking = forcedWorking;
  }
  
  public UndoManager getUndoManager() {
    return undoManager;
  }
  
  /**
   * Return a Resource of the company matching with given id
   * @param id the id to check
   * @return a Resource matching with the given id or null if not found
   */
  public Resource getResourceForId(long id) {
    // iterate on all resources
    Iterator<Resource> it = resources.iterator();
    while (it.hasNext()) {
      Resource r = (Resource) it.next();
      if (r.getUniqueID().longValue()==id) {
        return r;
      }
    }
    return null;
  }
  
  public CalendarManager getCalendarManager() {
    return calendarManager;
  }
  
  public void setCalendarManager(CalendarManager cm) {
    CalendarManager oldCalendarManager = this.calendarManager;
    this.calendarManager = cm;
    setChanged(true);
  }

  public List<CalendarManager> getCalendarList() {
    return calendarList;
  }
  /**
   * Starts from a fresh list and adds each calendar through addCalendarManager, so every calendar
   * gets this owner and ids are renumbered from 0. Calendars that were in the old list keep
   * whatever owner they had.
   */
  public void setCalendars(List<CalendarManager> calendars) {
    calendarList = new LinkedList<CalendarManager>();
    for (CalendarManager cm : calendars) {
      addCalendarManager(cm);
    }
  }
  
  public void addCalendars(List<CalendarManager> calendars) {
    for (CalendarManager instance : calendars) {
      addCalendarManager(instance);
    }
  }
  
    
  /**
   * Appending and then renumbering keeps each calendar's id equal to its position in calendarList.
   */
  public void addCalendarManager(CalendarManager calendar) {
    calendarList.add(calendar);
    calendar.setOwner(this);
    computeCalendarId();
  }
  
  /**
   * Renumbers the remaining calendars and then clears the owner. If the calendar was not in the
   * list, the list is unchanged but its owner is still cleared.
   */
  public void removeCalendarManager(CalendarManager calendar) {
    calendarList.remove(calendar);
    computeCalendarId();
    
    calendar.setOwner(null);
  }
  
  /**
   * Ids are positions starting at 0, for example [standard, full-time, custom] gives 0, 1 and 2.
   */
  private void computeCalendarId() {
    long id = 0;
    for (CalendarManager aCal : calendarList) {
      aCal.setId(id++);
    }
  }
  
  
  /**
   * Clearing loaded for the duration of the pass makes any nested call to this method return at
   * once. If the pass throws, loaded stays false until setLoaded(true) is called again.
   */
  public void computeCriticalPath() {
    if ( loaded) {
      loaded = false;
      resetCriticalPath(getRootTask());
      computeTreeSlack(getRootTask());
      loaded = true;
    }
  }
  
  /**
   * Clears the criticalAlgPassed marks and the critical dates on successor dependencies for every
   * non-empty task. Critical flags and dates are cleared on leaves only; parents get new values
   * later in computeSlack.
   */
  private void resetCriticalPath(Task t) {
    if (! t.isEmpty() ) {
      t.criticalAlgPassed = false;
      Iterator<Dependency> it = t.getSuccessorDependencies().iterator();
      while (it.hasNext()) {
        Dependency dep = it.next();
        dep.setCriticalDate(null);
      }
      if (t.isLeaf()) {
        t.setCritical(false);
        t.setCriticalDateForEndDate(null);
        t.setCriticalDateForStartDate(null);
      } else {
        Iterator<Task> iter = t.getChildList().iterator();
        while (iter.hasNext()) {
          Task p = iter.next();
          resetCriticalPath(p);
        }
      }
    }
 }
  
  private void isCritical(Task p, long planedSlackLimit) {
  }
  
  
  /**
   * Tasks already marked criticalAlgPassed are skipped, because computeSlack may already have
   * reached them through successor dependencies.
   */
  private void computeTreeSlack(Task t) {
    if (t.isEmpty()) return;
    
    if (t.criticalAlgPassed) {
      return;
    }
    
    if (t.isLeaf()) {
     computeSlack(t);
    } else {
      // run the reccursion on childs 
      Iterator<Task> iter = t.getChildList().iterator();
      while (iter.hasNext()) {
        Task p = iter.next();
        // For a parent, the first computeSlack(t) in this loop recurses over all of its children
        // and marks t as passed, so later iterations return at once.
        computeTreeSlack(p);
        computeSlack(t);
       
      }
    }
  }
  
  /**
   * The argument is ignored; the slack limit and the critical flag always refer to the current
   * task.
   */
  private Task getReferenceProject(Task t) {
    return currentTask;
  }
  

  /**
   * Marks t as processed and gives each predecessor dependency a critical date. Types 0 and 1 are
   * based on t's critical start date and all other types on its critical end date. A nonzero delay
   * is applied by advancing working time on t's calendar with the negated delay.
   */
  public void setPrecessorsDependenciesCriticalDate(Task t) {
    t.criticalAlgPassed = true;
    CalendarManager cm = t.getUsedCalendar();
    Iterator<Dependency> iter = t.getPredecessorDependencies().iterator();
    while (iter.hasNext()) {
      Dependency dep = iter.next();
      int type = dep.getType();
      dep.setCriticalDate(t.getCriticalDateForStartDate());
      // dependency types 0 and 1 are measured from the critical start date
      if (type == 0 ||
          type == 1) {
        if (dep.getTaskDelay()==0) {
          dep.setCriticalDate(t.getCriticalDateForStartDate());
        } else {
          RemainingDuration rem = new RemainingDuration(-dep.getTaskDelay()); 
          calendarCache.setTimeInMillis(t.getCriticalDateForStartDate().getTime());
          cm.advanceWorking(calendarCache, rem, 0);
          dep.setCriticalDate(new Date(rem.getEndMilis()));
        }
      } else {
        if (dep.getTaskDelay()==0) {
          dep.setCriticalDate(t.getCriticalDateForEndDate());
        } else {
          RemainingDuration rem = new RemainingDuration(-dep.getTaskDelay()); 
          calendarCache.setTimeInMillis(t.getCriticalDateForEndDate().getTime());
          cm.advanceWorking(calendarCache, rem, 0);
          dep.setCriticalDate(new Date(rem.getEndMilis()));
          
        }
      }
    }
  }

 /**
  * Needs t's successor tasks to be processed first: it calls computeSlack on each of them and then
  * reads the critical dates that they set on their incoming dependencies.
  */
 private void computeSlack(Task t) {
   if (t.getDuration()<0) {
     throw new RuntimeException("Invalid task duration on task: "+t);
   }
   if (t.criticalAlgPassed) return;
   // A task that is 100% complete is pinned to the project finish on both critical dates and is
   // never marked critical.
   if (t.getCompletion()>=100) {
     t.setCriticalDateForStartDate(t.getProjectTask().getFinish());
     t.setCriticalDateForEndDate(t.getProjectTask().getFinish());
     t.setCritical(false);
     setPrecessorsDependenciesCriticalDate(t);
     return;
   }
   
   if (! t.isLeaf()) {
     // A parent's critical start and end are the earliest of its non-empty children's critical
     // dates, capped at the project finish. Its slack is the smallest child slack, or
     // Long.MAX_VALUE when no child is non-empty.
     long min = t.getProjectTask().getFinish().getTime();
     
     long min2 = t.getProjectTask().getFinish().getTime();
     
     long minSlack = Long.MAX_VALUE;
     Task p;
     Iterator<Task> iter = t.getChildList().iterator();
     while (iter.hasNext()) {
       p = iter.next();
       computeTreeSlack(p);
       if (!p.isEmpty() && p.totalSlack<minSlack) 
         minSlack = p.totalSlack;
       if (p!=null && !p.isEmpty()) {
         
         
         if (p.getCriticalDateForStartDate()!=null && p.getCriticalDateForStartDate().getTime()<min)
           min = p.getCriticalDateForStartDate().getTime();
         if (p.getCriticalDateForEndDate()!=null && p.getCriticalDateForEndDate().getTime()<min2)
           min2 = p.getCriticalDateForEndDate().getTime();
       }
     }
     t.setCriticalDateForStartDate(new Date(min));
     t.setCriticalDateForEndDate(new Date(min2));
     t.setCritical(false);
     t.totalSlack = minSlack;
     setPrecessorsDependenciesCriticalDate(t);
     return;
   }
   
   
   // a task
   // Start analysed Task
   long min = t.getProjectTask().getFinish().getTime();

   long min2 = t.getProjectTask().getFinish().getTime();
   
   
   // propagate slack from successors tasks
   Iterator<Dependency> iter = t.getSuccessorDependencies().iterator();
   while (iter.hasNext()) {
     Dependency dep = iter.next();
     computeSlack(dep.getSuccessor());
     // Valid only because computeSlack on the successor has just run
     // setPrecessorsDependenciesCriticalDate, which sets a date on this dependency.
     long dateDep = dep.getCriticalDate().getTime();
     // Dependencies with an end outside the current task's subtree still trigger the recursive
     // computation, but their dates are ignored.
     if (criticalPathValidDep(dep)) {
       int type = dep.getType();
       if (type == 0 || type == 3) {
         if (dateDep < min) {
           min = dateDep;
         }
       } else {
         if (dateDep < min2) {
           min2 = dateDep;
         }
       }
     }
   }
   
   // Successor dependencies of enclosing summary tasks also constrain this leaf, up to but not
   // including the nearest project task.
   Task parent = t.getParent();
   while (parent!=null && ! parent.isProject()) {
     // get slack of successor
     iter = parent.getSuccessorDependencies().iterator();
     while (iter.hasNext()) {
       Dependency dep = iter.next();
       if (dep.getCriticalDate() == null)
         computeSlack(dep.getSuccessor());
       long dateDep = dep.getCriticalDate().getTime();       
       if (criticalPathValidDep(dep)) {
         int type = dep.getType();
         if (type == 0 || type == 3) {
           if (dateDep < min) { 
             min = dateDep;
           }
         } else {
           if (dateDep < min2) {
             min2 = dateDep;
           }
         }
       }
     }  
     parent = parent.getParent();
   }
   
   // then use restricted date
   long restriction = 0;
   CalendarManager cm = t.getUsedCalendar();
   // get finish restriction
   Constraint c = t.getConstraint();
   // An FNLT or MFO date caps the end bound, for example min=Friday with an FNLT on Thursday gives
   // Thursday. A deadline lowers the bound further when it is earlier.
   long cd = min;
   if (c instanceof FNLT) {
     // take date restriction
     cd = c.getDate().getTime();
   } else 
     if (c instanceof MFO) {
     cd = c.getDate().getTime();
   } 
   cd = min<cd? min:cd;

   Date d = t.getDeadlineDate();
   if (d!=null) {
     cd = cd<d.getTime()? cd:d.getTime();
   }    
   
   calendarCache.setTimeInMillis(cd);
   Task reference = getReferenceProject(t);
   // The bound is shifted through convertToWorkingTime using the current task's critical slack
   // limit. Milestones pass false for advanceWhenNotStarted.
   RemainingDuration rem = new RemainingDuration(
       reference.getCriticalSlackLimit());
   boolean advanceWhenNotStarted = true; 
   if (t.isMilestone()) advanceWhenNotStarted = false;
   cm.convertToWorkingTime(calendarCache,rem,advanceWhenNotStarted);
   
   long min3 = rem.getEndMilis();
   t.setCriticalDateForEndDate(new Date(min3));
   
   long t1 = Math.abs(t.getFinish().getTime()-min3);
   // restriction is still 0 here, so when the finish equals the critical end the end slack is
   // zero.
   long criticalEndSlack = restriction;
   // 604800000 ms is one week
   if (t.getFinish().getTime()<min3) { // critical time is after
     if (t1<=604800000L) {
       criticalEndSlack = cm.getDuration(t.getFinish(),t.getCriticalDateForEndDate(),true);
     } else {
       criticalEndSlack = cm.getDurationQuickAndBuggy(t.getFinish(),t.getCriticalDateForEndDate(),true);
     }
   } else if (t.getFinish().getTime()>min3) { // critical time is before
     if (t1<=604800000L) {
       criticalEndSlack = -cm.getDuration(t.getCriticalDateForEndDate(),t.getFinish(),true);
     } else {
       criticalEndSlack = -cm.getDurationQuickAndBuggy(t.getCriticalDateForEndDate(),t.getFinish(),true);
     }
   } 
   

   // set max time for end date
   calendarCache.setTimeInMillis(t.getCriticalDateForEndDate().getTime());
   // Moving back by the task duration from the critical end gives the latest start that still
   // meets it; min2 then keeps the earlier of this and the successor start bound.
   rem = new RemainingDuration(-t.getDuration());
   cm.convertToWorkingTime(calendarCache,rem,! t.isMilestone());
   long n = rem.getEndMilis();
   
   

   min2 = n<min2? n:min2;
   
   // get start restriction
   c = t.getConstraint();
   // An SNLT or MSO date caps the start; without either, the cap is the project finish.
   if (c instanceof SNLT) {
     // take date restriction
     cd = c.getDate().getTime();
   } else 
     if (c instanceof MSO) {
     cd = c.getDate().getTime();
   } else {
     cd = t.getProjectTask().getFinish().getTime();
   }

   
   cd = min2<cd? min2:cd;
   

   t.setCriticalDateForStartDate(new Date(cd));

   // firstDate and lastDate order the start date and the critical start so that the duration is
   // measured forward; the sign is restored below.
   Date firstDate = new Date(cd);
   Date lastDate = new Date(cd);
   if (t.getStartDate().getTime()<cd) {
     firstDate = t.getStartDate();
   } else {
     lastDate = t.getStartDate();
   }
   t1 = Math.abs(t.getFinish().getTime()-min3);
   // The choice between the two duration methods reuses the finish-to-critical-end gap, not the
   // start gap.
   if (t1<=604800000L)
     restriction = cm.getDuration(firstDate,lastDate,true);
   else {
     restriction = cm.getDurationQuickAndBuggy(firstDate,lastDate,true);
   }
   if (t.getStartDate().getTime()>=cd) {
     restriction = - restriction;
   }
   // A task that has started and begins before its critical start has its critical start moved to
   // the project finish.
   if (t.completion>0 && t.getStartDate().getTime()<cd) 
     t.setCriticalDateForStartDate(t.getProjectTask().getFinish());
   
     
   // Total slack is the smaller of the end slack and the start slack.
   t.totalSlack = criticalEndSlack<restriction? criticalEndSlack:restriction;

   // Truncates to whole seconds toward zero after the decrement, for example 2500 becomes 2000,
   // -1500 becomes -1000, and -1999 becomes -2000.
   if (t.totalSlack < 0) {
     t.totalSlack--;
   }
   t.totalSlack = t.totalSlack / 1000 * 1000;
   Task referenceProject = getReferenceProject(t);
   // A task is critical when its slack is at or below the current task's critical slack limit, so
   // a limit of 0 marks zero and negative slack.
   t.setCritical(t.totalSlack<=referenceProject.getCriticalSlackLimit());

   setPrecessorsDependenciesCriticalDate(t);
   return;
 }
 
 /**
  * True only when both the predecessor and the successor return true from
  * isDescendent(currentTask).
  */
 private boolean criticalPathValidDep(Dependency dep) {
   if (dep.getSuccessor().isDescendent(currentTask) && 
       dep.getPredecessor().isDescendent(currentTask)) return true;
   return false;
 }

  /**
   * @return Returns the showCriticalPath.
   */
  public boolean isShowCriticalPath() {
    return showCriticalPath;
  }
  /**
   * @param showCriticalPath
   *          The showCriticalPath to set.
   */
  public void setShowCriticalPath(boolean showCriticalPath) {
    this.showCriticalPath = showCriticalPath;
  }
  /**
   * @return Returns the rootTask.
   */
  public Task getRootTask() {
    return rootTask;
  }
  /**
   * @param rootTask
   *          The rootTask to set.
   */
  public void setRootTask(Task rootTask) throws Exception {
    // Only the root, its company link and the current task change; dates and the critical path are
    // not recomputed here.
    this.rootTask = rootTask;
    rootTask.setCompany(this);
    currentTask = rootTask;
  }
  
  /**
   * Appends at the end and adds WORK resources to humanResources. It returns the new resource
   * count, for example 4 after adding to three resources.
   */
  public int addResource(Resource res) {
    addResource(getResourcesNumber(),res);
    if (res.getType().equals(Resource.WORK)) humanResources.add(res);
    return getResourcesNumber();
  }

  /**
   * Updates only resources and the owner; only the one-argument overload keeps humanResources in
   * step.
   */
  public void addResource(int index, Resource res) {
    resources.add(index,res);
    res.setOwner(this);
  }
  
  public int getClientsNumber() {
    return clients.size();
  }

  public void addClient(Client  client) {
    addClient(getClientsNumber(), client);
  }
  
  /**
   * Client ids are renumbered from 1 after each insert, but only once loaded is true.
   */
  public void addClient(int index, Client client) {
    clients.add(index,client);
    client.setOwner(this);
    computeClientId();
  }
  
  /**
   * Removes the client from the list, clears it from every project task that references it, and
   * then renumbers the remaining clients.
   */
  public void removeClient(Client  client) {
    int index = clients.indexOf(client);

    
    // remove client from clients list
    clients.remove(client);
    
    // remove that client from all tasks that uses it
    removeClient(rootTask, client);
    
    // update client id
    computeClientId();
  
  }
  
  
    
  /**
   * Only project tasks are checked, and recursion follows getProjectChildAt, so only project
   * children are visited.
   */
  public void removeClient(Task task, Client client){
    if (task.isProject()) {
      if (task.getClient()!=null && task.getClient().equals(client))
        task.setClient(null);
    }
    for (int i=0; i<task.getProjectChildNumber();i++) {
      removeClient(task.getProjectChildAt(i), client);
    }
  }

  public Client getClientAt(int i) {
    return (Client) clients.get(i);
  }
  
  public Resource getResourceAt(int i) {
    return (Resource) resources.get(i); 
  }

  public Resource getHumanResourceAt(int i) {
    return (Resource) humanResources.get(i); 
  }

  public int getClientIndex(Client client) {
    return clients.indexOf(client);
  }
  public int getResourceIndex(Resource resource) {
    return resources.indexOf(resource);
  }
  public int getHumanResourceIndex(Resource resource) {
    return humanResources.indexOf(resource);
  }
  
  /**
   * Returns the live list, not a copy; getNonEmptyClients builds a new list instead.
   */
  public List<Client> getClients() {
    return clients;
  }
  public List<Client> getNonEmptyClients() {
    List<Client> nonEmptyClients = new LinkedList<Client>();
    for (Client c : clients) {
      if (! c.isEmpty()) nonEmptyClients.add(c);
    }
    return nonEmptyClients;
  }
  public List<Resource> getResources() {
    return resources;
  }
  public List<Resource> getHumanResources() {
    return humanResources;
  }
  /**
   * Keeps the given list itself and appends its WORK resources to humanResources without clearing
   * what is already there.
   */
  public void setResources(List<Resource> resources) {
    this.resources = resources;
    for (Resource res : resources) {
      if (res.getType().equals(Resource.WORK)) 
        humanResources.add(res);
    }
  }
  /**
   * Appends to the existing list; WORK resources also go into humanResources.
   */
  public void addResources(List<Resource> resources) {
    this.resources.addAll(resources);
    for (Resource res : resources) {
      if (res.getType().equals(Resource.WORK)) 
        humanResources.add(res);
    }
  }
  public void setClients(List<Client> clients) {
    this.clients = clients;
  }
  public List<Resource> getNonEmptyResources() {
    List<Resource> nonEmptyResources = new LinkedList<Resource>();
    for (Resource r : resources) {
      if (! r.isEmpty()) nonEmptyResources.add(r);
    }
    return nonEmptyResources;
  }
  
  public List<Resource> getNonEmptyHumanResources() {
    List<Resource> nonEmptyResources = new LinkedList<Resource>();
    for (Resource r : humanResources) {
      if (! r.isEmpty()) nonEmptyResources.add(r);
    }
    return nonEmptyResources;
  }
  
  public int getResourcesNumber() {
    return resources.size();
  }

  public int getHumanResourcesNumber() {
    return humanResources.size();
  }

  /**
   * Ids start at 1 in list order, for example [A, B] gives 1 and 2.
   */
  public void computeClientId() {
    if (loaded) {
      long id = 1;
      for (Client c : clients) {
        c.setId(id++);
      }
    }
  }
  
  /**
   * Removes only the empty clients after the last non-empty one, from the end backwards, so the
   * indexes that remain stay valid. For example [A, empty, B, empty, empty] removes indexes 4 and
   * 3, keeps the empty client at index 1, and returns the two removed clients in their original
   * order.
   */
  public List<Client> removeEmptyClients() {
    Client[] clientArray = (Client[]) clients.toArray(new Client[0]);
    int n = clientArray.length;
    
    List<Client> removedClients = new LinkedList<Client>();

    int i,m=-1;
    
    for (i=0; i<n; i++) {
      if (! clientArray[i].isEmpty()) m = i;
    }
    
    // An empty list gives n=0 and m=-1, so nothing is removed; the same holds when the last client
    // is non-empty.
    if (n-1>m) {
      for (i=n-1; i>m; i--) {
        Client cli = getClientAt(i);
        removedClients.add(0,cli);
        removeClient(cli);
      }
    }
    return removedClients;
  }
    
  /**
   * Builds a new list of per-resource clones; createTransient is passed on to each Resource.clone
   * call.
   */
  public static List<Resource> cloneResources(List<Resource> resources, boolean createTransient) {
    List<Resource> newList = new LinkedList<Resource>();
    for (Resource res : resources) {
      newList.add((Resource)res.clone(createTransient));
    }
    return newList;
  }
  public static List<Client> cloneClients(List<Client> clients) {
    List<Client> newList = new LinkedList<Client>();
    for (Client cli : clients) {
      newList.add((Client)cli.clone());
    }
    return newList;
  }

  /**
   * @return Returns the changed.
   */
  public boolean isChanged() {
    return changed;
  }
  /**
   * @param changed The changed to set.
   */
  public void setChanged(boolean changed) {
    this.changed = changed;
  }
  /**
   * @return Returns the loaded.
   */
  public boolean isLoaded() {
    return loaded;
  }
  /**
   * @param loaded The loaded to set.
   */
  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }


  public Resource getResourceForUniqueId(long uniqueId) {
    Iterator<Resource> iter = getResources().iterator();
    while (iter.hasNext()) {
      Resource res = iter.next();
      if (res.getUniqueID().longValue() == uniqueId)
        return res;
    }
    return null;
  }

  public Task getTaskForUniqueId(long uniqueId) {
    return getTaskForUniqueId(getRootTask(),uniqueId);
  }
  
  /**
   * Depth-first pre-order search that returns the first task in the subtree whose unique ID
   * matches, or null when none does.
   */
  public Task getTaskForUniqueId(Task task, long uniqueId) {
    if (task.getUniqueID().longValue() == uniqueId)
      return task;

    List<Task> childList = task.getChildList();
    Iterator<Task> iter = childList.iterator();
    while (iter.hasNext()) {
      Task child = iter.next();
      Task taskChild = getTaskForUniqueId(child, uniqueId);
      if (taskChild!=null) return taskChild;
    }
    return null;
  }

  public Dependency getDependencyForUniqueId(long uniqueId) {
    return getDependencyForUniqueId(getRootTask(),uniqueId);
  }
  
  /**
   * Searches the successor dependencies of each task in the subtree, in depth-first order, so each
   * dependency is found from its predecessor side.
   */
  public Dependency getDependencyForUniqueId(Task task, long uniqueId) {
    Iterator<Dependency> iter = task.getSuccessorDependencies().iterator();
    while (iter.hasNext()) {
      Dependency dep = iter.next();
      if (dep.getUniqueID().longValue() == uniqueId)
        return dep;
    }
    List<Task> childList = task.getChildList();
    Iterator<Task> iter2 = childList.iterator();
    while (iter2.hasNext()) {
      Task child = iter2.next();
      Dependency depChild = getDependencyForUniqueId(child, uniqueId);
      if (depChild!=null) return depChild;
    }
    return null;
  }


  public Client getClientForUniqueId(long uniqueId) {
    Iterator<Client> iter = getClients().iterator();
    while (iter.hasNext()) {
      Client client = iter.next();
      if (client.getUniqueID().longValue() == uniqueId)
        return client;
    }
    return null;
  }

  /**
   * Looks only at assignments listed on resources in this company's resources list, in list order.
   */
  public Assignment getAssignmentForUniqueId(long uniqueId) {
    Resource resource;
    Iterator<Assignment> iter;
    for (Iterator<Resource> it=getResources().iterator(); it.hasNext();) {
      resource = it.next();
      for (iter = resource.assignments.iterator(); iter.hasNext();) {
        Assignment a = iter.next();
        if (a.getUniqueID().longValue() == uniqueId) {
          return a;
        }
      }
    }
    return null;
  }
  
  public CalendarManager getCalendarForUniqueId(long uniqueId) {
    Iterator<CalendarManager> iter = getCalendarList().iterator();
    while (iter.hasNext()) {
      CalendarManager cm = iter.next();
      if (cm.getUniqueID().longValue() == uniqueId)
        return cm;
    }
    return null;
  }
  
  /**
   * Always returns null.
   */
  public Contact getContactForUniqueId(long uniqueId) {
    return null;
  }
  /**
   * @return Returns the current task.
   */
  public Task getCurrentTask() {
    return currentTask;
  }
  /**
   * @param currentProject The current task to set.
   */
  public void setCurrentTask(Task currentProject) {
    this.currentTask = currentProject;
  }
  
  
  @Override
  public Object clone() {
    try {
      // Object.clone copies fields one by one, so the clone shares the task tree, lists and
      // managers with this company.
      Company s = (Company) super.clone();
      return s;
    } catch (CloneNotSupportedException e) {
      // Company implements Cloneable, so this branch is reached only if super.clone still throws;
      // the exception is logged and then rethrown as an InternalError.
      Common.logException("Error cloning company:", e);
      throw new InternalError(e.toString());
    }
  }


  public ConflictManager getConflictManager() {
    return conflictManager;
  }
  
}
