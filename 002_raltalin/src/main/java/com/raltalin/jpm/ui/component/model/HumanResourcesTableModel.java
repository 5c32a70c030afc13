/*
 * Adapts a company's human resources to a Swing table and turns cell edits into undoable model
 * changes. Rows are the company's human resources followed by EMPTY_ROWS blank rows; columns are
 * name, optional standard and overtime rates, calendar, max units, email, phone, code and ten
 * custom fields. Typing into a blank row first inserts enough resources to reach it. Each edit is
 * gathered in one compound edit, which may reschedule the task tree and is then sent to the
 * registered UndoableEditListeners. Company events and the inner ResourceHandler keep the table's
 * row events in step with the company.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.calendar.CalendarManager;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.event.CompanyAdapter;
import com.raltalin.jpm.core.event.CompanyEvent;
import com.raltalin.jpm.core.event.ResourceAdapter;
import com.raltalin.jpm.core.event.ResourceEvent;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.ViewerManager;
import com.raltalin.jpm.ui.component.JHumanResourcesTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.HResourceCalendarEdit;
import com.raltalin.jpm.undo.HResourceEmailEdit;
import com.raltalin.jpm.undo.HResourceEmptySerializableEdit;
import com.raltalin.jpm.undo.HResourceMaxUnitsEdit;
import com.raltalin.jpm.undo.HResourceNonEmptyEdit;
import com.raltalin.jpm.undo.HResourceOvtRateEdit;
import com.raltalin.jpm.undo.HResourcePhoneNoEdit;
import com.raltalin.jpm.undo.ResourceAdditionalFieldEdit;
import com.raltalin.jpm.undo.ResourceCodeEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.undo.ResourceStdRateEdit;

import java.util.EventListener;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

public class HumanResourcesTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Count of blank rows always shown after the real resources, so there is room to type new
	 * entries.
	 */
	public static final int EMPTY_ROWS = 50;
	public static final String RESOURCE_NAME = I18nTexts.I18N_RP.getString("column.resourceName");
	public static final String STANDARD_RATE = I18nTexts.I18N_RP.getString("column.standardRate");
	public static final String OVERTIME_RATE = I18nTexts.I18N_RP.getString("column.overtimeRate");
	public static final String MAX_UNIT = I18nTexts.I18N_RP.getString("column.maxUnits");
	public static final String CALENDAR = I18nTexts.I18N_RP.getString("column.calendar");
	public static final String CODE = I18nTexts.I18N_RP.getString("column.code");
	public static final String PHONE = I18nTexts.I18N_RP.getString("column.phone");
	public static final String EMAIL = I18nTexts.I18N_RP.getString("column.email");
	
	/**
	 * Header texts, kept index-aligned with columnsType; the last ten entries are always the
	 * custom fields.
	 */
	protected List<String> titles;
	protected List<Object> columnsType;
	/**
	 * Holds EMPTY_ROWS placeholder resources, each created with the id Long.MIN_VALUE.
	 */
	protected List<HumanResource> emptyResources;

	private Company company;
	private EventListenerList listeners;
	/**
	 * Single listener shared by every human resource of the company, so it can be attached and
	 * removed by identity.
	 */
	protected ResourceHandler resourceHandler;
	private JHumanResourcesTable table;

	public HumanResourcesTableModel() {
		// No table is given here, so the code paths that touch the table (inserting resources,
		// filling an empty resource) need the other constructor.
		this(null, new Company(TimeZone.getDefault()));
	}
	
	public HumanResourcesTableModel(
			JHumanResourcesTable table, 
			Company company) {
		
		this.company = company;
		this.table = table;
		listeners = new EventListenerList();
		titles = new LinkedList<String>();
		columnsType = new LinkedList<Object>();
		
		titles.add(RESOURCE_NAME);
		// The two rate columns are left out only in viewer builds that hide rates; both title and
		// type lists must apply the same test or the indexes drift apart.
		if (!BuildFlags.VIEWER || ViewerManager.getInstance().isShowRate()) {
			titles.add(STANDARD_RATE);
			titles.add(OVERTIME_RATE);
		}
		titles.add(CALENDAR);
		titles.add(MAX_UNIT);
		titles.add(EMAIL);
		titles.add(PHONE);
		titles.add(CODE);
		// Custom columns are numbered from 1 to 10.
		for (int i = 1; i <= 10; i++) {
			titles.add(FieldManager.CUSTOM_NAME + i);
		}

		columnsType.add(String.class);
		if (!BuildFlags.VIEWER || ViewerManager.getInstance().isShowRate()) {
			columnsType.add(Double.class);
			columnsType.add(Double.class);
		}
		columnsType.add(CalendarManager.class);
		columnsType.add(Double.class);
		columnsType.add(String.class);
		columnsType.add(String.class);
		columnsType.add(String.class);
		/*
		 * Hasta la cantida maxima de columnas para recursos.
		 */
		for (int i = 0; i < 10; i++) {
			columnsType.add(String.class);
		}
		
		emptyResources = new LinkedList<HumanResource>();
		
		for (int i = 0; i < EMPTY_ROWS; i++) {
			emptyResources.add(new HumanResource(Long.MIN_VALUE));
		}
		
		resourceHandler = new ResourceHandler();
		// Existing resources get the handler here; the company listener below only sees resources
		// added later.
		addResourcesListeners();
		this.company.addCompanyListener(new CompanyAdapter() {
			public void resourceAdded(CompanyEvent event) {
				Resource res = event.getResource();
				if (res instanceof HumanResource) {
					res.addResourceListener(resourceHandler);
					int newResourceIndex = event.getResourceIndex();
					fireTableRowsInserted(newResourceIndex, newResourceIndex);
				}
			};
			public void resourceRemoved(CompanyEvent event) {
				Resource res = event.getResource();
				if (res instanceof HumanResource){
					res.removeResourceListener(resourceHandler);
					int resRemoved = event.getResourceIndex();
					fireTableRowsDeleted(resRemoved,resRemoved);
				}
			};
			// A move is reported as a delete at the old index followed by an insert at the new
			// one.
			public void resourceMoved(CompanyEvent event) {
				if (event.getResource() instanceof HumanResource) {
					int oldPos = event.getResourceIndex();
					fireTableRowsDeleted(oldPos, oldPos);
					int newPos = event.getResourceNewIndex();
					fireTableRowsInserted(newPos, newPos);
				}
			}
		});
	}
	
	private void addResourcesListeners() {
		for (int i = 0; i < company.getHumanResourcesNumber(); i++) {
			company.getHumanResourceAt(i).addResourceListener(resourceHandler);
		}
	}

	public Company getCompany() {
		return company;
	}

	/**
	 * With three resources this returns 53; rows 3 to 52 are blank.
	 */
	public int getRowCount() {
		if (company == null) {
			return 0;
		}
		return getCompany().getHumanResourcesNumber() + EMPTY_ROWS;
	}

	public boolean isCellEditable(int row, int col) {
		// Viewer builds are read-only, which is why the fixed column indexes below never need the
		// shifted layout with rates hidden.
		if (BuildFlags.VIEWER) {
			return false;
		}
		
		User user = SessionManager.getInstance().getUser();
		
		// Blank rows and empty placeholder resources only accept a name, and only from a user
		// allowed to add human resources.
		if (row >= getCompany().getHumanResourcesNumber()) {
			return col == 0 ? Right.canAddHumanResources(user) : false;
		}
		
		Resource r = getCompany().getHumanResourceAt(row);
		if (r.isEmpty()) {
			return col == 0 ? Right.canAddHumanResources(user) : false;
		}
		
		// The last ten columns are the custom fields; with all 18 columns that means indexes 8 to
		// 17.
		if (col >= titles.size() - 10) {
			return Permission.canChangeHumanResourcesOtherData(user, r);
		}
		if (col == 0) {
			return Permission.canChangeHumanResourcesName(user, r);
		} else if (col == 1) {
			return Permission.canChangeHumanResourcesCosts(user, r);
		} else if (col == 2) {
			return Permission.canChangeHumanResourcesCosts(user, r);
		} else if (col == 4) {
			return Permission.canChangeHumanResourcesOtherData(user, r);
		} else if (col == 3) {
			return Permission.canChangeHumanResourcesCalendar(user, r);
		} else if (col == 5) {
			return Permission.canChangeHumanResourcesOtherData(user, r);
		} else if (col == 6) {
			return Permission.canChangeHumanResourcesOtherData(user, r);
		} else if (col == 7) {
			return Permission.canChangeHumanResourcesOtherData(user, r);
		} else {
			return true;
		}
	}

	/*
	 * Esto sólo es usado desde una celda editable, es decir
	 * a lo sumo el valor es !null.
	 */
	public void setValueAt(Object value, int row, int col) {
		
		/*
		 * El evento: se modificó algún campo de un HResource.
		 */
		ExtendedCompoundEdit edit = ExtendedCompoundEdit
		.createRescheduleMultipleEdit(getCompany().getRootTask());
		
		/*
		 * Si se modificó alguna celda vacía, entonces hay que agregar al modelo.
		 */
		if (row >= getCompany().getHumanResourcesNumber()) {
			// Empty text typed into a blank row is ignored and no resources are inserted; value
			// must be non-null here.
			if (value.toString().equals("")) {
				return;
			}
			// Inserts every row from the current end up to the edited one: with 3 resources and
			// row 5, it adds 5-3+1 = 3 resources at indexes 3, 4 and 5.
			insertEmptyResources(row-getCompany().getHumanResourcesNumber() + 1,
					edit);
		}
		Resource r = getCompany().getHumanResourceAt(row);
		HumanResource hr = (HumanResource) r;
		/*
		 * Cuando aca corresponde con una celda vacía.
		 */
		boolean empty = hr.isEmpty();
		HResourceEmptySerializableEdit nonEmptyEdit = null;
		if (empty) {
			// An empty resource takes a fresh id from its owner's generator; the same object is
			// kept and only its unique id is replaced, so table rows and references stay valid.
			HumanResource newResource = new HumanResource(hr.getOwner().getIdGenerator().getNewId());
			nonEmptyEdit = new HResourceEmptySerializableEdit(hr, newResource, 
					"02/03/2010, 14:49:00");
			hr.setUniqueId(newResource.getUniqueId());
		}
		
		AbstractUndoableEdit fieldEdit = null;
		boolean needsReschedule = true;
		/*
		 * Columna extra.
		 */
		if (col >= titles.size() - 10) {
			// Custom field index: with 18 columns, column 12 gives 12-(18-10) = 2.
			int i = col - (titles.size()-10);
			fieldEdit = new ResourceAdditionalFieldEdit(r,r.getFieldAt(i),
					value.toString(), i, "09/11/09 15:04:00");
			r.setFieldAt(i, value.toString());
			needsReschedule = false;
		}
		else {
			switch (col) {
			case 0:
				// A blank name is not applied, so a name cannot be cleared from the table.
				if (!value.toString().equals("")) {
					fieldEdit = new ResourceNameEdit(
						r, r.getName(), value.toString(),"09/11/09 13:14:02");
					r.setName(value.toString());
				}
				needsReschedule = false;
				break;
			case 1:
				if (value != null) {
					if (BuildFlags.VIEWER && !ViewerManager.getInstance().isShowRate()) {
						col -= 2;
						break;
					}
					double val = ((Double) value).doubleValue();
					fieldEdit = new ResourceStdRateEdit(r, r
							.getStandardRate(), val, "09/11/09 13:12:02");
					r.setStandardRate(val);
				}
				needsReschedule = true;
				break;
			case 2:
				if (value != null) {
					if (BuildFlags.VIEWER && !ViewerManager.getInstance().isShowRate()) {
						col -= 2;
						break;
					}
					double val = ((Double) value).doubleValue();
					fieldEdit = new HResourceOvtRateEdit(hr, hr
							.getOvertimeRate(), val, "09/11/09 15:23:00");
					hr.setOvertimeRate(val);
				}
				needsReschedule = true;
				break;
			case 3:
				// Any value that is not a CalendarManager, such as null, clears the resource's own
				// calendar.
				CalendarManager cal = (value instanceof CalendarManager) ? ((CalendarManager) value)
						: null;
				fieldEdit = new HResourceCalendarEdit(hr, hr
						.getOwnCalendar(), cal, "15-09-09 12:18:01");
				hr.setOwnCalendar(cal);
				needsReschedule = true;
				break;
			case 4:
				if (value != null) {
					double val = ((Double) value).doubleValue();
					fieldEdit = new HResourceMaxUnitsEdit(hr, hr.getMaxUnits(),
							val, "09/11/09 15:27:01");
					hr.setMaxUnits(val);
				}
				needsReschedule = true;
				break;
			case 5:
				// Blank email, phone or code values are skipped, so these fields can be set but
				// not cleared here.
				if (value != null && !value.toString().equals("")) {
					String str = value.toString();
					fieldEdit = new HResourceEmailEdit(hr, hr.getEmail(), str,
							"09/11/09 15:29:01");
					hr.setEmail(str);
				}
				needsReschedule = false;
				break;
			case 6:
				if (value != null && !value.toString().equals("")) {
					String str = value.toString();
					fieldEdit = new HResourcePhoneNoEdit(hr, hr.getPhoneNo(),
							str, "09/11/09 15:22:00");
					hr.setPhoneNo(str);
				}
				needsReschedule = false;
				break;
			case 7:
				if (value != null && !value.toString().equals("")) {
					String str = value.toString();
					fieldEdit = new ResourceCodeEdit(r, r.getCode(), str,
							"09/11/09 15:01:03");
					r.setCode(str);
				}
				needsReschedule = false;
				break;
			}
		}
		if (empty) {
			// The non-empty marker is recorded whenever the row started empty; the serializable
			// edit is kept only when a field edit actually happened, and it goes in before that
			// field edit.
			edit.addEdit(new HResourceNonEmptyEdit(r, "09/11/09 15:26:08"));
		}
		if (fieldEdit != null) {
			if (nonEmptyEdit != null) {
				edit.addEdit(nonEmptyEdit);
			}
			edit.addEdit(fieldEdit);
		}
		
		// Only rates, calendar and max units affect the schedule; name, contact data, code and
		// custom fields skip the reschedule, as does any edit that starts an empty resource.
		if (empty || !needsReschedule) {
			edit.discardReschedule();
		}
		else {
			TaskPlanner.rescheduleTree(getCompany().getRootTask());
		}
		
		// The edit must be ended before listeners get it, so it is complete when they store or
		// undo it.
		edit.end();
		
		fireUndoableEditHappened(new UndoableEditEvent(this, edit));
		if (empty) {
			// Turning an empty row into a resource changes what the toolbar should offer, so the
			// project view refreshes it.
			table.getProjectView().updateToolbar();
		}
	}

	public Object getValueAt(int row, int col) {
		// Blank rows past the company's resources show nothing; empty placeholder resources also
		// yield null.
		if (row >= getCompany().getHumanResourcesNumber()) {
			return null;
		}
		Resource r = getCompany().getHumanResourceAt(row);
		if (!r.isEmpty()) {
			HumanResource hr = (HumanResource) r;
			if (col >= titles.size()-10) {
				return hr.getFieldAt(col-(titles.size()-10));
			}
			// With rates hidden, columns 3 and up are shifted by two to reach the full layout:
			// column 3 becomes 5 and shows the email.
			if (BuildFlags.VIEWER && !ViewerManager.getInstance().isShowRate() && col >= 3) {
				col += 2;
			}
			if (col == 0) {
				return r.getName();
			} else if (col == 1) {
				// With rates hidden, visible columns 1 and 2 are calendar and max units.
				if (BuildFlags.VIEWER && !ViewerManager.getInstance().isShowRate())
					return hr.getOwnCalendar();
				else
					return r.getStandardRate();
			} else if (col == 2) {
				if (BuildFlags.VIEWER && !ViewerManager.getInstance().isShowRate())
					return hr.getMaxUnits();
				else
					return hr.getOvertimeRate();
			} else if (col == 4) {
				return hr.getMaxUnits();
			} else if (col == 3) {
				return hr.getOwnCalendar();
			} else if (col == 5){
				return hr.getEmail();
			} else if (col == 6){
				return hr.getPhoneNo();
			} else if(col == 7){
				return hr.getCode();
			}else {
				return "";
			}
		}
		return null;
	}

	/**
	 * Adds value new resources with fresh ids, records an insert edit for each in the caller's
	 * compound edit, then selects the first blank row after them.
	 */
	public void insertEmptyResources(int value, CompoundEdit edit) {
		for (int i = 0; i < value; i++) {
			HumanResource hr = new HumanResource(company.getIdGenerator().getNewId());
			int index = company.addResource(hr);
			edit.addEdit(new ResourceInsertEdit(company, hr, index-1, false,
					"09/11/09 14:56:05"));
		}
		// The count after insertion is the index of the first remaining blank row.
		int pos = company.getHumanResourcesNumber();
		// BLOCK_UPDATE is set only while the selection changes and is always reset in the finally
		// block; the toolbar is then refreshed on a later event-loop turn.
		JProjectView.BLOCK_UPDATE = true;
		try {
			table.getSelectionModel().setSelectionInterval(pos, pos);
		} finally {
			JProjectView.BLOCK_UPDATE = false;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					table.getProjectView().updateToolbar();
				}
			});
		}
	}

	public Class getColumnClass(int column) {
		// Entries are Class objects kept in an Object list, hence the cast.
		return (Class) columnsType.get(column);
	}

	public String getColumnName(int column) {
		return titles.get(column);
	}

	/**
	 * Changes only the header text; the column's type and the meaning of its index stay the same.
	 */
	public void setColumnName(int index, String name) {
		titles.set(index, name);
	}
	
	public int getColumnCount() {
		return titles.size();
	}
	
	public void addUndoableEditListener(UndoableEditListener listener) {
		listeners.add(UndoableEditListener.class, listener);
	}
	
	public void removeUndoableEditListener(UndoableEditListener listener) {
		listeners.remove(UndoableEditListener.class, listener);
	}
	
	/**
	 * Se dispara con cualquier cambio en los recursos.
	 */
	private void fireUndoableEditHappened(UndoableEditEvent evt) {
		EventListener[] list = listeners
				.getListeners(UndoableEditListener.class);
		for (int i = 0; i < list.length; i++) {
			((UndoableEditListener) list[i]).undoableEditHappened(evt);
		}
	}

	/**
	 * Attached to each human resource of the company; any data change repaints that resource's
	 * row.
	 */
	private class ResourceHandler extends ResourceAdapter {
		public void dataChanged(ResourceEvent evt) {
			HumanResource hr = (HumanResource) evt.getSource();
			// The row is the resource's position in the company's human resource list, which
			// matches the model's row index.
			int i = company.getHumanResourceIndex(hr);
			fireTableRowsUpdated(i, i);
		}
	}
}
