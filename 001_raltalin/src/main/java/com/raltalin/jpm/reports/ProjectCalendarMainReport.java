/*
 * Builds the printable project calendar from a CalendarManager. The constructor stores the
 * calendar and runs createReport, which makes the main data source, opens the compiled calendar
 * template, and adds the special-days subreport and its data source to the parameter map. getPrint
 * fills the template with that map and data source; printPdf does the same fill and writes the
 * result to a PDF file.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.datasource.ProjectCalendarMainReportDS;
import com.raltalin.jpm.reports.datasource.ProjectCalendarSpecialDaysDS;

import java.io.File;
import java.io.InputStream;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

public class ProjectCalendarMainReport extends AbstractReport{
		
	private CalendarManager calendar;
	
	public ProjectCalendarMainReport(CalendarManager calendar) {		
		// The calendar must be stored before createReport runs, because createReport and
		// fillSpecialDays both read it.
		this.calendar = calendar;
		createReport();
	}

	/**
	 * Loads the compiled special-days subreport before touching the map, so if loading throws,
	 * neither SPECIAL_DAYS key is added and the main report is built without them; every failure
	 * is logged, printed and swallowed.
	 */
	@SuppressWarnings("deprecation")
	private void fillSpecialDays() {
		
		try{

			InputStream is = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCalendar_SpecialDays.jasper");
			JasperReport  subreport = (JasperReport) JRLoader.loadObject(is);

			// put to HashMap
			hm.put("SPECIAL_DAYS_DATASOURCE", new ProjectCalendarSpecialDaysDS(calendar));
			hm.put("SPECIAL_DAYS_SUBREPORT", subreport);

			
		} catch (JRException e) {
			LOGGER.logException("Unable to create calendar report", e);
			e.printStackTrace();
		} catch (Throwable e) {
			LOGGER.logException("Unable to create calendar report", e);
			e.printStackTrace();
		}
	}
	
	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}

	/**
	 * Fills into a local JasperPrint, leaving the print field unchanged, then exports it to the
	 * file's absolute path; JasperReports errors also show a localized error dialog, while other
	 * throwables are only logged.
	 */
	private void printPdf(File file){

		try{

			// fill report
			JasperPrint print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);

			// exporter
			JRExporter pe = new JRPdfExporter();
			// set report
			pe.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, file.getAbsolutePath());
			pe.setParameter(JRExporterParameter.JASPER_PRINT, print);
			// export
			pe.exportReport();

		}catch (JRException e) {
			LOGGER.logException("Unable to create calendar report", e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("reports.failed"), 
					I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
		} catch (Throwable e) {
			LOGGER.logException("Unable to create calendar report", e);
		}

	}

	@Override
	protected void createReport() {
		mainReportDS = new ProjectCalendarMainReportDS(calendar);
						
		// Template stream for the main report; getPrint and printPdf read the report from it at
		// fill time.
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCalendar.jasper");
				
		// fill subreport
		fillSpecialDays();
	}

}
