/*
 * Reads task elements of a project XML document into a tree of Task objects and writes a Task tree
 * back out as the same kind of elements. loadTask builds one task per element. It attaches the
 * task under the task whose outline number is the prefix of its own, which it finds in a static
 * map filled as tasks load, so parents must be loaded before their children. Timephased entries
 * become chained split subtasks through loadSplit. loadTaskCompletion, loadTaskTypeDriven and
 * loadTaskDependency are separate passes that take an already built task, or look one up by UID.
 * storeTask and storeTaskList recurse over the tree, numbering each task by its position and
 * writing parents before children into one flat list.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.ALAP;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.FNET;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.TaskCollection;
import com.raltalin.jpm.util.Utils;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used to load "Task" elements of an xml project file and to
 * store tasks in an xml file.
 */
public class TaskLoader {

    /**
     * Maps an outline number string such as "2.3" to the Task loaded for it, so loadTask can find
     * the parent of a nested task. It is static and shared by every load in the JVM. Entries are
     * only ever added, and a second task with the same outline number replaces the first.
     */
    private static Hashtable wbsToTaskMap = new Hashtable();

    /**
     * Element names read and written inside a task element. TASK_START and TASK_SPLIT_START share
     * the text "Start", and so do the two Finish names, but they are looked up under different
     * parents: the task element and a TimephasedData element.
     */
    public static final String TASK_LIST = "Tasks";
    private static final String TASK = "Task";
    public static final String TASK_UID = "UID";
    private static final String TASK_NAME = "Name";
    public static final String TASK_EMPTY = "IsNull";
    private static final String TASK_TYPE = "Type";
    private static final String TASK_EFFORT_DRIVEN = "EffortDriven";
    private static final String TASK_START = "Start";
    private static final String TASK_FINISH = "Finish";
    private static final String TASK_STOP = "Stop";
    private static final String TASK_UNIT = "DurationFormat";
    private static final String TASK_FIXED_COST = "FixedCost";
    private static final String TASK_ACCRUAL = "FixedCostAccrual";
    private static final String TASK_PERCENT_COMPLETE = "PercentComplete";
    private static final String TASK_PERCENT_WORK_COMPLETE = "PercentWorkComplete";
    private static final String TASK_CALENDAR_ID = "CalendarUID";
    private static final String TASK_NOTES = "Notes";
    private static final String TASK_FORCED_WORKING = "IgnoreResourceCalendar";
    private static final String TASK_DURATION = "Duration";
    private static final String TASK_WORK = "Work";
    private static final String TASK_REMAINING_DURATION = "RemainingDuration";
    private static final String TASK_CONSTRAINT = "ConstraintType";
    private static final String TASK_CONSTRAINT_DATE = "ConstraintDate";
    private static final String TASK_DEADLINE = "Deadline";
    private static final String TASK_SUMMARY = "Summary";
    private static final String TASK_WBS = "WBS";
    private static final String TASK_OUTLINE_LEVEL = "OutlineLevel";
    public static final String TASK_OUTLINE_NUMBER = "OutlineNumber";
    private static final String TASK_MILESTONE = "Milestone";
    private static final String TASK_CRITICAL = "Critical";
    private static final String TASK_SPLIT = "TimephasedData";
    private static final String TASK_SPLIT_START = "Start";
    private static final String TASK_SPLIT_FINISH = "Finish";

