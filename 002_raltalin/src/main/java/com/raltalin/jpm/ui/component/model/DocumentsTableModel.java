/*
 * Read-only Swing table model that shows a list of documents as one column of names with a
 * localized header. Each row index maps straight onto the backing list, and each column index
 * selects its entry in the parallel name and type lists.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.common.gwt.document.Document;
import com.raltalin.jpm.i18n.I18nTexts;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DocumentsTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed at one column, which must stay in step with the single entry added to each of
	 * columnsType and columnNames.
	 */
	private int colsNo = 1;
	private List<String> columnNames;
	private List<Object> columnsType;
	private List<Document> documents;

	public DocumentsTableModel() {
		this(new LinkedList<Document>());
	}

	public DocumentsTableModel(List<Document> documents) {
		// The given list is kept as is rather than copied, and getDocuments hands back that same
		// reference.
		this.documents = documents;

		columnsType = new LinkedList<Object>();
		columnsType.add(String.class);

		columnNames = new LinkedList<String>();
		columnNames.add(I18nTexts.I18N_RP.getString("document"));
	}

	public int getRowCount() {
		return documents.size();
	}

	public int getColumnCount() {
		return colsNo;
	}

	public List<Document> getDocuments() {
		return documents;
	}

	public Document getDocument(int rowIndex) {
		return documents.get(rowIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Document doc = documents.get(rowIndex);
		if (columnIndex == 0) {
			return doc.getName();
		} else {
			return null;
		}
	}

	public Class getColumnClass(int columnIndex) {
		// Entries are stored as Object, so each one is cast back to Class here.
		return (Class) columnsType.get(columnIndex);
	}

	public String getColumnName(int columnIndex) {
		return columnNames.get(columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
