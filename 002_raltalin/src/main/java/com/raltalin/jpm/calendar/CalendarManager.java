package com.raltalin.jpm.calendar;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.event.CalendarManagerEvent;
import com.raltalin.jpm.calendar.event.CalendarManagerListener;
import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.EventListenerList;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used for managing calendar patterns for a company and its tasks.<br>
 * It contains a standard pattern (monday to friday) and a full time pattern for using when no other calendars are defined.<br>
 * Works with <b>DayWorkingPatterns</b> which are used for storing working and non working time in a day and it allows 
 * definition of two kind of patterns:<br>
 * <ul>
 * <li>weekly recurring pattern (7 patterns mapped to for each day of week)
 * <li>special days calendar (date + pattern with exceptions)
 * </ul>
 */
public abstract class CalendarManager implements Cloneable, Serializable, UniqueId
{
  private static final long serialVersionUID = 1L;
  /**
   * A pattern which
   * 
   * <ul>
   * <li>Monday to Friday are working days</li>
   * <li>Saturday and Sunday are non working days</li>
   * </ul>
   * 
   */
  public static final CalendarManager STANDARD_CALENDAR = createStandardCalendarInstance();

  /**
   * A pattern which
   * 
   * <ul>
   * <li>every day is a working day</li>
   * </ul>
   * 
   */
  public static final CalendarManager FULLTIME_CALENDAR = createFullTimeCalendarInstance();

  /** Used in some method calls to say that a working time is needed */
  public static final boolean WORKING_TIME = true;

  /** Used in some method calls to say that a non working time is needed */
  public static final boolean NON_WORKING_TIME = false;

  /**
   * Array of 7 patterns mapped to each day of the week.
   * 
   */
  protected DayWorkingPattern[] weekPatternList;

  /** Special dates list */
  protected List<SpecialDay> specialPatternList;

  /** An unique id for this calendar */
  protected Long id;

  private long uniqueId;

  /**
   * The name of the calendar
   * 
   */
  protected String name;

  /** The owner of this calendar */
  protected Company owner;

  /** Is a transaction in progress? */
  private boolean transaction;

  /** Listeners to this calendar */
  protected EventListenerList listeners;

  /** The working week duration in milliseconds */
  private long weeklyWorkingTime;

  /**
   * Get the company which is the owner of this calendar
   * 
   * @return
   */
  public Company getOwner()
  {
    return this.owner;
  }

  /**
   * Constructor
   * 
   * @param calendarUniqueId
   */
  protected CalendarManager(long calendarUniqueId)
  {
    setUniqueId(calendarUniqueId);
    this.cachedCalendar = Calendar.getInstance();
    this.weekPatternList = new DayWorkingPattern[7];
    this.specialPatternList = new LinkedList<SpecialDay>();
    this.listeners = new EventListenerList();
  }

  private Calendar cachedCalendar;

  /**
   * Get the cached calendar
   * 
   * @return
   */
  public Calendar getCachedCalendar()
  {
    return this.cachedCalendar;
  }

  /**
   * Set the transaction mode to true. Further modifications will not set the changed flag of the owner (if any)
   * instance;
   */
  public void beginTransaction()
  {
    this.transaction = true;
  }

  /**
   * Set the transaction mode to false, set the owner changed flags and fire event(s) to listeners;
   */
  public void endTransaction()
  {
    this.transaction = false;
    if (this.owner != null)
    {
      owner.calendarChanged(this);
      owner.setChanged(true);
    }
    fireCalendarChanged();
  }

  /**
   * Get name
   * 
   * @return
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Set name
   * 
   * @param name
   */
  public void setName(String name)
  {
    this.name = name;
    fireNameChanged();
  }

  /**
   * Set the name without informing the listeners
   * 
   * @param name
   */
  public void justSetName(String name)
  {
    this.name = name;
  }

  /**
   * Get id
   * 
   * @return
   */
  public Long getId()
  {
    return id;
  }

  /**
   * Set id
   * 
   * @param taskId
   */
  public void setId(long taskId)
  {
    this.id = new Long(taskId);
  }

  /**
   * Get week pattern list;
   */
  public DayWorkingPattern[] getWeekPatternList()
  {
    return this.weekPatternList;
  }

  /**
   * Set the pattern for a day of week
   * 
   * @param day
   *          day is Calendar.SUNDAY for sunday, Calendar.MONDAY for monday .. etc
   * @param dayPattern
   */
  public void setDayPattern(int day, DayWorkingPattern dayPattern)
  {
    //if a pattern already exists and the new pattern is not working and there are no working days in the rest of the week
    //then return
    if (this.weekPatternList[day - 1] != null && dayPattern.isWorking() == false
        && this.emptyRestOfTheWeekPattern(day))
    {
      return;
    }

    //store the new pattern
    this.weekPatternList[day - 1] = dayPattern;
    // Ownership is set only after the pattern is stored; an ignored pattern keeps its previous
    // owner.
    dayPattern.setOwner(this);
    //now compute the weekly working duration. This because the getWeeklyWorkingTime() is required frequently for internal usage.
    //I want to avoid recalculation of this value every time
    this.weeklyWorkingTime = 0;
    for (DayWorkingPattern crt : this.weekPatternList)
    {
      if (crt != null)
      {
        this.weeklyWorkingTime += crt.getTotalWorkingDuration();
      }
    }
  }

