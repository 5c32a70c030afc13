/*
 * Builds the project info report for one Task, with up to three optional subreports chosen by
 * constructor flags: notes and links, assumptions and constraints, and risks. createReport sets
 * the main data source and template, loads each enabled subreport into the parameter map as a
 * compiled template plus its own data source, and finally adds MULTI_FLAG. getPrint fills the main
 * template with that map.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.ProjectInfoAssumpConstrDS;
import com.raltalin.jpm.reports.datasource.ProjectInfoMainReportDS;
import com.raltalin.jpm.reports.datasource.ProjectInfoNotesLinksDS;
import com.raltalin.jpm.reports.datasource.ProjectInfoRisksDS;

import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class ProjectInfoMainReport extends AbstractReport{
	
	private Task project;
	private boolean notesLinks;
	private boolean assumpConstr;
	private boolean risks;
	
	/**
	 * All fields, including the three flags, are set before createReport, which reads them to
	 * decide which subreports to load.
	 */
	public ProjectInfoMainReport(Task project, boolean notesLinks, boolean assumpConstr, boolean risks) {		
		this.project = project;
		this.notesLinks = notesLinks;
		this.assumpConstr = assumpConstr;
		this.risks = risks;
		createReport();
	}
	
	/**
	 * Loads the compiled template before putting either key, so if loading throws, both
	 * NOTES_LINKS entries stay out of the map; the exception is only printed and the report is
	 * still built without this subreport.
	 */
	@SuppressWarnings("deprecation")
	private void fillNotesLinks() {
		
		try{
			InputStream inputStream1 = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo_Notes_Links.jasper");
			// jasper report
			JasperReport jasperReport = (JasperReport)JRLoader.loadObject(inputStream1);

			// put to HashMap
			hm.put("NOTES_LINKS_DATASOURCE", new ProjectInfoNotesLinksDS(project));
			hm.put("NOTES_LINKS_SUBREPORT", jasperReport);
			
		} catch (JRException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as the notes subreport: a failed load leaves both ASSUMP_CONSTR keys absent and
	 * is only printed.
	 */
	private void fillAssumpConstr() {
		
		try{
			InputStream inputStream2 = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo_Assump_Constr.jasper");			
			// jasper report
			JasperReport jasperReport = (JasperReport)JRLoader.loadObject(inputStream2);

			// put to HashMap
			hm.put("ASSUMP_CONSTR_DATASOURCE", new ProjectInfoAssumpConstrDS(project));
			hm.put("ASSUMP_CONSTR_SUBREPORT", jasperReport);
			
		} catch (JRException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern again: a failed load leaves both RISKS keys absent and is only printed.
	 */
	private void fillRisks() {
		
		try{
			InputStream inputStream3 = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo_Risks.jasper");
			// jasper report
			JasperReport jasperReport = (JasperReport)JRLoader.loadObject(inputStream3);

			// put to HashMap
			hm.put("RISKS_DATASOURCE", new ProjectInfoRisksDS(project));
			hm.put("RISKS_SUBREPORT", jasperReport);
			
		} catch (JRException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JasperPrint getPrint() throws JRException{
		print = JasperFillManager.fillReport(inputStream, hm, mainReportDS);
		return print;
	}
	
	@Override
	protected void createReport() {
		mainReportDS = new ProjectInfoMainReportDS(project);
		inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo.jasper");
		
		// When a flag is false, its two keys are never put, so the template receives no value for
		// those parameters.
		if(notesLinks)
			fillNotesLinks();
		if(assumpConstr)
			fillAssumpConstr();
		if(risks)
			fillRisks();
		
		// Put for every report, whichever subreports were selected, and after them.
		hm.put("MULTI_FLAG", BuildFlags.MULTIPROJECT);
	}

}
