/*
 * Fills a JasperReports calendar report for one calendar. The constructor loads the compiled main
 * report from the classpath, puts the special-days subreport and its data source into the
 * parameter map, then fills the report. The main data source yields one row per weekday, and the
 * subreport lists the calendar's special days. When the fill fails, the error is logged, a
 * JRException also shows an error dialog, and getPrint returns null.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

public class ProjectCalendarMainReport {

	/** The parameters for reports **/
	private HashMap<String, Object> parameters = new HashMap<String, Object>();

	/** The calendar for the report **/
	private CalendarManager calendar;

	/** The data source **/
	private ProjectCalendarMainReportDS mainReportDS;

	/** The main Jasper report file stream **/
	private InputStream projectCalendarStream;

	/** The print **/
	private JasperPrint print;

	/**
	 * All work happens here, so an instance is either filled or holds a null print after a logged
	 * failure.
	 */
	public ProjectCalendarMainReport(CalendarManager calendar) {

		// save calendar
		this.calendar = calendar;

		// get data source
		mainReportDS = new ProjectCalendarMainReportDS(calendar);

		// get actual report from package
		projectCalendarStream = this.getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCalendar.jasper");

		// fill special days, subreport
		fillSpecialDays();

		try {
			this.print = JasperFillManager.fillReport(projectCalendarStream, parameters, mainReportDS);
		} catch (JRException jre) {
			LOGGER.logException("Unable to create calendar report", jre);
			jre.printStackTrace();
			// inform user
			JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("reports.failed"), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
		} catch (Throwable t) {
			LOGGER.logException("Unable to create calendar report", t);
		}
	}

	/**
	 * The compiled subreport is loaded first, so a load failure leaves both parameters absent and
	 * the main fill goes on without them.
	 */
	private void fillSpecialDays() {
		try {
			JasperReport report1 = (JasperReport) JRLoader.loadObject(this.getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCalendar_SpecialDays.jasper"));
			parameters.put("SPECIAL_DAYS_DATASOURCE", new ProjectCalendarSpecialDaysDS(this.calendar));
			parameters.put("SPECIAL_DAYS_SUBREPORT", report1);
		} catch (JRException e) {
			LOGGER.logException("Unable to create calendar report", e);
			e.printStackTrace();
		} catch (Throwable t) {
			LOGGER.logException("Unable to create calendar report", t);
			t.printStackTrace();
		}
	}

	/**
	 * Export the calendar report into a pdf file
	 */
	private void printPdf(File fileToSave) {
		// Fills again from the same stream, parameters and data source, then writes the result to
		// the given file with the PDF exporter.
		try {
			JasperPrint jp = JasperFillManager.fillReport(projectCalendarStream, parameters, mainReportDS);
			// save into pdf
			JRExporter exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, fileToSave.getAbsolutePath());
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jp);
			exporter.exportReport();
			JasperViewer.viewReport(null);
		} catch (JRException jre) {
			LOGGER.logException("Unable to create calendar report", jre);
			jre.printStackTrace();
			// inform user
			JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("reports.failed"), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
		} catch (Throwable t) {
			LOGGER.logException("Unable to create calendar report", t);
		}
	}

	public JasperPrint getPrint() {
		return print;
	}
}
