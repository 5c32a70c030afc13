/*
 * Serves the header fields of the task cost distribution report to JasperReports: logo, current
 * date, localized title, project name, application name and website. next hands out records until
 * the inherited index reaches 6, and no field depends on which record is current.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.util.Utils;

import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class TaskCostDistributionDS extends TimeDistributionDS{
	public TaskCostDistributionDS(Task project){
		super(project);
	}

	public Object getFieldValue(JRField jrField) throws JRException{
		String fieldName = jrField.getName();

		if(fieldName.equals("LOGO")){
			return Utils.loadLogo();
		}else if(fieldName.equals("REPORT_DATE")){
			// Formats the current time with the inherited dateFormat on each read.
			return dateFormat.format(new Date());
		}else if(fieldName.equals("REPORT_TITLE")){
			return I18nTexts.I18N_REPORTS.getString("taskCostDistribution");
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
		return (index < 6);
	}
}
