/*
 * Feeds a JasperReports sub-report with one row per project risk. The risk list is taken from the
 * project at construction and next() advances the index through it. getFieldValue() returns the
 * current risk's description, cost, status, impact, probability or notes unformatted, as the risk
 * object supplies them.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoRisksDS implements JRRewindableDataSource {

    private int index = -1;
    private List<Risk> risks;

    public ProjectInfoRisksDS(Task project) {
        this.risks = project.getRisks();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();
        // Read for every field, so getFieldValue is valid only after next() has returned true; an
        // empty risk list produces no rows.
        Risk currentRisk = risks.get(index);
        if (fieldName.equals("DESCRIPTION")) {
            return currentRisk.getDescription();
        }
        if (fieldName.equals("COST")) {
            return currentRisk.getCost();
        }
        if (fieldName.equals("STATUS")) {
            return currentRisk.getStatus();
        }
        if (fieldName.equals("IMPACT")) {
            return currentRisk.getImpact();
        }
        if (fieldName.equals("PROBABILITY")) {
            return currentRisk.getProbability();
        }
        if (fieldName.equals("NOTES")) {
            return currentRisk.getNotes();
        }

        return null;
    }

    @Override
    public boolean next() throws JRException {
        index++;
        return (index < risks.size());
    }

    @Override
    public void moveFirst() throws JRException {
    }
}
