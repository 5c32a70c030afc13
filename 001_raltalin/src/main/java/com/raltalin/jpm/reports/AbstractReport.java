/*
 * Base for the report builders: a subclass's createReport fills the shared parameter map, the main
 * data source and the template stream, and getPrint then hands all three to the JasperReports fill
 * step.
 */
package com.raltalin.jpm.reports;

import java.io.InputStream;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

public abstract class AbstractReport {

	protected HashMap<String, Object> hm = new HashMap<String, Object>();
	protected JRDataSource mainReportDS; 
	protected InputStream inputStream;
	protected JasperPrint print;

	
	// functions
	protected abstract void createReport();
	public abstract JasperPrint getPrint() throws JRException;
		
}
