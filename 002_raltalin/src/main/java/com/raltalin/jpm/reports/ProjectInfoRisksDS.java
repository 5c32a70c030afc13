/*
 * Supplies the risks subreport with one row per risk of the project, in the order of the list
 * taken at construction.
 */
package com.raltalin.jpm.reports;

import com.raltalin.jpm.core.Risk;
import com.raltalin.jpm.core.Task;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoRisksDS implements JRRewindableDataSource {
private int index = -1;
private List<Risk> risks;

public ProjectInfoRisksDS(Task project)
{
    super();
    this.risks = project.getRisks();
}

public Object getFieldValue(JRField field) throws JRException
{
    String fieldName = field.getName();

    // Every field reads the current risk, so getFieldValue() is valid only after next() has
    // returned true; before that the index is -1.
    Risk risk = risks.get(index);
    if (fieldName.equals("DESCRIPTION")) {
        return risk.getDescription();
    }

    if (fieldName.equals("STATUS")) {
        return risk.getStatus();
    }

    if (fieldName.equals("IMPACT")) {
        return risk.getImpact();
    }

    if (fieldName.equals("PROBABILITY")) {
        return risk.getProbability();
    }

    return null;
}

public boolean next() throws JRException
{
    index++;
    return index < risks.size();
}

public void moveFirst() throws JRException
{
    ;
}
}
