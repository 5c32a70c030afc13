/*
 * Builds the details report for one Task, with up to three optional subreports chosen by
 * constructor flags: resources, predecessors and successors. createReport makes the main data
 * source from the task and its project task, opens the compiled template, then loads each enabled
 * subreport into the parameter map as a compiled template plus its own data source. getPrint fills
 * the main template with that map.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.reports.datasource.TaskDetailsMainReportDS;
import com.raltalin.jpm.reports.datasource.TaskDetailsPredecessorsDS;
import com.raltalin.jpm.reports.datasource.TaskDetailsResourcesDS;
import com.raltalin.jpm.reports.datasource.TaskDetailsSuccessorsDS;

import java.io.InputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class TaskDetailsMainReport extends AbstractReport{
	
	private Task task;
	private boolean resources;
	private boolean predecessors;
	private boolean successors;
	
	/**
	 * The task and the three flags are stored before createReport, which reads them to build the
	 * data sources and pick subreports.
	 */
	public TaskDetailsMainReport(Task task, boolean resources, boolean predecessors, boolean successors) {		
		this.task = task;
		this.resources = resources;
		this.predecessors = predecessors;
		this.successors = successors;
		createReport();
	}
	
	/**
	 * Loads the compiled template before putting either key, so if loading throws, both RESOURCES
	 * entries stay out of the map; the exception is only printed and the report is still built
	 * without this subreport.
	 */
	@SuppressWarnings("deprecation")
	private void fillResources() {
		
		try{
			InputStream inputStream1 = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/TaskDetails_Resources.jasper");
			// jasper report
			JasperReport  subreport = (JasperReport)JRLoader.loadObject(inputStream1);

			// put to HashMap
			hm.put("RESOURCES_DATASOURCE", new TaskDetailsResourcesDS(task));
			hm.put("RESOURCES_SUBREPORT", subreport);
			
		} catch (JRException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as the resources subreport: a failed load leaves both PREDECESSORS keys absent
	 * and is only printed.
	 */
	@SuppressWarnings("deprecation")
	private void fillPredecessors() {
		
		try{
      InputStream inputStream2 = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/TaskDetails_Predecessors.jasper");			
			// jasper report
			JasperReport  subreport = (JasperReport)JRLoader.loadObject(inputStream2);

			// put to HashMap
			hm.put("PREDECESSORS_DATASOURCE", new TaskDetailsPredecessorsDS(task));
			hm.put("PREDECESSORS_SUBREPORT", subreport);
			
		} catch (JRException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Same pattern again: a failed load leaves both SUCCESSORS keys absent and is only printed.
	 */
	@SuppressWarnings("deprecation")
	private void fillSuccessors() {
		
		try{
      InputStream inputStream3 = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/TaskDetails_Successors.jasper");
      // jasper report
			JasperReport  subreport = (JasperReport)JRLoader.loadObject(inputStream3);

			// put to HashMap
			hm.put("SUCCESSORS_DATASOURCE", new TaskDetailsSuccessorsDS(task));
			hm.put("SUCCESSORS_SUBREPORT", subreport);
			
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
		// Asks the task for its project task while the constructor runs, so task must be non-null;
		// the data source receives both the project task and the task itself.
		mainReportDS = new TaskDetailsMainReportDS(task.getProjectTask(), task);
    inputStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/TaskDetails.jasper");
    // subreports
    if(resources)
    	fillResources();
    // A false flag skips its loader, so that subreport's two parameters are never put and the
    // template receives no value for them.
    if(predecessors)
    	fillPredecessors();
    if(successors)
    	fillSuccessors();
	}

}
