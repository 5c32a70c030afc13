/*
 * Builds the filled critical-tasks report as soon as it is constructed. The company's current task
 * is wrapped in a ProjectCriticalTasksDS, and the compiled template from the classpath is filled
 * with an empty parameter map. Callers then take the result from getPrint().
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.InputStream;
import java.util.HashMap;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Generates report with all critical tasks.
 */
public class ProjectCriticalTasks {
private HashMap<String, Object> parameters;

private Task project;

private ProjectCriticalTasksDS criticalTasksDS;
private InputStream criticalTasksStream;

private JasperPrint print;

public ProjectCriticalTasks(Company company)
{
    super();

    parameters = new HashMap<String, Object>();

    this.project = company.getCurrentTask();

    criticalTasksDS = new ProjectCriticalTasksDS(project);
    criticalTasksStream = this.getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectCriticalTasks.jasper");

    try {
        // If filling throws, print stays null and getPrint() returns null; only a JRException also
        // shows an error dialog.
        print = JasperFillManager.fillReport(criticalTasksStream, parameters, criticalTasksDS);
    } catch (JRException e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("reports.failed"), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

public JasperPrint getPrint()
{
    return print;
}
}
