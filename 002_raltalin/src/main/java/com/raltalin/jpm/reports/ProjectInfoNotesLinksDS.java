/*
 * Supplies the notes-and-links subreport with one row per link of the project, plus the project
 * notes as a field available on any row. next() advances a shared index over the link list taken
 * at construction.
 */
package com.raltalin.jpm.reports;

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

public ProjectInfoNotesLinksDS(Task project)
{
    super();
    this.project = project;
    this.links = project.getLinks();
}

public Object getFieldValue(JRField field) throws JRException
{
    String fieldName = field.getName();

    // Returned before the link lookup, so this field works whatever the index.
    if (fieldName.equals("PROJECT_NOTES")) {
        return project.getNotes();
    }

    Link link = links.get(index);
    if (fieldName.equals("LINK")) {
        return link.getName();
    }

    if (fieldName.equals("DESCRIPTION")) {
        return link.getDescription();
    }

    return null;
}

public boolean next() throws JRException
{
    index++;
    return index < links.size();
}

public void moveFirst() throws JRException
{
    ;
}
}
