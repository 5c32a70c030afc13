package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.MaterialResource;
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
import com.raltalin.jpm.ui.component.JMaterialResourcesTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.MResourceEmptySerializableEdit;
import com.raltalin.jpm.undo.MResourceMeasurementUnitEdit;
import com.raltalin.jpm.undo.MResourceNonEmptyEdit;
import com.raltalin.jpm.undo.ResourceAdditionalFieldEdit;
import com.raltalin.jpm.undo.ResourceCodeEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;
import com.raltalin.jpm.undo.ResourceStdRateEdit;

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

/**
 * This class provides data for the part of the GUI that deals with material
 * resource information.
 */
public class MaterialResourcesTableModel extends AbstractTableModel {

    /** Serial version id. */
    private static final long serialVersionUID = 1L;

    /** How many empty rows are displayed below the real data. */
    public static final int EMPTY_ROWS = 50;

    /** Title of the 'ResourceName' column. */
    public static final String RESOURCE_NAME =
            I18nTexts.I18N_RP.getString("column.resourceName");

    /** Title of the 'PricePerUnit' column. */
    public static final String PRICE_PER_UNIT =
            I18nTexts.I18N_RP.getString("column.pricePerUnit");

    /** Title of the 'MeasureUnit' column. */
    public static final String MEASURE_UNIT =
            I18nTexts.I18N_RP.getString("column.measureUnit");

    /** Title of the 'Code' column. */
    public static final String CODE =
            I18nTexts.I18N_RP.getString("column.code");

    /** A list containing all column names. */
    protected List<String> titles;

    /** A list containing the types (Double, String) of all table
     *  columns. */
    protected List<Object> columnsType;

    /** The data source for this model. */
    private Company data;

    /** This variable holds a reference to the event listeners list. */
    private EventListenerList listeners;

    /** Handler of the events for all notified resources. */
    protected ResourceHandler resourceHandler;
    
    private JMaterialResourcesTable table;

    /**
     * Instantiates a new material resources table model.
     */
    public MaterialResourcesTableModel() {
        // The no-argument form has no table, so insertEmptyResources and the toolbar refresh in
        // setValueAt would fail on a null table if they ran on this instance.
        this(null, new Company(TimeZone.getDefault()));
    }

    /**
     * Instantiates a new material resources table model on the base of the
     * existing data.
     *
     * @param table
     *            the table showing this model
     * @param data
     *            the data
     */
    public MaterialResourcesTableModel(JMaterialResourcesTable table, final Company data) {
        this.data = data;
        this.table = table;
        listeners = new EventListenerList();

        titles = new LinkedList<String>();
        columnsType = new LinkedList<Object>();

        // add standard fields
        titles.add(RESOURCE_NAME);
        titles.add(PRICE_PER_UNIT);
        titles.add(MEASURE_UNIT);
        titles.add(CODE);
        
        // Ten custom field columns always follow the four standard ones, so the custom block
        // starts at titles.size() - 10, which is 4 with the default layout.
        for (int i = 1; i <= 10; i++) {
            titles.add(FieldManager.CUSTOM_NAME + i);
        }

        // The column types must stay index-aligned with titles; getColumnClass reads the same
        // index from this list.
        columnsType.add(String.class);
        columnsType.add(Double.class);
        columnsType.add(String.class);
        columnsType.add(String.class);

        // the same for custom fields
        for (int i = 0; i < 10; i++) {
            columnsType.add(String.class);
        }

        resourceHandler = new ResourceHandler();
        addResourcesListeners();

        // Only material resources change this table. Listening on the company keeps row
        // notifications and the per-resource handler registration in step as resources come and
        // go.
        this.data.addCompanyListener(new CompanyAdapter() {
            public void resourceAdded(CompanyEvent event) {
                Resource r = event.getResource();
                if (r instanceof MaterialResource) {
                    r.addResourceListener(resourceHandler);
                    int idx = event.getResourceIndex();
                    // The company's resource index is used directly as the row index, so material
                    // resources are assumed to be numbered the same way the table rows are.
                    fireTableRowsInserted(idx, idx);
                }
            }

            public void resourceRemoved(CompanyEvent event) {
                Resource r = event.getResource();
                if (r instanceof MaterialResource) {
                    r.removeResourceListener(resourceHandler);
                    int idx = event.getResourceIndex();
                    fireTableRowsDeleted(idx, idx);
                }
            }

            public void resourceMoved(CompanyEvent event) {
                Resource r = event.getResource();
                if (r instanceof MaterialResource) {
                    int idx = event.getResourceIndex();
                    // A move is reported as a delete at the old index followed by an insert at the
                    // new one, which lets the table shift the rows in between.
                    fireTableRowsDeleted(idx, idx);
                    idx = event.getResourceNewIndex();
                    fireTableRowsInserted(idx, idx);
                }
            }
        });

    }

