package com.raltalin.jpm.calendar;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.event.DayWorkingPatternEvent;
import com.raltalin.jpm.calendar.event.DayWorkingPatternListener;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

/**
 * A DayWorkingPattern define all the working periods during a day.<br>
 * For example it could contain the following :
 * <ul>
 * <li>working period (a working alternance) from 00h to 12h</li>
 * <li>non-working period (a non-working alternance) from 12h to 13:30h</li>
 * <li>working period from 13:30h to 17h</li>
 * <li>non-working period from 17h to 00h of the next day</li>
 * </ul><br>
 * Any time interval with a DayWorkingPattern is considered to recurr. This pattern is applied on this
 * interval
 * This DayWorkingPattern define the working and non-working alternances.
 */
public class DayWorkingPattern implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	// temp variable used to generate the alternance
	private List<PeriodInDay> temporarAlternanceList = new ArrayList<PeriodInDay>();
	// contains the list of alternances.
	// all alternances should cover a 1-day interval (00:00 to 23:59:59)
	private PeriodInDay[] periods;
	// cached total working duration, updated when the periods are recomputed
	private long totalWorkingDuration = 0;
	/** calendar manager that contains this period */
	private CalendarManager owner;
	/**
	 * Listeners are not carried over by clone, which gives the copy a fresh list.
	 */
	private EventListenerList listeners = new EventListenerList();

	/**
	 * New Day working pattern empty.
	 */
	public DayWorkingPattern() {
		// An empty pattern has no periods: isWorking() is false and the total working duration is
		// 0 until a fill method runs.
		periods = new PeriodInDay[0];
	}

	public CalendarManager getOwner() {
		return owner;
	}

	public void setOwner(CalendarManager owner) {
		this.owner = owner;
	}

	/**
	 * To be called from PeriodInDay when the period is changed.
	 */
	public void firePatternChanged() {
		// Changes reach the calendar only while an owner is set.
		if(owner != null) {
			owner.fireCalendarChanged();
		}
	}

	/**
	 * Test if the given pattern intersects with the current one.
	 * 
	 * @param pattern the pattern to test.
	 * @return <code>true</code> if the given pattern intersects with the current one.
	 */
	public boolean intersects(DayWorkingPattern pattern) {
		// Only working periods are compared, and intervals are half-open. For example, [8h,12h)
		// and [12h,13h) do not intersect.
		for( int i = 0; i < periods.length; i++ ) {
			PeriodInDay currentPeriod = periods[i];
			if(currentPeriod.isWorking()) {
				for( int j = 0; j < pattern.periods.length; j++ ) {
					PeriodInDay newPeriod = pattern.periods[j];
					if(newPeriod.isWorking()) {
						if(newPeriod.startPeriod <= currentPeriod.startPeriod) {
							if(newPeriod.endPeriod > currentPeriod.startPeriod) {
								return true;
							}
						} else {
							if(newPeriod.startPeriod < currentPeriod.endPeriod) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether the dayworking pattern contains at least one working period.
	 * 
	 * @return true if the pattern has at least one working period, false if it is non-working
	 */
	public boolean isWorking() {
		for( int i = 0; i < periods.length; i++ ) {
			PeriodInDay period = periods[i];
			if(period.isWorking()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Perform basic fill
	 * 
	 * @param working
	 *            if true, the owner's working periods are added
	 */
	public void setWorking(boolean working) {
		// Clearing first means the fill produces a single non-working period [0, 86,400,000)
		// before any working periods are added.
		temporarAlternanceList.clear();
		this.fillWithNonWorking();
		if(working) {
			// The owner must be set when working is true. This local variable shadows the periods
			// field.
			PeriodInDay[] periods = owner.getWorkingPeriods();
			for( int i = 0; i < periods.length; i++ ) {
				addAlternance(periods[i]);
			}
		}
	}

	public PeriodInDay[] getPeriodsInDay() {
		return periods;
	}

	public PeriodInDay getPeriodInDayAt(int index) {
		return periods[index];
	}

	public void fillAs(DayWorkingPattern pattern) {
		// clear all the existing alternances
		PeriodInDay[] periodsToCopy = pattern.getPeriodsInDay();

		// Only periods and the total are copied, and the PeriodInDay instances are shared.
		// temporarAlternanceList is rebuilt from the copied periods, and later add, remove and
		// replace calls rebuild from that list.
		periods = new PeriodInDay[periodsToCopy.length];
		temporarAlternanceList.clear();

		for( int i = 0; i < periodsToCopy.length; i++ ) {
			PeriodInDay currentAlternance = periodsToCopy[i];
			periods[i] = currentAlternance;
			temporarAlternanceList.add(currentAlternance);
		}

		// update working duration
		totalWorkingDuration = pattern.getTotalWorkingDuration();
	}

	/**
	 * Add an alternance During the addition of the alternance, non-working periods may be added to fill the
	 * void between this alternance and other defined working alternances.
	 * 
	 * @param newAlternance an alternance to add
	 */
	public void addAlternance(PeriodInDay newAlternance) {
		// remove all existing non-working alternances since they will be recalculated
		for( int i = 0; i < temporarAlternanceList.size(); i++ ) {
			PeriodInDay currentAlternance = temporarAlternanceList.get(i);
			if(!currentAlternance.isWorking()) {
				temporarAlternanceList.remove(currentAlternance);
			}
		}

		// The first working alternance is added directly, and the fill surrounds it with
		// non-working time.
		if(temporarAlternanceList.size() == 0) {
			temporarAlternanceList.add(newAlternance);
			fillWithNonWorking();
			return;
		}

		for( int i = 0; i < temporarAlternanceList.size(); i++ ) {
			PeriodInDay currentAlternance = temporarAlternanceList.get(i);
			// insert before the first alternance that does not start earlier
			if(newAlternance.startPeriod <= currentAlternance.startPeriod) {
				if(newAlternance.endPeriod > currentAlternance.startPeriod) {
					// On overlap, the non-working entries have already been removed from the list
					// while periods still holds the old layout.
					throw new RuntimeException("Alternance overlap.");
				}
				temporarAlternanceList.add(i, newAlternance);
				fillWithNonWorking();
				return;
			} else {
				if(newAlternance.startPeriod < currentAlternance.endPeriod) {
					throw new RuntimeException("Alternance overlap.");
				}
			}
		}

		// Appended at the end when it starts after every existing alternance.
		temporarAlternanceList.add(newAlternance);
		fillWithNonWorking();
	}

	/**
	 * Remove a working period from assign to the day
	 * 
	 * @param alternance an alternance to remove.
	 */
	public void removeAlternance(PeriodInDay alternance) {
		temporarAlternanceList.remove(alternance);

		// remove all existing non-working alternances since they will be recalculated
		for( int i = 0; i < temporarAlternanceList.size(); i++ ) {
			PeriodInDay currentAlternance = temporarAlternanceList.get(i);
			if(!currentAlternance.isWorking()) {
				temporarAlternanceList.remove(currentAlternance);
			}
		}
		fillWithNonWorking();
	}

	/**
	 * Replace an alternance by a new one.
	 * 
	 * @param oldAlternance the old alternance to replace.
	 * @param newAlternance the new alternance.
	 */
	public void replaceAlternance(PeriodInDay oldAlternance, PeriodInDay newAlternance) {
		temporarAlternanceList.remove(oldAlternance);

		// remove all existing non-working alternances since they will be recalculated
		for( int i = 0; i < temporarAlternanceList.size(); i++ ) {
			PeriodInDay currentAlternance = temporarAlternanceList.get(i);
			if(!currentAlternance.isWorking()) {
				temporarAlternanceList.remove(currentAlternance);
			}
		}

		addAlternance(newAlternance);
	}

	/**
	 * Find the first working time that is after or equal to the given time in the day.<br>
	 * The working time should be of the wanted type.
	 * 
	 * @param startReference the given time in the day.
	 * @param working the time is working (or not working).
	 * @return the first working time.
	 */
	public long getFirstDayTime(long startReference, boolean working) {
		return getFirstDayTime(startReference, working, true);
	}

	/**
	 * Find the first worktime in day
	 * 
	 * @param reference
	 *            the in milliseconds in day to refer
	 * @param working
	 *            the wanted type of alternance (working or not working)
	 * @param forward
	 *            if true then search after the reference time otherwise search before
	 * @return milliseconds in the day in the same worktime interval as the reference, or -1 if none found
	 */
	public long getFirstDayTime(long reference, boolean working, boolean forward) {
		if(forward) {
			for( int i = 0; i < periods.length; i++ ) {
				PeriodInDay currentAlternance = periods[i];
				// Moving forward, the result is the reference itself if it lies inside a matching
				// period, otherwise the start of the next matching period; -1 means none remains
				// that day. For example, with working [8h,12h) and a reference of 6h, the result
				// is 8h.
				if(currentAlternance.isWorking() == working && reference < currentAlternance.endPeriod) {
					// reference in current alternance
					if(reference >= currentAlternance.startPeriod) {
						return reference;
					} else
						return currentAlternance.startPeriod;
				}
			}
		} else {
			for( int i = periods.length - 1; i >= 0; i-- ) {
				PeriodInDay currentAlternance = periods[i];
				if(currentAlternance.isWorking() == working && reference > currentAlternance.startPeriod) {
					// reference in current alternance
					if(reference <= currentAlternance.endPeriod) {
						return reference;
					} else
						return currentAlternance.endPeriod;
				}
			}
		}
		return -1;
	}

	/**
	 * Fill the voids between the alternances with working periods.
	 */
	public void fillWithWorking() {
		fillAlternance(true);
		fireDayWorkingPatternChanged();
	}

	/**
	 * Fill the voids between the alternances with non-working periods.
	 */
	public void fillWithNonWorking() {
		fillAlternance(false);
		fireDayWorkingPatternChanged();
	}

	public long getTotalWorkingDuration() {
		return totalWorkingDuration;
	}

	public long getTotalNonWorkingDuration() {
		// A day is 86,400,000 ms, so 8h of work (28,800,000) leaves 57,600,000 non-working.
		return 24 * 60 * 60 * 1000 - totalWorkingDuration;
	}

	/**
	 * Fill all voids between alternances with periods of the given type
	 * and recompute the total working duration.
	 */
	private void fillAlternance(boolean fillType) {
		try {
			List<PeriodInDay> newAlternanceList = new ArrayList<PeriodInDay>();
			// The walk assumes the list is sorted and non-overlapping, and that the fill periods
			// it creates never start after they end.
			long currentStart = 0;
			totalWorkingDuration = 0;

			for( int i = 0; i < temporarAlternanceList.size(); i++ ) {
				PeriodInDay currentAlternance = temporarAlternanceList.get(i);

				// advance the global working time
				if(currentAlternance.isWorking()) {
					totalWorkingDuration += currentAlternance.getDuration();
				}

				if(currentStart < currentAlternance.startPeriod) {
					// there is space to fill,
					PeriodInDay newAlternance = new PeriodInDay(fillType, currentStart, currentAlternance.startPeriod);
					newAlternanceList.add(newAlternance);

					if(newAlternance.isWorking()) {
						totalWorkingDuration += newAlternance.getDuration();
					}

					newAlternanceList.add(currentAlternance);
				} else {
					newAlternanceList.add(currentAlternance);
				}

				// The next gap starts where this alternance ends.
				currentStart = currentAlternance.endPeriod;
			}

			// fill the void at the end of current day
			if(currentStart < 24 * 3600 * 1000) {
				PeriodInDay newAlternance = new PeriodInDay(fillType, currentStart, 24 * 3600 * 1000);

				newAlternanceList.add(newAlternance);
				if(newAlternance.isWorking()) {
					totalWorkingDuration += newAlternance.getDuration();
				}
			}

			// set the new alternances
			periods = new PeriodInDay[newAlternanceList.size()];
			newAlternanceList.toArray(periods);
		} catch(InvalidOperationException ioe) {
			// never throw because end alternance always smaller than next period start
			// should never happen
			LOGGER.logException("Error:", ioe);
			ioe.printStackTrace();
		}
	}

	/**
	 * Start from the given day time and search amount duration from the worktime.
	 * The end time and the remaining duration are stored in the given duration.
	 * 
	 * @param startMilisInDay the start in the day
	 * @param duration the duration to advance
	 * @param roundToMilliseconds amount to round the working time (e.g. 0 or -1 means no rounding, 900000 mean
	 *            15 minutes round)
	 * @param forwardFor0Duration if no duration remaining, forward for a 0 advance time
	 */
	public void advanceWorking(long startMilisInDay, RemainingDuration duration, long roundToMilliseconds,
			boolean forwardFor0Duration) {
		boolean forward;
		if(duration.getRemainingDuration() == 0) {
			forward = forwardFor0Duration;
		} else {
			forward = duration.getRemainingDuration() > 0;
		}

		if(forward) {
			long currentStart = startMilisInDay;
			for(int i = 0; i < periods.length; i++) {
				final PeriodInDay currentAlternance = periods[i];

				// the reference is not in the current alternance => just skip it
				if(startMilisInDay < currentAlternance.endPeriod) {
					// reference in current alternance
					if(startMilisInDay < currentAlternance.startPeriod) {
						currentStart = currentAlternance.startPeriod;
					} else {
						currentStart = startMilisInDay;
					}

					if(currentAlternance.isWorking()) {
						// Example of rounding: the period ends at 12:00, currentStart is 11:00, 50
						// min remain and rounding is 15 min. The 10 min left before the end is
						// under 15 min, so the end snaps to 12:00.
						if(currentAlternance.endPeriod - currentStart >= duration.getRemainingDuration()) {
							// advance is in the current alternance
							// compute end precise date
							long round = 0;
							if(roundToMilliseconds != 0) {
								final long toEndAlternanceround = currentAlternance.endPeriod - currentStart
										- duration.getRemainingDuration();
								if(toEndAlternanceround < roundToMilliseconds) {
									round = toEndAlternanceround;
								}
							}
							duration.setEndMilis(currentStart + duration.getRemainingDuration() + round);
							duration.setRemainingDuration(0);
							return;
						} else {
							// advance at the next alternance
							duration.setRemainingDuration(duration.getRemainingDuration()
									- (currentAlternance.endPeriod - currentStart));
						}
					}
				}
			}
		} else {
			long currentStart = startMilisInDay;
			for(int i = periods.length - 1; i >= 0; i--) {
				final PeriodInDay currentAlternance = periods[i];
				if(startMilisInDay > currentAlternance.startPeriod) {
					if(startMilisInDay > currentAlternance.endPeriod) {
						currentStart = currentAlternance.endPeriod;
					} else {
						currentStart = startMilisInDay;
					}

					if(currentAlternance.isWorking()) {
						// Moving backward, the remaining duration is negative, so its absolute
						// value is compared against the working time available before
						// currentStart.
						if(currentStart - currentAlternance.startPeriod >= Math.abs(duration
								.getRemainingDuration())) {
							// advance is in the current alternance
							// compute end precise date

							duration.setEndMilis(currentStart + duration.getRemainingDuration());
							// The end lies inside this period, so nothing remains to consume.
							duration.setRemainingDuration(0);
							return;
						} else {
							// advance
							duration.setRemainingDuration(duration.getRemainingDuration()
									+ (currentStart - currentAlternance.startPeriod));
						}
					}
				}
			}
		}
	}

	
	private void fireDayWorkingPatternChanged() {
	     DayWorkingPatternEvent event = new DayWorkingPatternEvent(this);
	     EventListener[] list = listeners.getListeners(DayWorkingPatternListener.class);
	     for (int i = 0, l = list.length; i < l; i++)
	       ((DayWorkingPatternListener) list[i]).dayWorkingPatternChanged(event);
	}
	public void addDayWorkingPatternListener(DayWorkingPatternListener listener) {
		listeners.add(DayWorkingPatternListener.class, listener);
	}

	public void removeDayWorkingPatternListener(DayWorkingPatternListener listener) {
		listeners.remove(DayWorkingPatternListener.class, listener);
	}

	/**
	 * Compares the periods of both patterns.
	 * 
	 * @param object the object to compare with
	 * @return true if equals
	 */
	public boolean equals(Object object) {
		if(null == object)
			return false;
		if(this == object)
			return true;
		if(object instanceof DayWorkingPattern) {
			final DayWorkingPattern day = (DayWorkingPattern) object;
			if(day.getPeriodsInDay().length != periods.length) {
				return false;
			}
			for( int i = 0; i < periods.length; i++ ) {
				final PeriodInDay period = periods[i];
				if(!period.equals(day.getPeriodInDayAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public Object clone() {
		DayWorkingPattern clone = new DayWorkingPattern();
		clone.totalWorkingDuration = this.totalWorkingDuration;
		// The clone starts detached, with no owner and no listeners, so changes to it notify
		// nobody.
		clone.listeners = new EventListenerList();
		clone.owner = null;
		// clone alternance
		clone.periods = new PeriodInDay[this.periods.length];
		for( int i = 0; i < this.periods.length; i++ ) {
			final PeriodInDay period = periods[i];
			clone.periods[i] = (PeriodInDay) period.clone();
		}
		// The copy's working list is rebuilt from its cloned periods, including the non-working
		// fills, which the next add or remove strips out.
		clone.temporarAlternanceList = new LinkedList<PeriodInDay>();
		for( int i = 0; i < clone.periods.length; i++ ) {
			clone.temporarAlternanceList.add(clone.periods[i]);
		}
		return clone;
	}
}
