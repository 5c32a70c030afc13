/*
 * Models how a task's cost and work are spread over time as two arrays of time-phased units, total
 * and local, plus fixed costs charged at the task's start and end. createInstance builds an
 * instance from compact strings through parseUnits, which also sums duration and work, and
 * costsDistributionToString writes that string form back. The getCost overloads then answer how
 * much cost falls in a date window, or how much has accrued by a status date for a given worked
 * duration. The unit arrays are expected to be in start order, as the parser produces them.
 */
package com.raltalin.jpm.common.gwt.core.earnedValue;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TaskCostAndWorkDistribution implements Serializable {

	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each unit is written as offset#duration#work#cost followed by a comma; a repeat is written
	 * as # plus the index of its first occurrence.
	 */
	public static final Character fieldSeparator = '#';
	public static final Character unitsSeparator = ',';
	private Date startDate;
	private Date endDate;

	private double costAtStart;
	private double costAtEnd;
	/**
	 * Sum of the total units' durations, accumulated by parseUnits; work sums their work, and
	 * localWork sums only the local units' work.
	 */
	private long duration;
	private TimePhasedTaskUnit[] totalTaskUnits;
	private long work;
	private TimePhasedTaskUnit[] localTaskUnits;
	private long localWork;

	private TaskCostAndWorkDistribution() {
		super();
	}

	public TaskCostAndWorkDistribution(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Offsets are measured from the previous unit's start, the first from startDate, and are
	 * always taken from the total units even when total is false, so local units must line up
	 * index by index with the total ones. Example with startDate at 1000 and units starting at
	 * 1000, 1500 and 2000, each 500#4#10.0: the output is 0#500#4#10.0, then 500#500#4#10.0, then
	 * #1, because the third string equals the second.
	 */
	public String costsDistributionToString(boolean total) {
		StringBuffer result = new StringBuffer("");
		long crtDate = startDate.getTime();
		HashMap<String, Integer> hash = new HashMap<String, Integer>();

		for (int i = 0; i < getTotalTaskUnits().length; i++) {

			long fromStart = getTotalTaskUnits()[i].startDate - crtDate;
			String unit;
			if (total) {
				unit = "" + fromStart + fieldSeparator
						+ getTotalTaskUnits()[i].duration + fieldSeparator
						+ getTotalTaskUnits()[i].work + fieldSeparator
						+ getTotalTaskUnits()[i].cost + unitsSeparator;
			} else {
				unit = "" + fromStart + fieldSeparator
						+ getLocalTaskUnits()[i].duration + fieldSeparator
						+ getLocalTaskUnits()[i].work + fieldSeparator
						+ getLocalTaskUnits()[i].cost + unitsSeparator;

			}
			// The key includes the offset, so only units with the same gap and the same values are
			// shared; only first occurrences enter the map, so a reference never points at another
			// reference.
			Integer found = (Integer) hash.get(unit);
			if (found == null) {
				hash.put(unit, i);
			} else
				unit = "" + fieldSeparator + found + unitsSeparator;
			result.append(unit);
			crtDate = getTotalTaskUnits()[i].startDate;
		}

		return result.toString();
	}

	/**
	 * Each parse adds onto the counters of this fresh instance, so duration and work come only
	 * from totalUnitsSource; a null source leaves that unit array null, which getCost treats as
	 * having no units.
	 */
	public static TaskCostAndWorkDistribution createInstance(Date startDate,
			Date endDate, double costAtStart, double costAtEnd,
			String totalUnitsSource, String localUnitsSource) {
		TaskCostAndWorkDistribution result = new TaskCostAndWorkDistribution(
				startDate, endDate);

		result.costAtStart = costAtStart;
		result.costAtEnd = costAtEnd;

		if (totalUnitsSource != null) {
			parseUnits(true, result, totalUnitsSource);
		}
		if (localUnitsSource != null) {
			parseUnits(false, result, localUnitsSource);
		}
		return result;
	}

	/**
	 * Reads the format written by costsDistributionToString. A "#index" unit copies the values and
	 * offset of the earlier unit, and the cursor date advances by that offset. A trailing part
	 * with no final comma is ignored.
	 */
	private static void parseUnits(boolean total,
			TaskCostAndWorkDistribution result, String unitsSource) {

		List units = new LinkedList();
		HashMap hash = new HashMap();
		long crtDate = result.startDate.getTime();
		int crtPos = 0, nextUnitPos = unitsSource.indexOf(
				unitsSeparator.charValue(), crtPos), index = 0;
		while (nextUnitPos != -1) {
			String unit = unitsSource.substring(crtPos, nextUnitPos);

			// Reference unit: the map holds only literal units, keyed by their position in the
			// list.
			if (unit.charAt(0) == fieldSeparator.charValue()) {
				String sKey = unit.substring(1);
				Integer key = Integer.parseInt(sKey);
				crtPos = nextUnitPos + 1;
				nextUnitPos = unitsSource.indexOf(unitsSeparator.charValue(),
						crtPos);
				TimePhasedTaskUnit newUnit = (TimePhasedTaskUnit) hash.get(key);
				if (total) {
					result.duration += newUnit.duration;
					result.work += newUnit.work;
				} else {
					result.localWork += newUnit.work;
				}
				// Recreates the referenced unit's own offset from its predecessor. Tracing #1
				// above: unit 1 starts at 1500 and unit 0 at 1000, so the cursor moves from 1500
				// to 2000, and the stored copy gets that new start.
				long prevStart = key == 0 ? result.startDate.getTime()
						: ((TimePhasedTaskUnit) units.get(key - 1)).startDate;
				crtDate += newUnit.startDate - prevStart;
				TimePhasedTaskUnit copy = new TimePhasedTaskUnit();
				copy.cost = newUnit.cost;
				copy.duration = newUnit.duration;
				copy.work = newUnit.work;
				copy.startDate = crtDate;
				copy.endDate = crtDate + newUnit.duration;
				units.add(copy);
			} else {
				// Literal unit: the three # positions split it into offset, duration, work and
				// cost, and the offset advances the cursor before the unit's start is set.
				int durationPos = unit.indexOf(fieldSeparator.charValue(), 0);
				String sFromStart = unit.substring(0, durationPos);
				long fromStart = Long.parseLong(sFromStart);
				crtDate += fromStart;
				int workPos = unit.indexOf(fieldSeparator.charValue(),
						durationPos + 1);
				String sDuration = unit.substring(durationPos + 1, workPos);
				long duration = Long.parseLong(sDuration);
				int costPos = unit.indexOf(fieldSeparator.charValue(),
						workPos + 1);
				String sWork = unit.substring(workPos + 1, costPos);
				long work = Long.parseLong(sWork);
				if (total) {
					result.duration += duration;
					result.work += work;
				} else {
					result.localWork += work;
				}
				String sCost = unit.substring(costPos + 1);
				double cost = Double.parseDouble(sCost);
				TimePhasedTaskUnit newUnit = new TimePhasedTaskUnit();
				newUnit.cost = cost;
				newUnit.duration = duration;
				newUnit.work = work;
				newUnit.startDate = crtDate;
				newUnit.endDate = crtDate + duration;
				units.add(newUnit);

				// index counts every unit, reference or not, so the keys match the positions
				// written by costsDistributionToString.
				hash.put(index, newUnit);
				crtPos = nextUnitPos + 1;
				nextUnitPos = unitsSource.indexOf(unitsSeparator.charValue(),
						crtPos);
			}
			index++;
		} // end while
		if (total) {
			result.totalTaskUnits = (TimePhasedTaskUnit[]) units
					.toArray(new TimePhasedTaskUnit[units.size()]);
		} else {
			result.localTaskUnits = (TimePhasedTaskUnit[]) units
					.toArray(new TimePhasedTaskUnit[units.size()]);
		}
	}

	public double getTotalCost(Date start, Date end) {
		return getCost(start, end, totalTaskUnits);
	}

	public double getLocalCost(Date start, Date end) {
		return getCost(start, end, localTaskUnits);
	}

	/**
	 * Fixed costs count when the task start lies in [start, end) and the task end lies in (start,
	 * end]. The first loop walks back from the last unit while units still end at or after start,
	 * and the second walks forward while units start at or before end, which bounds the units that
	 * can overlap. Each overlapping unit adds its cost prorated by overlapped time over its
	 * duration; for example, a unit from 0 to 100 costing 50, with a window of 40..60, adds
	 * 50*20/100 = 10.
	 */
	private double getCost(Date start, Date end, TimePhasedTaskUnit[] units) {
		if (start.after(end)) {
			return 0.0;
		}

		double result = 0.0;
		if ((startDate.after(start) || startDate.equals(start))
				&& startDate.before(end)) {
			result += getCostAtStart();
		}
		if ((endDate.after(start))
				&& (endDate.before(end) || endDate.equals(end))) {
			result += getCostAtEnd();
		}
		if (units == null) {
			return result;
		}

		int startIndex = units.length;
		int endIndex = -1;
		for (int i = units.length - 1; i >= 0
				&& start.getTime() <= units[i].endDate; i--) {
			startIndex = i;
		}
		for (int i = startIndex; i < units.length
				&& end.getTime() >= units[i].startDate; i++) {
			endIndex = i;
		}

		for (int i = startIndex; i <= endIndex; i++) {
			if (start.getTime() <= units[i].startDate) {
				if (end.getTime() >= units[i].endDate) {
					result += units[i].cost;
				} else if (end.getTime() >= units[i].startDate) {
					long common = end.getTime() - units[i].startDate;
					double unitCost = (units[i].cost * common)
							/ units[i].duration;
					result += unitCost;
				}
			} else if (start
					.getTime() <= units[i].endDate) {
				if (end.getTime() >= units[i].endDate) {
					long common = units[i].endDate - start.getTime();
					double unitCost = (units[i].cost * common)
							/ units[i].duration;
					result += unitCost;
				} else if (end.getTime() < units[i].endDate) {
					long common = end.getTime() - start.getTime();
					double unitCost = (units[i].cost * common)
							/ units[i].duration;
					result += unitCost;
				}
			}
		}
		return result;
	}

	public double getTotalCost(long duration, Date statusDate) {
		return getCost(duration, statusDate, totalTaskUnits);
	}

	public double getLocalCost(long duration, Date statusDate) {
		return getCost(duration, statusDate, localTaskUnits);
	}

	/**
	 * Adds unit costs in order until either statusDate or the duration budget runs out, whichever
	 * comes first; durationCount totals the unit time already charged. costAtStart counts once
	 * statusDate is past the task start, and costAtEnd only when the last unit is fully charged.
	 * Example: two units of duration 100 costing 20 each, both ended by statusDate, with duration
	 * 150: the first adds 20, the second adds 20*50/100 = 10, giving 30 plus costAtStart.
	 */
	private double getCost(long duration, Date statusDate,
			TimePhasedTaskUnit[] units) {

		double result = 0.0;

		if (duration >= 0 && statusDate.after(startDate)) {
			result += getCostAtStart();
		}
		long durationCount = 0;
		// This local endDate hides the field and holds the status date in milliseconds.
		long endDate = statusDate.getTime();
		// Without units, the cost at end counts when duration ends by statusDate.
		if (units == null) {
			if (duration >= 0 && duration + startDate.getTime() <= statusDate.getTime()){
				result += getCostAtEnd();
			}
			return result;
		}
		for (int i = 0; i < units.length; i++) {
			long unitDuration = units[i].duration;

			// Units are in start order, so no later unit can be reached either.
			if (units[i].startDate > endDate) {
				break;
			}
			if (units[i].endDate <= endDate) {

				if (durationCount + unitDuration <= duration) {

					durationCount += units[i].duration;
					result += units[i].cost;
					if (i == units.length - 1) {
						result += getCostAtEnd();
						break;
					}
				} else {
					long rest = duration - durationCount;
					double unitCost = (units[i].cost * rest)
							/ units[i].duration;
					result += unitCost;
					break;
				}
			} else {
				// The unit straddles statusDate, so only the part up to statusDate counts, cut
				// further if it exceeds the remaining duration; either way, no later unit can
				// count.
				unitDuration = endDate - units[i].startDate;
				double unitCost = (units[i].cost * unitDuration)
						/ units[i].duration;
				if (durationCount + unitDuration <= duration) {
					durationCount += unitDuration;
					result += unitCost;
					break;
				} else {
					long rest = duration - durationCount;
					unitCost = (units[i].cost * rest) / units[i].duration;
					result += unitCost;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * @return the costAtStart
	 */
	public double getCostAtStart() {
		return costAtStart;
	}

	/**
	 * @param costAtStart
	 *            the costAtStart to set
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
	 * @param costAtEnd
	 *            the costAtEnd to set
	 */
	public void setCostAtEnd(double costAtEnd) {
		this.costAtEnd = costAtEnd;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;

	}

	/**
	 * Covers the task's own window, so both fixed costs are included whenever startDate is before
	 * endDate.
	 */
	public double getTotalCost() {
		return getCost(startDate, endDate, totalTaskUnits);
	}

	public double getLocalCost() {
		return getCost(startDate, endDate, localTaskUnits);
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @param work
	 *            the work to set
	 */
	public void setWork(long work) {
		this.work = work;
	}

	/**
	 * @return the totalTaskUnits
	 */
	public TimePhasedTaskUnit[] getTotalTaskUnits() {
		return totalTaskUnits;
	}

	/**
	 * @param taskUnits
	 *            the totalTaskUnits to set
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
	 * @param localTaskUnits
	 *            the localTaskUnits to set
	 */
	public void setLocalTaskUnits(TimePhasedTaskUnit[] localTaskUnits) {
		this.localTaskUnits = localTaskUnits;
	}

}
