/*
 * Builds a filled JasperReports invoice for the company's current task as soon as the object is
 * constructed, feeding the task through a ProjectInvoiceDS data source into the compiled template
 * on the classpath. Callers then read the result with getPrint. A failed fill is logged and leaves
 * the print unset.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ProjectInvoice {
	private HashMap<String, Object> hm = new HashMap<String, Object>();

	private Task project;
	private ProjectInvoiceDS mainReportDS;
	private InputStream stream;

	private JasperPrint print;

	public ProjectInvoice(Company company) {
		super();

		this.project = company.getCurrentTask();
		this.mainReportDS = new ProjectInvoiceDS(project);
		this.stream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInvoice.jasper");

		// REPORT_LOCALE is a built-in Jasper parameter, so the report formats values with the JVM
		// default locale.
		hm.put("REPORT_LOCALE", Locale.getDefault());

		try {
			print = JasperFillManager.fillReport(stream, hm, mainReportDS);
		} catch (Exception e) {
			LOGGER.logException("failed to save report", e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, LOGGER.getExceptionStack(e), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
					JOptionPane.ERROR_MESSAGE);
		} catch (Throwable e) {
			// Only the Exception branch shows a dialog; other throwables, such as Errors, are just
			// logged.
			LOGGER.logException("Unable to create project invoice report", e);;
		}

	}

	/**
	 * Returns null when filling the report failed in the constructor.
	 */
	public JasperPrint getPrint() {
		return print;
	}
}
