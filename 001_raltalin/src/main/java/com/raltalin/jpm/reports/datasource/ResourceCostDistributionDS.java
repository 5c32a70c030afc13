/*
 * Answers the header fields of a resource cost distribution report and reports six rows through
 * next(). It builds on TimeDistributionDS, using its project, dateFormat and index. The costType
 * passed in only chooses the parenthesised data-type label in the report title.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.common.gwt.time.TimesheetChartDataType;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.Utils;

import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ResourceCostDistributionDS extends TimeDistributionDS {

	private String costType;
	
	
	public ResourceCostDistributionDS (Task project, String costType) {
		super(project);
		this.costType = costType;
	}
	
	
	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		
		String fieldName = jrField.getName();
		
		if (fieldName.equals("LOGO")) {
			return Utils.loadLogo();
		} else  if (fieldName.equals("REPORT_DATE")) {
			return dateFormat.format(new Date());
		} else if (fieldName.equals("REPORT_TITLE")) {
			// The title is the localized report name plus the lowercased localized data type in
			// parentheses. A costType that matches none of the four names falls through to the
			// final return null.
			if (this.costType.equals(TimesheetChartDataType.TOTAL.getName())) {
				return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +  
					I18nTexts.I18N_RP.getString("datatype.total").toLowerCase() + ")";
			} else if (this.costType.equals(TimesheetChartDataType.ACTUAL.getName())) {
				return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +  
				I18nTexts.I18N_RP.getString("datatype.actual").toLowerCase() + ")";
			} else if (this.costType.equals(TimesheetChartDataType.REMAINING.getName())) {
				return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +  
				I18nTexts.I18N_RP.getString("datatype.remaining").toLowerCase() + ")";
			} else if (this.costType.equals(TimesheetChartDataType.OVERTIME.getName())) {
				return I18nTexts.I18N_REPORTS.getString("resourceCostDistribution") + " (" +  
				I18nTexts.I18N_RP.getString("datatype.overtime").toLowerCase() + ")";
			} 
		} else if (fieldName.equals("PROJECT_NAME")) {
			return project.getName();
		} else if (fieldName.equals("APP_SEO_NAME")) {
			return Constants.getApplicationSeoName();
		} else if (fieldName.equals("APP_WEBSITE")) {
			return Constants.getApplicationWebsite();
		}
		return null;
	}


	@Override
	public boolean next() throws JRException {
		// index comes from the superclass; calls that move it to 0 through 5 return true, so six
		// records are produced, and the seventh call returns false.
		index = index + 1;
		return (index < 6);
	}

}
