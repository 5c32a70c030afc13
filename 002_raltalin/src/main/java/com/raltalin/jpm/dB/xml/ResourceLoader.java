/*
 * Converts human and material resources to and from DOM elements. The load methods walk the
 * element children of a list node, build one resource per "resource" or "empty-resource" element,
 * and route each child element by tag name to a setter. Human resources also look up their own
 * calendar in a CalendarCollection and read special day patterns into the resource's special
 * calendar. The store methods write the same tags back, but may leave a list empty because of
 * privacy settings or user rights. They may also blank notes or zero rates, depending on the
 * user's rights and the export flag.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.calendar.DayWorkingPattern;
import com.raltalin.jpm.calendar.PeriodInDay;
import com.raltalin.jpm.calendar.ResourceCalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.InvalidOperationException;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.dB.CalendarCollection;
import com.raltalin.jpm.dB.PrivacyManager;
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

/**
 * Holds no state: every method is static and works only on the nodes, documents and objects passed
 * in.
 */
public class ResourceLoader {
	
	/**
	 * An element named RESOURCE becomes a normal resource, while EMPTY_RESOURCE loads as a
	 * resource flagged empty. An empty resource stores nothing but an optional unique id.
	 */
	private static final String RESOURCE = "resource";		
	private static final String EMPTY_RESOURCE = "empty-resource";		
	private static final String RESOURCE_NAME = "resource-name";
	private static final String RESOURCE_PHONE = "resource-phone";
	private static final String RESOURCE_EMAIL = "resource-email";
	private static final String RESOURCE_CODE = "resource-code";
	
	private static final String RESOURCE_NOTES = "resource-notes";
	private static final String RESOURCE_STANDARD_RATE = "resource-standard-rate";
	private static final String RESOURCE_OVERTIME_RATE = "resource-overtime-rate";
	private static final String RESOURCE_MAX_UNIT = "resource-max-unit";
	private static final String RESOURCE_ID = "resource-id";
	private static final String RESOURCE_UNIQUE_ID = "resource-unique-id";
	private static final String RESOURCE_CALENDAR_ID = "resource-calendar-id";
	private static final String RESOURCE_MEASUREMENT_UNIT = "resource-measurement-unit";

	/**
	 * The store methods name their list elements with the human and material tags below.
	 */
	public static final String RESOURCE_LIST = "resource-list";	
	public static final String HUMAN_RESOURCE_LIST = "human-resource-list";	
	public static final String MATERIAL_RESOURCE_LIST = "material-resource-list";	

	
	/**
	 * A special pattern list holds PATTERN elements, each carrying a PATTERN_DATE attribute and
	 * PERIOD_IN_DAY children.
	 */
	private static final String SPECIAL_PATTERN_LIST = "special-pattern-list";
	private static final String PATTERN = "pattern";		
	private static final String PATTERN_DATE = "date";

	/**
	 * Each period element holds a working flag and start and end values written as decimal long
	 * text.
	 */
	private static final String PERIOD_IN_DAY = "period-in-day";
	private static final String PERIOD_TYPE = "period-type";
	private static final String PERIOD_START = "period-start-date";
	private static final String PERIOD_END = "period-end-date";
	

