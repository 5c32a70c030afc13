/*
 * Builds the critical-tasks report for one project Task: createReport pairs a
 * ProjectCriticalTasksDS with the compiled template, and getPrint fills it with an empty parameter
 * map since nothing is put into it.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.ProjectCriticalTasksDS;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ProjectCriticalTasks extends AbstractReport{
	
	private Task project;
	
	public ProjectCriticalTasks(Task project) {		
		this.project = project;
		// The project field must be set first, because createReport builds the data source from
		// it.
		createReport();
	}
	
	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}
	
	@Override
	protected void createReport() {
		mainReportDS = new ProjectCriticalTasksDS(project);
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCriticalTasks.jasper");
	}

}
