/*
 * Builds the filled project-information report in its constructor. The main data source supplies
 * the header record. Each enabled section (notes and links, assumptions and constraints, risks)
 * adds a compiled subreport and its data source to the shared parameter map. The map is then
 * passed to the fill, so every section must be added before it, and callers collect the result
 * through getPrint().
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Company;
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

public class ProjectInfoMainReport {
private HashMap<String, Object> parameters;

private Task project;

private ProjectInfoMainReportDS mainReportDS;
private InputStream projectInfoStream;

private JasperPrint print;

public ProjectInfoMainReport(Company company, boolean notesLinks, boolean assumConstr, boolean risks)
{
    super();

    parameters = new HashMap<String, Object>();

    this.project = company.getCurrentTask();

    mainReportDS = new ProjectInfoMainReportDS(project);
    projectInfoStream = this.getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo.jasper");

    // details
    if (notesLinks == true) {
        // Each flag only decides whether its pair of parameters goes into the map; a disabled
        // section leaves its keys absent.
        fillNotesLinks();
    }
    if (assumConstr == true) {
        fillAssumpConstr();
    }
    if (risks == true) {
        fillRisks();
    }
    parameters.put("MULTI_FLAG", BuildFlags.MULTIPROJECT);

    try {
        // When filling fails, print stays null; only a JRException also shows an error dialog.
        print = JasperFillManager.fillReport(projectInfoStream, parameters, mainReportDS);
    } catch (JRException e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(null, I18nTexts.I18N_MESSAGES.getString("reports.failed"), I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

private void fillNotesLinks()
{
    try {
        // notes and links
        JasperReport notesSubReport = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo_Notes_Links.jasper"));
        // The subreport is loaded before any parameter is set, so if loading throws, neither key
        // of this section is added and the exception is only printed. The same order holds in
        // fillAssumpConstr and fillRisks.
        parameters.put("NOTES_LINKS_DATASOURCE", new ProjectInfoNotesLinksDS(project));
        parameters.put("NOTES_LINKS_SUBREPORT", notesSubReport);
        // the sub-report's rows are the links, so the notes go to it as a parameter to print without links
        parameters.put("PROJECT_NOTES", project.getNotes());
    } catch (JRException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

private void fillAssumpConstr()
{
    try {
        // assumption and constraints
        JasperReport assumpConstrSubReport = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo_Assump_Constr.jasper"));
        parameters.put("ASSUMP_CONSTR_DATASOURCE", new ProjectInfoAssumpConstrDS(project));
        parameters.put("ASSUMP_CONSTR_SUBREPORT", assumpConstrSubReport);
    } catch (JRException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

private void fillRisks()
{
    try {
        JasperReport risksSubReport = (JasperReport)JRLoader.loadObject(getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectInfo_Risks.jasper"));
        parameters.put("RISKS_DATASOURCE", new ProjectInfoRisksDS(project));
        parameters.put("RISKS_SUBREPORT", risksSubReport);
    } catch (JRException e) {
        e.printStackTrace();
    } catch (Exception e) {
        e.printStackTrace();
    }
}

public JasperPrint getPrint()
{
    return print;
}
}
