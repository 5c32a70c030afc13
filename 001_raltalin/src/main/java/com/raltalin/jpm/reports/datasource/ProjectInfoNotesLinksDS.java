/*
 * Feeds a JasperReports sub-report with the project's notes and one row per project link. next()
 * moves through the link list taken at construction. PROJECT_NOTES is answered from the project
 * before the current link is read, while LINK and DESCRIPTION come from that link.
 */
package com.raltalin.jpm.reports.datasource;

import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ProjectInfoNotesLinksDS implements JRRewindableDataSource {

    private Task project;
    private int index = -1;
    private List<Link> links;

    public ProjectInfoNotesLinksDS(Task project) {
        this.project = project;
        this.links = project.getLinks();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        String fieldName = jrField.getName();

        if (fieldName.equals("PROJECT_NOTES")) {
            return project.getNotes();
        }
        // Needs next() to have returned true; with no links next() returns false at once and no
        // rows are produced.
        Link currentLink = links.get(index);
        if (fieldName.equals("LINK")) {
            return currentLink.getName();
        }
        if (fieldName.equals("DESCRIPTION")) {
            return currentLink.getDescription();
        }

        return null;
    }

    @Override
    public boolean next() throws JRException {
        index++;
        return (index < links.size());
    }

    @Override
    public void moveFirst() throws JRException {
    }
}
