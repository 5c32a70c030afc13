/*
 * Builds the filled project-status report in its constructor. It uses a ProjectStatusDS over the
 * company's current task and the compiled template on the classpath, and passes the default locale
 * as the report locale. The result is read with getPrint(), which is null if the fill failed.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Generates report with project status.
 */
public class ProjectStatus {

    private HashMap<String, Object> parameters;

    private Task project;

    private ProjectStatusDS mainReportDS;

    private InputStream projectStatusStream;

    private JasperPrint print;

    public ProjectStatus(Company company)
    {
        super();

        parameters = new HashMap<String, Object>();

        this.project = company.getCurrentTask();

        mainReportDS = new ProjectStatusDS(project);
        projectStatusStream = this.getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ProjectStatus.jasper");
        parameters.put(JRParameter.REPORT_LOCALE, Locale.getDefault());

        try {
            // Exceptions are logged, printed and shown in a dialog with their stack text, while
            // other Throwables such as errors are only logged. In both cases print stays null.
            print = JasperFillManager.fillReport(projectStatusStream, parameters, mainReportDS);
        } catch (Exception e) {
            LOGGER.logException("failed to save report", e);
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, LOGGER.getExceptionStack(e), I18nTexts.I18N_MESSAGES
                    .getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
        } catch (Throwable e) {
            LOGGER.logException("Unable to create project status report", e);
        }
    }

    public JasperPrint getPrint()
    {
        return print;
    }
}
