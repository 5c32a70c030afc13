package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.ResourceAllFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.JResourcesTable;
import com.raltalin.jpm.ui.component.model.comparator.ItemWhichCanBeEmpty;
import com.raltalin.util.EventListenerList;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.CompoundEdit;

/**
 * Abstract class for the model of a resource table
 */
public abstract class ResourcesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty rows
	 */
	public static final int EMPTY_ROWS = 50;

	/**
	 * Name column title
	 */
	public static final String RESOURCE_NAME = I18nTexts.I18N_RP
			.getString("column.resourceName");

	/**
	 * Default rate column title
	 */
	public static final String DEFAULT_RATE = I18nTexts.I18N_RP
			.getString("column.resourceRate");

	/**
	 * Code column title
	 */
	public static final String CODE = I18nTexts.I18N_RP
			.getString("column.code");

	/**
	 * Accrual column title
	 */
	public static final String ACCRUAL = I18nTexts.I18N_RP
			.getString("column.accrual");

	/**
	 * Titles for the columns
	 */
	protected List<String> titles;

	/**
	 * Types of the columns
	 */
	protected List<Object> columnsType;

	/**
	 * Empty resources used to create the empty rows for the table
	 */
	protected List<Resource> emptyResources;

	/**
	 * Reference to the company data
	 */
	protected Company data;

	/**
	 * Resources to display
	 */
	protected List<Resource> resources;

	/**
	 * Listeners of the model
	 */
	protected EventListenerList listeners;

	// Listeners
	/**
	 * Listener for changes in resources
	 */
	protected ResourceHandler resourceHandler;

	/**
	 * Listener for changes in company
	 */
	protected CompanyHandler companyHandler;

	/**
	 * Resources table
	 */
	protected JResourcesTable table;

	/**
	 * Filter to apply
	 */
	protected Filter filter;

	/**
	 * With no table, a company in the default time zone and a filter that keeps all resources.
	 */
	public ResourcesTableModel() {
		this(null, new Company(TimeZone.getDefault()), new ResourceAllFilter());
	}

	/**
	 * Constructor for Resources Table Model
	 * 
	 * @param table
	 *            table
	 * @param company
	 *            model of the project
	 * @param filter
	 *            filter to apply
	 */
	public ResourcesTableModel(JResourcesTable table, Company company,
			Filter filter) {
		this.data = company;
		this.table = table;
		this.filter = filter;
		// Resources are computed before the listeners are attached, so handlers never see a null
		// list.
		this.resources = computeResources();
		listeners = new EventListenerList();
		titles = new LinkedList<String>();
		columnsType = new LinkedList<Object>();
		// Subclasses fill titles and columnsType here, so both lists must exist before this call.
		createColumns();
		resourceHandler = new ResourceHandler();
		companyHandler = new CompanyHandler();
		addListeners();
	}

	/**
	 * Get resources
	 * 
	 * @return resources
	 */
	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * Return the type of resources captured
	 * 
	 * @return type of resources captured
	 */
	protected abstract Class getType();

	/**
	 * Create columns
	 */
	protected abstract void createColumns();

	/**
	 * Compute resources that are displayed
	 * 
	 * @return resources that are displayed
	 */
	protected abstract List<Resource> computeResources();

	/**
	 * Add listeners to the model
	 */
	private void addListeners() {
		// add listeners to the resources
		for (Resource resource : data.getResources())
			if (getType().isInstance(resource))
				resource.addResourceListener(resourceHandler);
		// add listener to the company
		data.addCompanyListener(companyHandler);
	}

	/**
	 * Remove listeners from the model
	 */
	public void removeListeners() {
		// Detaching mirrors addListeners, using the same type check so the same resources are
		// released.
		data.removeCompanyListener(companyHandler);
		// remove listeners to the resources
		for (Resource resource : data.getResources())
			if (getType().isInstance(resource))
				resource.removeResourceListener(resourceHandler);
	}

	@Override
	public int getRowCount() {
		if (data == null)
			return 0;
		int rowCount = resources.size();
		return rowCount + EMPTY_ROWS;
	}

	@Override
	public abstract boolean isCellEditable(int rowIndex, int columnIndex);

	@Override
	public abstract void setValueAt(Object aValue, int rowIndex, int columnIndex);

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getItemAt(rowIndex, columnIndex);
	}

	/**
	 * Get item at specified row and column
	 * 
	 * @param rowIndex
	 *            row index
	 * @param columnIndex
	 *            column index
	 * 
	 * @return an ItemWhichCanBeEmpty object
	 */
	protected abstract ItemWhichCanBeEmpty getItemAt(int rowIndex,
			int columnIndex);

	/**
	 * Insert empty rows
	 * 
	 * @param rowIndex
	 *            row index
	 * @param compoundEdit
	 *            compound edit
	 */
	public abstract void insertEmptyResources(int rowIndex,
			CompoundEdit compoundEdit);

	@Override
	public Class getColumnClass(int columnIndex) {
		return (Class) columnsType.get(columnIndex);
	}

	@Override
	public String getColumnName(int column) {
		return titles.get(column);
	}

	/**
	 * Set column name
	 * 
	 * @param column
	 *            column index
	 * @param name
	 *            column name
	 */
	public void setColumnName(int column, String name) {
		titles.set(column, name);
	}

	@Override
	public int getColumnCount() {
		return titles.size();
	}

	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}

	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}

	protected void fireUndoableEditHappened(UndoableEditEvent event) {
		EventListener[] list = listeners.getListeners(UndoableEditListener.class);
		for (EventListener listener : list) {
			((UndoableEditListener) listener).undoableEditHappened(event);
		}
	}

	private class CompanyHandler extends CompanyAdapter {
		@Override
		public void resourceAdded(CompanyEvent event) {
			Resource resource = event.getResource();
			if (getType().isInstance(resource)) {
				resource.addResourceListener(resourceHandler);
				// A filtered-out resource is still listened to, so a later assignment change can
				// bring it into view, but no row is inserted now.
				if (!filter.filter(resource)) {
					// recompute resources
					resources = computeResources();
					int index = resources.indexOf(resource);
					fireTableRowsInserted(index, index);
				}
			}
		}

		@Override
		public void resourceRemoved(CompanyEvent event) {
			Resource resource = event.getResource();
			if (getType().isInstance(resource)) {
				resource.removeResourceListener(resourceHandler);
				// The old index is taken before recomputing, because afterwards the resource is no
				// longer in the list.
				int index = resources.indexOf(resource);
				// recompute resources
				resources = computeResources();
				if (index != -1)
					fireTableRowsDeleted(index, index);
			}
		}

		@Override
		public void resourceMoved(CompanyEvent event) {
			Resource resource = event.getResource();
			if (getType().isInstance(resource)) {
				if (resources.contains(resource)) {
					// A move is shown as a delete at the old position followed by an insert at the
					// new one, and applies only to resources already displayed.
					int oldIndex = resources.indexOf(resource);
					fireTableRowsDeleted(oldIndex, oldIndex);
					resources = computeResources();
					int newIndex = resources.indexOf(resource);
					fireTableRowsInserted(newIndex, newIndex);
				}
			}
		}
	}

	private class ResourceHandler extends ResourceAdapter {
		@Override
		public void dataChanged(ResourceEvent event) {
			Resource resource = (Resource) event.getSource();
			if (resources.contains(resource)) {
				int index = resources.indexOf(resource);
				fireTableRowsUpdated(index, index);
			}
		}

		@Override
		public void assignmentAdded(ResourceEvent event) {
			Resource resource = (Resource) event.getSource();
			// A resource that gains an assignment may now pass the filter; rows are inserted only
			// if recomputing actually includes it.
			if (!resources.contains(resource)) {
				// recompute resources
				resources = computeResources();
				List<Company> list = new LinkedList<Company>();
				list.add(data);
				int index = resources.indexOf(resource);
				if (index != -1)
					fireTableRowsInserted(index, index);
			}
		}

		@Override
		public void assignmentRemoved(ResourceEvent event) {
			Resource resource = (Resource) event.getSource();
			// Removal here changes the list in place rather than recomputing, and applies only
			// when the filter now rejects the resource.
			if (resources.contains(resource) && filter.filter(resource)) {
				int index = resources.indexOf(resource);
				resources.remove(resource);
				fireTableRowsDeleted(index, index);
			}
		}
	}
}
