/*
 * Reads and writes the Calendars section of a project-file XML document through DOM nodes. Loading
 * walks the Calendar elements twice. Base calendars become CalendarManager objects with weekday
 * and dated patterns. Resource calendars become MSCalendar objects linked to a base calendar by
 * UID and filled with dated special days. Saving goes the other way: each company calendar is
 * written first, then one Calendar per human resource that has its own calendar, with week
 * patterns written as DayType 1 and up and dated days as DayType 0 plus a TimePeriod. Two public
 * static maps hold the UID links built during load and save.
 */
package com.raltalin.jpm.dB.msproject.xml;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.calendar.ResourceCalendarManager;
import com.raltalin.jpm.calendar.StandardCalendarManager;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.util.XmlUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalendarLoader {
	/**
	 * Filled by storeCalendarList, which maps each resource calendar it writes to the UID given to
	 * its Calendar element; being public and static, it is shared by all callers and keeps entries
	 * between calls.
	 */
	public static Map resourceCalendarToIdMap = new HashMap();
	/**
	 * Filled by loadCalendarList, which maps the parsed UID (as a Long) of each resource Calendar
	 * to its MSCalendar; resource calendars without a UID child are recorded nowhere.
	 */
	public static Map idToMSCalendarMap = new HashMap();

	// The XML calendars tags
	public static final String CALENDAR = "Calendar";
	public static final String CALENDAR_NAME = "Name";
	public static final String CALENDAR_IS_BASE_CALENDAR = "IsBaseCalendar";
	public static final String CALENDAR_ID = "UID";
	public static final String BASE_CALENDAR_ID = "BaseCalendarUID";
	public static final String CALENDAR_LIST = "Calendars";
	public static final String WEEK_PATTERN_LIST = "WeekDays";
	public static final String PATTERN = "WeekDay";
	public static final String PATTERN_TYPE = "DayType";
	public static final String PATTERN_WORKING = "DayWorking";
	public static final String TIME_PERIOD = "TimePeriod";
	public static final String FROM_DATE = "FromDate";
	public static final String TO_DATE = "ToDate";
	public static final String WORKING_TIMES = "WorkingTimes";
	public static final String WORKING_TIME = "WorkingTime";
	public static final String FROM_TIME = "FromTime";
	public static final String TO_TIME = "ToTime";

	/**
	 * Two-digit zero-padded format, used both to parse the hour, minute and second fields of
	 * FromTime/ToTime and to write them back.
	 */
	private static final DecimalFormat periodFormat = new DecimalFormat("00");

	/**
	 * Returns the first direct element child whose name exactly matches nodeName, skipping text
	 * and other node types, or null when there is none.
	 */
	private static Node getChildNode (Node parent, String nodeName) {
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(nodeName) == 0) {
				return child;
			}
		}
		return null;
	}

	/**
	 * loadCalendarList parses the &Calendar nodes
	 */
	public static List loadCalendarList(Node parent) throws InvalidOperationException {
		List calendarList = new LinkedList();
		// First treat the base calendars
		NodeList list = parent.getChildNodes();
		// All base calendars are built before any resource calendar, because loadResourceCalendar
		// resolves BaseCalendarUID against this list; a Calendar without IsBaseCalendar, or with a
		// value other than "1" or "0", is skipped in both passes.
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(CALENDAR) == 0) {
				Node isBaseNode = getChildNode(child, CALENDAR_IS_BASE_CALENDAR);
				if ((isBaseNode != null)&&(XmlUtil.getTextFromNode(isBaseNode).equals("1"))) {
					calendarList.add(loadCalendar(child));
				}
			}
		}

		// Secondly, treat the resource calendars
		CalendarCollection calendarCollection = new CalendarCollection(calendarList);
		// The collection wraps the base calendars built above so resource calendars can look their
		// base up by id.
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareTo(CALENDAR) == 0) {
				Node isBaseNode = getChildNode(child, CALENDAR_IS_BASE_CALENDAR);
				if ((isBaseNode != null)&&(XmlUtil.getTextFromNode(isBaseNode).equals("0"))) {
					// Resource calendars are not added to the returned list; they are reachable
					// only through idToMSCalendarMap, and only when a UID child exists.
					MSCalendar resourceCalendar = loadResourceCalendar(child, calendarCollection);
					Node uidNode = getChildNode(child, CALENDAR_ID);
					if (uidNode != null) {
						// Long.parseLong throws NumberFormatException on a non-numeric UID, and
						// that exception propagates out of this method.
						idToMSCalendarMap.put(
								Long.parseLong(XmlUtil.getTextFromNode(uidNode)), resourceCalendar);
					}
				}
			}
		}
		// Holds only the base calendars, in document order.
		return calendarList;
	}

	/**
	 * loadCalendar parses a base &Calendar node
	 */
	private static CalendarManager loadCalendar(Node parent)
	throws InvalidOperationException {
		// The id is replaced by setId when a UID child is present; children are handled in
		// document order, so WeekDays is parsed whether it comes before or after Name and UID.
		CalendarManager calendar = new StandardCalendarManager(Long.MIN_VALUE);
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().compareTo(CALENDAR_NAME) == 0) {
					calendar.setName(XmlUtil.getTextFromNode(child));
				}
				if (child.getNodeName().compareTo(CALENDAR_ID) == 0) {
					calendar.setId(Long.parseLong(XmlUtil.getTextFromNode(child)));
				}
				if (child.getNodeName().compareTo(WEEK_PATTERN_LIST) == 0) {
					loadWeekPatternList(calendar, child);
				}
			}
		}
		return calendar;
	}
	
	/**
	 * loadResourceCalendar parses the resource &Calendar node
	 */
	private static MSCalendar loadResourceCalendar(Node parent, CalendarCollection calendarCollection)
	throws InvalidOperationException {
		// The base calendar is looked up by BaseCalendarUID among the already-built base
		// calendars; without that child no base calendar is set. The WeekDays entries of a
		// resource calendar are read only as dated special days, so entries without a TimePeriod
		// add nothing.
		MSCalendar msCalendar = new MSCalendar();
		Node baseCalendarIdNode = getChildNode(parent, BASE_CALENDAR_ID);
		if (baseCalendarIdNode != null) {
			msCalendar.setCalendar(calendarCollection.getCalendarForId(
					Long.parseLong(XmlUtil.getTextFromNode(baseCalendarIdNode))));
		}
		Node weekPatternList = getChildNode(parent, WEEK_PATTERN_LIST);
		if (weekPatternList != null) {
			msCalendar.setSpecialPatternList(loadSpecialPatternList(weekPatternList));
		}
		return msCalendar;
	}

	/**
	 * loadWeekPatternList parses the &WeekDays node
	 */
	private static void loadWeekPatternList(CalendarManager calendar, Node parent)
	throws InvalidOperationException {
		// WeekDay children are applied to the calendar in document order; other child elements are
		// ignored.
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE &&	child.getNodeName().compareTo(PATTERN) == 0) {
				loadWeekPattern(calendar, child);
			}
		}
	}

	/**
	 * Add a new week pattern to the calendar
	 */
	private static void loadWeekPattern(CalendarManager calendar, Node parent)
	throws InvalidOperationException {
		// A new formatter is made on each call; its pattern matches the FromDate/ToDate text
		// written by storeDayPattern, down to the second.
		DateFormat timePeriodDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		DayWorkingPattern pattern = new DayWorkingPattern();
		pattern.setOwner(calendar);
		// is this pattern a non-working day pattern
		Node dayWorking = getChildNode(parent, PATTERN_WORKING);
		// Only a DayWorking value other than "1" changes the pattern, marking it non-working; "1"
		// or a missing element leaves the constructor default.
		if (dayWorking != null) {
			boolean isWorking = XmlUtil.getTextFromNode(dayWorking).equals("1");
			if (!isWorking) pattern.setWorking(isWorking);
		}
		// Extract the time periods of this pattern, optional
		Node workingTimes = getChildNode(parent, WORKING_TIMES);
		if (workingTimes != null) {
			NodeList list = workingTimes.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE &&	child.getNodeName().compareTo(WORKING_TIME) == 0) {
					// Reject the empty tags
					if (child.getChildNodes().getLength() != 0) {
						pattern.addAlternance(loadPeriodInDay(child));
					}
										
				}
			}
		}
		
		// Now do we have a valid period, or what day of the week?
		Node timePeriodNode = getChildNode(parent, TIME_PERIOD);
		// A TimePeriod makes this a dated pattern applied day by day; without one it is a weekday
		// pattern chosen by DayType.
		if (timePeriodNode != null) {
			try {
				Date fromDate = timePeriodDateFormat.parse(XmlUtil.getTextFromNode(getChildNode(timePeriodNode, FROM_DATE)));
				Date toDate = timePeriodDateFormat.parse(XmlUtil.getTextFromNode(getChildNode(timePeriodNode, TO_DATE)));
				Calendar day = Calendar.getInstance(calendar.getCachedCalendar().getTimeZone());
				day.setTime(fromDate);
				// Each day is covered starting at FromDate while that moment is before ToDate. For
				// example, FromDate at 00:00:00 and ToDate at 23:59:59 of the same day gives one
				// iteration, while a ToDate equal to FromDate gives none. Days are stepped in the
				// calendar's own time zone.
				while (day.getTime().before(toDate)) {
					calendar.setDayPattern(day, pattern);
					day.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			catch (Exception exc) {
				// Any failure, including a bad date string, is logged and swallowed; days already
				// set before the failure stay set.
				LOGGER.logException("Error:", exc);
			}
		}
		else {
			// extract the type of the day
			int dayType = 2;
			// DayType defaults to 2 when absent, and the switch copies only the values 1 to 7, so
			// any other number also falls back to 2. A non-numeric DayType throws
			// NumberFormatException, which is not caught here.
			Node typeOfDayNode = getChildNode(parent, PATTERN_TYPE);
			if (typeOfDayNode != null) {
				switch (Integer.parseInt(XmlUtil.getTextFromNode(typeOfDayNode))) {
					case 1:
						dayType = 1;
						break;
					case 2:
						dayType = 2;
						break;
					case 3:
						dayType = 3;
						break;
					case 4:
						dayType = 4;
						break;
					case 5:
						dayType = 5;
						break;
					case 6:
						dayType = 6;
						break;
					case 7:
						dayType = 7;
						break;
				}				
			}
			calendar.setDayPattern(dayType, pattern);
		}
	}

	/**
	 * Builds one pattern from a resource WeekDay and adds a SpecialDay that shares this same
	 * pattern object for each day of its TimePeriod. DayType is not read, and nothing is added
	 * without a TimePeriod. Unlike loadWeekPattern, this method sets no owner on the pattern.
	 */
	private static void loadSpecialPattern(List specialPatternList, Node parent) throws InvalidOperationException {
		DateFormat timePeriodDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		DayWorkingPattern pattern = new DayWorkingPattern();
		// is this pattern a non-working day pattern
		Node dayWorking = getChildNode(parent, PATTERN_WORKING);
		if (dayWorking != null) {
			boolean isWorking = XmlUtil.getTextFromNode(dayWorking).equals("1");
			if (!isWorking) pattern.setWorking(isWorking);
		}
		// Extract the time periods of this pattern
		Node workingTimes = getChildNode(parent, WORKING_TIMES);
		if (workingTimes != null) {
			NodeList list = workingTimes.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node child = list.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE &&	child.getNodeName().compareTo(WORKING_TIME) == 0) {
					// Reject the empty tags
					if (child.getChildNodes().getLength() != 0) {
						pattern.addAlternance(loadPeriodInDay(child));
					}
				}
			}
		}
		
		// Add a special day for each day of the time period
		Node timePeriodNode = getChildNode(parent, TIME_PERIOD);
		if (timePeriodNode != null) {
			try {
				Date fromDate = timePeriodDateFormat.parse(XmlUtil.getTextFromNode(getChildNode(timePeriodNode, FROM_DATE)));
				Date toDate = timePeriodDateFormat.parse(XmlUtil.getTextFromNode(getChildNode(timePeriodNode, TO_DATE)));
				// Unlike loadWeekPattern, days here are stepped in the default time zone.
				Calendar day = Calendar.getInstance();
				day.setTime(fromDate);
				while (day.getTime().before(toDate)) {
					CalendarManager.SpecialDay specialDay = new CalendarManager.SpecialDay();
					// Each SpecialDay gets its own clone, because day is changed by add on the
					// next iteration.
					specialDay.setDate((Calendar)day.clone());
					specialDay.setDayPattern(pattern);
					specialPatternList.add(specialDay);
					day.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			catch (Exception exc) {
				// A parse failure is logged, and the special days added before it stay in the
				// list.
				LOGGER.logException("Error:", exc);
			}
		}
	}
	
	/**
	 * Collects the special days of every WeekDay child, in document order, into one flat list; the
	 * list is empty when there are none.
	 */
	private static List loadSpecialPatternList(Node parent) throws InvalidOperationException {
		LinkedList specialPatternList = new LinkedList();
		NodeList list = parent.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE &&	child.getNodeName().compareTo(PATTERN) == 0) {
				loadSpecialPattern(specialPatternList, child);
			}
		}
		return specialPatternList;
	}

	/**
	 * Create a period in day from a period node
	 */
	private static PeriodInDay loadPeriodInDay(Node parent) throws InvalidOperationException {
		// Offsets are milliseconds from the start of the day. The text is expected as HH:MM:SS and
		// read from the fixed positions 0–2, 3–5 and 6 onward. For example, FromTime "08:30:00"
		// gives 8·3,600,000 + 30·60,000 + 0 = 30,600,000.
		long startPeriodInMillis = 0;
		long endPeriodInMillis = 0;

		Node fromTimeNode = getChildNode(parent, FROM_TIME);
		Node toTimeNode = getChildNode(parent, TO_TIME);
		String fromTimeStr = XmlUtil.getTextFromNode(fromTimeNode);
		String toTimeStr = XmlUtil.getTextFromNode(toTimeNode);
		try {
			startPeriodInMillis += periodFormat.parse(fromTimeStr.substring(0, 2)).intValue() * 3600 * 1000;
			startPeriodInMillis += periodFormat.parse(fromTimeStr.substring(3, 5)).intValue() * 60 * 1000;
			startPeriodInMillis += periodFormat.parse(fromTimeStr.substring(6)).intValue() * 1000;
			
			// an end hour of 0 means midnight at the end of the day
			int hours = periodFormat.parse(toTimeStr.substring(0, 2)).intValue();
			// For example, ToTime "00:00:00" gives 24·3,600,000 = 86,400,000, the end of the day,
			// so a period that ends at midnight still ends after its start.
			if (hours == 0) hours = 24;
			endPeriodInMillis += hours * 3600 * 1000;
			endPeriodInMillis += periodFormat.parse(toTimeStr.substring(3, 5)).intValue() * 60 * 1000;
			endPeriodInMillis += periodFormat.parse(toTimeStr.substring(6)).intValue() * 1000;
		}
		catch (ParseException exc) {
			// On a parse error the sums keep whatever fields were added before it, so the period
			// may be partial or run from 0 to 0. A string too short for the fixed positions throws
			// StringIndexOutOfBoundsException, which is not caught.
			LOGGER.logException("Error:", exc);
		}
		Object unused = null;
		return new PeriodInDay(true, startPeriodInMillis, endPeriodInMillis) ;
	}

	/**
	 * Builds the Calendars element: every company calendar is written as a base calendar, then one
	 * resource Calendar is written per human resource, and each resource calendar's UID is
	 * recorded in resourceCalendarToIdMap.
	 */
	public static Element storeCalendarList(Document doc, Company company) {
		List calendarList = company.getCalendarList();
		Element calendarListElement = doc.createElement(CALENDAR_LIST);
		long uniqueId = 0;
		for (Iterator it = calendarList.iterator(); it.hasNext(); ) {
			// Store base calendars
			CalendarManager calManager = (CalendarManager) it.next();
			// After this loop, uniqueId is the written UID of the last base calendar in list order
			// (its id + 1), and each resource calendar then takes the next number. For example,
			// base ids 0 and 1 are written as UIDs 1 and 2, and two resource calendars then get 3
			// and 4.
			uniqueId =  calManager.getId().longValue() + 1;
			Element calendarElement = storeCalendar(doc, calManager);
			calendarListElement.appendChild(calendarElement);
		}
		// Store resource calendars
		for (HumanResource resource : company.getHumanResources()) {
			// Only resources whose own calendar is set get a Calendar element and a map entry.
			if (resource.getOwnCalendar() != null) {
				uniqueId += 1;
				ResourceCalendarManager resourceCalendar = resource.getSpecialCalendar();
				resourceCalendarToIdMap.put(resourceCalendar, uniqueId);
				Element calendarElement = storeResourceCalendar(doc, resourceCalendar, uniqueId);
				calendarListElement.appendChild(calendarElement);
			}
		}
		return calendarListElement;
	}

	private static Element storeCalendar(Document doc, CalendarManager calendarManager) {
		Element calendarElement = doc.createElement(CALENDAR);
		// The UID written is the calendar id plus one; for example, id 0 is written as "1".
		Element idElement  = XmlUtil.createTextElement(doc, CALENDAR_ID, "" + (calendarManager.getId().longValue() + 1));
		Element nameElement  = XmlUtil.createTextElement(doc, CALENDAR_NAME, calendarManager.getName());
		Element baseCalendar  = XmlUtil.createTextElement(doc, CALENDAR_IS_BASE_CALENDAR, "1");
		Element daylist = doc.createElement(WEEK_PATTERN_LIST);
		// Week patterns and dated special days go into the same WeekDays element, week patterns
		// first; on load, entries with a TimePeriod are applied by date and the rest by DayType.
		daylist = storeWeekPatternList(doc, daylist, calendarManager.getWeekPatternList());
		daylist = storeSpecialPatternList(doc, daylist, calendarManager.getSpecialPatternList());
		calendarElement.appendChild(idElement);
		calendarElement.appendChild(nameElement);
		calendarElement.appendChild(baseCalendar);
		calendarElement.appendChild(daylist);
		return calendarElement;
	}
	
	private static Element storeResourceCalendar(Document doc, ResourceCalendarManager resourceCalendarManager, long id) {
		Element calendarElement = doc.createElement(CALENDAR);
		Element idElement  = XmlUtil.createTextElement(doc, CALENDAR_ID, "" + id);
		// Applies the same id + 1 offset as storeCalendar, here to the resource calendar manager's
		// id.
		Element baseIdElement  = XmlUtil.createTextElement(doc, BASE_CALENDAR_ID, "" + (resourceCalendarManager.getId().longValue() + 1));
		Element nameElement  = XmlUtil.createTextElement(doc, CALENDAR_NAME, resourceCalendarManager.getResource().getName());
		Element baseCalendar  = XmlUtil.createTextElement(doc, CALENDAR_IS_BASE_CALENDAR, "0");
		calendarElement.appendChild(idElement);
		calendarElement.appendChild(nameElement);
		calendarElement.appendChild(baseCalendar);
		calendarElement.appendChild(baseIdElement);
		// WeekDays is written only when there are resource-specific patterns, which matches the
		// optional WeekDays handled by loadResourceCalendar.
		if (!resourceCalendarManager.getResourcePatternList().isEmpty()) {
			Element daylist = doc.createElement(WEEK_PATTERN_LIST);
			daylist = storeSpecialPatternList(doc, daylist, resourceCalendarManager.getResourcePatternList());
			calendarElement.appendChild(daylist);
		}
		return calendarElement;
	}

	private static Element storeWeekPatternList(Document doc, Element daylist, DayWorkingPattern[] weekPattern) {
		for (int i = 0; i < weekPattern.length; i++) {
			// DayType is the array index plus one, so index 0 is written as DayType 1.
			daylist.appendChild(storeDayPattern(doc, i + 1, weekPattern[i]));
		}
		return daylist;
	}
	
	private static Element storeSpecialPatternList(Document doc, Element daylist, List specialPatternList) {
		for (Iterator it = specialPatternList.iterator(); it.hasNext();) {
			CalendarManager.SpecialDay specialDay = (CalendarManager.SpecialDay) it.next();
			// Takes the Calendar overload of storeDayPattern, which writes DayType 0 with a
			// TimePeriod.
			daylist.appendChild(storeDayPattern(doc, specialDay.getDate(), specialDay.getDayPattern()));
		}
		return daylist;
	}
	private static Element storeDayPattern(Document doc, int dayIndex, DayWorkingPattern dayPattern) {
		Element weekDay = doc.createElement(PATTERN);
		Element dayText = XmlUtil.createTextElement(doc, PATTERN_TYPE, String.valueOf(dayIndex));
		weekDay.appendChild(dayText);
		Element isWorking;
		if(dayPattern.isWorking()){
			isWorking = XmlUtil.createTextElement(doc, PATTERN_WORKING, "1");
		}else{
			isWorking = XmlUtil.createTextElement(doc, PATTERN_WORKING, "0");
		}
		weekDay.appendChild(isWorking);
		Element workingTimes = null;
		PeriodInDay[] periodList = dayPattern.getPeriodsInDay();
		// WorkingTimes is created only if at least one period is working; non-working periods are
		// never written, so a pattern with no working period gets no WorkingTimes element.
		for (int i = 0; i < periodList.length; i++) {
			if (periodList[i].isWorking()) {
				workingTimes = doc.createElement(WORKING_TIMES);
				break;			
			}
		}
		if (workingTimes != null) {
			for (int i = 0; i < periodList.length; i++) {
				PeriodInDay periodInDay = periodList[i];
				if (periodInDay.isWorking()) {
					workingTimes.appendChild(storePeriodInDay(doc, periodInDay));
				}
			}
			weekDay.appendChild(workingTimes);
		}
		return weekDay;
	}

	private static Element storeDayPattern(Document doc, Calendar day, DayWorkingPattern dayPattern) {
		DateFormat timePeriodDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Element weekDay = doc.createElement(PATTERN);
		// Dated entries always carry DayType 0 and are identified by their TimePeriod.
		Element dayText = XmlUtil.createTextElement(doc, PATTERN_TYPE, "0");
		weekDay.appendChild(dayText);
		Element isWorking;
		if(dayPattern.isWorking()){
			isWorking = XmlUtil.createTextElement(doc, PATTERN_WORKING, "1");
		}else{
			isWorking = XmlUtil.createTextElement(doc, PATTERN_WORKING, "0");
		}
		weekDay.appendChild(isWorking);
		
		Element timePeriodElement = doc.createElement(TIME_PERIOD);
		// The range runs from the start of the day to 86,399,999 ms later, which is formatted to
		// whole seconds. On load, the day loop steps from FromDate while before ToDate, so the
		// pattern is applied exactly once.
		long dateInMillis = CalendarManager.getDayStartTime(day);
		Element fromDateElement = XmlUtil.createTextElement(doc, FROM_DATE,
				timePeriodDateFormat.format(new Date(dateInMillis)));
		// the period ends on the last millisecond of the day
		Element toDateElement = XmlUtil.createTextElement(doc, TO_DATE,
				timePeriodDateFormat.format(new Date(dateInMillis + 86400000L - 1)));
		timePeriodElement.appendChild(fromDateElement);
		timePeriodElement.appendChild(toDateElement);
		weekDay.appendChild(timePeriodElement);
		
		Element workingTimes = null;
		PeriodInDay[] periodList = dayPattern.getPeriodsInDay();
		for (int i = 0; i < periodList.length; i++) {
			if (periodList[i].isWorking()) {
				workingTimes = doc.createElement(WORKING_TIMES);
				break;			
			}
		}
		if (workingTimes != null) {
			for (int i = 0; i < periodList.length; i++) {
				PeriodInDay periodInDay = periodList[i];
				if (periodInDay.isWorking()) {
					workingTimes.appendChild(storePeriodInDay(doc, periodInDay));
				}
			}
			weekDay.appendChild(workingTimes);
		}
		return weekDay;
	}

	/**
	 * Turns millisecond offsets back into HH:MM:SS. For example, 30,600,000 gives hour 8, minute
	 * 30 and second 0, written as "08:30:00". An end of 86,400,000 is written as "24:00:00", which
	 * loads back as 24 hours.
	 */
	private static Element storePeriodInDay(Document doc, PeriodInDay periodInDay) {
		Element workingTime = doc.createElement(WORKING_TIME);
		long millis = periodInDay.getStartPeriod();
		long hour = millis / (3600 * 1000);
		long minute = (millis % (3600 * 1000)) / (60 * 1000);
		long seconds = (millis % (3600 * 1000)) % (60 * 1000) / (1000);
		Element fromTime = XmlUtil.createTextElement(doc, FROM_TIME,
				periodFormat.format(hour) + ":" + periodFormat.format(minute) + ":"
				+ periodFormat.format(seconds));
		millis = periodInDay.getEndPeriod();
		hour = millis / (3600 * 1000);
		minute = (millis % (3600 * 1000)) / (60 * 1000);
		seconds = (millis % (3600 * 1000)) % (60 * 1000) / (1000);
		Element toTime = XmlUtil.createTextElement(doc, TO_TIME,
				periodFormat.format(hour) + ":" + periodFormat.format(minute) + ":"
				+ periodFormat.format(seconds));
		workingTime.appendChild(fromTime);
		workingTime.appendChild(toTime);
		return workingTime;
	}
}
