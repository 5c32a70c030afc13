/*
 * Builds the resource cost distribution report for a project. createReport makes a main data
 * source from the project and cost type, and a time-distribution data source from the resources,
 * the top and bottom date rows with their formatters, and the cost type. That second source goes
 * into the parameter map as TIME_DISTRIBUTION_DATASOURCE beside the default locale. getPrint fills
 * the compiled template with them; getCostType lists the names a caller can pass as costType.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.time.TextFormatter;
import com.raltalin.jpm.common.gwt.time.TimesheetChartDataType;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.ResourceCostDistributionDS;
import com.raltalin.jpm.reports.datasource.ResourceCostDistributionSubDS;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ResourceCostDistribution extends AbstractReport{
	
	private Task project;
	private List<Resource> resources;
	private String costType;	
	private boolean showProjectColumn;
	
	protected List<Date> topDates;
	protected List<Date> bottomDates;
	protected TextFormatter topFormatter;
	protected TextFormatter bottomFormatter;
	
	/**
	 * Every field is set before createReport, because it reads all eight to build the two data
	 * sources.
	 */
	public ResourceCostDistribution(Task project, List<Resource> resources, 
			List<Date> topDates, List<Date> bottomDates,
			TextFormatter topFormatter, TextFormatter bottomFormatter, 
			String costType, boolean showProjectColumn) {
		
		this.project = project;
		this.resources = resources;
		this.costType = costType;
		this.showProjectColumn = showProjectColumn;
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
	
	/**
	 * Returns the four chart data type names TOTAL, ACTUAL, REMAINING and OVERTIME, in that order;
	 * Arrays.asList gives a fixed-size list, so add or remove throws.
	 */
	public static List<String> getCostType(){
		return Arrays.asList(
    		TimesheetChartDataType.TOTAL.getName(),
    		TimesheetChartDataType.ACTUAL.getName(),
    		TimesheetChartDataType.REMAINING.getName(),
    		TimesheetChartDataType.OVERTIME.getName()
    		);
	}

	/**
	 * Both data sources get the same costType, so the main report and the time-distribution
	 * subreport show the same kind of cost.
	 */
	@Override
	protected void createReport() {
    
    // main report datasource    
		mainReportDS = new ResourceCostDistributionDS(project, costType);
		// subreport datasource    
    ResourceCostDistributionSubDS subReportDS = new ResourceCostDistributionSubDS(project, resources, 
    		topDates, bottomDates,
        topFormatter, bottomFormatter,
        costType);
    // The column flag is set only on the subreport data source; the main data source never sees
    // it.
    subReportDS.setShowProjectColumn(showProjectColumn);
    // set locale
    hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
    // subreport
    hm.put("TIME_DISTRIBUTION_DATASOURCE", subReportDS);

		// Opened last, after the parameter map is complete; getPrint reads the report from this
		// stream.
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ResourceCostDistribution.jasper");

	}

}