  /**
   * Test if day patterns are empty
   * 
   * @param dayOfWeek
   * @return
   */
  public boolean emptyRestOfTheWeekPattern(int dayOfWeek)
  {
    int selectedDayOfWeek = dayOfWeek;
    for (int day = 1; day <= 7; day++)
    {
      if (day != selectedDayOfWeek)
      {
        DayWorkingPattern pattern = this.weekPatternList[day - 1];
        if (pattern.getTotalWorkingDuration() > 0)
        {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Set the pattern for a particular date. Add this date to the special days list. A special day is a date which differs from the
   * weekly pattern.
   * 
   * @param date
   *          a date object from the desired year on which I want to work differently.<br>
   *          The program will treat this date differently compared to the weekly pattern of its day of week. The other days
   *          with the same day of week will not be affected.
   * @param dayPattern
   */
  public void setDayPattern(Calendar date, DayWorkingPattern dayPattern)
  {
    //check if date allready exists in the list
    for (int i = 0; i < this.specialPatternList.size(); i++)
    {
      SpecialDay day = (SpecialDay) this.specialPatternList.get(i);
      // Dates match on year plus day of year only, so the time of day and the time zone fields of
      // the two calendars play no part.
      if (day.date.get(Calendar.YEAR) == date.get(Calendar.YEAR)
          && day.date.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
      {
        //exists already: reset pattern and return
        day.dayPattern = dayPattern;
        dayPattern.setOwner(this);
        //a new object has not been added to specialPatternList, do not call specialDaysChanged!
        return;
      }
    }
    //this date is new, insert it sorted by date
    SpecialDay newSpecialDay = new SpecialDay();
    // The date is copied so that later changes to the caller's calendar cannot move the stored
    // special day.
    newSpecialDay.setDate((Calendar) date.clone());
    newSpecialDay.dayPattern = dayPattern;

    // Inserts keep the list sorted by ascending time, with a new entry placed before any entry of
    // equal time. getFirstPatternBreak stops scanning at the first date past endDate and depends
    // on this order.
    int pos = 0;
    for (SpecialDay crtDay : this.specialPatternList)
    {
      if (newSpecialDay.getDate().getTimeInMillis() <= crtDay.getDate().getTimeInMillis())
      {
        break;
      }
      pos++;
    }

    this.specialPatternList.add(pos, newSpecialDay);
    // Only a genuinely new entry reaches this hook; replacing a pattern for an existing date
    // returns earlier without calling it.
    specialDaysChanged();
    dayPattern.setOwner(this);
  }

  /**
   * Called when a SpecialDay is added or removed
   */
  protected void specialDaysChanged()
  {
    //nothing here
  }

  /**
   * Remove the special date from the special dates list
   * 
   * @param date
   */
  public void removeDayPattern(Calendar date)
  {
    // Iterates over a copy because entries are removed from the live list during the loop. Every
    // entry that matches the day is removed, and the hook is called even when nothing matched.
    SpecialDay[] list = (SpecialDay[]) this.specialPatternList.toArray(new SpecialDay[0]);
    for (int i = 0; i < list.length; i++)
    {
      SpecialDay day = list[i];
      if (day.date.get(Calendar.YEAR) == date.get(Calendar.YEAR)
          && day.date.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
      {
        this.specialPatternList.remove(day);
      }
    }
    specialDaysChanged();
  }

  /**
   * <p>
   * Get the used working pattern for a particular date. When specified special date then return special dates pattern, else return
   * the weekly pattern of the day.
   * </p>
   * <p>
   * <b> To obtain the working pattern for a particular day use the getDayPattern method. </b>
   * </p>
   * 
   * @param date
   *          The date of the year whose working pattern we are interested.
   * @return
   */
  public DayWorkingPattern getUsedDayPattern(Calendar date)
  {
    //check if it is a special date
    for (int i = 0; i < this.specialPatternList.size(); i++)
    {
      SpecialDay day = (SpecialDay) this.specialPatternList.get(i);
      if (day.date.get(Calendar.YEAR) == date.get(Calendar.YEAR)
          && day.date.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
      {
        return day.dayPattern;
      }
    }

    // Falls back to the weekly slot for DAY_OF_WEEK, where Calendar.SUNDAY is 1, which maps to
    // index 0.
    return getDayPattern(date.get(Calendar.DAY_OF_WEEK));
  }

  /**
   * Get the special working pattern for a particular date. When a special working pattern is not found return null.
   * 
   * @param date
   * 
   * @return
   */
  public DayWorkingPattern getSpecialDayPattern(Calendar date)
  {
    //check if it is a special date
    for (int i = 0; i < this.specialPatternList.size(); i++)
    {
      SpecialDay day = (SpecialDay) this.specialPatternList.get(i);
      if (day.date.get(Calendar.YEAR) == date.get(Calendar.YEAR)
          && day.date.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))
      {
        return day.dayPattern;
      }
    }

    return null;
  }

  /**
   * This method get a day from the weekly pattern.<br>
   * 1 for Sunday .. 2 for Monday
   * 
   * @param day
   * @return
   */
  public DayWorkingPattern getDayPattern(int day)
  {
    // Valid values are 1 to 7 (Calendar.SUNDAY to Calendar.SATURDAY); anything else is outside the
    // 7-slot array.
    return this.weekPatternList[day - 1];
  }

  /**
   * Get true if the pattern of any day of the week intersects the pattern of the same day in the other calendar.
   * 
   * @param calendar
   * @return
   */
  public boolean intersects(CalendarManager calendar)
  {
    for (int i = 0; i < this.weekPatternList.length; i++)
    {
      // Compares day by day at the same index, so both calendars need all seven slots filled.
      if (this.weekPatternList[i].intersects(calendar.weekPatternList[i]))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Get list of all working periods in day which are not necessarily working in this calendar,
   * e.g. weekend in standard calendar
   * 
   * @return
   */
  public abstract PeriodInDay[] getWorkingPeriods();

  /**
   * The working pattern of this calendar
   * 
   * @return
   */
  public abstract DayWorkingPattern getWorkingPattern();

  /**
   * The non-working pattern of this calendar
   * 
   * @return
   */
  public abstract DayWorkingPattern getNonWorkingPattern();

  /**
   * Create a new standard calendar instance, without owner
   * 
   * @return
   */
  public static CalendarManager createStandardCalendarInstance()
  {
    // Both shared default instances use Long.MIN_VALUE as their unique id.
    StandardCalendarManager standardCalendar = new StandardCalendarManager(Long.MIN_VALUE);
    standardCalendar.setName(I18nTexts.I18N_RP.getString("calendar.standard"));
    standardCalendar.setDayPattern(Calendar.MONDAY, standardCalendar.getWorkingPattern());
    standardCalendar.setDayPattern(Calendar.TUESDAY, standardCalendar.getWorkingPattern());
    standardCalendar.setDayPattern(Calendar.WEDNESDAY, standardCalendar.getWorkingPattern());
    standardCalendar.setDayPattern(Calendar.THURSDAY, standardCalendar.getWorkingPattern());
    standardCalendar.setDayPattern(Calendar.FRIDAY, standardCalendar.getWorkingPattern());
    standardCalendar.setDayPattern(Calendar.SUNDAY, standardCalendar.getNonWorkingPattern());
    standardCalendar.setDayPattern(Calendar.SATURDAY, standardCalendar.getNonWorkingPattern());
    return standardCalendar;
  }

  /**
   * Create a new full time calendar instance, without owner
   * 
   * @return
   */
  public static CalendarManager createFullTimeCalendarInstance()
  {
    FullTimeCalendarManager fullTimeCalendar = new FullTimeCalendarManager(Long.MIN_VALUE);
    fullTimeCalendar.setName(I18nTexts.I18N_RP.getString("calendar.24hours"));
    fullTimeCalendar.setDayPattern(Calendar.MONDAY, fullTimeCalendar.getWorkingPattern());
    fullTimeCalendar.setDayPattern(Calendar.TUESDAY, fullTimeCalendar.getWorkingPattern());
    fullTimeCalendar.setDayPattern(Calendar.WEDNESDAY, fullTimeCalendar.getWorkingPattern());
    fullTimeCalendar.setDayPattern(Calendar.THURSDAY, fullTimeCalendar.getWorkingPattern());
    fullTimeCalendar.setDayPattern(Calendar.FRIDAY, fullTimeCalendar.getWorkingPattern());
    fullTimeCalendar.setDayPattern(Calendar.SUNDAY, fullTimeCalendar.getWorkingPattern());
    fullTimeCalendar.setDayPattern(Calendar.SATURDAY, fullTimeCalendar.getWorkingPattern());
    return fullTimeCalendar;
  }

  /**
   * Create a pattern for working time. By default the working time starts at 8 AM, the rest of the day is non working.
   * 
   * @return
   */
  public static DayWorkingPattern createCustomDayWorkingPattern()
  {
    DayWorkingPattern pattern = new DayWorkingPattern();
    try
    {
      // 8 × 3,600,000 = 28,800,000 ms (8 h) and 12 × 3,600,000 = 43,200,000 ms (12 h).
      // fillWithNonWorking then marks the remaining parts of the day as non-working.
      pattern.addAlternance(new PeriodInDay(CalendarManager.WORKING_TIME, 8 * 3600000L, 12 * 3600000L));
      pattern.fillWithNonWorking();
    }
    catch (InvalidOperationException ioe)
    {
      LOGGER.logException("Error:", ioe);
    }
    return pattern;
  }

  /**
   * Get the time in milliseconds of the beginning of a day. A day starts at 00:00h and ends at next day's 00:00h
   * 
   * @param date 
   * @return
   */
  public static final long getDayStartTime(Calendar date)
  {
    // Works on a separate calendar in the same time zone as the argument, so the argument itself
    // is left unchanged.
    Calendar c = Calendar.getInstance(date.getTimeZone());
    c.setTimeInMillis(date.getTimeInMillis());
    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  /**
   * Set date to the start time of the day. A day starts at 00:00h and ends at next day's 00:00h
   * 
   * @param c 
   */
  public static final void setToDayStartTime(Calendar c)
  {
    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    c.set(Calendar.MILLISECOND, 0);
  }

  /**
   * Set date to the end time of the day. A day starts at 00:00h and ends at next day's 00:00h
   * 
   * @param c 
   */
  public static final void setToDayEndTime(Calendar c)
  {
    setToDayStartTime(c);
    // The end of a day is the start of the next day, so it is an exclusive bound.
    c.add(Calendar.DATE, 1);
  }

  /**
   * The end time of the given date's day, that is the next day's 00:00h; the argument is left
   * unchanged.
   */
  public static final long getDayEndTime(Calendar date)
  {
    Calendar c = Calendar.getInstance(date.getTimeZone());
    c.setTimeInMillis(date.getTimeInMillis());
    setToDayEndTime(c);
    return c.getTimeInMillis();
  }

  /**
   * Move the date forward to the first time of the requested type (working or non working), not further than limitDate.
   * 
   * @param date
   * @param working
   * @param limitDate
   */
  public void getFirstTime(Calendar date, boolean working, long limitDate)
  {
    getFirstTime(date, working, true, new Long(limitDate));
  }

  /**
   * <p>
   * Move the date forward or backward to the first time of the requested type (working or non working), not further than
   * limitDate.
   * </p>
   * 
   * @param date
   * @param working
   * @param forward
   * @param limitDate
   */
  public void getFirstTime(Calendar date, boolean working, boolean forward, Long limitDate)
  {
    // The offset is measured before truncating to midnight. For example, 10:30 gives 37,800,000 ms
    // into the day.
    long originalDateMillis = date.getTimeInMillis();
    DayWorkingPattern dayPattern = getUsedDayPattern(date);
    setToDayStartTime(date);
    long dayStart = date.getTimeInMillis();
    long dayMillis = originalDateMillis - dayStart;
    // A result of -1 means that no time of the requested type exists in this day in the chosen
    // direction.
    long workDayTime = dayPattern.getFirstDayTime(dayMillis, working, forward);

    if (workDayTime == -1)
    {
      do
      {
        date.add(Calendar.DATE, forward ? 1 : -1);
        setToDayStartTime(date);

        dayPattern = getUsedDayPattern(date);
        // A new day is scanned from its start (0) going forward, or from its end (86,400,000 ms =
        // 24 h) going backward.
        workDayTime = dayPattern.getFirstDayTime(forward ? 0L : 86400000L, working, forward);
      }
      // The limit is checked only after at least one day step, so the date can move one day past
      // the limit.
      while ((workDayTime == -1)
          && (forward ? date.getTimeInMillis() < limitDate.longValue() : date.getTimeInMillis() > limitDate.longValue()));

      dayStart = date.getTimeInMillis();
    }
    // When nothing is found before the limit, the date ends at the start of the last day that was
    // examined.
    date.setTimeInMillis(dayStart + (workDayTime == -1 ? 0 : workDayTime));
  }

  /**
   * This method will advance a date to some working days. The parameter <b> remainingDuration </b> is an instance of the class
   * RemainingDuration and will be updated after the calculation. After a call to this method the date of startDate <b>will be
   * changed </b>.
   * 
   * @param date
   * @param duration
   * @param roundToMilliseconds
   *          if only a few milliseconds are left, then round them to the next day of work. If roundToMilliseconds is 0 then this
   *          method is not used.
   * @param forwardFor0Duration
   *          the direction for 0 duration (period of working time).
   */
  public void advanceWorking(Calendar date, RemainingDuration duration, long roundToMilliseconds, boolean forwardFor0Duration)
  {
    long originalDateMillis = date.getTimeInMillis();
    //Are we going forward or backward?
    boolean forward = duration.getRemainingDuration() >= 0L;

    //get the day pattern and add this pattern to the start date
    DayWorkingPattern dayPattern = getUsedDayPattern(date);
    setToDayStartTime(date);
    long dayStart = date.getTimeInMillis();
    long startMilisInDay = originalDateMillis - dayStart;

    // The first day is handled from the original time of day. The pattern reports an end offset
    // relative to midnight, which is made absolute below.
    dayPattern.advanceWorking(startMilisInDay, duration, roundToMilliseconds, forwardFor0Duration);
    if (duration.getRemainingDuration() == 0)
    {
      duration.setEndMilis(duration.getEndMilis() + dayStart);
      return;
    }
    //if all the required duration is not yet covered, then go to another day
    while (true)
    {
      //skip to the nextday or previous day when moving backward
      date.add(Calendar.DATE, forward ? 1 : -1);

      // Start of day position of Calendar
      setToDayStartTime(date);

      dayPattern = getUsedDayPattern(date);
      //only in this case make the simulation
      if (roundToMilliseconds != 0)
      {
        if (forward == true)
        {
          // With rounding enabled and moving forward, a remainder that exceeds this day's working
          // time by no more than roundToMilliseconds is cut down to the day's total, so it
          // finishes today. For example, 8 h 05 min remaining, an 8 h day and 10 min rounding
          // leave 8 h.
          if (duration.getRemainingDuration() <= dayPattern.getTotalWorkingDuration() + roundToMilliseconds
              && duration.getRemainingDuration() > dayPattern.getTotalWorkingDuration())
          {
            duration.setRemainingDuration(dayPattern.getTotalWorkingDuration());
          }
        }

      }

      //if it is impossible to reduce the duration to 0 in just one day, continue simulation
      if (Math.abs(duration.getRemainingDuration()) > dayPattern.getTotalWorkingDuration())
      {
        if (forward == true)
        {
          duration.setRemainingDuration(duration.getRemainingDuration() - dayPattern.getTotalWorkingDuration());
        }
        else
        {
          duration.setRemainingDuration(duration.getRemainingDuration() + dayPattern.getTotalWorkingDuration());
        }

        //store remaining duration to be decreased and to continue daily cycle
        continue;
      }

      //remaining duration became 0 set it to the end time of the day
      dayPattern.advanceWorking(forward ? 0L : 86400000L, duration, roundToMilliseconds, forwardFor0Duration);

      // The end offset from the pattern is relative to the day, so the day's start is added.
      dayStart = date.getTimeInMillis();
      duration.setEndMilis(duration.getEndMilis() + dayStart);

      //leave the method
      return;
    }
  }

  /**
   * This method searches for the first working time,<br>
   * move from the origin until <b>duration</b> working time is passed from the origin. If the origin is on a working time then
   * you will get the result immediately. After a call to this method the value of date wil be changed.
   * 
   * @param date
   *          is the date
   * @param duration
   *          is the working duration to pass
   * @param moveFor0Duration
   *          if you want to go also for the duration 0 to the future if date is a nonworking time.
   */
  public void convertToWorkingTime(Calendar date, RemainingDuration duration, boolean moveFor0Duration)
  {
    convertToWorkingTime(date, duration, 0L, moveFor0Duration, true);
  }

  /**
   * Same as the five parameter variant, going forward for 0 duration.
   */
  public void convertToWorkingTime(Calendar date, RemainingDuration duration, long roundToMilliseconds,
      boolean moveFor0Duration)
  {
    convertToWorkingTime(date, duration, roundToMilliseconds, moveFor0Duration, true);
  }

  /**
   * Find the start date by adding/subtracting the duration from the finish date. If the remaining duration is 0, then the
   * direction is selected on the base of forwardFor0Duration.
   * 
   * @param date
   *          is the finish date
   * @param remainingDuration
   *          will be added/subtracted from/to the date
   * @param roundToMilliseconds
   *          if only a few milliseconds are left, then round them to the next day of work. If roundToMilliseconds is 0 then this
   *          method is not used.
   * @param moveFor0Duration
   *          when false and the remaining duration is 0, the date is left as it is
   * @param forwardFor0Duration
   *          is the forward direction when remainingDuration is 0
   */
  public void convertToWorkingTime(Calendar date, RemainingDuration remainingDuration, long roundToMilliseconds,
      boolean moveFor0Duration, boolean forwardFor0Duration)
  {

    boolean forward;
    /* 
     *  If remainingDuration is 0, the direction is defined by forwardFor0Duration.
     */
    if (remainingDuration.getRemainingDuration() == 0)
    {
      forward = forwardFor0Duration;
    }
    else
    {

      //define the direction of searching
      forward = remainingDuration.getRemainingDuration() > 0;
    }

    /* if moving is not allowed and remaining duration is 0
     * then leave the date as input and return.
     */
    if (!moveFor0Duration && remainingDuration.getRemainingDuration() == 0)
    {
      remainingDuration.setEndMilis(date.getTimeInMillis());
    }
    else
    {

      //Get the first working time of the startDate in the defined direction.
      //Set the last parameter of method getFirstTime to the corresponding extrem of the time or limit.
      getFirstTime(date, true, forward, new Long(forward ? Long.MAX_VALUE : Long.MIN_VALUE));

      //save the first possible start of a working time 
      long startWorkingTime = date.getTimeInMillis();

      //Go with the specified duration in the specified direction
      advanceWorking(date, remainingDuration, roundToMilliseconds, forwardFor0Duration);

      //restore your date
      date.setTimeInMillis(startWorkingTime);
    }
  }

  /**
   * This method returns the periods of the wanted type which are between startDate and endDate.
   * 
   * @param startDate
   * @param endDate
   * @param minimumDuration
   *          the minimal duration of the wanted periods. Ignore constraint when minimumDuration is 0.
   * @param working
   *          States the type of period which would be returned. When working then only working periods would be returned
   * @return the periods which are between startDate and endDate
   */
  public List<Period> getPeriods(Date startDate, Date endDate, long minimumDuration, boolean working)
  {
    long oldStartDate = startDate.getTime();
    // Works on a clone so that the shared cachedCalendar, and its time zone, stay unchanged.
    Calendar date = (Calendar) this.cachedCalendar.clone();
    date.setTime(startDate);
    long end = endDate.getTime();
    // Each call moves to the start of the opposite type, which closes a span. A span is kept only
    // on the iterations where it has the requested type, which is every second step starting with
    // the second.
    boolean type = !working;
    Period periodInst = null;

    //Initialize the return List
    List<Period> periods = new LinkedList<Period>();

    //Compute the Periods
    while (date.getTimeInMillis() < end)
    {
      //set date to the next period
      getFirstTime(date, working, endDate.getTime());

      //test if this is the wanted type
      if (working == type)
      {

        //compute the period's length
        long duration = date.getTimeInMillis() - oldStartDate;

        // skip periods shorter than minimumDuration
        if (duration >= minimumDuration)
        {
          // The span just crossed is of type !working, the type that held before the switch.
          periodInst = new Period(!working, oldStartDate, date.getTimeInMillis());
          periods.add(periodInst);
        }
      }
      //alternate between types
      working = !working;

      oldStartDate = date.getTimeInMillis();
    }

    return periods;
  }

  /**
   * Return working and not working periods in a defined interval
   * 
   * @param startDate
   * @param endDate
   * @return
   */
  public List<Period> getPeriods(Date startDate, Date endDate)
  {
    long oldStartDate = startDate.getTime();
    Calendar date = (Calendar) this.cachedCalendar.clone();
    date.setTime(startDate);
    long end = endDate.getTime();
    //initial type is not working
    boolean working = false;
    Period periodInst = null;
    //Initialize the return List
    List<Period> periods = new LinkedList<Period>();

    //Compute the Periods
    while (date.getTimeInMillis() < end)
    {
      getFirstTime(date, working, endDate.getTime());
      //select the min between the two dates
      long minDate = date.getTimeInMillis() < end ? date.getTimeInMillis() : end;
      // Zero-length spans are skipped. This happens when the start already lies on the requested
      // type.
      if (oldStartDate != date.getTimeInMillis())
      {
        periodInst = new Period(!working, oldStartDate, minDate);
        periods.add(periodInst);
      }
      //alternate between types
      working = !working;
      oldStartDate = date.getTimeInMillis();
    }

    return periods;
  }

  /**
   * Return working periods in a defined interval
   * 
   * @param startDate
   * @param endDate
   * @return
   */
  public List<Period> getWorkingPeriods(Date startDate, Date endDate)
  {
    long end = endDate.getTime();
    Calendar cal = (Calendar) this.cachedCalendar.clone();
    cal.setTime(startDate);
    // First jump to working time. From then on, searching for non-working time closes a working
    // span.
    this.getFirstTime(cal, true, endDate.getTime());
    long crtStartDate = cal.getTimeInMillis();
    boolean working = false;
    Period periodInst = null;
    List<Period> periods = new LinkedList<Period>();
    while (crtStartDate < end)
    {
      this.getFirstTime(cal, working, endDate.getTime());
      //get min date
      long minDate = cal.getTimeInMillis() < end ? cal.getTimeInMillis() : end;
      if (crtStartDate != cal.getTimeInMillis())
      {
        // Spans are kept only when a search for non-working time ended them, meaning the span was
        // working.
        if (working == false) //only for working times
        {
          periodInst = new Period(!working, crtStartDate, minDate);
          periods.add(periodInst);
        }
      }
      working = !working;
      crtStartDate = cal.getTimeInMillis();
    }
    return periods;
  }

  /**
   * Get the duration of the a period defined by startDate and endDate. The type is indicated by the parameter working
   * 
   * @param startDate
   * @param endDate
   * @param working
   *          the type of time to sum up.
   * @return the duration of the period.
   */
  public long getDurationForShortPeriod(Date startDate, Date endDate, boolean working)
  {
    return getDurationForShortPeriod(startDate.getTime(), endDate, working);
  }

  /**
   * This method return the duration of the period. The type of the period is defined by working parameter.
   * 
   * @param startDate
   * @param endDate1
   * @param working
   * @return
   */
  public long getDurationForShortPeriod(long startDate, Date endDate1, boolean working)
  {
    long oldStartDate = startDate;
    Calendar date = (Calendar) this.cachedCalendar.clone();
    date.setTimeInMillis(startDate);
    long end = endDate1.getTime();
    boolean type = !working;
    long duration = 0;

    //Compute the Periods
    this.getFirstTime(date, working, endDate1.getTime());
    while (date.getTimeInMillis() < end)
    {
      if (working == type)
      { //test if this is the wanted type
        //modify the duration of the period
        duration += date.getTimeInMillis() - oldStartDate;
      }
      working = !working;
      oldStartDate = date.getTimeInMillis();
      this.getFirstTime(date, working, endDate1.getTime());
    }
    //modify the last period
    if (working == type)
    {
      duration += end - oldStartDate;
    }
    return duration;
  }

  /**
   * This method return the duration of the period. The type of the period is defined by working parameter.
   * 
   * @param startDate
   * @param endDate
   * @param working
   * @return
   */
  public long getDuration(Date startDate, Date endDate, boolean working)
  {
    long duration;
    Calendar currentDay, nextDay, endOfDayDate;

    endOfDayDate = (Calendar) this.cachedCalendar.clone();
    endOfDayDate.setTime(startDate);
    setToDayEndTime(endOfDayDate); //move to the start of the next day

    // When start and end fall within the same day, only the short computation is used.
    if (endOfDayDate.getTimeInMillis() > endDate.getTime())
    {
      return getDurationForShortPeriod(startDate, endDate, working);
    }

    duration = getDurationForShortPeriod(startDate, endOfDayDate.getTime(), working);

    currentDay = endOfDayDate;
    nextDay = (Calendar) currentDay.clone();
    nextDay.add(Calendar.DATE, 1);

    // Whole days strictly between the first and the last day are summed from their day patterns,
    // special days included.
    while (nextDay.getTime().before(endDate))
    {
      duration += getDayDuration(currentDay, working);

      currentDay.add(Calendar.DATE, 1);
      nextDay.add(Calendar.DATE, 1);
    }

    // The last, partial day runs from its midnight to endDate.
    duration += getDurationForShortPeriod(currentDay.getTime(), endDate, working);

    return duration;
  }

  /**
   * This method return the duration of the period. The type of the period is defined by working parameter.
   * 
   * @param startDate
   * @param endDate
   * @param working
   * @return
   */
  public long getDurationQuickAndBuggy(Date startDate, Date endDate, boolean working)
  {
    long duration;
    Calendar endDayCalendar, currentDayCalendar;

    endDayCalendar = (Calendar) this.cachedCalendar.clone();
    endDayCalendar.setTime(startDate);
    setToDayEndTime(endDayCalendar); //move to the start of the next day

    if (endDayCalendar.getTimeInMillis() > endDate.getTime())
    {
      return getDurationForShortPeriod(startDate, endDate, working);
    }

    duration = getDurationForShortPeriod(startDate, endDayCalendar.getTime(), working);

    currentDayCalendar = endDayCalendar;

    // Between pattern breaks (special days, or the day of endDate), only the weekly patterns
    // apply. This makes jumping by whole weeks possible.
    Long patternBreakTime = this.getFirstPatternBreak(currentDayCalendar, endDate);

    while (patternBreakTime != null)
    {
      // The week count is computed in milliseconds, so a daylight saving shift can change the span
      // of a day.
      int weeks = getFullWeeksBetween(currentDayCalendar.getTimeInMillis(), patternBreakTime.longValue());

      //a quick step for weeks
      if (weeks > 0)
      {
        // getWeeklyWorkingTime() holds working time only, so this shortcut adds the weekly working
        // total whatever the value of the working argument.
        duration += weeks * getWeeklyWorkingTime();
        currentDayCalendar.add(Calendar.DATE, weeks * 7); //set the date to the start day of the next full week
      }

      while (currentDayCalendar.getTimeInMillis() < patternBreakTime)
      {
        DayWorkingPattern dayPattern = this.getDayPattern(currentDayCalendar.get(Calendar.DAY_OF_WEEK));

        if (working)
        {
          duration += dayPattern.getTotalWorkingDuration();
        }
        else
        {
          duration += dayPattern.getTotalNonWorkingDuration();
        }

        currentDayCalendar.add(Calendar.DATE, 1);
      }

      // Moves to the break day itself, which is summed by exact times up to the next midnight or
      // endDate, whichever is earlier.
      currentDayCalendar.setTimeInMillis(patternBreakTime.longValue());

      currentDayCalendar.add(Calendar.DATE, 1);

      Date limit = currentDayCalendar.getTime().getTime() < endDate.getTime() ? currentDayCalendar.getTime() : endDate;
      duration += getDurationForShortPeriod(patternBreakTime.longValue(), limit, working);

      patternBreakTime = this.getFirstPatternBreak(currentDayCalendar, endDate);
    }

    return duration;
  }

  /**
   * Get the first pattern break following a date. <br>
   * <i>Pattern breaks</i> are the special days and also the limit date. The limit date is never greater than endDate. Also the
   * currentDay value belongs to the result of this method, as break point
   * 
   * @param currentDay
   * @param endDate
   * @return the date on which the pattern breaks or null
   */
  private Long getFirstPatternBreak(Calendar currentDay, Date endDate)
  {
    // A null result ends the caller's loop once the current day reaches endDate.
    if (currentDay.getTimeInMillis() >= endDate.getTime())
    {
      return null;
    }

    Calendar result;

    //special days break pattern
    SpecialDay found = null;
    for (SpecialDay crt : getAllPatternBreakDays())
    {
      if (crt.getDate().getTimeInMillis() >= endDate.getTime())
      {
        break;
      }
      if (crt.getDate().getTimeInMillis() >= currentDay.getTimeInMillis())
      {
        found = crt;
        break;
      }
    }

    if (found == null)
    { //if no pattern break is found between currentDay and endDate, then return the day of endDate
      // With no special day before endDate, the break is midnight of endDate's day, taken in the
      // calendar's time zone.
      Calendar c = (Calendar) currentDay.clone();
      c.setTimeInMillis(endDate.getTime());
      setToDayStartTime(c);
      result = c;
    }
    else
    {
      result = found.getDate();
    }

    return result.getTimeInMillis();
  }

  /**
   * Get special patterns list
   * 
   * @return
   */
  public List<SpecialDay> getSpecialPatternList()
  {
    return specialPatternList;
  }

  /**
   * All pattern breaking days
   * @return
   */
  protected List<SpecialDay> getAllPatternBreakDays()
  {
    return this.specialPatternList;
  }

  /**
   * Number of full weeks between two times
   * 
   * @param currentDay
   * @param patternBreak
   * @return
   */
  private int getFullWeeksBetween(long currentDay, long patternBreak)
  {
    long diff = patternBreak - currentDay;
    // 604,800,000 ms is 7 days. The float division is floored, so 15 days gives 2 weeks.
    int result = (int) Math.floor(diff / 604800000F);
    return result;
  }

  /**
   * Working or non working duration of the day
   * 
   * @param currentDay
   * @param working
   * @return
   */
  public long getDayDuration(Calendar currentDay, boolean working)
  {
    DayWorkingPattern dayPattern = this.getUsedDayPattern(currentDay);
    if (working)
    {
      return dayPattern.getTotalWorkingDuration();
    }
    else
    {
      return dayPattern.getTotalNonWorkingDuration();
    }

  }

  /**
   * Set the owner of this calendar
   * 
   * @param owner
   */
  public void setOwner(Company owner)
  {
    this.owner = owner;
    //get an instance of cached calendar using the company's timezone
    if (owner != null)
    {
      // Day boundaries follow the company's time zone. Without an owner, the default zone from
      // construction stays in use.
      this.cachedCalendar = Calendar.getInstance(owner.getTimeZone());
    }
  }

  /**
   * Is this calendar used by company, by any of the tasks or by any of the human resources?
   * 
   * @return
   */
  public boolean isUsed()
  {
    // Requires a non-null owner. The task tree and the human resources are checked by reference
    // identity.
    if (this.owner.getCalendarManager() == this)
    {
      return true;
    }

    if (isUsed(this.owner.getRootTask()))
    {
      return true;
    }

    for (HumanResource resource : this.owner.getHumanResources())
    {
      if (resource.getOwnCalendar() == this)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Internal: Checks if the task or any of its children has this CalendarManager
   * 
   * @param task
   * @return
   */
  private boolean isUsed(Task task)
  {
    // Searches the task tree depth-first and stops at the first match.
    if (task.getCalendar() == this)
    {
      return true;
    }
    for (Task child : task.getChildList())
    {
      if (isUsed(child))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Inform all listeners about a name change
   */

  public void fireNameChanged()
  {
    CalendarManagerEvent event = new CalendarManagerEvent(this);
    EventListener[] list = this.listeners.getListeners(CalendarManagerListener.class);
    for (int i = 0, length = list.length; i < length; i++)
    {
      ((CalendarManagerListener) list[i]).nameChanged(event);
    }

    // inform the company that the calendar has changed.
    if (this.transaction == false && this.owner != null)
    {
      this.owner.setChanged(true);
    }
  }

  /**
   * Inform all listeners about other (non-name) changes
   */
  public void fireCalendarChanged()
  {
    CalendarManagerEvent event = new CalendarManagerEvent(this);
    EventListener[] list = this.listeners.getListeners(CalendarManagerListener.class);
    for (int i = 0, length = list.length; i < length; i++)
    {
      ((CalendarManagerListener) list[i]).calendarChanged(event);
    }

    if (this.transaction == false && this.owner != null)
    {
      this.owner.setChanged(true);
    }
  }

  /**
   * Add a calendar listener
   * 
   * @param listener
   */
  public void addCalendarManagerListener(CalendarManagerListener listener)
  {
    this.listeners.add(CalendarManagerListener.class, listener);
  }

  /**
   * Remove a calendar listener
   * 
   * @param listener
   */
  public void removeCalendarManagerListener(CalendarManagerListener listener)
  {
    this.listeners.remove(CalendarManagerListener.class, listener);
  }

  /**
   * Return the CalendarManager name (toString)
   */
  public String toString()
  {
    return name;
  }

  /**
   * Two CalendarManagers are equal when they have the same name, the same weekdaypatterns and
   * specialdays
   */
  public boolean equals(CalendarManager obj)
  {
    if (this == obj)
    {
      return true;
    }
    CalendarManager calendar = (CalendarManager) obj;

    // test the name
    if (name.equals(calendar.getName()) == false)
    {
      return false;
    }

    // test the weekPatterns
    for (int i = 0; i < this.weekPatternList.length; i++)
    {
      if (this.weekPatternList[i].equals(calendar.weekPatternList[i]) == false)
      {
        return false;
      }
    }

    // test the specialPatterns
    if (this.specialPatternList.size() != calendar.specialPatternList.size())
    {
      return false;
    }
    for (int i = 0; i < this.specialPatternList.size(); i++)
    {
      SpecialDay day = this.specialPatternList.get(i);
      SpecialDay other = calendar.specialPatternList.get(i);
      if (day.getYear() != other.getYear() || day.getDayOfYear() != other.getDayOfYear()
          || day.getDayPattern().equals(other.getDayPattern()) == false)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Clones the CalendarManager - without owner and without listeners.
   * 
   * @param idGenerator
   * @param generateNewUniqueId regenerate uniqueId
   * @return
   */
  public Object clone(IDGenerator idGenerator, boolean generateNewUniqueId)
  {
    CalendarManager clone;
    // A factory instance is created only to obtain the right subclass. Its default patterns and
    // name are then overwritten below.
    if (this instanceof FullTimeCalendarManager)
    {
      clone = createFullTimeCalendarInstance();
    }
    else
    {
      clone = createStandardCalendarInstance();
    }
    // assign EventListenerList
    clone.listeners = new EventListenerList();
    // The plain id is copied as is; only the unique id can be regenerated.
    clone.id = id;
    clone.name = name;
    clone.owner = null;
    clone.weekPatternList = new DayWorkingPattern[7];
    for (int i = 0; i < weekPatternList.length; i++)
    {
      if (weekPatternList[i] != null)
      {
        clone.weekPatternList[i] = (DayWorkingPattern) weekPatternList[i].clone();
        clone.weekPatternList[i].setOwner(clone);
      }
    }
    // Copied rather than recomputed, because the cloned patterns have the same durations.
    clone.weeklyWorkingTime = weeklyWorkingTime;

    clone.specialPatternList = new LinkedList<SpecialDay>();
    for (SpecialDay specialDay : specialPatternList)
    {
      // The special days keep the source's order, so the sorted invariant holds. Each clone shares
      // its Calendar instance with the source.
      SpecialDay day = (SpecialDay) specialDay.clone();
      clone.specialPatternList.add(day);
      day.getDayPattern().setOwner(clone);
    }
    // idGenerator is read only when a new unique id is requested, so it may be null otherwise.
    long cloneUniqueId = generateNewUniqueId ? idGenerator.getNewId() : uniqueId;
    clone.setUniqueId(cloneUniqueId);
    return clone;
  }

  public void setUniqueId(long calendarUniqueId)
  {
    uniqueId = calendarUniqueId;
  }

  public long getUniqueId()
  {
    return uniqueId;
  }

  /**
   * A special day is a day with a pattern different from the weekly pattern.The calendar special dates are stored in this wrapper
   * class.
   * 
   *
   */
  public static class SpecialDay implements Cloneable, Comparable, Serializable
  {
    private static final long serialVersionUID = 1L;

    private Calendar date; //the affected date
    private DayWorkingPattern dayPattern; //the pattern which is used when it is this date
    private String notes;

    //fields derived from the date
    private int year;
    private int dayOfYear;
    private int dayOfWeek;

    /**
     * @return Returns the notes.
     */
    public String getNotes()
    {
      return notes;
    }

    /**
     * @param notes The notes to set.
     */
    public void setNotes(String notes)
    {
      this.notes = notes;
    }

    /**
     * @return Returns the date.
     */
    public Calendar getDate()
    {
      return date;
    }

    /**
     * @param date The date to set.
     */
    public void setDate(Calendar date)
    {
      // The derived year, day of year and day of week are taken once, here. Changing the stored
      // Calendar later does not update them.
      this.date = date;
      setYear(date.get(Calendar.YEAR));
      setDayOfYear(date.get(Calendar.DAY_OF_YEAR));
      setDayOfWeek(date.get(Calendar.DAY_OF_WEEK));

    }

    /**
     * @return Returns the dayPattern.
     */
    public DayWorkingPattern getDayPattern()
    {
      return dayPattern;
    }

    /**
     * @param dayPattern The dayPattern to set.
     */
    public void setDayPattern(DayWorkingPattern dayPattern)
    {
      this.dayPattern = dayPattern;
    }

    /**
     * The date instance is shared with the original, the day pattern is cloned.
     * 
     */
    public Object clone()
    {
      SpecialDay clone;

      clone = new SpecialDay();
      clone.date = date;
      clone.notes = notes;
      clone.dayPattern = (DayWorkingPattern) dayPattern.clone();
      clone.year = year;
      clone.dayOfYear = dayOfYear;
      clone.dayOfWeek = dayOfWeek;
      return clone;
    }

    public int compareTo(Object o)
    {
      SpecialDay toCompare = (SpecialDay) o;
      this.date.getTime();
      // Ordering is by absolute time, not by the year and day-of-year key used for matching.
      return this.date.getTime().compareTo(toCompare.getDate().getTime());
    }

    /**
     * @return Returns the year.
     */
    public int getYear()
    {
      return year;
    }

    /**
     * @param year The year to set.
     */
    private void setYear(int year)
    {
      this.year = year;
    }

    /**
     * @return Returns the dayOfYear.
     */
    public int getDayOfYear()
    {
      return dayOfYear;
    }

    /**
     * @param dayOfYear The dayOfYear to set.
     */
    private void setDayOfYear(int dayOfYear)
    {
      this.dayOfYear = dayOfYear;
    }

    /**
     * @return Returns the dayOfWeek.
     */
    public int getDayOfWeek()
    {
      return dayOfWeek;
    }

    /**
     * @param dayOfWeek The dayOfWeek to set.
     */
    private void setDayOfWeek(int dayOfWeek)
    {
      this.dayOfWeek = dayOfWeek;
    }

  }

  protected long getWeeklyWorkingTime()
  {
    return weeklyWorkingTime;
  }

}