    /**
     * It returns the child of <code>node</code> with <code>name</code>
     *
     * @param node the node.
     * @param name the name.
     * @return the child node.
     */
    private static Node getChildNode(Node node, String name) {
        // Searches only direct children and skips text and comment nodes. The first element whose
        // name matches exactly, case included, is returned, and null is returned when none
        // matches.
        NodeList list = node.getChildNodes();
        Node child = null;
        for (int i = 0; i < list.getLength(); i++) {
            child = list.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().compareTo(name) == 0) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * It returns the task with <code>wbs</code>.
     *
     * @param wbs the wbs to search for.
     * @return the task with specified wbs.
     */
    private static Task getTaskForWBS(String wbs) {
        // Returns null for an outline number that has not been registered yet.
        return (Task) wbsToTaskMap.get(wbs);
    }

    /**
     * MS Project saves tasks by their wbs in the xml document, so a hash
     * table is needed to get the correct <code>Task</code> to add children to.
     *
     * @param wbs the wbs.
     * @param task the Task.
     */
    private static void putTaskForWBS(String wbs, Task task) {
        // A later call with the same wbs overwrites the earlier mapping.
        wbsToTaskMap.put(wbs, task);
    }

    /**
     * It loads task percentage.
     *
     * @param task the Task destination.
     * @param node the xml node containing properties.
     */
    public static void loadTaskCompletion(Task task, Node node) {
        // Because && binds tighter than ||, this reads as (non-empty and not project and leaf) or
        // split. A split task therefore loads its percentages even when it is a summary or project
        // task. isLeaf reflects the children attached when this is called, so the result depends
        // on the tree having been built first.
        if (!task.isEmpty() && (task.isProject() == false) && (task.isLeaf() == true) || (task.isSplitted() == true)) {
            Node propNode = getChildNode(node, TASK_PERCENT_COMPLETE);
            if (propNode != null) {
                // Double.parseDouble throws NumberFormatException when the text is not a number,
                // so a malformed value aborts this call.
                task.changeCompletion(Double.parseDouble(
                        XmlUtil.getTextFromNode(propNode)));
            }
            Node workNode = getChildNode(node, TASK_PERCENT_WORK_COMPLETE);
            if (workNode != null) {
                task.setWorkCompletion(Double.parseDouble(
                        XmlUtil.getTextFromNode(workNode)), false);
            }
        }
    }

    /**
     * It loads task effort driven property.
     *
     * @param task the Task destination.
     * @param node the node containing property.
     */
    public static void loadTaskTypeDriven(Task task, Node node) {
        if (!task.isEmpty()) {
            // Only leaf tasks take the flag. A summary task keeps whatever setting it already had.
            if ((task.isLeaf() == true)) {
                Node propNode = getChildNode(node, TASK_EFFORT_DRIVEN);
                if (propNode != null) {
                    // Only the exact text "1" makes the task work-driven. Any other value,
                    // including "true", sets it to false.
                    task.setWorkDriven(XmlUtil.getTextFromNode(propNode).equals("1"));
                }
            }
        }
    }

    /**
     * It parses and check attribute for <code>Task</code> and load on the
     * <code>parentNode</code> also subtrees.
     *
     * @param company the proejt.
     * @param parentNode the parent to add child.
     * @param node the node to parse.
     * @param calManager the calendar collection manager.
     * @return the loaded task.
     * @throws Exception when an error occurs.
     */
    public static Task loadTask(Company company, Task parentNode, Node node,
            CalendarCollection calManager) throws Exception {
        // A new formatter is created on each call. The pattern has no zone field, so dates are
        // read in the JVM default time zone. DateFormat.parse(String) ignores any text after the
        // seconds, such as fractions or an offset.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The generated id is only provisional. A UID element in the loop below replaces it.
        Task task = new Task(company.getIdGenerator().getNewId());
        Task splitted = null;
        boolean isSplitted = false, split = true;
        Node uidNode = getChildNode(node, TASK_EMPTY);
        // IsNull "0" marks a real task. Any other value makes an empty placeholder, which is
        // attached to the tree below but gets no other properties.
        if (uidNode != null) {
            if (XmlUtil.getTextFromNode(uidNode).equals("0")) {
                task.setEmpty(false);
                task.setCompany(company);
            } else {
                task.setEmpty(true);
            }
        } else {
            // With no IsNull element the task counts as non-empty, but unlike the "0" branch its
            // company is not set here.
            task.setEmpty(false);
        }
        Node OutlineLevelNode = getChildNode(node, TASK_OUTLINE_LEVEL);
        Node outlineNumberNode = null;
        if (OutlineLevelNode != null) {
            XmlUtil.getTextFromNode(OutlineLevelNode);
            outlineNumberNode = getChildNode(node, TASK_OUTLINE_NUMBER);
            if (outlineNumberNode != null) {
                String outlineNumber = XmlUtil.getTextFromNode(outlineNumberNode);
                // Outline number "0" marks the root summary. It is neither registered nor attached
                // to any parent.
                if (!outlineNumber.equals("0")) {
                    // The task is registered before it is attached so that later elements with
                    // longer outline numbers can find it as their parent.
                    putTaskForWBS(outlineNumber, task);
                    if (outlineNumber.lastIndexOf(".") == -1) {
                        parentNode.addChild(task, false);
                    } else {
                        // The parent is the prefix before the last dot, and the last segment is a
                        // 1-based position. For "2.3" the task is inserted at index 2 of the task
                        // registered as "2". If "2" has not been loaded yet, the lookup yields
                        // null and addChild throws, so elements must come parent first.
                        getTaskForWBS(outlineNumber.substring(0, outlineNumber.lastIndexOf(".")))
                                .addChild(Integer.parseInt(outlineNumber.substring(outlineNumber.lastIndexOf(".") + 1)) - 1, task);
                    }
                }
            } else {
                // With OutlineLevel present but no OutlineNumber, the task is appended to the
                // given parent in arrival order.
                parentNode.addChild(task, false);
            }
        } else {
            parentNode.addChild(task, false);
        }

        if (!task.isEmpty()) {
            // Child elements are handled in document order. When two of them set the same
            // property, as Milestone and Duration both do, the later one wins.
            NodeList list = node.getChildNodes();
            Node current = null;
            for (int i = 0; i < list.getLength(); i++) {
                current = list.item(i);
                if (current.getNodeType() == Node.ELEMENT_NODE) {
                    if (current.getNodeName().compareTo(TASK_NAME) == 0) {
                        String name = XmlUtil.getTextFromNode(current);
                        if (name != null) {
                            task.setName(name);
                        }
                    } else if (current.getNodeName().compareTo(TASK_UID) == 0) {
                        task.setId(Long.parseLong(XmlUtil.
                                getTextFromNode(current)));
                    } else if (current.getNodeName().compareTo(TASK_UNIT) == 0) {
                        // Format codes map in groups of four to minute, hour, day and week units.
                        // Any code not listed falls back to DAY. A non-numeric value throws
                        // NumberFormatException out of loadTask.
                        switch (Integer.parseInt(XmlUtil.getTextFromNode(current))) {
                            case 3:
                            case 4:
                            case 35:
                            case 36:
                                task.setDurationUnit(DurationManager.MINUTE);
                                break;
                            case 5:
                            case 6:
                            case 37:
                            case 38:
                                task.setDurationUnit(DurationManager.HOUR);
                                break;
                            case 7:
                            case 8:
                            case 39:
                            case 40:
                                task.setDurationUnit(DurationManager.DAY);
                                break;
                            case 9:
                            case 10:
                            case 41:
                            case 42:
                                task.setDurationUnit(DurationManager.WEEK);
                                break;
                            default:
                                task.setDurationUnit(DurationManager.DAY);
                                break;
                        }
                    } else if (current.getNodeName().compareTo(TASK_FIXED_COST) == 0) {
                        task.setFixedCost(Double.parseDouble(XmlUtil.getTextFromNode(current)));
                    } else if (current.getNodeName().compareTo(TASK_ACCRUAL) == 0) {
                        // Codes 1, 2 and 3 map to START, PRORATED and END. Any other code is
                        // treated as PRORATED.
                        switch (Integer.parseInt(XmlUtil.getTextFromNode(current))) {
                            case 1:
                                task.setAccrual(Task.START);
                                break;
                            case 2:
                                task.setAccrual(Task.PRORATED);
                                break;
                            case 3:
                                task.setAccrual(Task.END);
                                break;
                            default:
                                task.setAccrual(Task.PRORATED);
                        }
                    } else if (current.getNodeName().compareTo(TASK_CALENDAR_ID) == 0) {
                        // The UID text is passed unchanged to the calendar collection. What
                        // happens for an unknown UID is up to getCalendarForId.
                        task.setCalendar(calManager.getCalendarForId(
                                Long.parseLong(XmlUtil.getTextFromNode(current))));
                    } else if (current.getNodeName().compareTo(TASK_FORCED_WORKING) == 0) {
                        task.setForcedWorking(XmlUtil.getTextFromNode(current).
                                equals("1"));
                    } else if (current.getNodeName().compareTo(TASK_NOTES) == 0) {
                        String notes = XmlUtil.getTextFromNode(current);
                        if (notes != null) {
                            task.setNotes(notes);
                        }
                    } else if (current.getNodeName().compareTo(TASK_MILESTONE) == 0) {
                        // Only the value "1" changes anything: the duration becomes zero. A
                        // Duration element that comes later in the document overrides this.
                        if (XmlUtil.getTextFromNode(current).equals("1")) {
                            task.setDuration(0L);
                        }
                    } else if (current.getNodeName().compareTo(TASK_DURATION) == 0) {
                        String prova = XmlUtil.getTextFromNode(current);
                        // Expects text of the form "PT<h>H<m>M<s>S" with whole numbers and skips
                        // the first two characters. "PT8H30M0S" gives 8*3600000 + 30*60000 + 0 =
                        // 30,600,000 ms. Fractional seconds such as "0.5" make parseInt throw, and
                        // so does a value with no H, M or S marker.
                        task.setDuration(0 + (Integer.parseInt(prova.substring(2, prova.indexOf("H")))) * 3600000L
                                + Integer.parseInt(prova.substring(prova.indexOf("H") + 1, prova.indexOf("M"))) * 60000L
                                + Integer.parseInt(prova.substring(prova.indexOf("M") + 1, prova.indexOf("S"))) * 1000L);
                    } else if (current.getNodeName().compareTo(TASK_WORK) == 0) {
                        String prova = XmlUtil.getTextFromNode(current);
                        task.setWork(0 + (Integer.parseInt(prova.substring(2, prova.indexOf("H")))) * 3600000L
                                + Integer.parseInt(prova.substring(prova.indexOf("H") + 1, prova.indexOf("M"))) * 60000L
                                + Integer.parseInt(prova.substring(prova.indexOf("M") + 1, prova.indexOf("S"))) * 1000L);
                    } else if (current.getNodeName().compareTo(TASK_CONSTRAINT) == 0) {
                        // For the root task (outline number "0"), loading stops at its
                        // ConstraintType element. Elements after it, including later dates and
                        // timephased data, are not read, and the split flag below is never
                        // applied.
                        outlineNumberNode = getChildNode(node, TASK_OUTLINE_NUMBER);
                        if ((outlineNumberNode != null) && (XmlUtil.getTextFromNode(outlineNumberNode).equals("0"))) {
                            return task;
                        }
                        // Codes 0 to 7 select ASAP, ALAP, MSO, MFO, SNET, SNLT, FNET and FNLT. Any
                        // other code falls back to ASAP.
                        int constrType = Integer.parseInt(XmlUtil.
                                getTextFromNode(current));
                        try {
                            switch (constrType) {
                                case 0:
                                    task.setConstraint(new ASAP());
                                    break;
                                case 1:
                                    task.setConstraint(new ALAP());
                                    break;
                                case 2:
                                    // This variable, declared in case 2, stays in scope for the
                                    // later cases because they share the switch block. In every
                                    // dated case a missing ConstraintDate means no constraint is
                                    // set, so the task keeps its previous one.
                                    Node constrDateNode = getChildNode(node,
                                            TASK_CONSTRAINT_DATE);
                                    if (constrDateNode != null) {
                                        Date constrDate = df.parse(
                                                XmlUtil.getTextFromNode(constrDateNode));
                                        task.setConstraint(new MSO(constrDate));
                                    }
                                    break;
                                case 3:
                                    constrDateNode = getChildNode(node,
                                            TASK_CONSTRAINT_DATE);
                                    if (constrDateNode != null) {
                                        Date constrDate = df.parse(
                                                XmlUtil.getTextFromNode(constrDateNode));
                                        task.setConstraint(new MFO(constrDate));
                                    }
                                    break;
                                case 4:
                                    constrDateNode = getChildNode(node,
                                            TASK_CONSTRAINT_DATE);
                                    if (constrDateNode != null) {
                                        Date constrDate = df.parse(
                                                XmlUtil.getTextFromNode(constrDateNode));
                                        task.setConstraint(new SNET(constrDate));
                                    }
                                    break;
                                case 5:
                                    constrDateNode = getChildNode(node,
                                            TASK_CONSTRAINT_DATE);
                                    if (constrDateNode != null) {
                                        Date constrDate = df.parse(
                                                XmlUtil.getTextFromNode(constrDateNode));
                                        task.setConstraint(new SNLT(constrDate));
                                    }
                                    break;
                                case 6:
                                    constrDateNode = getChildNode(node,
                                            TASK_CONSTRAINT_DATE);
                                    if (constrDateNode != null) {
                                        Date constrDate = df.parse(
                                                XmlUtil.getTextFromNode(constrDateNode));
                                        task.setConstraint(new FNET(constrDate));
                                    }
                                    break;
                                case 7:
                                    constrDateNode = getChildNode(node,
                                            TASK_CONSTRAINT_DATE);
                                    if (constrDateNode != null) {
                                        Date constrDate = df.parse(
                                                XmlUtil.getTextFromNode(constrDateNode));
                                        task.setConstraint(new FNLT(constrDate));
                                    }
                                    break;
                                default:
                                    task.setConstraint(new ASAP());
                            }
                        } catch (ParseException pex) {
                            // A bad constraint date is only logged. Loading continues and the task
                            // keeps its previous constraint.
                            LOGGER.logException("Error:", pex);
                        }
                    } else if (current.getNodeName().compareTo(TASK_DEADLINE) == 0) {
                        // Unlike the constraint date, a ParseException here and in the next three
                        // date branches propagates out of loadTask and aborts the whole task.
                        Date deadline = df.parse(XmlUtil.getTextFromNode(current));
                        task.setDeadlineDate(deadline);
                    } else if (current.getNodeName().compareTo(TASK_START) == 0) {
                        Date start = df.parse(XmlUtil.getTextFromNode(current));
                        task.setStartDate(start);
                    } else if (current.getNodeName().compareTo(TASK_FINISH) == 0) {
                        Date end = df.parse(XmlUtil.getTextFromNode(current));
                        task.setEndDate(end);
                    } else if (current.getNodeName().compareTo(TASK_STOP) == 0) {
                        Date end = df.parse(XmlUtil.getTextFromNode(current));
                        task.setCompletionDate(end);
                    } else if (current.getNodeName().compareTo(TASK_SPLIT) == 0) {
                        // The entries alternate, and only the first, third, fifth and so on create
                        // a split part. With entries A, B and C, A makes part one, B is skipped,
                        // and C makes part two, which is chained after part one.
                        isSplitted = true;
                        // only every other timephased entry creates a split part
                        if (split) {
                            splitted = loadSplit(company, task, splitted, current);
                        }
                        split = !split;
                    } else if (current.getNodeName().compareTo("Baseline") == 0) {
                        BaselineLoader.loadBaseline(task, current);
                    }
                }
            }
            if (isSplitted) {
                // Set after the loop, so it covers every TimephasedData element seen. The task
                // becomes split even when only one entry was present.
                task.setSplitted(true);
                // force overview
                task.setExpanded(false);
            }
        }

        return task;
    }

    /**
     * Turns one timephased element into a child of parentNode, named after it and spanning the
     * element's Start and Finish. When split, the previously created part, is given, the new part
     * is chained after it by a start-no-earlier-than constraint and a dependency. The new part is
     * returned so the caller can pass it back for the next entry.
     */
    public static Task loadSplit(Company company, Task parentNode, Task split,
            Node node) throws Exception {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Both dates default to the current moment when the element lacks Start or Finish. The
        // time zone passed does not change the resulting Date.
        Date start = Calendar.getInstance(company.getTimeZone()).getTime(),
                end = Calendar.getInstance(company.getTimeZone()).getTime();
        Node dateNode = getChildNode(node, TASK_SPLIT_START);
        if (dateNode != null) {
            start = df.parse(XmlUtil.getTextFromNode(dateNode));
        }

        dateNode = getChildNode(node, TASK_SPLIT_FINISH);
        if (dateNode != null) {
            end = df.parse(XmlUtil.getTextFromNode(dateNode));
        }
        // create the split part with the same name as its parent
        Task task = new Task(company.getIdGenerator().getNewId());
        // The part is attached before its name is copied, so it always becomes the last child of
        // the split task.
        parentNode.addChild(task, false);
        task.setName(parentNode.getName());
        task.setStartDate(start);
        task.setEndDate(end);

        // constraint
        if (split != null) {
            // The first part, with no previous part, gets neither a constraint nor a dependency.
            // Each later part cannot start before its own Start date and depends on the part
            // before it, so three parts form the chain 1 -> 2 -> 3.
            task.setConstraint(new SNET(start));
            // link to the previous split part
            Dependency dep = new Dependency(company.getIdGenerator().getNewId());
            dep.setPredecessor(split);
            dep.setSuccessor(task);
            Task.addDependency(dep, false);
        }

        // Returned so that loadTask can pass it back as split for the next entry.
        return task;
    }

    /**
     * It loads task dependancies.
     *
     * @param company the company.
     * @param node the xml node contining prop.
     * @param taskColl the task collection.
     * @throws Exception when an error occures.
     */
    public static void loadTaskDependency(Company company, Node node,
            TaskCollection taskColl) throws Exception {
        Task t = null;
        // The successor is the task whose UID matches this element's UID. The UID text must be a
        // number, or parseLong throws.
        Node task = getChildNode(node, TASK_UID);
        if (task != null) {
            t = taskColl.getTaskForId(Long.parseLong(
                    XmlUtil.getTextFromNode(task)));
        }
        Node n = null;
        // The child list is fetched again on each pass. Text nodes are named "#text" by the DOM,
        // so only PredecessorLink elements match.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            n = node.getChildNodes().item(i);
            if (n.getNodeName().equals("PredecessorLink")) {
                // A fresh loader and a dependency with a newly generated id are made for each
                // link. Two links from the same task therefore give two separate dependencies.
                DependencyLoader depLoader = new DependencyLoader(taskColl);
                Dependency dep = new Dependency(company.getIdGenerator().getNewId());
                dep.setSuccessor(t);
                // The successor is set before the loader runs. The loader fills the rest of the
                // dependency from the link element.
                depLoader.loadTaskDependency(n, dep);
                dep.getPredecessor();
                // Registers the dependency only after the loader has filled it.
                Task.addDependency(dep, false);
            }
        }
    }

