/*
 * Keeps a project task tree consistent and schedules it. Structural edits (adding, deleting,
 * indenting, outdenting and moving tasks, adding and removing dependencies, setting durations,
 * constraints and completion) change fields and mark tasks dirty, and rescheduleTree later turns
 * those dirty flags into new dates. A reschedule starts at the company's root task, and
 * computeTree computes each task once per run: a leaf only after its own and its ancestors'
 * predecessors, a phase by rolling it up from its children. Leaf dates come from
 * computeActualData, which combines dependency dates, the task's constraint and either calendar
 * duration or work spread over human resources by estimateWorkingDurationForWork. Afterwards
 * resource intervals and allocations are recomputed, dirty tasks fire change events and clearTree
 * resets the per-run flags, while cycle checks use the cycleVisited and cycleCurrentPath task
 * flags that circularReset clears before each search.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.RemainingDuration;
import com.raltalin.jpm.core.conflict.Conflict;
import com.raltalin.jpm.core.conflict.ConflictManager;
import com.raltalin.jpm.core.constraint.ALAP;
import com.raltalin.jpm.core.constraint.ASAP;
import com.raltalin.jpm.core.constraint.Constraint;
import com.raltalin.jpm.core.constraint.FNET;
import com.raltalin.jpm.core.constraint.FNLT;
import com.raltalin.jpm.core.constraint.MFO;
import com.raltalin.jpm.core.constraint.MSO;
import com.raltalin.jpm.core.constraint.SNET;
import com.raltalin.jpm.core.constraint.SNLT;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class TaskPlanner
{
	/**
	 * Rounding unit of one second in milliseconds: computeCompletionDate passes it to the calendar
	 * conversion, and estimateWorkingDurationForWork treats work left within this amount as
	 * finished instead of stepping to another interval.
	 */
	private static final long roundUnit = 1000L;

	/**
	 * Incremented once per rescheduleTree run that gets past the reentry guard.
	 */
	static int	rescheduleCnt = 0;

	/**
	 * Counts rescheduleTree calls turned away while a run is in progress; it is zeroed both at the
	 * start of a run and in its finally block, so it only holds calls made during the current run.
	 */
	static int rescheduleMisscalls = 0;

	/**
	 * Reentry guard for rescheduleTree: true from the start of a run until its finally block, so a
	 * reschedule triggered by events fired during a run returns at once.
	 */
	static boolean rescheduleProcess = false;

	static long debugCnt = 0L;

	/**
	 * Per-run statistics zeroed by rescheduleTree: leaves found dirty after recomputing, leaves
	 * recomputed, and the same two counts for phases.
	 */
	static int dirtyLeafs = 0;

	static int calculatedLeafs = 0;

	static int dirtyPhases = 0;

	static int calculatedPhases = 0;

	final static boolean debugCycles = false;

	/**
	 * When set, rescheduleTree prints the misscall count as it finishes.
	 */
	static boolean debugReschedule = false;

	static int cnt = 0;

	/**
	 * Sets the force flag and the dirty flag to value on the task and all its non-empty
	 * descendants; an empty task stops the descent, so its children keep their flags. A forced
	 * task is given a new start by computeActualData even when it has completion, instead of
	 * keeping its current start.
	 */
	public static void forceTree(Task startTree, boolean value)
	{
		if (startTree.isEmpty())
		{
			return;
		}

		startTree.setForce(value);
		startTree.setDirty(value, false);
		if (!startTree.isLeaf())
		{
			// The children are copied to an array so the walk does not run over the live list.
			Task[] kids = (Task[]) startTree.getChildList().toArray(new Task[0]);
			for (Task aKid : kids)
			{
				forceTree(aKid, value);
			}
		}
	}

	/**
	 * Stores the new type and dirties the successor, whose dates are the only ones the link
	 * drives, then fires a data change on it so listeners see the edit before the next reschedule.
	 */
	private static void dependencyTypeChanged(Dependency dependency, int type)
	{
		dependency.type = type;
		dependency.getSuccessor().setDirty(true, true);
		dependency.getSuccessor().fireDataChanged();
	}

	/**
	 * As with type changes, the delay only moves the successor, so only it is dirtied and
	 * announced.
	 */
	private static void dependencyTaskDelayChanged(Dependency dependency, long skewLong)
	{
		dependency.taskDelay = skewLong;
		dependency.getSuccessor().setDirty(true, true);
		dependency.getSuccessor().fireDataChanged();
	}

	/**
	 * Only stores the constraint; setConstraint is the entry point that also dirties the task.
	 */
	static void taskConstraintChanged(Task task, Constraint constraint)
	{
		task.constraint = constraint;
	}

	private static void taskChildAdded(Task parent, Task kid)
	{
		taskChildAdded(parent, parent.getChildNumber(), kid);
	}

	/**
	 * Attaches kid under parent at idx, clamped to the list: with four children, -3 becomes 0 and
	 * 10 becomes 4. The kid takes over the parent's company, and a parent that was a leaf loses
	 * its conflict and has its leaf work and completion saved, since with children its values are
	 * rolled up from them.
	 */
	static void taskChildAdded(Task parent, int idx, Task kid)
	{
		kid.parent = parent;
		// Without a company on the parent, the kid's company is left as it is and no conflict
		// manager is reached.
		if (parent.getCompany() != null)
		{
			kid.setCompany(parent.getCompany());
			if (parent.isLeaf())
			{
				parent.getCompany().getConflictManager().removeConflict(parent);
			}
		}

		// Taken while the parent still has only its earlier children, before the insert below.
		if (parent.isLeaf())
		{
			parent.saveLeafWork = parent.workOnTask;
			parent.saveLeafCompletion = parent.completion;
		}

		if (idx < 0)
		{
			idx = 0;
		}

		if (idx > parent.childList.size())
		{
			idx = parent.childList.size();
		}

		parent.childList.add(idx, kid);
		// The add event fires after the list change, so listeners already find the kid at its
		// index.
		parent.fireChildAdded(kid);
	}

	/**
	 * The will-remove event fires while the child is still listed and the removed event after,
	 * letting listeners read the old position first. The child's parent and company links are left
	 * untouched here.
	 */
	static void taskChildDeleted(Task parent, Task child)
	{
		parent.fireChildWillRemove(child);
		parent.childList.remove(child);
		parent.fireChildRemoved(child);
	}

	/**
	 * Detaches a child for a move: unlike deleteTask it keeps the child's subtree, dependencies
	 * and assignments, but clears its parent and company so taskChildAdded can set them again
	 * under the new parent.
	 */
	static void taskIndentOutdentCutted(Task parent, Task child)
	{
		parent.fireChildWillRemove(child);
		parent.childList.remove(child);

		// A parent left without children becomes a leaf again and gets a fixed default duration in
		// place of the span it had as a phase.
		if (parent.isLeaf())
		{
			// 8 hours
			parent.duration = 28800000L;
		}

		parent.fireChildRemoved(child);
		child.parent = null;
		child.company = null;
	}

	/**
	 * Fires the add events only; addDependency has already put the dependency into both lists.
	 */
	static void taskDependencyAdded(Task source, Dependency dep)
	{
		source.fireSuccesorAdded(dep);
		dep.getSuccessor().firePredecessorAdded(dep);
	}

	/**
	 * Takes the dependency out of the predecessor's successor list and the successor's predecessor
	 * list before firing, so listeners see both sides already unlinked.
	 */
	static void taskDependencyRemoved(Task source, Dependency dep)
	{
		source.successorDependencies.remove(dep);
		dep.getSuccessor().predecessorDependencies.remove(dep);
		source.fireSuccesorRemoved(dep);
		dep.getSuccessor().firePredecessorRemoved(dep);
	}

	/**
	 * Only the task itself is dirtied; the next reschedule recomputes its successors because
	 * computeLeaf reacts to a changed predecessor.
	 */
	static void setDuration(Task task, long duration)
	{
		task.duration = duration;
		task.setDirty(true, false);
	}

	static void setDependencyType(Dependency dependency, int type)
	{
		dependencyTypeChanged(dependency, type);
	}

	static void setDependencyTaskDelay(Dependency dep, long skew)
	{
		dependencyTaskDelayChanged(dep, skew);
	}

	static void setConstraint(Task task, Constraint constraint)
	{
		taskConstraintChanged(task, constraint);
		task.setDirty(true, true);
	}

	/**
	 * Clamps the percentage into 0..100, so 130 gives 100 and -5 gives 0. With human resources,
	 * work completion is the work from the start to the completion date over the work from start
	 * to end: 10 hours of 40 gives 25.
	 */
	static void setCompletion(Task task, double compPerc)
	{
		if (compPerc < 0)
		{
			task.completion = 0;
		}
		else if (compPerc > 100)
		{
			task.completion = 100;
		}
		else
		{
			task.completion = compPerc;
		}

		if (task.hasHumanResources())
		{
			long workTask = task.getWork(task.getStartDate(), task.getEndDate());
			// Zero total work would divide by zero, so work completion falls back to 0.
			if (workTask != 0)
			{
				task.workCompletion = task.getWork(task.getStartDate(), task.getCompletionDate()) * 100.0 / workTask;
			}
			else
			{
				task.workCompletion = 0;
			}
		}
		task.setDirty(true, false);
	}

	/**
	 * Clamps the work percentage into 0..100 like setCompletion. With changeCompletion set, a
	 * milestone takes workPerc as its completion directly, and a task with human resources turns
	 * it back into time: 40 hours of work at 25% is 10 hours, the forward estimate from the start
	 * finds when that work is done, and the task converts that date into a completion.
	 */
	static void setWorkCompletion(Task task, double workPerc, boolean changeCompletion)
	{
		if (workPerc < 0)
		{
			task.workCompletion = 0;
		}
		else if (workPerc > 100)
		{
			task.workCompletion = 100;
		}
		else
		{
			task.workCompletion = workPerc;
		}

		if (changeCompletion)
		{
			if (task.isMilestone())
			{
				task.completion = workPerc;
			}
			else if (task.hasHumanResources())
			{
				// Uses the clamped workCompletion, not the raw argument.
				long workPeriod = (long) (task.workOnTask * task.workCompletion / 100.0);
				ActualWorkingData data = estimateWorkingDurationForWork(task, task.getStartDate(), workPeriod, true);
				task.changeCompletion(task.getCompletionForCompletionDate(data.endDate));
			}
		}
		task.setDirty(true, false);
	}

	/**
	 * Links the kid, but marks tasks dirty only when the parent already belongs to a company, so a
	 * tree built apart from a company is just linked.
	 */
	static void addTask(Task parent, int idx, Task kid)
	{
		taskChildAdded(parent, idx, kid);
		if (parent.company != null)
		{
			kid.setDirty(true, true);
			parent.setDirty(true, false);
		}
	}

	/**
	 * Deletes bottom-up: each descendant goes first, dropping its own dependencies, assignments
	 * and conflict before its parent is removed. The kid needs a company when its conflict is
	 * removed, and the children are copied because the recursion takes them out of the live list.
	 */
	static void deleteTask(Task parent, Task kid)
	{
		Task[] kids = (Task[]) kid.getChildList().toArray(new Task[0]);
		for (Task aKid : kids)
		{
			deleteTask(kid, aKid);
		}
		removeRelations(kid);
		removeAssignments(kid);
		taskChildDeleted(parent, kid);
		kid.getCompany().getConflictManager().removeConflict(kid);
		parent.setDirty(true, false);
	}

	/**
	 * Both lists are copied first, because removing a dependency takes it out of these same lists.
	 * Outgoing links go through removeDependency here, incoming ones through
	 * Task.removeDependency.
	 */
	static void removeRelations(Task kid)
	{
		Dependency[] dependencyList = (Dependency[]) kid.successorDependencies.toArray(new Dependency[0]);
		for (Dependency dep : dependencyList)
		{
			removeDependency(dep);
		}
		dependencyList = (Dependency[]) kid.predecessorDependencies.toArray(new Dependency[0]);
		for (Dependency element : dependencyList)
		{
			Task.removeDependency(element);
		}
	}

	/**
	 * Each assignment is taken off both its resource and its task; the copy keeps the loop apart
	 * from removals in kid.assignments.
	 */
	static void removeAssignments(Task kid)
	{
		Assignment[] assignmentList = (Assignment[]) kid.assignments.toArray(new Assignment[0]);
		for (Assignment element : assignmentList)
		{
			element.getResource().removeAssignment(element);
			element.getTask().removeAssignment(element);
		}
	}

	/**
	 * Moves kid to the end of destinationParent's children after a trial: the kid is placed there
	 * without events, the whole tree is checked for dependency cycles, and the finally block puts
	 * it back at its old index. A cycle throws after that restore, leaving the tree as it was;
	 * otherwise the real move follows with its events and dirty flags.
	 */
	static void indent(Task kid, Task destinationParent) throws CircularRelationshipException
	{
		Task sourceParent = kid.getParent();
		int idx = sourceParent.getChildIndex(kid);
		sourceParent.childList.remove(kid);
		destinationParent.childList.add(destinationParent.getChildNumber(), kid);
		kid.parent = destinationParent;
		List result = null;

		try
		{
			// The check must run with the kid under its new parent, because a task's dates also
			// follow its ancestors' predecessor links, so a new parent can close a cycle.
			result = circularCheckRoot(kid);
			if (result != null)
			{
				throw new CircularRelationshipException(result);
			}
		}
		finally
		{
			// Runs on success too, so the real move below starts from the original position and
			// fires its events normally.
			destinationParent.childList.remove(kid);
			sourceParent.childList.add(idx, kid);
			kid.parent = sourceParent;
		}

		taskIndentOutdentCutted(sourceParent, kid);
		taskChildAdded(destinationParent, kid);
		kid.setDirty(true, true);
		destinationParent.setDirty(true, false);
		sourceParent.setDirty(true, false);
	}

	/**
	 * Moves the task under newParent at index (clamped to its children), checking first, as indent
	 * does, that no dependency becomes circular. A task cannot go under itself or its own children.
	 */
	public static void moveTask(Task newParent, Task child, int index) throws CircularRelationshipException
	{
		if (newParent == child || child.isAncestor(newParent))
		{
			throw new CircularRelationshipException(Arrays.asList(child, newParent));
		}
		Task sourceParent = child.getParent();
		int idx = sourceParent.getChildIndex(child);
		sourceParent.childList.remove(child);
		// The trial index is clamped the way taskChildAdded clamps it: index 7 with three children
		// puts the task last.
		newParent.childList.add(Math.max(0, Math.min(index, newParent.childList.size())), child);
		child.parent = newParent;
		List result = null;

		try
		{
			result = circularCheckRoot(child);
			if (result != null)
			{
				throw new CircularRelationshipException(result);
			}
		}
		finally
		{
			newParent.childList.remove(child);
			sourceParent.childList.add(idx, child);
			child.parent = sourceParent;
		}

		taskIndentOutdentCutted(sourceParent, child);
		// The unclamped index is passed on, as taskChildAdded clamps it itself.
		taskChildAdded(newParent, index, child);
		child.setDirty(true, true);
		newParent.setDirty(true, false);
		sourceParent.setDirty(true, false);
	}

	/**
	 * Moves kid out one level to sit right after its current parent: root > A > [B, C] becomes
	 * root > [A > [B], C] when C is outdented. When the parent has no parent of its own the kid
	 * stays in place and only the dirty flags change. No cycle check is run for this move.
	 */
	static void outdent(Task kid)
	{
		Task sourceParent = kid.getParent();
		Task destinationParent = sourceParent.getParent();
		if (destinationParent != null)
		{
			// The slot is taken before cutting, as the parent's own position plus one.
			int idx = destinationParent.getChildIndex(sourceParent) + 1;
			taskIndentOutdentCutted(sourceParent, kid);
			destinationParent.addChild(idx, kid);
		}
		kid.setDirty(true, true);
		sourceParent.setDirty(true, false);
		if (destinationParent != null)
		{
			destinationParent.setDirty(true, false);
		}
	}

	/**
	 * Looks for a dependency between the two tasks in either direction, first source to target and
	 * then target to source; the same task given twice yields null.
	 */
	public static Dependency areLinked(Task source, Task target)
	{
		if (source.equals(target))
		{
			return null;
		}

		for (Dependency dep : source.getSuccessorDependencies())
		{
			if (target.equals(dep.getSuccessor()))
			{
				return dep;
			}
		}

		for (Dependency dep : target.getSuccessorDependencies())
		{
			if (source.equals(dep.getSuccessor()))
			{
				return dep;
			}
		}

		return null;
	}

	/**
	 * Debug dump to standard output: one line per task, indented by depth with tabs, showing its
	 * state, its non-empty children and the successors it links to, then the same for each
	 * non-empty child.
	 */
	public static void printTree(Task task, int depth)
	{
		System.out.println();
		for (int i = 0; i < depth; i++)
		{
			System.out.print("\t");
		}
		System.out.print(task.name + ": calculated=" + task.calculated + "; dirty=" + task.isDirty());
		System.out.print("; start=" + task.getStartDate() + "; end= " + task.getEndDate() + "; ");
		if (task.getChildNumber() > 0)
		{
			System.out.print("; children=(");

			for (int i = 0; i < task.getChildNumber(); i++)
			{
				Task child = task.getChildAt(i);
				if (!child.isEmpty())
				{
					System.out.print(child.name + " ");
				}
			}

			System.out.print("); ");
		}
		else
		{
			System.out.print("; children=(); ");
		}

		List<Dependency> deps = task.getSuccessorDependencies();
		if (deps.size() > 0)
		{
			System.out.print("dep list=( ");
			for (int i = 0; i < deps.size(); i++)
			{
				Dependency succDep = (deps.get(i));
				Task tmp = succDep.getSuccessor();
				if (!tmp.isEmpty())
				{
					System.out.print(tmp.name + " ");
				}
			}
			System.out.print("); ");
		}
		else
		{
			System.out.print("dep list=(); ");
		}

		if (task.parent != null)
		{
			System.out.print("parent: " + task.parent.name);
		}
		else
		{
			System.out.print("parent: NULL ");
		}

		for (int i = 0; i < task.getChildNumber(); i++)
		{
			Task child = task.getChildAt(i);
			if (!child.isEmpty())
			{
				printTree(child, depth + 1);
			}
		}
	}

	/**
	 * Links pred to succ unless they are the same task or pred already has a link to succ; a link
	 * in the opposite direction does not stop it here. Returns true once the link is added.
	 */
	static boolean addDependency(Dependency dep, boolean onlyCheck) throws CircularRelationshipException
	{
		Task succ = dep.getSuccessor();
		Task pred = dep.getPredecessor();
		if (pred.equals(succ))
		{
			return false;
		}

		Dependency tmp = areLinked(pred, succ);
		if (tmp != null && pred.equals(tmp.getPredecessor()))
		{
			return false;
		}

		// Added before the check because circularCheckLink follows the successor lists, so the new
		// link has to be in them.
		pred.successorDependencies.add(dep);
		succ.predecessorDependencies.add(dep);

		// With onlyCheck false no cycle search runs and the link is kept as given.
		if (onlyCheck)
		{
			List result = null;

			result = circularCheckLink(pred, succ);
			if (result != null)
			{
				// Undoes the insert so a rejected link leaves both lists as they were before the
				// throw.
				pred.successorDependencies.remove(dep);
				succ.predecessorDependencies.remove(dep);
				throw new CircularRelationshipException(result);
			}
		}

		succ.setDirty(true, true);
		taskDependencyAdded(pred, dep);
		return true;
	}

	/**
	 * Unlinks through taskDependencyRemoved and dirties the former successor so the next
	 * reschedule drops the limit the link put on its dates.
	 */
	static void removeDependency(Dependency dep)
	{
		taskDependencyRemoved(dep.getPredecessor(), dep);
		dep.getSuccessor().setDirty(true, true);
	}

	/**
	 * Sets data.completionDate to where the completed share of data.duration ends: 10 hours at 30%
	 * is 3 hours, laid onto the task calendar from data.startDate and rounded by roundUnit. The
	 * conversion flag is false only for milestones.
	 */
	private static void computeCompletionDate(ActualWorkingData data, Task task)
	{
		CalendarManager calendar = task.getUsedCalendar();

		double completedWork = data.duration * task.getCompletion() / 100.0;
		RemainingDuration remain = new RemainingDuration((long) completedWork);

		Calendar cal = calendar.getCachedCalendar();
		cal.setTime(data.startDate);

		calendar.convertToWorkingTime(cal, remain, roundUnit, !task.isMilestone());
		data.completionDate = new Date(remain.getEndMilis());
	}

	/**
	 * Computes a leaf's new dates in stages: the earliest start all dependencies allow, the start
	 * and direction set by the constraint, then the end from calendar duration or from work spread
	 * over resources, and last the checks on the final dates. Conflicts are added or updated along
	 * the way and removed at the end when no check raised one. The returned data is what
	 * computeLeaf stores in the task.
	 */
	private static ActualWorkingData computeActualData(Task task)
	{
		CalendarManager calendar = task.getUsedCalendar();
		Calendar cal = calendar.getCachedCalendar();
		Date startTemp = null;

		// Predecessor links of every ancestor count as links of this task, so a phase's dependency
		// holds back all its children.
		List<Dependency> deps = new LinkedList<Dependency>();
		deps.addAll(task.getPredecessorDependencies());

		Task current = task;
		while (current.getParent() != null)
		{
			current = current.getParent();
			deps.addAll(current.getPredecessorDependencies());
		}

		Iterator<Dependency> iter = deps.iterator();
		while (iter.hasNext())
		{
			Dependency dep = iter.next();
			Task pred = dep.getPredecessor();

			// Each link gives a candidate start; finish-to-finish and start-to-finish step back by
			// the task's own duration in working time so that the task ends at the predecessor's
			// date.
			Date tmp = null;

			if (dep.getType() == 0) // finish-to-start
			{
				tmp = pred.getEndDate();
			}
			else if (dep.getType() == 1) // start-to-start
			{
				tmp = pred.getStartDate();
			}
			else if (dep.getType() == 3) // finish-to-finish
			{
				cal.setTime(pred.getEndDate());
				RemainingDuration remain = new RemainingDuration(-task.getDuration());
				calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
				tmp = new Date(remain.getEndMilis());
			}
			else if (dep.getType() == 2) // start-to-finish
			{
				cal.setTime(pred.getStartDate());
				RemainingDuration remain = new RemainingDuration(-task.getDuration());
				calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
				tmp = new Date(remain.getEndMilis());
			}

			// The link's delay is then added to the candidate in working time.
			cal.setTime(tmp);
			RemainingDuration remain = new RemainingDuration(dep.getTaskDelay());
			calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
			tmp = new Date(remain.getEndMilis());
			// A start found by stepping back from a finish is not allowed before the project
			// task's constraint date.
			if (dep.getType() == 3 || dep.getType() == 2)
			{
				Date constrDate = task.getProjectTask().getConstraint().getDate();
				if (tmp.before(constrDate))
				{
					tmp = constrDate;
				}
			}

			// startTemp keeps the latest candidate: a finish-to-start link giving Monday 17:00 and
			// a start-to-start link giving Tuesday 9:00 leave Tuesday 9:00. It stays null when
			// there are no links.
			if (startTemp == null)
			{
				startTemp = new Date(tmp.getTime());
			}

			if (tmp.after(startTemp))
			{
				startTemp = tmp;
			}
		}

		ConflictManager confMan = task.getCompany().getConflictManager();
		// Only a must-finish-on constraint switches to backward scheduling.
		boolean forward = true;

		ActualWorkingData data = null;
		Date startDate = startTemp;
		Date endDate = startTemp;
		// originalStart, the project task's constraint date, serves as the project start in the
		// checks below.
		Date originalStart = task.getProjectTask().getConstraint().getDate();
		boolean dirty = false;
		// A task that has started and is not forced, or an external task, keeps its current start
		// and skips the constraint handling.
		if ((!task.force && task.getCompletion() != 0) || task.isExternal())
		{
			startDate = task.getStartDate();
			endDate = task.getStartDate();
		}
		else
		{
			Constraint constraint = task.getConstraint();

			// Start no earlier than the constraint date: predecessors that end later set the
			// start, otherwise the constraint date does, with a conflict when that date lies
			// before the project start.
			if (constraint instanceof SNET)
			{
				Date constrDate = constraint.getDate();
				if (startTemp != null && startTemp.after(constrDate))
				{
					if (constrDate.after(startTemp))
					{
						startDate = constrDate;
						endDate = constrDate;
					}
					else
					{
						startDate = startTemp;
						endDate = startTemp;
					}
				}
				else
				{
					startDate = constrDate;
					endDate = constrDate;
					if (constrDate.before(originalStart))
					{
						dirty = true;
						String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
						if (!task.isConflict())
						{
							confMan.addConflict(new Conflict(task, msg));
						}
						else
						{
							confMan.getConflict(task).setMessage(msg);
						}
					}
				}
			}
			else if (constraint instanceof SNLT)
			{
				Date constrDate = constraint.getDate();
				if (startTemp != null && startTemp.after(constrDate))
				{
					startDate = constrDate;
					endDate = constrDate;
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.SNLTDateBeforeEndDateOfPredecessors");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				else if (originalStart.after(constrDate))
				{
					startDate = constrDate;
					endDate = constrDate;
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				else
				{
					if (startTemp == null)
					{
						startDate = originalStart;
						endDate = originalStart;
					}
					else
					{
						startDate = startTemp;
						endDate = startTemp;
					}
				}
			}
			else if (constraint instanceof FNLT)
			{
				cal.setTime(constraint.getDate());
				RemainingDuration remain = new RemainingDuration(-task.getDuration());
				calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
				cal.setTimeInMillis(remain.getEndMilis());
				Date date = cal.getTime();
				if (startTemp != null && startTemp.after(date))
				{
					// Here the constraint date goes into startDate and the derived start into
					// endDate; the duration-driven path below takes endDate as its start.
					startDate = constraint.getDate();
					endDate = date;
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.FNLTDateBeforeEndDateOfPredecessors");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				else if (originalStart.after(date))
				{
					startDate = constraint.getDate();
					endDate = date;
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				else
				{
					if (startTemp == null)
					{
						startDate = originalStart;
						endDate = originalStart;
					}
					else
					{
						startDate = startTemp;
						endDate = startTemp;
					}
				}
			}
			else if (constraint instanceof FNET)
			{
				cal.setTime(constraint.getDate());
				RemainingDuration remain = new RemainingDuration(-task.getDuration());
				calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
				cal.setTimeInMillis(remain.getEndMilis());
				Date date = cal.getTime();
				if (startTemp != null && startTemp.after(date))
				{
					if (date.after(startTemp))
					{
						startDate = date;
						endDate = date;
					}
					else
					{
						startDate = startTemp;
						endDate = startTemp;
					}
				}
				else
				{
					startDate = date;
					endDate = date;
					if (date.before(originalStart))
					{
						dirty = true;
						String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
						if (!task.isConflict())
						{
							confMan.addConflict(new Conflict(task, msg));
						}
						else
						{
							confMan.getConflict(task).setMessage(msg);
						}
					}
				}
			}
			else if (constraint instanceof ASAP)
			{
				if (startTemp == null)
				{
					startTemp = originalStart;
				}
				else if (originalStart.after(startTemp))
				{
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				startDate = startTemp;
				endDate = startTemp;
			}
			else if (constraint instanceof ALAP)
			{
				if (startTemp == null)
				{
					startDate = originalStart;
					endDate = originalStart;
				}
			}
			else if (constraint instanceof MSO)
			{
				startDate = constraint.getDate();
				endDate = constraint.getDate();
				if (startTemp != null && startTemp.after(constraint.getDate()))
				{
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.MSODateBeforeEndDateOfPredecessors");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				else if (originalStart.after(constraint.getDate()))
				{
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
			}
			else if (constraint instanceof MFO)
			{
				forward = false;
				cal.setTime(constraint.getDate());
				RemainingDuration remain = new RemainingDuration(-task.getDuration());
				calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
				cal.setTimeInMillis(remain.getEndMilis());
				Date date = cal.getTime();
				startDate = constraint.getDate();
				endDate = date;
				if (startTemp != null && startTemp.after(date))
				{
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.MFODateBeforeEndDateOfPredecessors");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
				else if (originalStart.after(date))
				{
					dirty = true;
					String msg = I18nTexts.I18N_MESSAGES.getString("task.beforeEstimatedProjectStart");
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, msg));
					}
					else
					{
						confMan.getConflict(task).setMessage(msg);
					}
				}
			}
		}

		boolean tmpDurationDriven = task.isDurationDriven();
		boolean tmpHasHumanResources = task.hasHumanResources();

		// Calendar duration sets the dates when the task is duration driven, has no human
		// resources, or has work of Long.MAX_VALUE, unless its duration is Long.MIN_VALUE;
		// otherwise work is spread over the resources.
		if ((tmpDurationDriven || !tmpHasHumanResources || task.workOnTask == Long.MAX_VALUE) && task.duration != Long.MIN_VALUE)
		{
			// endDate holds the start derived from finish constraints
			cal.setTime(endDate);
			// Only a childless task with no completion that is not a milestone has its start moved
			// by the calendar's getFirstTime before use.
			if (task.getFirstNonEmptyChild() == null && task.getCompletion() == 0 && !task.isMilestone())
			{
				calendar.getFirstTime(cal, true, Long.MAX_VALUE);
			}

			startDate = cal.getTime();
			// The task's own data object is filled in rather than a new one.
			data = task.getData();
			data.setStartDate(startDate);
			endDate = computeEndDateDurationDriven(task, startDate);
			data.setEndDate(endDate);

			computeCompletionDate(data, task);
			// Human allocations are recomputed for the new dates and their work is summed into the
			// task's work.
			if (tmpHasHumanResources)
			{
				long tmpWork = 0;
				for (Assignment assignment : task.getAssignments())
				{
					Resource res = assignment.getResource();
					if (!(res instanceof HumanResource))
					{
						continue;
					}
					assignment.computeHumanAllocationUnits(data.getStartDate(), data.getEndDate(), data.getCompletionDate());
					tmpWork += assignment.getWork();
				}
				data.work = tmpWork;
				// For work-driven tasks without fixed units the saved work is kept and the units
				// scaled to fit the new span: 40 hours saved against 20 computed doubles each
				// unit, turning 0.5 into 1.0. When the resources yield no work at all, the saved
				// work becomes 0 instead.
				if (task.isWorkDriven() && !task.isFixedUnits())
				{
					if (tmpWork != 0)
					{
						data.work = task.workOnTask = task.saveWorkOnTask;
						double unitMod = (double) task.saveWorkOnTask / (double) tmpWork;
						for (Assignment assignment : task.getAssignments())
						{
							Resource res = assignment.getResource();
							if (!(res instanceof HumanResource))
							{
								continue;
							}
							assignment.units = assignment.getUnits() * unitMod;
							assignment.computeHumanAllocationUnits(data.getStartDate(), data.getEndDate(), data.getCompletionDate());
						}
					}
					else
					{
						task.saveWorkOnTask = task.workOnTask = tmpWork;
						data.work = tmpWork;
					}
					task.setDirty(true); // so that announceTreeChanged fires a data change
				}
			}
		}
		else
		{
			// Here units are rescaled so the resources deliver the saved work over the saved
			// duration. With no saved work, human assignments get one unit when none carry units,
			// and the span is estimated from workOnTask.
			if (task.duration == Long.MIN_VALUE && !task.isFixedUnits() && task.hasHumanResources())
			{
				data = task.getData();
				data.duration = task.saveDuration;
				if (task.saveWorkOnTask == 0)
				{
					if (task.workOnTask != 0)
					{
						if (!task.hasWorkUnitsAssigned())
						{
							for (Assignment assignment : task.getAssignments())
							{
								if (assignment.getResource() instanceof HumanResource)
								{
									assignment.units = 1;
								}
							}
						}
						data = estimateWorkingDurationForWork(task, startDate, task.workOnTask, forward);
						computeCompletionDate(data, task);
					}
				}
				else
				{
					if (task.workOnTask != 0)
					{
						// Units are divided by saved over current work: 20 hours saved against 40
						// of work gives 0.5, turning 1 unit into 2. With no work the units drop to
						// 0.
						double unitMod = (double) task.saveWorkOnTask / (double) task.workOnTask;
						for (Assignment assignment : task.getAssignments())
						{
							Resource res = assignment.getResource();
							if (!(res instanceof HumanResource))
							{
								continue;
							}
							assignment.units = assignment.getUnits() / unitMod;
						}
					}
					else
					{
						for (Assignment assignment : task.getAssignments())
						{
							Resource res = assignment.getResource();
							if (!(res instanceof HumanResource))
							{
								continue;
							}
							assignment.units = 0.0;
						}
					}
				}
				for (Assignment assignment : task.getAssignments())
				{
					Resource res = assignment.getResource();
					if (!(res instanceof HumanResource))
					{
						continue;
					}
					assignment.computeHumanAllocationUnits(data.getStartDate(), data.getEndDate(), data.getCompletionDate());
				}
				task.setDirty(true); // so that announceTreeChanged fires a data change
			}
			else
			{
				// Work-driven without the special duration: the span comes from the work estimate,
				// then the completion date, then each human allocation.
				data = estimateWorkingDurationForWork(task, startDate, task.workOnTask, forward);
				computeCompletionDate(data, task);
				for (Assignment assignment : task.getAssignments())
				{
					Resource res = assignment.getResource();
					if (!(res instanceof HumanResource))
					{
						continue;
					}
					assignment.computeHumanAllocationUnits(data.getStartDate(), data.getEndDate(), data.getCompletionDate());
				}
			}
		}

		// A second round of checks on the final dates, with separate messages for tasks that have
		// started. These checks only add a conflict when the task has none, leaving an earlier
		// message in place.
		if ((!task.force && task.getCompletion() != 0))
		{
			Constraint constraint = task.getConstraint();
			if (constraint instanceof SNLT)
			{
				Date date = constraint.getDate();
				if (data.getStartDate().after(date))
				{
					dirty = true;
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, I18nTexts.I18N_MESSAGES.getString("task.alreadyStarted.SNLT")));
					}
				}
			}
			else if (constraint instanceof FNLT)
			{
				Date date = constraint.getDate();
				if (data.getEndDate().after(date))
				{
					dirty = true;
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, I18nTexts.I18N_MESSAGES.getString("task.alreadyStarted.FNLT")));
					}
				}
			}
			else if (constraint instanceof MSO)
			{
			}
			else if (constraint instanceof MFO)
			{
				Date date = constraint.getDate();
				if (data.getEndDate().after(date))
				{
					dirty = true;
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, I18nTexts.I18N_MESSAGES.getString("task.alreadyStarted.MFO")));
					}
				}
			}
		}
		else
		{
			Constraint constraint = task.getConstraint();
			if (constraint instanceof SNLT)
			{
				Date date = constraint.getDate();
				if (data.getStartDate().after(date))
				{
					dirty = true;
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, I18nTexts.I18N_MESSAGES.getString("task.startsLaterThanSNLT")));
					}
				}
			}
			else if (constraint instanceof FNLT)
			{
				Date date = constraint.getDate();
				if (data.getEndDate().after(date))
				{
					dirty = true;
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, I18nTexts.I18N_MESSAGES.getString("task.finishesLaterThanFNLT")));
					}
				}
			}
			else if (constraint instanceof MSO)
			{
			}
			else if (constraint instanceof MFO)
			{
				// A must-finish-on task scheduled back to a start before its predecessors' end is
				// in conflict.
				if (startTemp != null && data.getStartDate().before(startTemp))
				{
					dirty = true;
					if (!task.isConflict())
					{
						confMan.addConflict(new Conflict(task, I18nTexts.I18N_MESSAGES.getString("task.startsBeforeEndDateOfPredecessors")));
					}
				}
			}
		}

		// dirty here only tracks conflicts: a task whose checks all passed loses any conflict left
		// from earlier runs.
		if (!dirty)
		{
			confMan.removeConflict(task);
		}

		return data;
	}

	/**
	 * Rounds to the nearest whole second: 12 345.6 ms gives 12 000 and 12 500 gives 13 000.
	 */
	private static final long round(double val)
	{
		return Math.round(val / 1000) * 1000;
	}

	/**
	 * Finds the span in which the task's human resources deliver work, walking the calendars
	 * forward from startRestrictionDate, or backward from it when isForward is false. Each
	 * resource's current working stretch is tracked as an Alternance; the time between two cuts is
	 * worked by every resource whose stretch overlaps it, so an interval yields its length times
	 * the sum of their units. The returned data holds the start, end, counted duration and work.
	 */
	public static ActualWorkingData estimateWorkingDurationForWork(Task task, Date startRestrictionDate, long work, boolean isForward)
	{
		boolean started = false;

		CalendarManager calendar = task.getUsedCalendar();
		Calendar cal = calendar.getCachedCalendar();

		Date startDate = null;
		Date endDate = null;
		Date lastCut = null;
		double frDone = 0.0;

		ActualWorkingData data = new ActualWorkingData();
		data.setWorkDriven(task.isWorkDriven());

		if (isForward)
		{
			// Without human resources the dates come from calendar duration alone.
			if (!task.hasHumanResources())
			{
				data.duration = task.duration;
				data.work = task.workOnTask;
				if (data.startDate == null)
				{
					data.startDate = startRestrictionDate;
				}
				data.endDate = computeEndDateDurationDriven(task, startRestrictionDate);
				return data;
			}

			// With resources but no units to work with, the saved duration and the current dates
			// are returned and no work is counted.
			if (!task.hasWorkUnitsAssigned())
			{
				data.duration = task.saveDuration;
				data.work = 0L;
				data.startDate = task.getStartDate();
				data.endDate = task.getEndDate();
				return data;
			}

			data.duration = 0;
			data.work = 0;
			endDate = null;
			frDone = 0.0;
			cal.setTime(startRestrictionDate);

			while (!started)
			{
				// endDate, found from the cursor shifted by the work, closes this window: cuts
				// never pass it, and once it is reached the outer loop opens the next window from
				// there.
				Date startUrg = new Date(cal.getTimeInMillis() + work);
				calendar.getFirstTime(cal, true, true, Long.MAX_VALUE);
				Date startReal = cal.getTime();
				calendar.getFirstTime(cal, false, true, startUrg.getTime());
				endDate = cal.getTime();

				Vector<Alternance> resources = new Vector<Alternance>();
				for (Assignment a : task.getAssignments())
				{
					Resource res = a.getResource();
					if (!(res instanceof HumanResource))
					{
						continue;
					}

					Date resStart = null;
					Date resEnd = null;
					HumanResource humRes = (HumanResource) res;

					// A forced-working task lets every resource work the whole window; otherwise
					// each resource's first stretch comes from its own calendar.
					if (task.isForcedWorking())
					{
						resources.add(new Alternance(startReal, endDate, (HumanResource) res, a.getUnits()));
					}
					else
					{
						cal.setTime(startReal);
						humRes = (HumanResource) res;
						// calendar now refers to a resource calendar, which is why it is set back
						// to the task calendar before a new window opens.
						calendar = humRes.getSpecialCalendar();

						calendar.getFirstTime(cal, true, true, endDate.getTime());
						resStart = cal.getTime();
						calendar.getFirstTime(cal, false, true, endDate.getTime());
						resEnd = cal.getTime();

						resources.add(new Alternance(resStart, resEnd, (HumanResource) res, a.getUnits()));
					}
				}

				if (resources.size() == 0)
				{
					continue;
				}

				// Steps from cut to cut inside the window until the remaining work fits into the
				// current interval.
				while (!started)
				{
					Date start = startReal;
					Date startNext = nextCut(start, resources, endDate, true);
					long intervalTime = startNext.getTime() - start.getTime();
					double yield = 0;
					// Units of resources overlapping the interval add up: two resources at 1.0
					// give a yield of 2, so a one-hour interval does two hours of work.
					for (int i = 0; i < resources.size(); i++)
					{
						Alternance resClass = resources.elementAt(i);
						if (resClass.isIntersectingPeriod(start.getTime(), startNext.getTime()))
						{
							yield += resClass.resourceUnits;
						}

						// A stretch that ends by the next cut is replaced by that resource's next
						// stretch with the same units, so later intervals see it working again.
						if (resClass.endAlternance.getTime() <= startNext.getTime()) //modify startDates for resources
						{
							HumanResource humRes = resClass.resource;
							calendar = humRes.getSpecialCalendar();
							cal.setTime(resClass.endAlternance);
							calendar.getFirstTime(cal, true, true, endDate.getTime());
							Date resStart = cal.getTime();
							calendar.getFirstTime(cal, false, true, endDate.getTime());
							Date resEnd = cal.getTime();

							resources.removeElementAt(i);
							resources.add(i, new Alternance(resStart, resEnd, humRes, resClass.resourceUnits));
						}
					}

					double deltaDone = intervalTime * yield;
					// The start is the first interval that produced work, so idle time before the
					// first working stretch does not count.
					if (data.startDate == null && deltaDone != 0) //first increase of work => we have startDate
					{
						data.startDate = start;
					}

					// Keeps going while more than one roundUnit would remain after this interval:
					// with 1 hour of work, 50 minutes done and 9 min 59.5 s in this interval, 0.5
					// s would remain, so this interval finishes the task.
					if (frDone + deltaDone + roundUnit < work)
					{
						frDone += deltaDone;

						// Duration only counts intervals once some work has been done.
						if (frDone > 0)
						{
							data.duration += intervalTime;
						}

						lastCut = startNext;
						startReal = startNext;
						nextCut(startNext, resources, endDate, true);
						// At the end of the window the task calendar is restored and the outer
						// loop builds a fresh window from endDate.
						if (startNext.getTime() >= endDate.getTime())
						{
							calendar = task.getUsedCalendar();
							cal.setTime(endDate);
							break;
						}
						continue;
					}

					double percentDone = 0.0;
					if (yield == 0)
					{
						percentDone = 0.0;
					}
					else
					{
						// The time still needed is the remaining work over the yield: 3 hours left
						// at a yield of 2 needs 1.5 hours, which becomes the end's offset from the
						// interval start.
						percentDone = (work - frDone) / yield;
					}

					double frDone2 = frDone + percentDone * yield;
					data.work = work;
					long temp = round(percentDone); //rounded to whole seconds
					data.duration += temp;
					// A rounded time of zero, which a zero yield also gives, ends the task at the
					// last cut, or at startRestrictionDate before any cut.
					if (temp == 0)
					{
						if (lastCut == null)
						{
							lastCut = startRestrictionDate;
						}

						data.endDate = lastCut;
					}
					else
					{
						data.endDate = new Date(start.getTime() + temp);
					}

					if (data.startDate == null)
					{
						data.startDate = startRestrictionDate;
					}

					return data;
				}
			}
		}
		else
		{
			//backward scheduling
			if (!task.hasHumanResources())
			{
				data.duration = task.duration;
				data.work = task.workOnTask;
				if (data.endDate == null)
				{
					data.endDate = startRestrictionDate;
				}
				data.startDate = computeEndDateDurationDriven(task, startRestrictionDate);
				return data;
			}

			if (!task.hasWorkUnitsAssigned())
			{
				data.duration = task.saveDuration;
				data.work = 0L;
				data.startDate = task.getStartDate();
				data.endDate = task.getEndDate();
				return data;
			}

			data.duration = 0;
			data.work = task.workOnTask;
			startDate = null;
			frDone = 0.0;
			cal.setTime(startRestrictionDate);

			while (!started)
			{
				// The window now reaches back from the cursor, and startDate marks its earliest
				// point, the bound for backward cuts.
				Date startUrg = new Date(cal.getTimeInMillis() - work);
				calendar.getFirstTime(cal, true, isForward, Long.MAX_VALUE);
				Date endReal = cal.getTime();
				calendar.getFirstTime(cal, false, isForward, startUrg.getTime());
				startDate = cal.getTime();

				Vector<Alternance> resources = new Vector<Alternance>();
				for (Assignment a : task.getAssignments())
				{
					Resource res = a.getResource();
					if (!(res instanceof HumanResource))
					{
						continue;
					}

					Date resStart = null;
					Date resEnd = null;
					HumanResource humRes = (HumanResource) res;

					if (task.isForcedWorking())
					{
						resources.add(new Alternance(startDate, endReal, (HumanResource) res, a.getUnits()));
					}
					else
					{
						cal.setTime(endReal);
						humRes = (HumanResource) res;
						calendar = humRes.getSpecialCalendar();

						calendar.getFirstTime(cal, true, isForward, startDate.getTime());
						resStart = cal.getTime();
						calendar.getFirstTime(cal, false, isForward, startDate.getTime());
						resEnd = cal.getTime();

						// The two dates are passed in the reverse order of the forward branch.
						resources.add(new Alternance(resEnd, resStart, (HumanResource) res, a.getUnits()));
					}
				}

				if (resources.size() == 0)
				{
					continue;
				}

				while (!started)
				{
					Date end = endReal;
					Date endPrevious = nextCut(end, resources, startDate, false);
					long intervalTime = end.getTime() - endPrevious.getTime();
					double yield = 0;
					for (int i = 0; i < resources.size(); i++)
					{
						Alternance resClass = resources.elementAt(i);
						if (resClass.isIntersectingPeriod(endPrevious.getTime(), end.getTime())) //sum the units working in this interval
						{
							yield += resClass.resourceUnits;
						}

						// A stretch starting at or after the previous cut is replaced by that
						// resource's stretch before it, with the same units.
						if (resClass.startAlternance.getTime() >= endPrevious.getTime()) //modify endDates for resources
						{
							HumanResource humRes = resClass.resource;
							calendar = humRes.getSpecialCalendar();

							cal.setTime(resClass.startAlternance);

							calendar.getFirstTime(cal, true, isForward, startDate.getTime());
							Date resStart = cal.getTime();
							calendar.getFirstTime(cal, false, isForward, startDate.getTime());
							Date resEnd = cal.getTime();

							resources.removeElementAt(i);
							resources.add(i, new Alternance(resEnd, resStart, humRes, resClass.resourceUnits));
						}
					}

					double deltaDone = intervalTime * yield;
					if (data.endDate == null && deltaDone != 0) //first increase of work => we have endDate
					{
						data.endDate = end;
					}

					if (frDone + deltaDone + roundUnit < work)
					{
						frDone += deltaDone;

						if (frDone > 0)
						{
							data.duration += intervalTime;
						}

						endReal = endPrevious;
						lastCut = endPrevious;
						nextCut(endPrevious, resources, startDate, false);
						// When the walk reaches the window's start, the task calendar is restored
						// and the outer loop opens the next window further back.
						if (endPrevious.getTime() <= startDate.getTime())
						{
							calendar = task.getUsedCalendar();
							cal.setTime(startDate);
							break;
						}
						continue;
					}

					double percentDone = 0.0;
					if (yield == 0)
					{
						percentDone = 0.0;
					}
					else
					{
						percentDone = (work - frDone) / yield;
					}

					double frDone2 = frDone + percentDone * yield;
					data.work = work;
					long temp = round(percentDone); //rounded to whole seconds
					data.duration += temp;
					if (temp == 0)
					{
						if (lastCut == null)
						{
							lastCut = startRestrictionDate;
						}

						data.startDate = lastCut;
					}
					else
					{
						// The start lies the needed time before the interval's end.
						data.startDate = new Date(end.getTime() - temp);
					}

					if (data.endDate == null)
					{
						data.endDate = startRestrictionDate;
					}

					return data;
				}
			}
		}

		return null;
	}

	/**
	 * Sets a task's endDate from its startDate: leaves use calendar duration, except work-driven
	 * ones with human resources, whose end the work estimate already set; phases add their
	 * duration in plain milliseconds. Empty tasks are left alone.
	 */
	static void computeEndDate(Task task)
	{
		if (task.isEmpty())
		{
			return;
		}

		if (task.getFirstNonEmptyChild() == null)
		{
			if (task.workDriven && task.hasHumanResources())
			{
				return;
			}
			task.endDate = computeEndDateDurationDriven(task, task.startDate);
		}
		else
		{
			task.endDate = new Date(task.startDate.getTime() + task.duration);
		}
	}

	/**
	 * Milestones end where they start; other tasks have their duration laid onto the task calendar
	 * from startDate, and the end is read back from the remaining-duration holder.
	 */
	static Date computeEndDateDurationDriven(Task task, Date startDate)
	{
		if (task.isMilestone())
		{
			return startDate;
		}

		CalendarManager calendar = task.getUsedCalendar();

		// compute endDate
		Calendar cal = calendar.getCachedCalendar();
		cal.setTime(startDate);
		RemainingDuration remain = new RemainingDuration(task.duration);
		calendar.convertToWorkingTime(cal, remain, !task.isMilestone());
		return new Date(remain.getEndMilis());
	}

	/**
	 * Returns the next boundary after time: forward, the earliest future stretch start or current
	 * stretch end, capped at weakBound; backward, the latest past stretch end or current stretch
	 * start, no earlier than weakBound. Forward at 9:00 with stretches 8:00-12:00 and 10:00-14:00
	 * and a bound of 18:00 gives 10:00.
	 */
	private static final Date nextCut(Date time, Vector<Alternance> resources, Date weakBound, boolean forward)
	{
		Date result;
		Date endAlternance;
		Date startAlternance;
		if (forward)
		{
			result = weakBound;
			for (int i = 0; i < resources.size(); i++)
			{
				Alternance resClass = resources.elementAt(i);

				startAlternance = resClass.startAlternance;
				endAlternance = resClass.endAlternance;

				if (startAlternance.after(time))
				{
					if (startAlternance.before(result))
					{
						result = startAlternance;
					}
				}
				else if (endAlternance.after(time) && endAlternance.before(result))
				{
					result = endAlternance;
				}
			}
			return result;
		}

		result = weakBound; //backward scheduling
		for (int i = 0; i < resources.size(); i++)
		{
			Alternance resClass = resources.elementAt(i);
			startAlternance = resClass.startAlternance;
			endAlternance = resClass.endAlternance;
			if (endAlternance.before(time))
			{
				if (endAlternance.after(result))
				{
					result = endAlternance;
				}
			}
			else if (startAlternance.before(time) && startAlternance.after(result))
			{
				result = startAlternance;
			}
		}

		return result;
	}

	/**
	 * One working stretch of a human resource with the units of its assignment; millisecond copies
	 * of the dates serve the overlap test.
	 */
	static class Alternance
	{
		Date startAlternance;
		Date endAlternance;
		long startAlternanceLong;
		long endAlternanceLong;
		HumanResource resource;
		double resourceUnits;

		Alternance(Date sDate, Date eDate, HumanResource res, double units)
		{
			startAlternance = sDate;
			endAlternance = eDate;
			startAlternanceLong = sDate.getTime();
			endAlternanceLong = eDate.getTime();
			resource = res;
			resourceUnits = units;
		}

		/**
		 * Overlap with open ends: a stretch of 9:00-12:00 meets 11:00-13:00 but not 12:00-13:00.
		 */
		private boolean isIntersectingPeriod(long time1, long time2)
		{
			if (time1 < endAlternanceLong && time2 > startAlternanceLong)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Sums over every non-empty leaf below the task, recursing through phases: completion weighted
	 * by duration, where a zero-duration leaf weighs 1, and work completion weighted by work for
	 * leaves with duration. Leaves of 10 hours at 50% and 30 hours at 100% average to 87.5%.
	 */
	private static void recalculateCompletion(Task task, Completion completion)
	{
		Task[] kids = (Task[]) task.getChildList().toArray(new Task[0]);
		for (Task kid : kids)
		{
			if (!kid.isEmpty())
			{
				if (kid.isLeaf())
				{
					if (kid.getDuration() == 0L)
					{
						completion.workingDuration = completion.workingDuration + 1;
						// Each sum is cast to long after adding, so fractions are dropped at every
						// step.
						completion.completion = (long) (completion.completion + kid.getCompletion());
					}
					else
					{
						completion.workingDuration = completion.workingDuration + kid.getDuration();
						completion.completion = (long) (completion.completion + kid.getCompletion() * kid.getDuration());

						long sumWork = kid.getWork();
						completion.work += sumWork;
						completion.workCompletion = (long) (completion.workCompletion + kid.getWorkCompletion() * sumWork);
					}
				}
				else
				{
					recalculateCompletion(kid, completion);
				}
			}
		}
	}

	/**
	 * Ends a reschedule: calculated and dirty are reset on the non-empty tasks so the next run
	 * starts from scratch.
	 */
	private static void clearTree(Task t)
	{
		if (t.isEmpty())
		{
			return;
		}

		t.calculated = false;
		t.setDirty(false, false);

		if (!t.isLeaf())
		{
			for (Task child : t.getChildList())
			{
				clearTree(child);
			}
		}
	}

	/**
	 * Fires a data change on each dirty non-empty task; it has to run before clearTree resets the
	 * flags.
	 */
	private static void announceTreeChanged(Task t)
	{
		if (t.isEmpty())
		{
			return;
		}

		if (t.isDirty())
		{
			t.fireDataChanged();
		}

		if (!t.isLeaf())
		{
			for (Task child : t.getChildList())
			{
				announceTreeChanged(child);
			}
		}
	}

	/**
	 * Computes a task once per run: calculated stops repeat work when the same task is reached
	 * through several predecessor links. The return value tells the caller whether the task
	 * changed and is read even for tasks already computed.
	 */
	private static boolean computeTree(Task t)
	{
		if (!t.isEmpty())
		{
			if (!t.calculated)
			{
				if (t.isLeaf())
				{
					computeLeaf(t);
				}
				else
				{
					computePhase(t);
				}
			}
			t.calculated = true;
		}
		return t.isDirty();
	}

	/**
	 * A leaf is recomputed only when a predecessor of its own or of an ancestor changed, or when
	 * it is dirty itself. Changed dates mark it dirty, and a dirty leaf with human resources gets
	 * its work completion refreshed. force is cleared in every case, so it lasts one run.
	 */
	private static boolean computeLeaf(Task t)
	{
		if (computeAllPredecessors(t) || t.isDirty())
		{
			calculatedLeafs++;

			if (debugReschedule)
			{
			}

			ActualWorkingData data = computeActualData(t);

			// The comparison needs the old dates, so it runs before setData stores the new data; a
			// leaf with no dates yet is not marked here.
			if ((t.getStartDate() != null && !t.getStartDate().equals(data.getStartDate())) || (t.getEndDate() != null && !t.getEndDate().equals(data.getEndDate())))
			{
				t.setDirty(true, false);
			}

			t.setData(data);

			if (t.isDirty())
			{
				dirtyLeafs++;

				if (debugReschedule)
				{
				}

				if (t.hasHumanResources())
				{
					long work = t.workOnTask;
					if (work != 0)
					{
						// Zero work falls back to 0 instead of dividing.
						t.workCompletion = t.getWork(t.getStartDate(), t.getCompletionDate()) * 100.0 / work;
					}
					else
					{
						t.workCompletion = 0;
					}
				}
			}
		}
		t.force = false;
		return t.isDirty();
	}

	/**
	 * A phase is rolled up after its children are computed, when any of them changed or the phase
	 * itself is dirty.
	 */
	private static boolean computePhase(Task t)
	{
		if (computeKids(t) || t.isDirty())
		{
			computePhaseFromKids(t);
		}
		return t.isDirty();
	}

	/**
	 * Every child is computed; the loop does not stop at the first one that changed.
	 */
	private static boolean computeKids(Task t)
	{
		Task[] kids = (Task[]) t.getChildList().toArray(new Task[0]);
		boolean dirty = false;

		for (Task aKid : kids)
		{
			if (computeTree(aKid))
			{
				dirty = true;
			}
		}

		return dirty;
	}

	/**
	 * Both calls run, so ancestors' predecessors are computed even when a direct one already
	 * changed.
	 */
	private static boolean computeAllPredecessors(Task t)
	{
		boolean dirty = false;

		if (computeDirectPredecessors(t))
		{
			dirty = true;
		}

		if (computeParentPredecessors(t))
		{
			dirty = true;
		}

		return dirty;
	}

	private static boolean computeDirectPredecessors(Task t)
	{

		Dependency[] predecessors = (Dependency[]) t.predecessorDependencies.toArray(new Dependency[0]);
		boolean dirty = false;

		for (Dependency predecessor : predecessors)
		{
			if (computeTree(predecessor.getPredecessor()))
			{
				dirty = true;
			}
		}

		return dirty;
	}

	/**
	 * Walks every ancestor and computes its predecessors, matching computeActualData, which also
	 * takes ancestors' links into account.
	 */
	private static boolean computeParentPredecessors(Task t)
	{
		boolean dirty = false;
		Task p = t.parent;

		while (p != null)
		{
			if (computeDirectPredecessors(p))
			{
				dirty = true;
			}
			p = p.parent;
		}

		return dirty;
	}

	/**
	 * Rolls a phase up from its children. Without a non-empty child it starts at the current time
	 * in the company's time zone with zero duration. Otherwise it spans the earliest start to the
	 * latest end of its non-empty, non-external children, updates duration, working duration, end
	 * and display unit when that span changed, recomputes completion, work completion and its own
	 * human allocations, and is marked dirty at the end.
	 */
	public static boolean computePhaseFromKids(Task t)
	{
		Task[] kids = (Task[]) t.getChildList().toArray(new Task[0]);

		int length = kids.length;

		calculatedPhases++;

		if (debugReschedule)
		{
		}

		Task firstChild = t.getFirstNonEmptyChild();

		if (firstChild == null)
		{
			// no children to scan => treat as an empty phase starting now
			t.startDate = Calendar.getInstance(t.getCompany().getTimeZone()).getTime();
			t.duration = 0;
			computeEndDate(t);
		}
		else
		{
			Date start = firstChild.getStartDate();
			Date end = firstChild.getEndDate();
			for (int i = 0; i < length; i++)
			{
				Task child = kids[i];
				if (child.isEmpty() || child.isExternal())
				{
					continue;
				}
				if (child.getStartDate().before(start))
				{
					start = child.getStartDate();
				}
				if (child.getEndDate().after(end))
				{
					end = child.getEndDate();
				}
			}
			// A phase without dates yet is dirty.
			if (t.getStartDate() != null && t.getEndDate() != null)
			{
				if (!(t.getStartDate().equals(start) && t.getEndDate().equals(end)))
				{
					t.setDirty(true, false);
				}
			}
			else
			{
				t.setDirty(true, false);
			}

			long newDur = end.getTime() - start.getTime();

			if (newDur != t.getDuration())
			{
				t.setDirty(true, false);
			}

			if (t.isDirty())
			{
				dirtyPhases++;

				t.startDate = start;
				t.endDate = end;

				t.duration = newDur;

				CalendarManager calendar = t.getUsedCalendar();
				// phaseWorkingDuration counts working time between the same dates, while duration
				// is the plain millisecond span.
				t.phaseWorkingDuration = calendar.getDuration(start, end, true);

				computeEndDate(t);

				// The unit follows the span: 30 hours gives DAY, 2 hours HOUR and 45 minutes
				// MINUTE.
				if (!t.isSplitted())
				{
					long tmp = end.getTime() - start.getTime();

					// 24 hours
					if (tmp >= 86400000L)
					{
						t.setDurationUnit(DurationManager.DAY);
					}
					else
					{
						// 1 hour
						if (tmp >= 3600000L)
						{
							t.setDurationUnit(DurationManager.HOUR);
						}
						else
						{
							t.setDurationUnit(DurationManager.MINUTE);
						}
					}

				}
			}

			Completion compl = new Completion();
			recalculateCompletion(t, compl);

			// Weighted averages from recalculateCompletion; when no leaf carries work, 0.0 / 0.0
			// is NaN, which Math.round turns into 0.
			t.completion = Math.round((double) compl.completion / (double) compl.workingDuration);
			t.computeCompletionDate();
			t.workCompletion = Math.round((double) compl.workCompletion / (double) compl.work);
			t.computeWorkCompletionDate();

			long tmpWork = 0;

			// The phase's own human assignments are allocated over its full span, and their work
			// becomes the phase's work.
			for (Assignment assignment : t.getAssignments())
			{
				Resource res = assignment.getResource();
				if (!(res instanceof HumanResource))
				{
					continue;
				}
				assignment.computeHumanAllocationUnits(start, end, t.getCompletionDate());
				tmpWork += assignment.getWork();
			}

			t.workOnTask = tmpWork;

			t.setDirty(true, false);
		}

		return t.isDirty();
	}

	private static void printDebugInfo(String info, int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			System.out.print("\t");
		}
		System.out.println(info);
	}

	/**
	 * Accumulators for recalculateCompletion: completion holds the sum of percentage times weight
	 * and workingDuration the sum of weights; workCompletion and work do the same for work.
	 */
	static class Completion
	{
		long completion;
		long workingDuration;
		long workCompletion;
		long work;
	}

	/**
	 * Reschedules the whole company tree from whichever task is passed, since t is replaced by the
	 * root. A call made during a run is counted and ignored. After the tree is computed, resources
	 * assigned to a dirty task rebuild their work intervals, material and cost allocations follow
	 * the task dates, the critical path is refreshed when shown, and changes are announced. The
	 * finally block releases the guard and resets the flags even when computing fails.
	 */
	public static void rescheduleTree(Task t)
	{
		if (rescheduleProcess)
		{
			rescheduleMisscalls++;
			return;
		}

		dirtyLeafs = 0;
		calculatedLeafs = 0;
		dirtyPhases = 0;
		calculatedPhases = 0;

		rescheduleProcess = true;

		rescheduleMisscalls = 0;
		rescheduleCnt++;

		long start = 0L;
		long end = 0L;

		try
		{
			if (t.getCompany() != null)
			{
				t = t.getCompany().getRootTask();
			}

			computeTree(t);

			// A resource is marked dirty at its first assignment to a dirty task of a loaded
			// company.
			for (HumanResource resource : t.getCompany().getHumanResources())
			{
				for (Assignment ass : resource.getAssignments())
				{
					if (ass.getTask().isDirty() && ass.getTask().company.isLoaded())
					{
						resource.dirty = true;
						break;
					}
				}
			}

			for (HumanResource resource : t.getCompany().getHumanResources())
			{
				if (resource.dirty && t.getCompany().isLoaded())
				{
					resource.computeWorkIntervals();
				}
			}

			// Material and cost assignments take their time slices from the task dates, as the
			// file loader gives them after its reschedule
			for (Resource resource : t.getCompany().getResources())
			{
				if (!resource.isEmpty() && t.getCompany().isLoaded())
				{
					for (Assignment ass : resource.getAssignments())
					{
						Task task = ass.getTask();
						ass.computeMaterialOrCostAllocationUnits(task.getStartDate(), task.getEndDate(), task.getCompletionDate());
					}
				}
			}

			if (t.getCompany().isShowCriticalPath())
			{
				t.getCompany().computeCriticalPath();
			}

			announceTreeChanged(t);
		}
		finally
		{
			if (debugReschedule)
			{
				printDebugInfo("\nrescheduleMisscalls: " + rescheduleMisscalls, 0);
			}

			rescheduleProcess = false;
			rescheduleMisscalls = 0;

			// Runs on the task the run used, the company root when there is one.
			clearTree(t);
		}
	}

	private static void scanTree(Task task)
	{
	}

	private static void BINGO(Task task)
	{
	}

	/**
	 * Tests a link before it exists: linkSource is marked as on the current path, and a search
	 * from linkTarget that reaches it again means the new link would close a cycle. The returned
	 * path begins with linkSource.
	 */
	public static List<Task> circularCheckLinkBeforeAddingLink(Task linkSource, Task linkTarget)
	{
		circularReset(linkSource.getCompany().getRootTask());
		Vector<Task> toVisit = new Vector<Task>();

		toVisit.add(linkSource);
		linkSource.cycleVisited = true;
		linkSource.cycleCurrentPath = true;

		return circularCheckTree(linkTarget, toVisit, true);
	}

	/**
	 * Checks after the link has been added, searching from its source with fresh flags; linkTarget
	 * itself is not used.
	 */
	public static List<Task> circularCheckLink(Task linkSource, Task linkTarget)
	{
		circularReset(linkSource.getCompany().getRootTask());
		return circularCheckTree(linkSource, new Vector<Task>(), false);
	}

	/**
	 * Searches the whole company tree for a cycle, whichever task is passed. The found path ends
	 * with the task met twice, so entries before its first occurrence are dropped: R, A, B, C, A
	 * becomes A, B, C, A. Returns null without a task or a cycle.
	 */
	public static List<Task> circularCheckRoot(Task root)
	{
		if (root == null)
		{
			return null;
		}

		circularReset(root.getCompany().getRootTask());
		List<Task> toVisit = new Vector<Task>();
		List<Task> depList = circularCheckTree(root.getCompany().getRootTask(), toVisit, false);

		if (depList != null)
		{
			Task last = depList.get(depList.size() - 1);
			while (depList.get(0) != last)
			{
				depList.remove(0);
			}
		}

		return depList;
	}

	/**
	 * Clears both cycle flags on the task and its descendants; the walk stops at empty tasks.
	 */
	public static void circularReset(Task task)
	{
		if (task == null)
		{
			return;
		}
		if (task.isEmpty())
		{
			return;
		}

		task.cycleVisited = false;
		task.cycleCurrentPath = false;

		for (int i = 0; i < task.getChildNumber(); i++)
		{
			circularReset(task.getChildAt(i));
		}
	}

	/**
	 * Depth-first search for a cycle: a task already on the current path closes one and is
	 * appended to the path, which is returned; a task fully searched before is skipped. A task's
	 * successor links are followed before its children, and with beforeAddingLink the task stays
	 * on the path while its subtree is searched.
	 */
	public static List<Task> circularCheckTree(Task task, List<Task> toVisit, boolean beforeAddingLink)
	{
		if (task == null)
		{
			return null;
		}
		if (task.isEmpty())
		{
			return null;
		}

		if (task.cycleCurrentPath)
		{
			toVisit.add(task);
			return toVisit;
		}

		if (task.cycleVisited)
		{
			return null;
		}

		if (beforeAddingLink)
		{
			toVisit.add(task);
		}
		List<Task> result = null;

		result = circularCheckDependencies(task, toVisit);
		if (result != null)
		{
			return result;
		}

		int sz = task.getChildNumber();
		for (int i = 0; i < sz; i++)
		{
			result = circularCheckTree(task.getChildAt(i), toVisit, beforeAddingLink);
			if (result != null)
			{
				return result;
			}
		}

		if (beforeAddingLink)
		{
			toVisit.remove(toVisit.size() - 1);
		}
		// Marked only after its links and subtree found no cycle, so later visits can skip it.
		task.cycleVisited = true;

		return null;
	}

	/**
	 * Follows the task's successor links while the task is flagged as on the current path, seeding
	 * the path with it when empty. Each successor is searched, then its ancestors in turn, since a
	 * link into a task also reaches the phases that contain it; an ancestor already on the path
	 * closes a cycle. What a link pushed is popped again before the next link.
	 */
	public static List<Task> circularCheckDependencies(Task task, List<Task> toVisit)
	{
		List<Dependency> list = task.getSuccessorDependencies();

		if (list.size() > 0)
		{
			task.cycleCurrentPath = true;
			boolean tmp = (toVisit.size() == 0);
			if (tmp)
			{
				toVisit.add(task);
			}

			for (int i = 0; i < list.size(); i++)
			{
				Dependency dep = (list.get(i));
				Task succ = dep.getSuccessor();
				// An ancestor takes its dates from its children, so a link from a task to its own
				// ancestor loops at once.
				if (succ.isAncestor(task))
				{
					return getDescendentRelashionshipPath(succ, task);
				}

				List result = circularCheckTree(succ, toVisit, true);
				if (result != null)
				{
					return result;
				}

				toVisit.add(succ);

				Task parent = succ.getParent();
				// toRemove counts what this link pushed, the successor plus each ancestor climbed,
				// so exactly those are popped afterwards.
				int toRemove = 1;
				while (parent != null)
				{
					if (parent.cycleCurrentPath)
					{
						toVisit.add(parent);
						return toVisit;
					}
					// An ancestor searched before adds nothing new, so the climb stops there.
					if (parent.cycleVisited)
					{
						break;
					}

					toVisit.add(parent);
					toRemove++;

					List result2 = circularCheckDependencies(parent, toVisit);
					if (result2 != null)
					{
						return result2;
					}

					parent = parent.getParent();
				}

				while (toRemove > 0)
				{
					toVisit.remove(toVisit.size() - 1);
					toRemove--;
				}
			}

			task.cycleCurrentPath = false;
			if (tmp)
			{
				toVisit.remove(toVisit.size() - 1);
			}
		}

		return null;
	}

	/**
	 * Builds the loop for a task linked to its ancestor: the task, then the ancestor and each task
	 * down to the task again. For T under P under D this gives T, D, P, T. descendent must be an
	 * ancestor of actual, which the isAncestor check before the call ensures.
	 */
	public static List<Task> getDescendentRelashionshipPath(Task descendent, Task actual)
	{
		List<Task> result = new Vector<Task>();

		Task tmp = actual;
		do
		{
			result.add(0, tmp);
			tmp = tmp.getParent();
		}
		while (tmp != descendent);

		result.add(0, descendent);

		result.add(0, actual);

		return result;
	}

	/**
	 * Tells whether the resource is assigned to the project or to a task inside it.
	 */
	public static boolean isResourceAssigned(Resource resource, Task project)
	{
		// The first assignment to the project or any task below it answers true; a resource
		// without assignments gives false.
		for (Assignment assignment : resource.getAssignments())
		{
			Task task = assignment.getTask();
			if (task == project || project.isAncestor(task))
			{
				return true;
			}
		}
		return false;
	}
}
