/*
 * Converts calendars between DOM trees and CalendarManager objects in both directions. Loading
 * walks calendar-list, calendar, week-pattern-list or special-pattern-list, pattern and
 * period-in-day, building a StandardCalendarManager with one DayWorkingPattern per pattern.
 * Storing walks the same hierarchy from the manager's week pattern array and special-day list.
 * Weekly patterns are keyed by a day-in-week attribute and special days by a date attribute in the
 * dd-MM-yyyy, HH:mm:ss form, which the reader and the writer must share. Tag names live in the
 * constants so both sides stay in step, and unrecognised elements are skipped on reading.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.calendar.StandardCalendarManager;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalendarLoader
{
	// calendar
	private static final String CALENDAR = "calendar";
	/**
	 * Element names of a calendar's scalar children; CALENDAR_LIST is the root name that
	 * storeCalendarList emits.
	 */
	private static final String CALENDAR_NAME = "calendar-name";
	private static final String CALENDAR_ID = "calendar-id";
	private static final String CALENDAR_UNIQUE_ID = "calendar-unique-id";
	public static final String CALENDAR_LIST = "calendar-list";

	// week pattern
	private static final String WEEK_PATTERN_LIST = "week-pattern-list";
	private static final String SPECIAL_PATTERN_LIST = "special-pattern-list";
	public static final String PATTERN = "pattern";
	/**
	 * Attribute holding a weekly pattern's position; the writer sets it to array index plus one,
	 * so a seven-entry array yields the values 1 through 7.
	 */
	private static final String PATTERN_POSITION = "day-in-week";
	/**
	 * Attribute holding a special day's timestamp text in the shared date format.
	 */
	private static final String PATTERN_DATE = "date";

	// day pattern
	private static final String PERIOD_IN_DAY = "period-in-day";

	// period in day
	private static final String PERIOD_TYPE = "period-type";
	private static final String PERIOD_START = "period-start-date";
	private static final String PERIOD_END = "period-end-date";

	/**
	 * Collects one CalendarManager per direct child element named calendar, in document order.
	 * Text nodes and other elements are ignored, so a node without such children gives an empty
	 * list. The returned raw List holds CalendarManager items.
	 */
	public static List loadCalendarList(Node node) throws InvalidOperationException
	{
		List calendarList = new LinkedList();

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().compareTo(CALENDAR) == 0)
				{
					calendarList.add(loadCalendar(child));
				}
			}
		}

		return calendarList;
	}

	private static CalendarManager loadCalendar(Node node) throws InvalidOperationException
	{
		// The manager starts with Long.MIN_VALUE; the calendar-id and calendar-unique-id children,
		// when present, set the ids afterwards.
		CalendarManager cm = new StandardCalendarManager(Long.MIN_VALUE);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				// Each name is tested on its own, so a repeated child overwrites the earlier value
				// and a missing one leaves the manager's default.
				if (child.getNodeName().compareTo(CALENDAR_NAME) == 0)
				{
					cm.setName(XmlUtil.getTextFromNode(child));
				}

				if (child.getNodeName().compareTo(CALENDAR_ID) == 0)
				{
					// Long.parseLong throws NumberFormatException for non-numeric text, and that
					// aborts the whole load.
					cm.setId(Long.parseLong(XmlUtil.getTextFromNode(child)));
				}

				if (child.getNodeName().compareTo(CALENDAR_UNIQUE_ID) == 0)
				{
					cm.setUniqueId(Long.parseLong(XmlUtil.getTextFromNode(child)));
				}

				if (child.getNodeName().compareTo(WEEK_PATTERN_LIST) == 0)
				{
					loadWeekPatternList(cm, child);
				}
				else if (child.getNodeName().compareTo(SPECIAL_PATTERN_LIST) == 0)
				{
					loadSpecialPatternList(cm, child);
				}
			}
		}

		return cm;
	}

	/**
	 * Hands each pattern child to the weekday given by its day-in-week attribute, so the order of
	 * patterns in the file does not affect the result.
	 */
	private static void loadWeekPatternList(CalendarManager cm, Node node) throws InvalidOperationException
	{
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().compareTo(PATTERN) == 0)
				{
					// The attribute is required, because getNamedItem returns null when it is
					// absent.
					int dow = Integer.valueOf(child.getAttributes().getNamedItem(PATTERN_POSITION).
							getNodeValue()).intValue();

					cm.setDayPattern(dow, loadDayPattern(cm, child));
				}
			}
		}
	}

	/**
	 * Reads each dated pattern and registers it for that date through the Calendar overload of
	 * setDayPattern.
	 */
	private static void loadSpecialPatternList(CalendarManager cm, Node node) throws InvalidOperationException
	{
		// One formatter serves the whole list. Its pattern must match the date writer in
		// storeDayPattern exactly, and SimpleDateFormat parses in the JVM default time zone.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().compareTo(PATTERN) == 0)
				{
					// parse date
					String dateString = child.getAttributes().getNamedItem(PATTERN_DATE).getNodeValue();
					Date dateValue = null;
					try
					{
						dateValue = dateFormat.parse(dateString);
					}
					catch (ParseException e)
					{
						// A malformed date is printed and logged rather than rethrown.
						e.printStackTrace();
						LOGGER.logException("Error:", e);
					}
					// The parsed instant is placed in a Calendar that uses the time zone of the
					// manager's cached calendar, so day boundaries are judged in that zone.
					Calendar calendar = Calendar.getInstance(cm.getCachedCalendar().getTimeZone());
					calendar.setTime(dateValue);

					cm.setDayPattern(calendar, loadDayPattern(cm, child));
				}
			}
		}
	}

	/**
	 * Builds a pattern owned by the given manager from its period-in-day children, in document
	 * order.
	 */
	private static DayWorkingPattern loadDayPattern(CalendarManager cm, Node node) throws InvalidOperationException
	{
		DayWorkingPattern dp = new DayWorkingPattern();
		dp.setOwner(cm);

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().compareTo(PERIOD_IN_DAY) == 0)
				{
					dp.addAlternance(loadPeriodInDay(child));
				}
			}
		}

		// Runs only after every period has been added, so it sees the complete list.
		dp.fillWithNonWorking();

		return dp;
	}

	/**
	 * Same as the private overload, but the pattern gets no owner; it pairs with the public
	 * storeDayPattern for patterns stored outside a calendar.
	 */
	public static DayWorkingPattern loadDayPattern(Node node) throws InvalidOperationException
	{
		DayWorkingPattern dp = new DayWorkingPattern();

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().compareTo(PERIOD_IN_DAY) == 0)
				{
					dp.addAlternance(loadPeriodInDay(child));
				}
			}
		}

		dp.fillWithNonWorking();

		return dp;
	}

	/**
	 * Reads one period. Absent children leave the defaults of non-working, start 0 and end 0, and
	 * a repeated child keeps its last value.
	 */
	private static PeriodInDay loadPeriodInDay(Node node) throws InvalidOperationException
	{
		boolean isWorking = false;
		long startPeriod = 0;
		long endPeriod = 0;

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				if (child.getNodeName().compareTo(PERIOD_TYPE) == 0)
				{
					// Boolean.parseBoolean yields true only for the text true in any letter case;
					// anything else, including null, gives false.
					isWorking = Boolean.parseBoolean(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(PERIOD_START) == 0)
				{
					startPeriod = Long.parseLong(XmlUtil.getTextFromNode(child));
				}
				else if (child.getNodeName().compareTo(PERIOD_END) == 0)
				{
					endPeriod = Long.parseLong(XmlUtil.getTextFromNode(child));
				}
			}
		}

		PeriodInDay pid = null;

		pid = new PeriodInDay(isWorking, startPeriod, endPeriod);

		return pid;
	}

	/**
	 * Writes a calendar-list element with one calendar child per manager, in iteration order.
	 * Every item must be a CalendarManager or the cast throws ClassCastException.
	 */
	public static Element storeCalendarList(Document doc, List calendarList)
	{
		Element root = doc.createElement(CALENDAR_LIST);

		for (Iterator iter = calendarList.iterator(); iter.hasNext();)
		{
			CalendarManager cm = (CalendarManager) iter.next();
			root.appendChild(storeCalendar(doc, cm));
		}

		return root;
	}

	private static Element storeCalendar(Document doc, CalendarManager cm)
	{
		Element root = doc.createElement(CALENDAR);

		// The unique-id element is always built but attached only when BuildFlags.SAVE_UID is set.
		// The loader matches children by name, so the append order does not affect reading.
		Element name = XmlUtil.createTextElement(doc, CALENDAR_NAME, cm.getName());
		// Ids are written as decimal text through string concatenation, the form Long.parseLong
		// reads back.
		Element id = XmlUtil.createTextElement(doc, CALENDAR_ID, cm.getId() + "");
		Element uniqueId = XmlUtil.createTextElement(doc, CALENDAR_UNIQUE_ID, cm.getUniqueId() + "");
		Element weekPatternList = storeWeekPatternList(doc, cm.getWeekPatternList());
		Element specialPatternList = storeSpecialPatternList(doc, cm.getSpecialPatternList());

		root.appendChild(name);
		if(BuildFlags.SAVE_UID)
			root.appendChild(uniqueId);
		root.appendChild(id);
		root.appendChild(weekPatternList);
		root.appendChild(specialPatternList);

		return root;
	}

	/**
	 * Position is index plus one: dp[0] is written with day-in-week 1 and dp[6] with 7.
	 */
	private static Element storeWeekPatternList(Document doc, DayWorkingPattern[] dp)
	{
		Element root = doc.createElement(WEEK_PATTERN_LIST);

		for (int i = 0; i < dp.length; i++)
		{
			root.appendChild(storeDayPattern(doc, i + 1, dp[i]));
		}

		return root;
	}

	/**
	 * Each entry must be a CalendarManager.SpecialDay; its date and pattern go through the
	 * Calendar overload of storeDayPattern.
	 */
	private static Element storeSpecialPatternList(Document doc, List specialDays)
	{
		Element root = doc.createElement(SPECIAL_PATTERN_LIST);

		for (Iterator iter = specialDays.iterator(); iter.hasNext();)
		{
			CalendarManager.SpecialDay sd = (CalendarManager.SpecialDay) iter.next();
			root.appendChild(storeDayPattern(doc, sd.getDate(), sd.getDayPattern()));
		}

		return root;
	}

	/**
	 * Weekly variant: tags the pattern with its position, then adds one period-in-day child per
	 * period.
	 */
	private static Element storeDayPattern(Document doc, int pos, DayWorkingPattern dp)
	{
		Element root = doc.createElement(PATTERN);
		root.setAttribute(PATTERN_POSITION, String.valueOf(pos));

		PeriodInDay[] pid = dp.getPeriodsInDay();
		for (int i = 0; i < pid.length; i++)
		{
			root.appendChild(storePeriodInDay(doc, pid[i]));
		}

		return root;
	}

	private static Element storeDayPattern(Document doc, Calendar calendar, DayWorkingPattern dp)
	{
		// Each call creates a new formatter with the same pattern the special-pattern loader
		// parses. It formats in the JVM default time zone, not the calendar's own zone.
		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
		Element root = doc.createElement(PATTERN);
		root.setAttribute(PATTERN_DATE, dateFormat.format(calendar.getTime()));

		PeriodInDay[] pid = dp.getPeriodsInDay();
		for (int i = 0; i < pid.length; i++)
		{
			root.appendChild(storePeriodInDay(doc, pid[i]));
		}

		return root;
	}

	/**
	 * Untagged variant, with neither position nor date, which the public loadDayPattern(Node)
	 * reads back.
	 */
	public static Element storeDayPattern(Document doc, DayWorkingPattern dp)
	{
		Element root = doc.createElement(PATTERN);

		PeriodInDay[] pid = dp.getPeriodsInDay();
		for (int i = 0; i < pid.length; i++)
		{
			root.appendChild(storePeriodInDay(doc, pid[i]));
		}

		return root;
	}

	/**
	 * Writes type, start and end. The loader matches them by name, and String.valueOf gives true
	 * or false and decimal long text that it parses back.
	 */
	private static Element storePeriodInDay(Document doc, PeriodInDay pid)
	{
		Element root = doc.createElement(PERIOD_IN_DAY);

		Element periodType = XmlUtil.createTextElement(doc, PERIOD_TYPE, String.valueOf(pid.isWorking()));
		Element periodStart = XmlUtil.createTextElement(doc, PERIOD_START, String.valueOf(pid.getStartPeriod()));
		Element periodEnd = XmlUtil.createTextElement(doc, PERIOD_END, String.valueOf(pid.getEndPeriod()));

		root.appendChild(periodType);
		root.appendChild(periodStart);
		root.appendChild(periodEnd);

		return root;
	}

}
