/*
 * Presents a list of ServerVersion objects as a read-only Swing table with four columns: comment,
 * user, date and version. The constructor fills parallel title and class lists through
 * createColumns, and their order must match the cases in getValueAt. Each row maps to the same
 * index in the version list given to the constructor.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.common.gwt.ServerVersion;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class VersionTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final String COMMENT = I18nTexts.I18N_RP.getString("version.comment");
    public static final String USER = I18nTexts.I18N_RP.getString("version.user");
    public static final String DATE = I18nTexts.I18N_RP.getString("version.date");
    public static final String VERSION = I18nTexts.I18N_RP.getString("version.version");

    private List<String> titles = new LinkedList<String>();
    private List<Object> columnsType = new LinkedList<Object>();

    private List<ServerVersion> versions;

    public VersionTableModel(List<ServerVersion> versions) {
        this.versions = versions;
        this.titles = new LinkedList<String>();
        this.columnsType = new LinkedList<Object>();
        this.createColumns();
    }

    protected void createColumns() {
        this.titles.add(COMMENT);
        this.titles.add(USER);
        this.titles.add(DATE);
        this.titles.add(VERSION);

        // Types are added in the same order as the titles, so index i in both lists describes
        // column i.
        this.columnsType.add(String.class);
        this.columnsType.add(String.class);
        this.columnsType.add(Date.class);
        this.columnsType.add(Long.class);

    }

    public int getColumnCount() {
        return this.titles.size();
    }

    @Override
    public Class getColumnClass(int column) {
        return (Class) this.columnsType.get(column);
    }

    @Override
    public String getColumnName(int column) {
        return this.titles.get(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public int getRowCount() {
        // An empty version list gives a table with no rows.
        return this.versions.size();
    }

    public Object getValueAt(int row, int column) {
        ServerVersion version = this.versions.get(row);
        switch (column) {
        case 0:
            return version.getComment();
        case 1:
            return version.getUserId();
        case 2:
            // The unique id is passed to Date as milliseconds since the epoch, so an id of 0 shows
            // the epoch start.
            return new Date(version.getUniqueId());
        case 3:
            return version.getFriendlyOrderNumber();
        }
        // Any column outside 0 to 3 yields null.
        return null;
    }

}
