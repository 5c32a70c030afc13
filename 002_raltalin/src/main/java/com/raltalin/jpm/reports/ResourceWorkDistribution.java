/*
 * Builds a filled JasperReports print of resource work over time. The constructor creates a main
 * data source and a sub-report data source from the company's current task, the two time-scale
 * tiers and the chosen work type. It hands the sub source to the report through the parameter map
 * and fills the compiled report once. getPrint then returns that result.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ResourceWorkDistribution {
	
	/**
	 * Localized labels for the four work kinds, read from the report resource bundle once, when
	 * the class loads.
	 */
	public static final String ASSIGNED_WORK = I18nTexts.I18N_RP.getString("datatype.assigned");
	public static final String ACTUAL_WORK = I18nTexts.I18N_RP.getString("datatype.actual");
	public static final String REMAINING_WORK = I18nTexts.I18N_RP.getString("datatype.remaining");
	public static final String OVERTIME_WORK = I18nTexts.I18N_RP.getString("datatype.overtime");	

	/**
	 * Stays null if filling fails, so getPrint returns null in that case.
	 */
	private JasperPrint print;
	
	public ResourceWorkDistribution(Company company, List <HumanResource> resources, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier, String workType, boolean showProjectColumn) {
		ResourceWorkDistributionDS mainReportDS = new ResourceWorkDistributionDS(company.getCurrentTask(), topTier, bottomTier, workType);

		ResourceWorkDistributionSubDS subReportDS = new ResourceWorkDistributionSubDS(company.getCurrentTask(), resources, topTier, bottomTier, workType);
		// Only the sub-report data source receives the project column flag; the main source is
		// built without it.
		subReportDS.setShowProjectColumn(showProjectColumn);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The report looks these parameters up by key, so these two names must match the parameter
		// names in the compiled report.
		hm.put("REPORT_LOCALE", Locale.getDefault());
		hm.put("TIME_DISTRIBUTION_DATASOURCE", subReportDS);

		try {
			InputStream projectStatusStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ResourceWorkDistribution.jasper");
			print = JasperFillManager.fillReport(projectStatusStream, hm, mainReportDS);	    			
		} catch (Exception e) {
			LOGGER.logException("failed to save report", e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, LOGGER.getExceptionStack(e), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);					
		} catch (Throwable e) {
			LOGGER.logException("Unable to create Resource Work Distribution report", e);
			e.printStackTrace();
		}
	}
	
	public JasperPrint getPrint() {
		return print;
	}	
	
	/**
	 * Returns the four labels in fixed order: assigned, actual, remaining, overtime.
	 */
	public static List <String> getWorkType() {
		return Arrays.asList(ASSIGNED_WORK, ACTUAL_WORK, REMAINING_WORK, OVERTIME_WORK);
	}	
}
