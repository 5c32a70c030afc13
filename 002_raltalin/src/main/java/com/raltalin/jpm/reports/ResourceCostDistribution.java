/*
 * Builds a filled JasperReports print of resource cost distribution. The constructor creates a
 * main data source and a sub-report data source from the company's current task, the two
 * time-scale tiers and the chosen cost type. It passes the sub source and the default locale as
 * report parameters, then fills the compiled template loaded from the classpath. The result is
 * kept for getPrint, and if filling fails, print stays null. getCostType lists the localized cost
 * labels.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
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

public class ResourceCostDistribution {
    
    /**
     * The four labels are read from the resource bundle once, when the class is initialized, so
     * their text follows the locale active at that moment.
     */
    public static final String TOTAL_COST = I18nTexts.I18N_RP.getString("datatype.total");
    public static final String ACTUAL_COST = I18nTexts.I18N_RP.getString("datatype.actual");
    public static final String REMAINING_COST = I18nTexts.I18N_RP.getString("datatype.remaining");
    public static final String OVERTIME_COST = I18nTexts.I18N_RP.getString("datatype.overtime");
    
    private JasperPrint print;

    public ResourceCostDistribution(Company company, List<Resource> resources, 
            TimeScaleRenderer topTier, TimeScaleRenderer bottomTier, String costType, boolean showProjectColumn) {

        // Both data sources take the same task, tiers and cost type, and only the sub source also
        // receives the resource list.
        ResourceCostDistributionDS mainReportDS = new ResourceCostDistributionDS(company.getCurrentTask(), topTier,
                bottomTier, costType);
        ResourceCostDistributionSubDS subReportDS = new ResourceCostDistributionSubDS(company.getCurrentTask(), resources,
                topTier, bottomTier, costType);
        subReportDS.setShowProjectColumn(showProjectColumn);
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("REPORT_LOCALE", Locale.getDefault());
        // The fill step looks these keys up by name among the parameters declared in the compiled
        // template.
        hm.put("TIME_DISTRIBUTION_DATASOURCE", subReportDS);

        try {
            InputStream projectStatusStream = getClass().getResourceAsStream("/com/raltalin/jpm/reports/jasper/ResourceCostDistribution.jasper");
            // Any failure while filling leaves print null, so callers of getPrint must handle a
            // null result.
            print = JasperFillManager.fillReport(projectStatusStream, hm, mainReportDS);
        } catch (Exception e) {
            LOGGER.logException("failed to save report", e);
            e.printStackTrace();
            // Report a failure preparing the report
            JOptionPane.showMessageDialog(null, LOGGER.getExceptionStack(e),
                    I18nTexts.I18N_MESSAGES.getString("file.failedToSave"), JOptionPane.ERROR_MESSAGE);
        } catch (Throwable e) {
            // Throwables that are not Exceptions are only logged, with no dialog shown.
            LOGGER.logException("Unable to create Resource Cost Distribution report", e);
        }
    }
    
    public JasperPrint getPrint() {
        return print;
    }

    /**
     * Returns a fixed-size list in the order total, actual, remaining, overtime, holding the same
     * strings as the constants above.
     */
    public static List<String> getCostType() {
        return Arrays.asList( new String[]{TOTAL_COST,ACTUAL_COST,REMAINING_COST,OVERTIME_COST});
    }

}
