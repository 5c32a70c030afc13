/*
 * Fills the project costs JasperReports report for the company's current task when constructed and
 * exposes the result through getPrint. getPrint stays null when filling fails, and a JRException
 * also shows an error dialog.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ProjectCosts {

	/** The parameters for reports **/
	private HashMap<String, Object> hm = new HashMap<String, Object>();

	/** The project **/
	private Task project;

	/**
	 * Row source for the current task; the compiled report is read from the classpath stream
	 * below.
	 */
	private ProjectCostsDS projectCostsDS;

	private InputStream projectCostsStream;

	/** The print **/
	private JasperPrint print;

	public ProjectCosts(Company company) {

		// save project
		this.project = company.getCurrentTask();

		// get data source
		projectCostsDS = new ProjectCostsDS(this.project);

		// get actual report from package
		projectCostsStream = this.getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCosts.jasper");

		// set locale to print numbers (Double ex)
		hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
		try {
			this.print = JasperFillManager.fillReport(projectCostsStream, hm, projectCostsDS);
		} catch (JRException jre) {
			jre.printStackTrace();
			// inform user
			JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("reports.failed"), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JasperPrint getPrint() {
		return print;
	}
}
