/*
 * Builds the invoice report for one project Task: createReport pairs a ProjectInvoiceDS with the
 * compiled ProjectInvoice template and the JVM default locale, and getPrint fills the template
 * from those.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.ProjectInvoiceDS;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ProjectInvoice extends AbstractReport{
		
	private Task project;
	
	public ProjectInvoice(Task project) {		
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
		mainReportDS = new ProjectInvoiceDS(project);
		// The locale put next is read from the JVM default each time an invoice object is built.
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInvoice.jasper");
    // set locale parameter
    hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());

	}

}