    /**
     * Adds the listeners to all resources.
     */
    private void addResourcesListeners() {
        // This covers resources that already exist when the model is built; later additions are
        // picked up by the company listener.
        for (int i = 0; i < data.getMaterialResourcesNumber(); i++) {
            data.getMaterialResourceAt(i).addResourceListener(resourceHandler);
        }
    }

    /**
     * Gets the data source for this model.
     *
     * @return the company
     */
    public Company getCompany() {
        return data;
    }

    public int getRowCount() {
        // the company hasn't been set yet
        if (data == null) {
            return 0;
        }

        // return number of resources, plus a fixed number of blank rows
        return getCompany().getMaterialResourcesNumber() + EMPTY_ROWS;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (BuildFlags.VIEWER) {
            return false;
        }

        User user = SessionManager.getInstance().getUser();

        // if resource is not to be found, break up now
        if (rowIndex >= getCompany().getMaterialResourcesNumber()) {
            // we let editing only in the first column, if the user has enough rights
            if (columnIndex == 0) {
                return Right.canAddMaterialResources(user);
            } else {
                return false;
            }
        }

        Resource r = getCompany().getMaterialResourceAt(rowIndex);

        // empty means that this is an empty row at the end of table
        if (r.isEmpty()) {
            // we let editing only in the first column, if the user has enough rights
            if (columnIndex == 0) {
                return Right.canAddMaterialResources(user);
            } else {
                return false;
            }
        } else if (columnIndex >= (titles.size() - 10)) {
            // the only user who can change additional values
            // is the user who have right on editing resources info
            return Permission.canChangeMaterialResourcesOtherData(user, r);
        } else if (columnIndex == 0) {
            return Permission.canChangeMaterialResourcesName(user, r);
        } else if (columnIndex == 1) {
            return Permission.canChangeMaterialResourcesCosts(user, r);
        } else if (columnIndex == 2) {
            return Permission.canChangeMaterialResourcesOtherData(user, r);
        } else if (columnIndex == 3) {
            return Permission.canChangeMaterialResourcesOtherData(user, r);
        } else {
            return true;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // all empty rows return null values for all columns
        if (rowIndex >= getCompany().getMaterialResourcesNumber()) {
            return null;
        }

        MaterialResource r = getCompany().getMaterialResourceAt(rowIndex);
        if (!r.isEmpty()) {
            if (columnIndex >= (titles.size() - 10)) {
                return r.getFieldAt(columnIndex
                        - (titles.size() - 10));
            } else if (columnIndex == 0) {
                return r.getName();
            } else if (columnIndex == 1) {
                return r.getStandardRate();
            } else if (columnIndex == 2) {
                return r.getMeasurementUnit();
            } else if (columnIndex == 3) {
                return r.getCode();
            } else {
                return "";
            }
        }

        return null;
    }
    
    /**
     * This appends blankRows new resources, each recorded as an insert in the given compound edit
     * so one undo removes them all. It then selects the row just past the last resource while
     * toolbar updates are blocked.
     */
    public void insertEmptyResources(int blankRows, CompoundEdit edit) {
        for (int i = 0; i < blankRows; i++) {
            MaterialResource vr = new MaterialResource(data.getIdGenerator().getNewId());
            int pos = data.addResource(vr);
            // addResource appears to return a position one past the new resource's index, which is
            // why the edit records pos - 1.
            edit.addEdit(new ResourceInsertEdit(data, vr, pos - 1, false, "09/11/09 14:56:05"));
        }
        final int row = data.getMaterialResourcesNumber();
        // The flag is reset in finally so that an exception during selection cannot leave view
        // updates blocked. The toolbar refresh is deferred until after the selection events have
        // run.
        JProjectView.BLOCK_UPDATE = true;
        try {
            table.getSelectionModel().setSelectionInterval(row, row);
        } finally {
            JProjectView.BLOCK_UPDATE = false;
            // recalc buttons enabling
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    table.getProjectView().updateToolbar();
                }
            });
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        boolean reschedule = false;
        boolean full;
        MResourceEmptySerializableEdit emptyEdit = null;
        AbstractUndoableEdit aue = null;
        ExtendedCompoundEdit edit = ExtendedCompoundEdit.createRescheduleMultipleEdit(getCompany().getRootTask());

        // Typing into a blank row below the data first fills the gap with empty resources. For
        // example, with 3 resources and rowIndex 5, it inserts 3, so that index 5 exists. An empty
        // string here changes nothing.
        if (rowIndex >= getCompany().getMaterialResourcesNumber()) {
            if (value.toString().equals("")) {
                return;
            }
            insertEmptyResources(rowIndex - getCompany().getMaterialResourcesNumber() + 1, edit);
        }

