package com.raltalin.jpm.core.earnedValue;

import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.Period;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Task;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskCostAndWorkDistribution implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * the start and end date for evaluation
	 */
	private Date startDate;
	private Date endDate;
	
	private double costAtStart;
	private double costAtEnd;
	
	private long duration;
	private TimePhasedTaskUnit[] totalTaskUnits;
	private long work;
	
	private TimePhasedTaskUnit[] localTaskUnits;
	private long localWork;
	
	
	
	
	/**
	 * Constructor for task costs
	 * @param start evaluation start date
	 * @param end evaluation end date
	 */
	private TaskCostAndWorkDistribution(Date start, Date end){
		this.startDate = start;
		this.endDate = end;
	}
	
	/**
	 * Constructor for task costs and work
	 * @param start evaluation start date
	 * @param end evaluation end date
	 * @param workDuration the total working duration
	 * @param work the total work
	 */
	private TaskCostAndWorkDistribution(Date start, Date end, long workDuration, long work){
		this.startDate = start;
		this.endDate = end;
		setWork(work);
		setDuration(workDuration);
	}
	
	/**
	 * Print the data distribution (debug only)
	 */
	public void printData(){

		System.out.println("taskStartDate: " + startDate + " (" + getCostAtStart() + ")");
		System.out.println("taskEndDate: " + endDate + " (" + getCostAtEnd() + ")");
		for (int i = 0; i < getTotalTaskUnits().length; i++){
			TimePhasedTaskUnit unit = getTotalTaskUnits()[i];
			System.out.println(" " + new Date(unit.startDate) + " : " + new Date(unit.endDate) + " (" + unit.duration/60000L + " minutes, cost: " + unit.cost + ", work: " +unit.work + ") ");
		}
	}
	
	
	
	public static final Character fieldSeparator = '#';
	public static final Character unitsSeparator = ',';
	
	/**
	 * Serializes the unit distribution; a unit equal to an earlier one is written as a reference to its index
	 * @param total true for the total units, false for the local units
	 * @return the distribution as string
	 */
	public String costsDistributionToString(boolean total){
		StringBuffer result = new StringBuffer("");
		// Offsets are written relative to the previous unit's start so that repeating days produce
		// identical strings and collapse into references.
		long crtDate = startDate.getTime();
		HashMap<String, Integer> hash = new HashMap<String, Integer>();
		for (int i = 0; i < getTotalTaskUnits().length; i++){
			String unit = "";
			// Offsets and dates always come from the total units, even when writing local units,
			// so both arrays must have the same length and dates.
			long fromStart = getTotalTaskUnits()[i].startDate - crtDate;			
			if (total){
				unit = "" + fromStart + fieldSeparator + getTotalTaskUnits()[i].duration + fieldSeparator + getTotalTaskUnits()[i].work + fieldSeparator + getTotalTaskUnits()[i].cost + unitsSeparator;
			} else {
				unit = "" + fromStart + fieldSeparator + getLocalTaskUnits()[i].duration + fieldSeparator + getLocalTaskUnits()[i].work + fieldSeparator + getLocalTaskUnits()[i].cost  + unitsSeparator;
			}
			// The first occurrence of an identical unit string is stored, so later duplicates
			// point back to that index. The parser depends on this numbering.
			Integer found = hash.get(unit);
			if (found == null)
				hash.put(unit, i);
			else 
				unit = "" + fieldSeparator + found + unitsSeparator;
			
			result.append(unit);
			crtDate = getTotalTaskUnits()[i].startDate;			
		}
		return  result.toString();
	}
	
	
	/**
	 * Creates an instance of task cost and work distribution 
	 */
	public static TaskCostAndWorkDistribution createInstance(Date startDate, Date endDate, double costAtStart, double costAtEnd, String totalUnitsSource, String localUnitsSource){
		
		TaskCostAndWorkDistribution result = new TaskCostAndWorkDistribution(startDate, endDate);
		result.costAtStart = costAtStart;
		result.costAtEnd = costAtEnd;
		
		if (totalUnitsSource != null)
			parseUnits(true, result, totalUnitsSource);
		if (localUnitsSource != null)
			parseUnits(false, result, localUnitsSource);

		return result;
	}
	
	
	/**
	 * Inverse of costsDistributionToString: each unit is "fromStart#duration#work#cost," and "#n,"
	 * reuses the unit at index n. A trailing text without a closing comma is ignored.
	 */
	private static void parseUnits(boolean total, TaskCostAndWorkDistribution result, String unitsSource){
		List<TimePhasedTaskUnit> units = new LinkedList<TimePhasedTaskUnit>();
		HashMap<Integer, TimePhasedTaskUnit> hash = new HashMap<Integer, TimePhasedTaskUnit>();
		HashMap<Integer, Long> offsets = new HashMap<Integer, Long>();
		long crtDate = result.startDate.getTime();
		int crtPos = 0;
		int nextUnitPos = unitsSource.indexOf(unitsSeparator, crtPos);
		int index = 0;
		
		while (nextUnitPos != -1){ // search for new TimePhasedTaskUnit description
			
			String unit = unitsSource.substring(crtPos, nextUnitPos); // obtains the current TimePhasedTaskUnit description as string
			// A reference copies the earlier unit's values and offset, so crtDate advances as in
			// the writer.
			if (unit.charAt(0) == fieldSeparator){ // In this case, a previous task unit description is reused

				String sKey = unit.substring(1);
				Integer key = Integer.parseInt(sKey);
				crtPos = nextUnitPos + 1;
				nextUnitPos = unitsSource.indexOf(unitsSeparator, crtPos);
				
				TimePhasedTaskUnit oldUnit = hash.get(key);
				crtDate += offsets.get(key);
				TimePhasedTaskUnit newUnit = new TimePhasedTaskUnit();
				newUnit.cost = oldUnit.cost;
				newUnit.duration = oldUnit.duration;
				newUnit.work = oldUnit.work;
				newUnit.startDate = crtDate;
				newUnit.endDate = crtDate + oldUnit.duration;
				if (total){
					result.duration  += newUnit.duration;
					result.work  += newUnit.work;
				} else {
					result.localWork  += newUnit.work;
				}
				units.add(newUnit);
				
			} else { // create the new task unit from unit description string
				
				int durationPos = unit.indexOf(fieldSeparator, 0);	// get the from start date from the beginning to the first separator
				String sFromStart = unit.substring(0, durationPos);
				long fromStart = Long.parseLong(sFromStart);
				// fromStart is relative to the previous unit's start (or to the task start for the
				// first), so start dates accumulate. For example, offsets 0 and 86400000 give
				// units starting at the task start and one day later.
				crtDate += fromStart; // now, we have the start date
				
				int workPos = unit.indexOf(fieldSeparator, durationPos + 1); // get the duration
				String sDuration = unit.substring(durationPos + 1, workPos);
				long duration = Long.parseLong(sDuration);
				int costPos = unit.indexOf(fieldSeparator, workPos + 1); // get the work
				String sWork = unit.substring(workPos + 1, costPos);
				long work = Long.parseLong(sWork);
				if (total){
					result.duration  += duration;
					result.work  += work;
				} else {
					result.localWork  += work;					
				}
				
				String sCost = unit.substring(costPos + 1);
				double cost = Double.parseDouble(sCost);
				
				TimePhasedTaskUnit newUnit = new TimePhasedTaskUnit(); // we have all parts; now, create the new task unit
				newUnit.cost = cost;
				newUnit.duration = duration;
				newUnit.work = work;
				newUnit.startDate = crtDate;
				newUnit.endDate = crtDate + duration;
				units.add(newUnit);
				// The index counts references too, so "#n" always means the nth unit written,
				// matching the writer's use of i.
				hash.put(index, newUnit);
				offsets.put(index, fromStart);
				
				crtPos = nextUnitPos + 1;
				nextUnitPos = unitsSource.indexOf(unitsSeparator, crtPos);
			}
			index++;
		} // end while

		if (total){
			result.totalTaskUnits = units.toArray(new TimePhasedTaskUnit[units.size()]);
		} else {
			result.localTaskUnits = units.toArray(new TimePhasedTaskUnit[units.size()]);			
		}
	}
	
	
	
	/**
	 * 
	 * @param start evaluation start date
	 * @param end evaluation end date
	 * @return the total cost between start and end dates
	 */
	public double getTotalCost(Date start, Date end){
		return getCost(start, end, totalTaskUnits);
	}
	
	public double getLocalCost(Date start, Date end){
		return getCost(start, end, localTaskUnits);
	}
	
	/**
	 * 
	 * @param start evaluation start date
	 * @param end evaluation end date
	 * @param units the task units to evaluate
	 * @return the total cost between start and end dates
	 */
	private double getCost(Date start, Date end, TimePhasedTaskUnit[] units){
	
		double result = 0.0;
		int startIndex;
		int endIndex;

		// An inverted interval yields zero. Boundary costs count only when the task start lies in
		// [start, end) and the task end lies in (start, end].
		if (start.after(end)){
			return result;
		}
		
		if (startDate.after(start) || startDate.equals(start)){
			if (startDate.before(end))
				result += getCostAtStart();
		}
		if (endDate.after(start)){
			if (endDate.before(end) || endDate.equals(end))
				result += getCostAtEnd();			
		}
		
		if (units == null){
			return result;
		}
		
		// startIndex is the first unit whose end is not before start. If none is found it stays at
		// the array length and the loop below adds nothing.
		startIndex = units.length;
		endIndex = -1;
		// start unit position
		for (int i = units.length - 1;  i >= 0; i--){
			if (start.getTime() > units[i].endDate){
				break;
			}
			startIndex = i;
		}
		
		// stop unit position
		for (int i = startIndex;  i < units.length; i++){
			if (end.getTime() < units[i].startDate){
				break;				
			}
			endIndex = i;
		}
		
		long common; 	// the common time between the TimePhasedTaskUnit and the interval
		double unitCost;
		// Partial overlap is charged pro rata by time. For example, a unit costing 100 over 8
		// hours that is half covered adds 50.
		for (int i = startIndex;  i <= endIndex; i++){

			if (start.getTime() <= units[i].startDate){ // unit starts at or after start
				if (end.getTime() >= units[i].endDate){
					result += units[i].cost; // unit ends at or before end
				} else if (end.getTime() >= units[i].startDate){
					common = end.getTime() - units[i].startDate;
					unitCost = (units[i].cost * common) / units[i].duration;
					result += unitCost;
				}
			} else if (start.getTime() <= units[i].endDate) { // unit end after start
				if (end.getTime() >= units[i].endDate){
					common = units[i].endDate - start.getTime();
					unitCost = (units[i].cost * common) / units[i].duration;
					result += unitCost;
				} else if (end.getTime() < units[i].endDate){
					common = end.getTime() - start.getTime();
					unitCost = (units[i].cost * common) / units[i].duration;
					result += unitCost;
				}
			}			
			
		}	
		
		return result;
	}
	
	/**
	 * 
	 * @param duration
	 * @param statusDate
	 * @return the total cost distributed from task start date to status date
	 */
	public double getTotalCost(long duration, Date statusDate){
		return getCost(duration, statusDate, totalTaskUnits);
	}
	
	/**
	 * 
	 * @param duration
	 * @param statusDate
	 * @return the total cost distributed from task start date to status date
	 */
	public double getLocalCost(long duration, Date statusDate){
		return getCost(duration, statusDate, localTaskUnits);
	}
	
	/**
	 * 
	 * @param duration
	 * @param statusDate
	 * @return the total cost distributed from task start date to status date
	 */
	private double getCost(long duration, Date statusDate, TimePhasedTaskUnit[] units){

		double result = 0.0;
		// Cost at start counts only once the status date is past the task start. duration caps the
		// time summed across the units, not the calendar span.
		if ((duration >= 0) && (statusDate.after(startDate))){
			result += costAtStart;
		}
		
		long durationCount = 0;		
		long endDate = statusDate.getTime();
		
		if (units == null){
			// Without units, cost at end is added only when start plus duration does not reach
			// beyond the status date.
			if ((duration >= 0) && ((duration + startDate.getTime()) <= statusDate.getTime())){
				result += costAtEnd;
			}			
			return result;
		}
		
		for (int i = 0; i < units.length; i++){
			double unitCost;
			long rest;
			long unitDuration =  units[i].duration;
			if (units[i].startDate > endDate){
				break;				
			} else if (units[i].endDate <= endDate){ // the unit ends before the status date
				
				if ((durationCount + unitDuration)  <= duration) // durationunit completely inside the total duration to be calculated
				{
					durationCount += units[i].duration;
					result += units[i].cost;					
					// Cost at end is added only when the last unit falls wholly within both the
					// status date and the duration.
					if (i == units.length - 1){
						result += costAtEnd;
						return result; // last unit, add cost at end and returns
					}
				} 
				else // the unit duration is beyond the duration to be calculated
				{
					rest = duration - durationCount;
					unitCost = (units[i].cost * rest) / units[i].duration;
					result += unitCost;
					return result; // now, if there are another units, we will not use it.
				}
			} 
			else // the unit end date is beyond endDate (status date)
			{
					// The unit straddles the status date, so only the part up to the status date
					// is charged, capped by the remaining duration.
					unitDuration = (endDate - units[i].startDate);
					unitCost = (units[i].cost * unitDuration) / units[i].duration;
										
					if ((durationCount + unitDuration)  <= duration) // durationunit completely inside the total duration to be calculated
					{
						durationCount += unitDuration; 
						result += unitCost;
						
						return result; // now, if there are another units, we will not use it.
					} 
					else // the unit duration is beyond the duration to be calculated
					{
						rest = duration - durationCount;
						unitCost = (units[i].cost * rest) / units[i].duration;
						result += unitCost;
						return result; // now, if there are another units, we will not use it.
					}
			}			
		}		
		
		return result;
	}
	
	
	public static TaskCostAndWorkDistribution getWorkAndCostDistribution(Task task){
		
		if (task.isEmpty())
			return null;
		
		CalendarManager cm = task.getSpecialCalendar();
		List<Period> taskPeriods = cm.getPeriods(task.getStartDate(), task.getEndDate(), 0, true); // sorted periods list between task start and end (Date object)
		TimePhasedTaskUnit[] totalTaskUnits = new TimePhasedTaskUnit[taskPeriods.size()]; // the array for all task
		// Local units exist only for non-leaf tasks; for leaves getLocalCost receives null.
		TimePhasedTaskUnit[] localTaskUnits = null; // the array for the task without its subtasks (if no leaf)
		if (!task.isLeaf()){
			localTaskUnits = new TimePhasedTaskUnit[taskPeriods.size()];
		}
		
		int index = 0;
		long workDuration = 0;
		long work = 0;
		for (Iterator<Period> iterator = taskPeriods.iterator(); iterator.hasNext();) {
			Period period = iterator.next();
			if (period.getType()) { // it is a working period
				
				TimePhasedTaskUnit unit = new TimePhasedTaskUnit();
				unit.startDate = period.getStartPeriod();
				// The last period is clipped to the task end, so the unit durations add up to the
				// working time inside the task.
				unit.endDate = (task.getEndDate().getTime() > period.getEndPeriod())? period.getEndPeriod() : task.getEndDate().getTime();
				unit.duration = unit.endDate - unit.startDate;
				workDuration += unit.duration;
				unit.work = task.getWork(new Date(unit.startDate), new Date(unit.endDate));
				work += unit.work;
				unit.cost = task.getCost(new Date(unit.startDate), new Date(unit.endDate));
				totalTaskUnits[index] = unit;
				
				if (!task.isLeaf()){
					
					TimePhasedTaskUnit localUnit = new TimePhasedTaskUnit();
					localUnit.startDate = period.getStartPeriod();
					localUnit.endDate = (task.getEndDate().getTime() > period.getEndPeriod())? period.getEndPeriod() : task.getEndDate().getTime();
					localUnit.duration = localUnit.endDate - localUnit.startDate;
					localUnit.work = task.getWorkExceptChildren(new Date(localUnit.startDate), new Date(localUnit.endDate));
					localUnit.cost = task.getCostExceptChildren(new Date(localUnit.startDate), new Date(localUnit.endDate));
					localTaskUnits[index] = localUnit;					
				}
				
				index++;
			}
		}
		
		totalTaskUnits = Arrays.copyOf(totalTaskUnits, index);
		if (!task.isLeaf()){
			localTaskUnits = Arrays.copyOf(localTaskUnits, index);
		}
		
		TaskCostAndWorkDistribution taskCostDistribution = new TaskCostAndWorkDistribution(task.getStartDate(), task.getEndDate(), workDuration, work);
		taskCostDistribution.setTotalTaskUnits(totalTaskUnits);
		taskCostDistribution.setLocalTaskUnits(localTaskUnits);
		
		// With no working periods, accrual is not applied, so indices 0 and length-1 below always
		// refer to real units.
		if (index == 0)
			return taskCostDistribution;
		
		// adds the accrual factor of the task
		switch (Task.START.equals(task.getAccrual()) ? Accrual.START : Task.END.equals(task.getAccrual()) ? Accrual.END : Accrual.PRORATED){
		case START:
			// For start accrual the fixed cost is taken out of the first unit and moved into
			// costAtStart, so the total is unchanged.
			totalTaskUnits[0].cost -= task.getFixedCost();
			if (!task.isLeaf()){
				localTaskUnits[0].cost -= task.getFixedCost();	
			}
			taskCostDistribution.setCostAtStart(taskCostDistribution.getCostAtStart() + task.getFixedCost());		
			break;
		case END:
			// The arrays are trimmed to the working units, so the last slot is the last working
			// unit.
			totalTaskUnits[totalTaskUnits.length - 1].cost -= task.getFixedCost();
			if (!task.isLeaf()){
				localTaskUnits[totalTaskUnits.length - 1].cost -= task.getFixedCost();
			}
			taskCostDistribution.setCostAtEnd(taskCostDistribution.getCostAtEnd() + task.getFixedCost());		
			break;
		}
		
		// adds the accrual factor of the resource assignments
		for (Assignment assignment : task.getAssignments()) {
			double cost;
			switch (assignment.getAccrual()){
				case START:
					// The assignment's full cost over the task span is moved to a point cost at
					// the start or end of the task.
					cost = assignment.getResource().getCost(assignment, task.getStartDate(), task.getEndDate());	
					totalTaskUnits[0].cost -= cost;
					if (!task.isLeaf()){
						localTaskUnits[0].cost -= cost;
					}
					taskCostDistribution.setCostAtStart(taskCostDistribution.getCostAtStart() + cost);		
					break;
				case END:
					cost = assignment.getResource().getCost(assignment, task.getStartDate(), task.getEndDate());	
					totalTaskUnits[totalTaskUnits.length - 1].cost -= cost;
					if (!task.isLeaf()){
						localTaskUnits[totalTaskUnits.length - 1].cost -= cost;	
					}
					taskCostDistribution.setCostAtEnd(taskCostDistribution.getCostAtEnd() + cost);
					break;
			}
		}
		
		return taskCostDistribution;
	}
	
	
	/**
	 * @return the costAtStart
	 */
	public double getCostAtStart() {
		return costAtStart;
	}

	/**
	 * @param costAtStart the costAtStart to set
	 */
	public void setCostAtStart(double costAtStart) {
		this.costAtStart = costAtStart;
	}

	/**
	 * @return the costAtEnd
	 */
	public double getCostAtEnd() {
		return costAtEnd;
	}

	/**
	 * @param costAtEnd the costAtEnd to set
	 */
	public void setCostAtEnd(double costAtEnd) {
		this.costAtEnd = costAtEnd;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public double getTotalCost() {
		return getCost(startDate, endDate, totalTaskUnits);
	}

	public double getLocalCost() {
		return getCost(startDate, endDate, localTaskUnits);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setWork(long work) {
		this.work = work;
	}

	/**
	 * @return the total task units
	 */
	public TimePhasedTaskUnit[] getTotalTaskUnits() {
		return totalTaskUnits;
	}

	/**
	 * @param taskUnits the total task units to set
	 */
	public void setTotalTaskUnits(TimePhasedTaskUnit[] taskUnits) {
		this.totalTaskUnits = taskUnits;
	}

	/**
	 * @return the localTaskUnits
	 */
	public TimePhasedTaskUnit[] getLocalTaskUnits() {
		return localTaskUnits;
	}

	/**
	 * @param localTaskUnits the localTaskUnits to set
	 */
	public void setLocalTaskUnits(TimePhasedTaskUnit[] localTaskUnits) {
		this.localTaskUnits = localTaskUnits;
	}

	
}
