/*
 * Presents a company's team as a read-only tree table. The company root lists its human resources
 * first, then filler rows taken from the inherited emptyTasks list, and each resource lists its
 * non-milestone assignments. getChild, getChildCount and getIndexOfChild share this index layout,
 * so a change to one must be matched in the others. The single column is built by createColumns
 * during construction, and its cells hold the resource or assignment node itself.
 */
package com.raltalin.jpm.ui.treetablechart.model;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.treetablechart.JTreeTable;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class TeamTreeTableModel extends ChartTreeTableModel {
	
	public static final String NAME = "Resource Name";
	
	private Company data;

	/** The column titles in the user's language, the untranslated ones and the column ids. */
	private List<String> i18nTitles = new LinkedList<String>();
	private List<String> baseTitles = new LinkedList<String>();
	private List<String> identifiers = new LinkedList<String>();

	public TeamTreeTableModel() {
		// With no tree table, the model is rooted at an empty company on the default time zone, so
		// the columns are still built.
		this(null, new Company(TimeZone.getDefault()));
	}

	public TeamTreeTableModel(JTreeTable treeTable, Company root) {
		super(treeTable, root);
		data = root;
		createColumns();
	}

	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	/**
	 * Only column 0 has content: resource and assignment rows return the node itself, other
	 * columns return an empty string, and company or task nodes return null.
	 */
	public Object getValueAt(Object node, int column) {
		if (node instanceof Company) {
			return null;
		}
		if (node instanceof Task) {
			return null;
		}
		if (node instanceof Resource) {
			Resource resource = (Resource) node;
			switch (column) {
			case 0:
				return resource;
			}
		} else if (node instanceof Assignment) {
			Assignment assignment = (Assignment) node;
			switch (column) {
			case 0:
				return assignment;
			}
		}
		return "";
	}

	public void setValueAt(Object aValue, Object node, int column) {
	}

	/**
	 * The model adds no listener to its root.
	 */
	public void removeRootListeners() {
	}

	public List<String> getIdentifiers() {
		return identifiers;
	}

	public List<String> getI18nTitles() {
		return i18nTitles;
	}

	public Object getChild(Object parent, int index) {
		if (parent instanceof Company) {
			// Indexes at or past the resource count fall into the filler rows; with 3 resources,
			// index 5 returns emptyTasks.get(2).
			if (index >= ((Company) parent).getHumanResourcesNumber()) {
				return emptyTasks.get(index
						- ((Company) parent).getHumanResourcesNumber());
			}
			return ((Company) parent).getHumanResourceAt(index);
		} else if (parent instanceof Resource) {
			Resource parentResrc = (Resource) parent;
			return parentResrc.getNonMilestoneAssignmentAt(index);
		} else {
			return null;
		}
	}

	public int getChildCount(Object parent) {
		if (parent instanceof Company) {
			// Fifty filler rows follow the resources, matching the offset used in getChild and
			// getIndexOfChild.
			return ((Company) parent).getHumanResourcesNumber() + 50;
		} else if (parent instanceof Resource) {
			return ((Resource) parent).getNonMilestoneAssignmentNumber();
		} else {
			return 0;
		}
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof Company) {
			// Filler rows are checked first, since the cast to Resource below would throw for a
			// child of any other type.
			int index = emptyTasks.indexOf(child);
			if (index != -1) {
				return ((Company) parent).getHumanResourcesNumber()
						+ index;
			}
			return ((Company) parent).getHumanResourceIndex((Resource) child);
		} else if (parent instanceof Resource) {
			return ((Resource) parent).getNonMilestoneAssignmentIndex((Assignment) child);
		} else {
			return 0;
		}
	}

	public boolean isLeaf(Object node) {
		// Filler rows never expand, whatever their type.
		int index = emptyTasks.indexOf(node);
		if (index != -1) {
			return true;
		}
		if (node instanceof Company) {
			return false;
		}
		if (node instanceof Resource) {
			Resource resource = (Resource) node;
			return resource.getNonMilestoneAssignmentNumber() == 0;
		}
		return true;
	}

	protected void createColumns() {
		i18nTitles.add(I18nTexts.I18N_RP.getString("column.resourceSheetName"));
		baseTitles.add(NAME);
		titles = new LinkedList<String>(baseTitles);
		identifiers.add(NAME);
		columnsType.add(Object.class);
	}
}
