/*
 * Builds a task cost distribution report for a project: createReport makes a
 * TaskCostDistributionDS as the main source and a TaskCostDistributionSubDS from the date rows and
 * formatters, stored as TIME_DISTRIBUTION_DATASOURCE with the default locale. Unlike the resource
 * variant it takes no resource list, cost type or project-column flag. getPrint fills the template
 * with that map.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.time.TextFormatter;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.TaskCostDistributionDS;
import com.raltalin.jpm.reports.datasource.TaskCostDistributionSubDS;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class TaskCostDistribution extends AbstractReport{
		
	private Task project;
	private List<Date> topDates;
	private List<Date> bottomDates;
	private TextFormatter topFormatter;
	private TextFormatter bottomFormatter;
	
	/**
	 * All five fields are set before createReport, which passes them to the subreport data source.
	 */
	public TaskCostDistribution(Task project, 
			List<Date> topDates, List<Date> bottomDates,
			TextFormatter topFormatter, TextFormatter bottomFormatter) {
		
		this.project = project;		
		this.topFormatter = topFormatter;
		this.bottomFormatter = bottomFormatter;
		this.topDates = topDates;
		this.bottomDates = bottomDates;
		createReport();
	}
	
	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}
	
	@Override
	protected void createReport() {
		mainReportDS = new TaskCostDistributionDS(project);
		// Loads the ResourceCostDistribution template, so the subreport data source below must go
		// under the same TIME_DISTRIBUTION_DATASOURCE key that template is filled with in the
		// resource report.
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ResourceCostDistribution.jasper");
    // set locale parameter
    hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
    // subreport parameter
    hm.put("TIME_DISTRIBUTION_DATASOURCE", new TaskCostDistributionSubDS(project, topDates, bottomDates,
        topFormatter, bottomFormatter));
	}

}