    /**
     * It stores task and subtree in the xmlDoc.
     *
     * @param xmlDoc the document owner.
     * @param listNode the listNode to append node to.
     * @param task the task to store.
     * @param wbs the wbs to use.
     * @param outLevel the outline level.
     * @param rootTask the root task.
     */
    public static void storeTask(Document xmlDoc, Element listNode, Task task,
            String wbs, int outLevel, Task rootTask) {

        // The same pattern as the loaders, so written dates read back in the same default time
        // zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Element node = xmlDoc.createElement(TASK);
        // The element is appended before the children are stored. In the flat list a parent
        // therefore always comes before its subtasks.
        listNode.appendChild(node);
        Element elm;
        Element wbsNode = XmlUtil.createTextElement(xmlDoc, TASK_WBS, wbs);
        Element outlineNode = XmlUtil.createTextElement(xmlDoc, TASK_OUTLINE_NUMBER,
                wbs);
        Element levelNode = XmlUtil.createTextElement(xmlDoc, TASK_OUTLINE_LEVEL,
                "" + outLevel);
        // An empty placeholder is written as IsNull "1" with only its outline data. loadTask reads
        // it back as an empty task at the same position.
        if (task.isEmpty()) {
            node.appendChild(XmlUtil.createTextElement(xmlDoc, TASK_EMPTY, "1"));
            node.appendChild(wbsNode);
            node.appendChild(outlineNode);
            node.appendChild(levelNode);
        } else {
            // The root task is written with UID "0", and every other task with its own id.
            Element uidNode = XmlUtil.createTextElement(xmlDoc, TASK_UID,
                    (task == rootTask ? "0" : "" + task.getId()));
            Element nameNode = XmlUtil.createTextElement(xmlDoc, TASK_NAME, task.getName());
            Element emptyNode = XmlUtil.createTextElement(xmlDoc, TASK_EMPTY, "0");

            Element sumNode = null;
            if (task.isLeaf()) {
                sumNode = XmlUtil.createTextElement(xmlDoc, TASK_SUMMARY, "0");
            } else {
                sumNode = XmlUtil.createTextElement(xmlDoc, TASK_SUMMARY, "1");
            }
            // Type is always written as "0", whatever the task holds.
            Element typeNode = XmlUtil.createTextElement(xmlDoc, TASK_TYPE, "0");
            if (task.isWorkDriven()) {
                elm = XmlUtil.createTextElement(xmlDoc, TASK_EFFORT_DRIVEN, "1");
            } else {
                elm = XmlUtil.createTextElement(xmlDoc, TASK_EFFORT_DRIVEN, "0");
            }
            Element durtionNode = null;
            // These codes are the first of each group that loadTask accepts, so the units survive
            // a save and reload. Any unit other than MINUTE, HOUR or WEEK is written as day.
            if (task.getDurationUnit().equals(DurationManager.MINUTE)) {
                durtionNode = XmlUtil.createTextElement(xmlDoc, TASK_UNIT, "3");
            } else if (task.getDurationUnit().equals(DurationManager.HOUR)) {
                durtionNode = XmlUtil.createTextElement(xmlDoc, TASK_UNIT, "5");
            } else if (task.getDurationUnit().equals(DurationManager.WEEK)) {
                durtionNode = XmlUtil.createTextElement(xmlDoc, TASK_UNIT, "9");
            } else {
                durtionNode = XmlUtil.createTextElement(xmlDoc, TASK_UNIT, "7");
            }

            Element costNode = XmlUtil.createTextElement(xmlDoc, TASK_FIXED_COST,
                    "" + task.getFixedCost());
            Element accrualNode = null;
            // START and PRORATED round-trip as 1 and 2. Any other accrual is written as 3, which
            // loads back as END.
            if (task.getAccrual().equals(Task.START)) {
                accrualNode = XmlUtil.createTextElement(xmlDoc, TASK_ACCRUAL, "1");
            } else if (task.getAccrual().equals(Task.PRORATED)) {
                accrualNode = XmlUtil.createTextElement(xmlDoc, TASK_ACCRUAL, "2");
            } else {
                accrualNode = XmlUtil.createTextElement(xmlDoc, TASK_ACCRUAL, "3");
            }

            Element startNode = XmlUtil.createTextElement(xmlDoc, TASK_START,
                    df.format(task.getStartDate()));
            Element endNode = XmlUtil.createTextElement(xmlDoc, TASK_FINISH,
                    df.format(task.getEndDate()));
            Element stopNode = XmlUtil.createTextElement(xmlDoc, TASK_STOP,
                    df.format(task.getCompletionDate()));

            Element isMilestone = XmlUtil.createTextElement(xmlDoc, TASK_MILESTONE,
                    (task.isMilestone() ? "1" : "0"));
            Element critical = XmlUtil.createTextElement(xmlDoc, TASK_CRITICAL,
                    (task.isCritical() ? "1" : "0"));

            // Splits milliseconds into whole hours, minutes and seconds, dropping leftover
            // milliseconds. 30,600,500 ms gives 8 h, 30 min and 0 s, written as "PT8H30M0S", which
            // loadTask parses back to 30,600,000 ms.
            long duration = task.getDuration();
            long hour = duration / 3600000L;
            long minutes = ((duration % 3600000L) / 60000L);
            long sec = ((duration % 3600000L)) % 60000L / 1000L;

            Element notesNode = XmlUtil.createTextElement(xmlDoc, TASK_NOTES,
                    Utils.HTML2PlainText(task.getNotes()));
            Element completionNode = XmlUtil.createTextElement(xmlDoc,
                    TASK_PERCENT_COMPLETE, "" + task.getCompletion());
            Element workNode = XmlUtil.createTextElement(xmlDoc,
                    TASK_PERCENT_WORK_COMPLETE, "" + task.getWorkCompletion());
                    
            Element toutDuration = XmlUtil.createTextElement(xmlDoc, TASK_DURATION,
                    "PT" + hour + "H" + minutes + "M" + sec + "S");
            // Remaining duration is written with the same value as the full duration.
            Element toutRemaining = XmlUtil.createTextElement(xmlDoc,
                    TASK_REMAINING_DURATION, "PT" + hour + "H" + minutes + "M" + sec + "S");
            Element constraintNode = null;
            Element constraintDate = null;
            // The codes mirror the loader's switch. Any constraint not matched by the tests above,
            // FNLT included, is written as 7 with a date.
            if (task.getConstraint() instanceof ASAP) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "0");
            } else if (task.getConstraint() instanceof ALAP) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "1");
            } else if (task.getConstraint() instanceof MSO) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "2");
                constraintDate = XmlUtil.createTextElement(xmlDoc,
                        TASK_CONSTRAINT_DATE,
                        df.format(task.getConstraint().getDate()));
            } else if (task.getConstraint() instanceof MFO) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "3");
                constraintDate = XmlUtil.createTextElement(xmlDoc,
                        TASK_CONSTRAINT_DATE,
                        df.format(task.getConstraint().getDate()));
            } else if (task.getConstraint() instanceof SNET) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "4");
                constraintDate = XmlUtil.createTextElement(xmlDoc,
                        TASK_CONSTRAINT_DATE,
                        df.format(task.getConstraint().getDate()));
            } else if (task.getConstraint() instanceof SNLT) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "5");
                constraintDate = XmlUtil.createTextElement(xmlDoc,
                        TASK_CONSTRAINT_DATE,
                        df.format(task.getConstraint().getDate()));
            } else if (task.getConstraint() instanceof FNET) {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "6");
                constraintDate = XmlUtil.createTextElement(xmlDoc,
                        TASK_CONSTRAINT_DATE,
                        df.format(task.getConstraint().getDate()));
            } else {
                constraintNode = XmlUtil.createTextElement(xmlDoc, TASK_CONSTRAINT,
                        "7");
                constraintDate = XmlUtil.createTextElement(xmlDoc,
                        TASK_CONSTRAINT_DATE,
                        df.format(task.getConstraint().getDate()));
            }
            Element forcedWorking = null;
            if (task.isForcedWorking()) {
                forcedWorking = XmlUtil.createTextElement(xmlDoc,
                        TASK_FORCED_WORKING, "1");
            } else {
                forcedWorking = XmlUtil.createTextElement(xmlDoc,
                        TASK_FORCED_WORKING, "0");
            }

            // Elements are appended in this fixed order. Milestone comes after Duration, so on
            // reload a milestone's duration is reset to zero after Duration has been parsed.
            node.appendChild(uidNode);
            node.appendChild(emptyNode);
            node.appendChild(nameNode);
            node.appendChild(typeNode);
            node.appendChild(wbsNode);
            node.appendChild(outlineNode);
            node.appendChild(levelNode);
            node.appendChild(startNode);
            node.appendChild(endNode);
            node.appendChild(stopNode);
            node.appendChild(toutDuration);
            node.appendChild(toutRemaining);
            node.appendChild(durtionNode);
            node.appendChild(elm);
            node.appendChild(isMilestone);
            node.appendChild(sumNode);
            node.appendChild(critical);
            node.appendChild(costNode);
            node.appendChild(accrualNode);
            node.appendChild(completionNode);
            node.appendChild(workNode);
            node.appendChild(notesNode);
            node.appendChild(constraintNode);
            // ASAP and ALAP carry no date, so ConstraintDate is omitted for them.
            if (constraintDate != null) {
                node.appendChild(constraintDate);
            }
            // Deadline is written only when one is set.
            if (task.getDeadlineDate() != null) {
                node.appendChild(XmlUtil.createTextElement(xmlDoc, TASK_DEADLINE,
                        df.format(task.getDeadlineDate())));
            }
            // MS Project calendar UIDs are the calendar id + 1
            Long calID = null;
            if (task.getCalendar() != null) {
                // A task calendar with id 4 is written as "5".
                calID = ((Long) task.getCalendar().getId()) + 1;
            } else if (task.isProject()) {
                // A project task with no calendar of its own uses the company's calendar manager
                // id plus one.
                calID = ((Long) task.getCompany().getCalendarManager().getId()) + 1;
            } else {
                // Any other task without a calendar is written with -1.
                calID = -1L;
            }

            node.appendChild(XmlUtil.createTextElement(xmlDoc, TASK_CALENDAR_ID,
                    "" + calID));
            node.appendChild(forcedWorking);
            // other special element Baseline
            BaselineLoader.storeBaselineList(xmlDoc, node, task);
            // store the subtasks
            if (task.getChildNumber() != 0) {
                // Subtasks go into the same flat listNode, not inside this element, and get the
                // next outline level. The tree is written depth first: 1, 1.1, 1.2, 2, and so on.
                storeTaskList(xmlDoc, listNode, task.getChildList(), wbs,
                        outLevel + 1, rootTask);
            }
            // Dependencies are added inside this task's own element, after its whole subtree has
            // been written to the list.
            DependencyLoader.storeTaskDependencyList(xmlDoc, node, task,
                    rootTask);
        }
    }

    /**
     * It stores task childList in the xmlDoc.
     *
     * @param xmlDoc the document owner.
     * @param listNode the listNode to append node to.
     * @param List the task list.
     * @param wbs the wbs to use.
     * @param outLevel the outline level.
     * @param rootTask the root task.
     */
    private static void storeTaskList(Document xmlDoc, Element listNode,
            List List, String wbs, int outLevel, Task rootTask) {
        // Positions are numbered from 1 in list order. The child at index 2 of task "2" becomes
        // "2.3", which loadTask reinserts at index 2. When the parent number is "0", as for the
        // root, children are numbered "1", "2" and so on rather than "0.1".
        for (int i = 0; i < List.size(); i++) {
            Task task = (Task) List.get(i);
            if (wbs.equals("0")) {
                storeTask(xmlDoc, listNode, task, "" + (i + 1), outLevel, rootTask);
            } else {
                storeTask(xmlDoc, listNode, task, wbs + "." + (i + 1), outLevel, rootTask);
            }
        }
    }
}
