/*
 * Serves the header fields of the resource work distribution report to JasperReports: logo, report
 * date, project name, application name and website, plus a title that appends the lowercased work
 * type name to the localized report title. next yields records until the inherited index reaches
 * 6, and no field depends on which record is current.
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

public class ResourceWorkDistributionDS extends TimeDistributionDS{
	private String workType;
	
	public ResourceWorkDistributionDS(Task project, String workType){
		super(project);
		this.workType = workType;
	}

	public Object getFieldValue(JRField jrField) throws JRException{
		String fieldName = jrField.getName();

		if(fieldName.equals("LOGO")){
			return Utils.loadLogo();
		}else if(fieldName.equals("REPORT_DATE")){
			// Formats the moment of the read with the inherited dateFormat.
			return dateFormat.format(new Date());
		}else if(fieldName.equals("REPORT_TITLE")){
			// Only the four listed work types produce a title; any other workType falls through to
			// the final null.
			if(workType.equals(TimesheetChartDataType.ASSIGNED.getName())){
				return I18nTexts.I18N_REPORTS.getString("resourceWorkDistribution") +
					" (" + TimesheetChartDataType.ASSIGNED.getName().toLowerCase() + ")";
			}else if(workType.equals(TimesheetChartDataType.ACTUAL.getName())){
				return I18nTexts.I18N_REPORTS.getString("resourceWorkDistribution") +
					" (" + TimesheetChartDataType.ACTUAL.getName().toLowerCase() + ")";
			}else if(workType.equals(TimesheetChartDataType.REMAINING.getName())){
				return I18nTexts.I18N_REPORTS.getString("resourceWorkDistribution") +
					" (" + TimesheetChartDataType.REMAINING.getName().toLowerCase() + ")";
			}else if(workType.equals(TimesheetChartDataType.OVERTIME.getName())){
				return I18nTexts.I18N_REPORTS.getString("resourceWorkDistribution") +
					" (" + TimesheetChartDataType.OVERTIME.getName().toLowerCase() + ")";
			}
		}else if(fieldName.equals("PROJECT_NAME")){
			return project.getName();
		}else if(fieldName.equals("APP_SEO_NAME")){
			return Constants.getApplicationSeoName();
		}else if(fieldName.equals("APP_WEBSITE")){
			return Constants.getApplicationWebsite();
		}
		return null;
	}

	public boolean next() throws JRException{
		index++;
		// The limit is counted on the inherited index, so the number of records depends on the
		// value index starts from.
		return (index < 6);
	}
}
