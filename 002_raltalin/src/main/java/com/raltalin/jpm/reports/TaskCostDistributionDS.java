/*
 * Supplies the header values of a task cost distribution report: a logo, today's date formatted
 * with the inherited dateFormat, a localized title, the project name and the application's name
 * and website. The report engine calls next to advance and getFieldValue to read each field by
 * name; no value depends on the current row.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.common.gwt.Constants;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.reports.datasource.TimeDistributionDS;
import com.raltalin.jpm.ui.treetablechart.time.renderer.TimeScaleRenderer;
import com.raltalin.jpm.util.Utils;

import java.util.Date;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * The JRDataSource class for Task cost distribution. 
 */
public class TaskCostDistributionDS extends TimeDistributionDS {

    /**
     * Only the project reaches the superclass, which exposes it as the project field read below.
     */
    public TaskCostDistributionDS(Task project, TimeScaleRenderer topTier, TimeScaleRenderer bottomTier) {
        super(project);
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();
        if (fieldName.equals("LOGO")) {
            return Utils.loadLogo();
        } else if (fieldName.equals("REPORT_DATE")) {
            return dateFormat.format(new Date());
        } else if (fieldName.equals("REPORT_TITLE")) {
            return I18nTexts.I18N_REPORTS.getString("taskCostDistribution");
        } else if (fieldName.equals("PROJECT_NAME")) {
            return project.getName();
        } else if (fieldName.equals("APP_SEO_NAME")) {
            return Constants.getApplicationSeoName();
        } else if (fieldName.equals("APP_WEBSITE")) {
            return Constants.getApplicationWebsite();
        }
        // Any field name not matched above yields null.
        return null;
    }

    @Override
    public boolean next() throws JRException {
        index++;
        // The counter is raised before the test, so from index 4 one call returns true at 5 and
        // the next returns false at 6.
        return index < 6;
    }
}
