/*
 * Builds the project costs report for one project Task: createReport pairs a ProjectCostsDS with
 * the compiled ProjectCosts template and the JVM default locale, and getPrint fills the template
 * from those.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.ProjectCostsDS;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ProjectCosts extends AbstractReport{
		
	private Task project;
	
	public ProjectCosts(Task project) {		
		this.project = project;
		// Runs after the project field is set, since createReport builds the data source from it.
		createReport();
	}

	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}
	
	@Override
	protected void createReport() {
		mainReportDS = new ProjectCostsDS(project);
		// The locale put next is read from the JVM default each time a report object is built.
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCosts.jasper");
    // set locale parameter
		hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
	}

}
