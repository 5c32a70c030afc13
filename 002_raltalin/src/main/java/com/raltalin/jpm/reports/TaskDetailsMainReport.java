/*
 * Builds the filled task details report for one task, a main layout with optional resource,
 * predecessor and successor subreports. The constructor creates the main data source from the task
 * and its project task. For each requested subreport, it puts a data source and a compiled
 * subreport into the shared parameter map. Only then does it fill the main layout with that map.
 * getPrint returns the filled result, or null when the fill failed.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

public class TaskDetailsMainReport {

    /**
     * Parameter map shared by the fill helpers and the final fill. Keys for subreports not
     * requested are never added.
     */
    private HashMap<String, Object> hm = new HashMap<String, Object>();
    private Task task;
    private TaskDetailsMainReportDS mainReportDS;
    private InputStream taskDetailsStream;
    private JasperPrint print;

    /**
     * Each flag adds its subreport's data source and layout to the parameters.
     */
    public TaskDetailsMainReport(Task task, boolean resources,
            boolean predecessors, boolean successors) {
        // This must be set before the fill helpers run, since they build their data sources from
        // this field.
        this.task = task;
        // create main report and subreport data sources
        mainReportDS = new TaskDetailsMainReportDS(task.getProjectTask(), task);
        taskDetailsStream = getClass().getResourceAsStream(
                "/com/raltalin/jpm/reports/jasper/TaskDetails.jasper");
        // These steps have to precede fillReport, because the fill reads the parameter map only
        // once.
        if (resources) {
            fillResources();
        }
        if (predecessors) {
            fillPredecessors();
        }
        if (successors) {
            fillSuccessors();
        }
        try {
            // fill report
            print = JasperFillManager.fillReport(taskDetailsStream, hm,
                    mainReportDS);
        } catch (JRException ex) {
            // Same handling as the other reports: a dialog for Jasper errors, only a log entry for
            // anything else. print stays null.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    I18nTexts.I18N_MESSAGES.getString("reports.failed"),
                    I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillResources() {
        JasperReport resourceReport;
        try {
            // The data source is added only after the subreport loads. A load failure therefore
            // leaves both resource keys absent, and the main report still fills.
            resourceReport = (JasperReport) JRLoader.loadObject(
                    getClass().getResourceAsStream(
                    "/com/raltalin/jpm/reports/jasper/TaskDetails_Resources.jasper"));
            hm.put("RESOURCES_DATASOURCE", new TaskDetailsResourcesDS(task));
            hm.put("RESOURCES_SUBREPORT", resourceReport);
        } catch (JRException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillPredecessors() {
        JasperReport predecessorsReport;
        try {
            // As with resources, both predecessor keys are set only when loading succeeds.
            predecessorsReport = (JasperReport) JRLoader.loadObject(
                    getClass().getResourceAsStream(
                    "/com/raltalin/jpm/reports/jasper/TaskDetails_Predecessors.jasper"));
            hm.put("PREDECESSORS_DATASOURCE", new TaskDetailsPredecessorsDS(
                    task));
            hm.put("PREDECESSORS_SUBREPORT", predecessorsReport);
        } catch (JRException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillSuccessors() {
        JasperReport successorsReport;
        try {
            // Successor keys follow the same all-or-nothing order.
            successorsReport = (JasperReport) JRLoader.loadObject(
                    getClass().getResourceAsStream(
                    "/com/raltalin/jpm/reports/jasper/TaskDetails_Successors.jasper"));
            hm.put("SUCCESSORS_DATASOURCE", new TaskDetailsSuccessorsDS(task));
            hm.put("SUCCESSORS_SUBREPORT", successorsReport);
        } catch (JRException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JasperPrint getPrint() {
        return print;
    }
}
