/*
 * Fills the cost distribution report for the company's current task. The constructor builds a main
 * data source and a sub-report data source from that task and the two time-scale tiers. It passes
 * the sub source and the default locale as report parameters and fills the compiled report.
 * getPrint returns the result, or null if filling failed.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.datasource.TimeDistributionDS;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class TaskCostDistribution {
	private InputStream projectStatusStream;	
	private HashMap<String, Object> hm = new HashMap<String, Object>();
	private TimeDistributionDS mainReportDS;
	private JasperPrint print;
	
	public TaskCostDistribution(Company company, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier) {
		mainReportDS = new TaskCostDistributionDS(company.getCurrentTask(), topTier, bottomTier);

		// The stream is opened outside the try block, so the handlers below cover only the
		// sub-report source creation and the fill.
		projectStatusStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ResourceCostDistribution.jasper");
		hm.put("REPORT_LOCALE", Locale.getDefault());
		
		try {
			hm.put("TIME_DISTRIBUTION_DATASOURCE", new TaskCostDistributionSubDS(company.getCurrentTask(), topTier, bottomTier));
			print = JasperFillManager.fillReport(projectStatusStream, hm, mainReportDS);	    			
		} catch (Exception e) {
			LOGGER.logException("failed to save report", e);
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, LOGGER.getExceptionStack(e), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),  JOptionPane.ERROR_MESSAGE);					
		} catch (Throwable e) {
			LOGGER.logException("Unable to create Task Cost Distribution report", e);
		}	
	}
	
	public JasperPrint getPrint() {
		return print;
	}
}
