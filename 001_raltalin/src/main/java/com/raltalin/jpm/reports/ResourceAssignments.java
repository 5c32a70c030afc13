/*
 * Builds the assignments report for one Resource within the company's current task: createReport
 * makes the data source from both, opens the compiled template and sets the default locale, and
 * getPrint fills the template.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.reports.datasource.ResourceAssignmentsDS;

import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ResourceAssignments extends AbstractReport{
		
	private Company company;
	private Resource resource;
	
	public ResourceAssignments(Company company, Resource resource) {		
		this.company = company;
		this.resource = resource;
		// Both fields must be set before this call, since createReport reads them.
		createReport();
	}
	
	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}
	
	@Override
	protected void createReport() {
		// The company is asked for its current task while the constructor runs, so company must be
		// non-null; resource is handed to the data source as given.
		mainReportDS = new ResourceAssignmentsDS(company.getCurrentTask(), resource);
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ResourceAssignments.jasper");
    // set locale parameter
		hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
	}

}
