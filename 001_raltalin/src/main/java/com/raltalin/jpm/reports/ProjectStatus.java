/*
 * Builds the status report for one project Task: createReport pairs a ProjectStatusDS with the
 * compiled ProjectStatus template and the JVM default locale, and getPrint fills the template from
 * those.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.ProjectStatusDS;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ProjectStatus extends AbstractReport{
	
	private Task project;
	
	public ProjectStatus(Task project) {		
		this.project = project;
		// The project field must be set before this call, because createReport builds the data
		// source from it.
		createReport();
	}
	
	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}
	
	@Override
	protected void createReport() {
		mainReportDS = new ProjectStatusDS(project);
		// The locale put next is read from the JVM default each time a status object is built.
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectStatus.jasper");
    // set locale parameter
    hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
	}

}