	/**
	 * Text nodes and elements with any other name are skipped, and resources keep document order
	 * in the returned raw List. An InvalidOperationException thrown for one child ends the whole
	 * call, and no partial list is returned.
	 */
	public static List loadHumanResourceList(Company company, Node nodeResourceList, CalendarCollection collection) throws InvalidOperationException{
		List list = new LinkedList();
		NodeList childList = nodeResourceList.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node node = childList.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE &&( node.getNodeName().compareTo(RESOURCE)==0 || node.getNodeName().compareTo(EMPTY_RESOURCE)==0) ){
				Resource resource = loadHumanResource(company,node,collection);
				list.add(resource);
			}
		}
		return list;
	}

	/**
	 * Uses the same filter as the human list but needs no CalendarCollection, because the material
	 * loader reads no calendar children.
	 */
	public static List loadMaterialResourceList(Company company, Node nodeResourceList){
		List list = new LinkedList();
		NodeList childList = nodeResourceList.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node node = childList.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE &&( node.getNodeName().compareTo(RESOURCE)==0 || node.getNodeName().compareTo(EMPTY_RESOURCE)==0) ){
				Resource resource = loadMaterialResource(company,node);
				list.add(resource);
			}
		}
		return list;
	}
	
	/**
	 * Each pattern's date attribute is parsed with the same pattern string that storeDayPattern
	 * writes, so saved files read back. Parse failures are logged and printed, and date then stays
	 * null.
	 */
	private static void loadSpecialPatternList(ResourceCalendarManager rcm, Node node) throws InvalidOperationException{
		// A new SimpleDateFormat is built per call, so no formatter is shared between calls. It
		// parses in the JVM default time zone, while the Calendar below takes the zone of the
		// manager's cached calendar.
		DateFormat format = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");

		NodeList childList = node.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node patternNode = childList.item(i);
			if(patternNode.getNodeType()==Node.ELEMENT_NODE && patternNode.getNodeName().compareTo(PATTERN) == 0 ){
				String dateString = patternNode.getAttributes().getNamedItem(PATTERN_DATE).getNodeValue();
				Date date = null;
				try {
					date = format.parse(dateString);
				} catch (ParseException e) {
					LOGGER.logException("Error:",e);
					e.printStackTrace();
				}
				// The parsed instant is placed in a Calendar in the manager's zone before it is
				// passed as the key to setResourceDayPattern.
				Calendar calendar = Calendar.getInstance(rcm.getCachedCalendar().getTimeZone());
				calendar.setTime(date);
				DayWorkingPattern dwp = loadDayPattern(rcm, patternNode);
				rcm.setResourceDayPattern(calendar, dwp);
			}
		}
	}


	/**
	 * The pattern gets its owner before any period is added. fillWithNonWorking runs only after
	 * every PERIOD_IN_DAY child has been added, so it sees the complete set of periods.
	 */
	private static DayWorkingPattern loadDayPattern( CalendarManager calendarManager, Node node) throws InvalidOperationException{
		DayWorkingPattern dwp = new DayWorkingPattern();
		dwp.setOwner(calendarManager);
		NodeList childList = node.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node periodNode = childList.item(i);
			if(periodNode.getNodeType()==Node.ELEMENT_NODE && periodNode.getNodeName().compareTo(PERIOD_IN_DAY) == 0 ){
				PeriodInDay p = loadPeriodInDay(periodNode);
				dwp.addAlternance(p);
			}
		}
		dwp.fillWithNonWorking();
		return dwp;
	}
	
	/**
	 * If a child is missing, its field keeps the default of false, 0 or 0; if a child is repeated,
	 * the last one wins. Boolean.parseBoolean gives false for any text other than "true" in any
	 * case. Long.parseLong throws NumberFormatException on text that is not a number.
	 */
	private static PeriodInDay loadPeriodInDay(Node periodNode) throws InvalidOperationException{
		boolean type = false;
		long startDate = 0;
		long endDate = 0;

		NodeList childList = periodNode.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node node = childList.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE ){
				if(node.getNodeName().compareTo(PERIOD_TYPE) == 0 ){
					type = Boolean.parseBoolean(XmlUtil.getTextFromNode(node));
				} else if(node.getNodeName().compareTo(PERIOD_START) == 0 ){
					startDate = Long.parseLong(XmlUtil.getTextFromNode(node));
				} else if(node.getNodeName().compareTo(PERIOD_END) == 0 ){
					endDate = Long.parseLong(XmlUtil.getTextFromNode(node));
				}
			}			
		}
		PeriodInDay pd = null;
		return new PeriodInDay(type,startDate,endDate);
	}

	/**
	 * Children are handled in document order, and a repeated tag overwrites the earlier value.
	 * Text fields are set only when the text is non-null, so absent text leaves the constructor's
	 * defaults. Numeric tags throw NumberFormatException on malformed text.
	 */
	private static Resource loadHumanResource(Company company, Node nodeResource, CalendarCollection collection) throws InvalidOperationException{
		// Long.MIN_VALUE is only a starting id. It is replaced when a resource-unique-id child is
		// present, which is written only when BuildFlags.SAVE_UID is set.
		HumanResource r = new HumanResource(Long.MIN_VALUE);
		// The list loaders pass only RESOURCE or EMPTY_RESOURCE nodes, so any other name here
		// means EMPTY_RESOURCE. Even then, the children below are still read.
		if(nodeResource.getNodeName().compareTo(RESOURCE) != 0){
			r.setEmpty(true);
		}
		r.setOwner(company);
		NodeList childList = nodeResource.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node node = childList.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE ){
				if(node.getNodeName().compareTo(RESOURCE_UNIQUE_ID) == 0 ){
					r.setUniqueId(Long.parseLong(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_ID) == 0 ){
					// RESOURCE_ID sets the plain id, which is separate from the unique id set just
					// above.
					r.setId(Long.parseLong(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_NAME) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setName(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_CODE) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setCode(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_PHONE) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setPhoneNo(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_EMAIL) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setEmail(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_NOTES) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setNotes(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_STANDARD_RATE) == 0 ){
					r.setStandardRate(Double.parseDouble(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_OVERTIME_RATE) == 0 ){
					r.setOvertimeRate(Double.parseDouble(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_MAX_UNIT) == 0 ){
					r.setMaxUnits(Double.parseDouble(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_CALENDAR_ID) == 0 ){
					// The id text is looked up in the collection, so calendars must already be in
					// it before human resources are loaded. storeHumanResource writes this element
					// after the field list and before the special pattern list.
					r.setOwnCalendar(collection.getCalendarForId(Long.parseLong(XmlUtil.getTextFromNode(node))));
				} else if(node.getNodeName().compareTo("field-list") == 0 ){
					// Additional fields are read by AdditionalFieldLoader into the same resource
					// object.
					AdditionalFieldLoader.loadResourceFieldList(r, node);
				} else if(node.getNodeName().compareTo(SPECIAL_PATTERN_LIST) == 0 ){
					// Special patterns go into the calendar manager owned by this resource, using
					// the instance returned by getSpecialCalendar.
					ResourceCalendarManager rcm = r.getSpecialCalendar();
					loadSpecialPatternList(rcm, node);
				} 
			}
		}
		return r;
	}

	/**
	 * Follows the same scheme as loadHumanResource, but reads only id, unique id, name, code,
	 * notes, standard rate, measurement unit and fields. Phone, email, overtime, max units,
	 * calendar and pattern tags are ignored here.
	 */
	private static Resource loadMaterialResource(Company company, Node nodeResource){
		MaterialResource r = new MaterialResource(Long.MIN_VALUE);
		if(nodeResource.getNodeName().compareTo(RESOURCE) != 0){
			r.setEmpty(true);
		}
		r.setOwner(company);
		NodeList childList = nodeResource.getChildNodes();
		for(int i=0;i<childList.getLength();i++){
			Node node = childList.item(i);
			if(node.getNodeType()==Node.ELEMENT_NODE ){
				if(node.getNodeName().compareTo(RESOURCE_UNIQUE_ID) == 0 ){
					r.setUniqueId(Long.parseLong(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_ID) == 0 ){
					r.setId(Long.parseLong(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_NAME) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setName(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_CODE) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setCode(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_NOTES) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setNotes(value);
					}
				} else if(node.getNodeName().compareTo(RESOURCE_STANDARD_RATE) == 0 ){
					r.setStandardRate(Double.parseDouble(XmlUtil.getTextFromNode(node)));
				} else if(node.getNodeName().compareTo(RESOURCE_MEASUREMENT_UNIT) == 0 ){
					String value = XmlUtil.getTextFromNode(node);
					if(value!=null){
						r.setMeasurementUnit(value);
					}
				} else if(node.getNodeName().compareTo("field-list") == 0 ){
					AdditionalFieldLoader.loadResourceFieldList(r, node);
				} 
			}
		}
		return r;
	}

	/**
	 * Always returns a HUMAN_RESOURCE_LIST element, but fills it only when the privacy manager
	 * does not hide resources. Example: with hiding off and a user lacking seeResources, the
	 * result is an empty list element. With a null user, only the privacy setting decides.
	 */
	public static Element storeHumanResourceList(Document doc, List humanResourceList, boolean forExport, User currentUser){
		Element resourceListElement = doc.createElement(HUMAN_RESOURCE_LIST);
		boolean hideResources = PrivacyManager.getInstance().isHideResources();
		boolean storeResources = !hideResources;

		// The rights check applies only when a user is given, and it can only turn storing off,
		// never on.
		if(storeResources && currentUser != null && !currentUser.hasRight(Right.seeResources)){
			storeResources = false;
		}

		if(storeResources){
			Iterator it = humanResourceList.iterator();
			while(it.hasNext()){
				Resource resource = (Resource)it.next();
				Element resourceElement = storeHumanResource(doc, resource, forExport, currentUser);
				resourceListElement.appendChild(resourceElement);
			}
		}
		return resourceListElement;
	}
	
	/**
	 * Applies the same privacy and seeResources rule as the human list, but writes
	 * MATERIAL_RESOURCE_LIST and calls storeMaterialResource.
	 */
	public static Element storeMaterialResourceList(Document doc, List materialResourceList, boolean forExport, User currentUser){
		Element resourceListElement = doc.createElement(MATERIAL_RESOURCE_LIST);
		boolean hideResources = PrivacyManager.getInstance().isHideResources();
		boolean storeResources = !hideResources;

		if(storeResources && currentUser != null && !currentUser.hasRight(Right.seeResources)){
			storeResources = false;
		}

		if(storeResources){
			Iterator it = materialResourceList.iterator();
			while(it.hasNext()){
				Resource resource = (Resource)it.next();
				Element resourceElement = storeMaterialResource(doc, resource, forExport, currentUser);
				resourceListElement.appendChild(resourceElement);
			}
		}
		return resourceListElement;
	}

	
	/**
	 * The date is formatted with the pattern string that loadSpecialPatternList parses, in the
	 * formatter's default time zone. Periods are written in the order getPeriodsInDay returns
	 * them.
	 */
	private static Element storeDayPattern(Document doc, Calendar date, DayWorkingPattern pattern){
		DateFormat format = new SimpleDateFormat("dd-MM-yyyy, HH:mm:ss");
		
		Element patternElement = doc.createElement(PATTERN);
		patternElement.setAttribute(PATTERN_DATE, format.format(date.getTime()));
		PeriodInDay[] pids = pattern.getPeriodsInDay();
		for(int i=0;i<pids.length;i++){
			patternElement.appendChild(storePeriodInDay(doc, pids[i]));
		}
		return patternElement;
	}

	/**
	 * The String.valueOf forms written here are exactly what loadPeriodInDay reads back with
	 * Boolean.parseBoolean and Long.parseLong.
	 */
	private static Element storePeriodInDay(Document doc, PeriodInDay pid){
		Element periodElement = doc.createElement(PERIOD_IN_DAY);
		Element type = XmlUtil.createTextElement(doc, PERIOD_TYPE,String.valueOf(pid.isWorking()));
		Element start = XmlUtil.createTextElement(doc, PERIOD_START,String.valueOf(pid.getStartPeriod()));
		Element end = XmlUtil.createTextElement(doc, PERIOD_END,String.valueOf(pid.getEndPeriod()));
		
		periodElement.appendChild(type);
		periodElement.appendChild(start);
		periodElement.appendChild(end);
		return periodElement;
	}
	
	/**
	 * Every list entry is cast to CalendarManager.SpecialDay, so any other element type throws
	 * ClassCastException.
	 */
	private static Element storeSpecialPatternList(Document doc, List specialPatternList){
		Element spListElement = doc.createElement(SPECIAL_PATTERN_LIST);
		Iterator it = specialPatternList.iterator();
		while(it.hasNext()){
			CalendarManager.SpecialDay sd = (CalendarManager.SpecialDay)it.next();
			Element spElement = storeDayPattern(doc,sd.getDate(),sd.getDayPattern());
			spListElement.appendChild(spElement);
		}
		return spListElement;
	}
	
	/**
	 * An empty resource writes only EMPTY_RESOURCE, plus a unique id when the flag is set. A
	 * non-empty one is cast to HumanResource, which throws ClassCastException for any other type.
	 */
	private static Element storeHumanResource(Document doc,Resource r, boolean forExport, User currentUser){
		Element resourceElement = null;
		if(r.isEmpty()){
			resourceElement = doc.createElement(EMPTY_RESOURCE);
			if(BuildFlags.SAVE_UID){
				resourceElement.appendChild(XmlUtil.createTextElement(doc, RESOURCE_UNIQUE_ID, "" + r.getUniqueId()));
			}
		} else {
			HumanResource hr = (HumanResource)r; 
			resourceElement = doc.createElement(RESOURCE);
			PrivacyManager pManager = PrivacyManager.getInstance();
			Element nameElement = XmlUtil.createTextElement(doc, RESOURCE_NAME, r.getName());
			Element codeElement = XmlUtil.createTextElement(doc, RESOURCE_CODE, r.getCode());
			Element phoneElement = XmlUtil.createTextElement(doc, RESOURCE_PHONE, hr.getPhoneNo());
			Element emailElement = XmlUtil.createTextElement(doc, RESOURCE_EMAIL, hr.getEmail());
			
			// Notes are blanked if either condition below holds: the given user lacks
			// seeResourceNotes, or the output is an export and privacy hides notes. Example:
			// forExport false with a null user keeps the real notes.
			String notes = r.getNotes();
			if(currentUser != null && !currentUser.hasRight(Right.seeResourceNotes)){
				notes = "";
			}
			if(forExport && pManager.isHideResourceNotes()){
				notes = "";
			}			

			Element notesElement = XmlUtil.createTextElement(doc, RESOURCE_NOTES, notes);

			// Rates follow the same two-condition rule using seeResourceCosts and
			// isHideResourceCosts. A zeroed rate is written as "0.0" by double concatenation, and
			// Double.parseDouble reads that back as 0.0.
			double standardRate = r.getStandardRate();
			if(currentUser != null && !currentUser.hasRight(Right.seeResourceCosts)){
				standardRate = 0;
			}
			if(forExport && pManager.isHideResourceCosts()){
				standardRate = 0;
			}			
			
			Element standardRateElement = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE, "" + standardRate);
			double overtimeRate = hr.getOvertimeRate();
			if(currentUser != null && !currentUser.hasRight(Right.seeResourceCosts)){
				overtimeRate = 0;
			}
			if(forExport && pManager.isHideResourceCosts()){
				overtimeRate = 0;
			}			
				
			Element overtimeRateElement = XmlUtil.createTextElement(doc, RESOURCE_OVERTIME_RATE, "" + overtimeRate);

			// Max units are written unfiltered; only notes and rates depend on rights or export.
			Element maxUnitElement = XmlUtil.createTextElement(doc, RESOURCE_MAX_UNIT,String.valueOf(hr.getMaxUnits()));
			Element idElement = XmlUtil.createTextElement(doc, RESOURCE_ID, r.getId() + "");
			Element uniqueIdElement = XmlUtil.createTextElement(doc, RESOURCE_UNIQUE_ID, "" + r.getUniqueId());
			Element spListElement = storeSpecialPatternList(doc, hr.getSpecialCalendar().getResourcePatternList());
			Element fieldListElement = AdditionalFieldLoader.storeFieldList(doc, r);
			
			// When the flag is off, no unique id element is written, so the loader never calls
			// setUniqueId for this resource.
			if(BuildFlags.SAVE_UID){
				resourceElement.appendChild(uniqueIdElement);
			}
			// The append order fixes the child order in the output. The loader accepts children in
			// any order, apart from repeated tags.
			resourceElement.appendChild(idElement);
			resourceElement.appendChild(nameElement);
			resourceElement.appendChild(phoneElement);
			resourceElement.appendChild(emailElement);
			resourceElement.appendChild(notesElement);
			resourceElement.appendChild(standardRateElement);
			resourceElement.appendChild(overtimeRateElement);
			resourceElement.appendChild(maxUnitElement);
			resourceElement.appendChild(codeElement);
			resourceElement.appendChild(fieldListElement);
			
			// A calendar id is written only when an own calendar exists, so on load a resource
			// without one never calls setOwnCalendar.
			if(hr.getOwnCalendar() != null){
				Element calendarElement = XmlUtil.createTextElement(doc, RESOURCE_CALENDAR_ID, hr.getOwnCalendar().getId().toString());
				resourceElement.appendChild(calendarElement);
			}
			// The special pattern list is always appended last, and is empty when the special
			// calendar has no resource patterns.
			resourceElement.appendChild(spListElement);
		}
		return resourceElement;
	}

	/**
	 * Mirrors storeHumanResource for material resources: empty resources get only the optional
	 * unique id, and non-empty ones are cast to MaterialResource.
	 */
	private static Element storeMaterialResource(Document doc,Resource r, boolean forExport, User currentUser){
		Element resourceElement = null;
		if(r.isEmpty()){
			resourceElement = doc.createElement(EMPTY_RESOURCE);
			if(BuildFlags.SAVE_UID){
				resourceElement.appendChild(XmlUtil.createTextElement(doc, RESOURCE_UNIQUE_ID, "" + r.getUniqueId()));
			}
		} else {
			MaterialResource mr = (MaterialResource)r; 
			resourceElement = doc.createElement(RESOURCE);
			PrivacyManager pManager = PrivacyManager.getInstance();
			Element idElement = XmlUtil.createTextElement(doc, RESOURCE_ID, r.getId() + "");
			Element uniqueIdElement = XmlUtil.createTextElement(doc, RESOURCE_UNIQUE_ID, "" + r.getUniqueId());

			Element nameElement = XmlUtil.createTextElement(doc, RESOURCE_NAME, r.getName());
			Element codeElement = XmlUtil.createTextElement(doc, RESOURCE_CODE, r.getCode());

			// Notes are blanked under the same rule as for human resources: the user lacks
			// seeResourceNotes, or the output is an export and privacy hides notes.
			String notes = r.getNotes();
			if(currentUser != null && !currentUser.hasRight(Right.seeResourceNotes)){
				notes = "";
			}
			if(forExport && pManager.isHideResourceNotes()){
				notes = "";
			}			

			Element notesElement = XmlUtil.createTextElement(doc, RESOURCE_NOTES, notes);
			
			// Only the standard rate is filtered here, because material resources write no
			// overtime rate.
			double standardRate = r.getStandardRate();
			if(currentUser != null && !currentUser.hasRight(Right.seeResourceCosts)){
				standardRate = 0;
			}
			if(forExport && pManager.isHideResourceCosts()){
				standardRate = 0;
			}			
			
			Element standardRateElement = XmlUtil.createTextElement(doc, RESOURCE_STANDARD_RATE, "" + standardRate);
			// The measurement unit is written as is and read back by loadMaterialResource only
			// when its text is non-null.
			Element interMU = XmlUtil.createTextElement(doc, RESOURCE_MEASUREMENT_UNIT, mr.getMeasurementUnit());

			Element fieldListElement = AdditionalFieldLoader.storeFieldList(doc, r);
			
			if(BuildFlags.SAVE_UID){
				resourceElement.appendChild(uniqueIdElement);
			}
			resourceElement.appendChild(idElement);
			resourceElement.appendChild(nameElement);
			resourceElement.appendChild(notesElement);
			resourceElement.appendChild(standardRateElement);
			resourceElement.appendChild(interMU);
			resourceElement.appendChild(codeElement);
			resourceElement.appendChild(fieldListElement);
		}
		return resourceElement;
	}
}