        MaterialResource r = getCompany().getMaterialResourceAt(rowIndex);
        if (r.isEmpty()) {
            full = false;
            // When an empty resource gets its first value, it receives a fresh id. The swap is
            // recorded so that undo can restore the previous id.
            MaterialResource nd = new MaterialResource(r.getOwner().getIdGenerator().getNewId());
            emptyEdit = new MResourceEmptySerializableEdit(r, nd, "02/03/2010, 14:51:00");
            r.setUniqueId(nd.getUniqueId());
        } else {
            full = true;
        }

        if (columnIndex >= (titles.size() - 10)) {
            int pos = columnIndex
                    - (titles.size() - 10);
            aue = new ResourceAdditionalFieldEdit(r, r.getFieldAt(pos),
                    value.toString(), pos, "09/11/09 15:04:01");
            // Custom fields are written even when the value is an empty string; the standard
            // columns below skip empty names and codes.
            r.setFieldAt(pos, value.toString());
        } else {
            switch (columnIndex) {
                case 0:
                    if (!value.toString().equals("")) {
                        aue = new ResourceNameEdit(r, r.getName(),
                                value.toString(), "09/11/09 13:14:05");
                        r.setName(value.toString());
                    }
                    break;
                case 1:
                    if (value != null) {
                        // This relies on the column class being Double, so the editor is expected
                        // to pass a Double here.
                        double cpu = (Double)value;
                        aue = new ResourceStdRateEdit(r, r.getStandardRate(),
                                cpu, "09/11/09 13:12:03");
                        r.setStandardRate(cpu);
                        reschedule = true;
                    }
                    break;
                case 2:
                    if (value != null) {
                        String measureUnit = value.toString();
                        aue = new MResourceMeasurementUnitEdit(r,
                                r.getMeasurementUnit(), measureUnit, "09/11/09 15:13:00");
                        r.setMeasurementUnit(measureUnit);
                    }
                    break;
                case 3:
                    if (value != null && !value.toString().equals("")) {
                        aue = new ResourceCodeEdit(r, r.getCode(), value.toString(), "09/11/09 15:01:04");
                        r.setCode(value.toString());
                    }
                    break;
                default:
                    break;
            }
        }

        if (!full) {
            // This edit marks the resource as no longer empty. It is added before the value
            // change, so undo runs the value change first and the non-empty mark after it.
            edit.addEdit(new MResourceNonEmptyEdit(r, "15/02/10 14:40:08"));
        }

        if (aue != null) {
            // The id-swap edit is recorded only when a value was actually set, but the id itself
            // has already been changed above.
            if (emptyEdit != null) {
                edit.addEdit(emptyEdit);
            }
            edit.addEdit(aue);
        }

        // Only a cost change on a resource that was already filled in triggers a reschedule.
        // Otherwise the reschedule part of the compound edit is dropped.
        if (reschedule && full) {
            // recalculate all tasks
            TaskPlanner.rescheduleTree(getCompany().getRootTask());
        } else {
            edit.discardReschedule();
        }
        edit.end();
        // The edit is sent to listeners even when it holds no changes.
        fireUndoableEditHappened(new UndoableEditEvent(this, edit));
        
        if (!full) {
            // A resource that just became non-empty can change which toolbar actions apply.
            table.getProjectView().updateToolbar();
        }
    }

    public Class getColumnClass(int columnIndex) {
        return (Class) columnsType.get(columnIndex);
    }

    public String getColumnName(int column) {
        return (String) titles.get(column);
    }

    /**
     * Sets the column name for specified column if user has changed
     * standard column name.
     *
     * @param column
     *            the column number
     * @param name
     *            the new column name
     */
    public void setColumnName(int column, String name) {
        // Only the displayed title changes; the column positions and types stay the same.
        titles.set(column, name);
    }

    public int getColumnCount() {
        return titles.size();
    }

    /**
     * Adds the undoable edit listener to the model.
     *
     * @param listener the listener to be added
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        listeners.add(UndoableEditListener.class, listener);
    }

    /**
     * Removes the undoable edit listener from the model.
     *
     * @param listener the listener to be removed
     */
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listeners.remove(UndoableEditListener.class, listener);
    }

    /**
     * Notifies of the given event all listeners which are registered.
     *
     * @param event the event to distribute
     */
    private void fireUndoableEditHappened(UndoableEditEvent event) {
        Object[] listenerList = listeners.getListeners(UndoableEditListener.class);
        for (int i = 0; i < listenerList.length; i++) {
            UndoableEditListener listener = (UndoableEditListener) listenerList[i];
            listener.undoableEditHappened(event);
        }
    }

    /**
     * Dispatch events about data changing.
     */
    private class ResourceHandler extends ResourceAdapter {
        public void dataChanged(ResourceEvent event) {
            MaterialResource r = (MaterialResource) event.getSource();
            // A change event for a resource no longer held by the company would give an index that
            // is not a valid row.
            int idx = data.getMaterialResourceIndex(r);
            fireTableRowsUpdated(idx, idx);
        }
    }
}
