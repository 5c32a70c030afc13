/*
 * Produces the filled resource-assignments report for one resource. The constructor pairs a
 * ResourceAssignmentsDS, built on the company's current task, with the compiled layout loaded from
 * the classpath. It sets the default locale and fills the report at once. getPrint then hands back
 * the result, which is null if filling failed.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.i18n.I18nTexts;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

public class ResourceAssignments {

    /**
     * Report parameters passed to the fill; only the locale is set.
     */
    private HashMap<String, Object> hm = new HashMap<String, Object>();
    private ResourceAssignmentsDS resourceAssignmentsDS;
    private InputStream resourceAssignmentsStream;
    private JasperPrint print;

    public ResourceAssignments(Company company, Resource resource) {
        resourceAssignmentsDS = new ResourceAssignmentsDS(company.
                getCurrentTask(), resource);
        resourceAssignmentsStream = getClass().getResourceAsStream(
                "/com/raltalin/jpm/reports/jasper/ResourceAssignments.jasper");
        // The locale drives the layout's own number and date formatting.
        hm.put(JRParameter.REPORT_LOCALE, Locale.getDefault());
        try {
            // fill report
            print = JasperFillManager.fillReport(resourceAssignmentsStream, hm,
                    resourceAssignmentsDS);
        } catch (JRException ex) {
            // A Jasper failure is logged and shown to the user in an error dialog. Other
            // exceptions are only logged. In both cases print stays null.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null,
                    I18nTexts.I18N_MESSAGES.getString("reports.failed"),
                    I18nTexts.I18N_MESSAGES.getString("file.failedToSave"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JasperPrint getPrint() {
        // Returns null when the constructor's fill did not succeed.
        return print;
    }

}
