/*
 * Table model for cost resources that defines a name, code, accrual and ten custom-field columns,
 * builds its rows from the company's cost resources according to the active filter, and maps cells
 * to and from resource properties. Rows past the end of the list, and resources marked empty, act
 * as blank entry rows whose only editable cell is the name. Editing goes through setValueAt, which
 * turns a blank row into a real resource with a fresh id, applies the change, and records every
 * step in one compound undoable edit that is fired to undo listeners.
 */
package com.raltalin.jpm.ui.component.model;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Accrual;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.CostResource;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.SessionManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.TaskPlanner;
import com.raltalin.jpm.core.field.FieldManager;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.ResourceAllFilter;
import com.raltalin.jpm.filter.ResourceCurrentProjectFilter;
import com.raltalin.jpm.ui.component.JCostResourcesTable;
import com.raltalin.jpm.ui.component.JProjectView;
import com.raltalin.jpm.ui.component.model.comparator.ItemWhichCanBeEmpty;
import com.raltalin.jpm.undo.CResourceNonEmptyEdit;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.ResourceAccrualEdit;
import com.raltalin.jpm.undo.ResourceAdditionalFieldEdit;
import com.raltalin.jpm.undo.ResourceCodeEdit;
import com.raltalin.jpm.undo.ResourceDeleteEdit;
import com.raltalin.jpm.undo.ResourceInsertEdit;
import com.raltalin.jpm.undo.ResourceNameEdit;

import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

public class CostResourcesTableModel extends ResourcesTableModel
{
  private static final long serialVersionUID = 1L;

  public CostResourcesTableModel()
  {
    super ();
  }

  public CostResourcesTableModel(JCostResourcesTable table, Company data, Filter filter)
  {
    super (table, data, filter);
  }

  @Override
  protected Class getType()
  {
    return CostResource.class;
  }

  @Override
  protected void createColumns()
  {
    // resource name
    titles.add(RESOURCE_NAME);

    // resource code
    titles.add(CODE);

    // ressource accrual
    titles.add(ACCRUAL);

    // resource custom field
    for (int i = 1; i <= 10; i++)
    {
      titles.add(FieldManager.CUSTOM_NAME + i);
    }

    // set column type
    columnsType.add(ItemWhichCanBeEmpty.class); // name
    columnsType.add(ItemWhichCanBeEmpty.class); // code
    columnsType.add(ItemWhichCanBeEmpty.class); // accrual

    // custom fields
    for (int i = 0; i < 10; i++)
    {
      columnsType.add(ItemWhichCanBeEmpty.class);
    }

    // Fifty placeholder cost resources, each with id Long.MIN_VALUE, are kept in the inherited
    // emptyResources list.
    this.emptyResources = new LinkedList<Resource> ();
    for (int i = 0; i < 50; ++i)
    {
      this.emptyResources.add(new CostResource(Long.MIN_VALUE));
    }

  }

  @Override
  protected List<Resource> computeResources()
  {
    List<Resource> resources = new LinkedList<Resource> ();

    // A filter other than these two leaves the list empty, so the table then shows no resource
    // rows.
    if (filter instanceof ResourceAllFilter)
    {
      resources.addAll(data.getCostResources());
    }
    else if (filter instanceof ResourceCurrentProjectFilter)
    {
      final Task currentProject = data.getCurrentTask();

      // take only resources assigned to the current project
      for (final Resource r : data.getCostResources())
      {
        // Only resources assigned to the current task pass, and TaskPlanner makes that check.
        if (TaskPlanner.isResourceAssigned(r, currentProject))
        {
          resources.add(r);
        }
      }
    }

    return resources;

  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // Viewer builds make every cell read-only before any user or permission lookup.
    if (BuildFlags.VIEWER)
    {
      return false;
    }
    User user = SessionManager.getInstance().getUser();
    Resource resource = null;

    // Rows beyond the resource list are blank entry rows, and typing a name there creates
    // resources, so the name cell needs the right to add cost resources.
    if (rowIndex >= this.resources.size ())
    { // this is empty field
      if (columnIndex == 0)
      {
        return Right.canAddCostResources(user);
      }
      else
      {
        return false;
      }
    }
    else
    {
      resource = this.resources.get(rowIndex);
    }

    if (resource.isEmpty())
    {
      // only first columns is editable
      if (columnIndex == 0)
        return Right.canAddCostResources(user);
      else
        return false;
    }

    // The last ten columns are custom fields and share the other-data permission with the code and
    // accrual columns, while the name column has its own permission.
    if (columnIndex >= titles.size () - 10)
    {
      return Permission.canChangeCostResourcesOtherData(user, resource);
    }
    else if (columnIndex == 0)
    {
      return Permission.canChangeCostResourcesName(user, resource);
    }
    else if (columnIndex == 1)
    {
      return Permission.canChangeCostResourcesOtherData(user, resource);
    }
    else
    {
      // Only the accrual column reaches this branch and follows the other data permission.
      return Permission.canChangeCostResourcesOtherData(user, resource);
    }

  }

  /**
   * Shared placeholder wrapped by emptyItem, which is returned for every cell below the resource
   * list, so those cells show an empty string.
   */
  private final static CostResource emptyHr = new CostResource(Long.MIN_VALUE);
  private final static ItemWhichCanBeEmpty emptyItem = new ItemWhichCanBeEmpty(
                                                                     emptyHr, "");

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return getItemAt(rowIndex, columnIndex);
  }

  @Override
  protected ItemWhichCanBeEmpty getItemAt(int rowIndex, int columnIndex)
  {
    if (rowIndex >= this.resources.size ())
    { // this is empty field
      return emptyItem;
    }

    Resource resource = this.resources.get(rowIndex);

    // Custom columns map to field indexes by subtracting the number of leading columns: with 13
    // titles, column 5 gives field 5 - (13 - 10) = 2.
    if (columnIndex >= titles.size () - 10)
    {
      return new ItemWhichCanBeEmpty(
          resource,
          resource.getFieldAt(columnIndex
                              - (titles.size () - 10)));
    }
    else
    {
      switch (columnIndex)
      {
        case 0:
          return new ItemWhichCanBeEmpty(resource, resource.getName());
        case 1:
          return new ItemWhichCanBeEmpty(resource, resource.getCode());
        case 2:
          return new ItemWhichCanBeEmpty(resource, resource.getAccrual());
      }
      // A column index that matches no case yields a blank item bound to the resource.
      return new ItemWhichCanBeEmpty(resource, "");
    }
  }

  @Override
  public void insertEmptyResources(int rowCount, CompoundEdit compoundEdit)
  {

    // Each new resource gets a fresh id and is added to the company, and its insert edit records
    // the returned position minus one and joins the caller's compound edit, which the caller must
    // end.
    for (int i = 0; i < rowCount; i++)
    {
      CostResource mr = new CostResource(data.getIdGenerator().getNewId());
      int pos = data.addResource(mr);

      ResourceInsertEdit insertEmptyResourcesEdit = new ResourceInsertEdit(data, mr,
                                                                       pos - 1, false,
                                                                       "15/05/12 14:56:05");
      compoundEdit.addEdit(insertEmptyResourcesEdit);
    }

    int newSelectionIndex = resources.size ();
    // BLOCK_UPDATE is raised while the selection moves to index resources.size() and is cleared in
    // finally, so an exception cannot leave it set; the toolbar refresh is queued on the event
    // thread to run after the current event.
    JProjectView.BLOCK_UPDATE = true;
    try
    {
      table.getSelectionModel().setSelectionInterval(newSelectionIndex,
                                                 newSelectionIndex);
    }
    finally
    {
      JProjectView.BLOCK_UPDATE = false;
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run()
        {
          table.getProjectView().updateToolbar();
        }
      });
    }
  }
  
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex)
  {

    // Function is called on editing end.
    // If the cost resource was empty, it is replaced by a newly
    // created resource with a fresh id.
    ExtendedCompoundEdit compoundEdit = ExtendedCompoundEdit.createRescheduleMultipleEdit(data.getRootTask());

    // Editing a row past the list first inserts enough resources to reach it: with 3 resources and
    // row 5, 5 - 3 + 1 = 3 are inserted.
    if (rowIndex >= this.resources.size ())
    {
      // Leaving a blank row with empty text changes nothing and fires no edit.
      if (aValue.toString().equals(""))
        return;
      // This is empty row. We are inserting one resource.
      insertEmptyResources(rowIndex - this.resources.size () + 1 , compoundEdit);
    }

    Resource resource = this.resources.get(rowIndex);
    boolean wasEmpty = false;

    // A resource marked empty is swapped for a new cost resource with a fresh id from its owner;
    // the new one is inserted at the same row before the old one is removed, and both steps are
    // recorded in the compound edit.
    if (resource.isEmpty())
    {
      wasEmpty = true;

      // replace empty resource
      CostResource newResource = new CostResource(
          resource.getOwner().getIdGenerator().getNewId());
      data.addResource(rowIndex, newResource);

      ResourceInsertEdit insertEmptyResourcesEdit = new ResourceInsertEdit(data,
                                                                       newResource,
                                                                       rowIndex, false,
                                                                       "09/11/13 13:56:05");
      compoundEdit.addEdit(insertEmptyResourcesEdit);

      data.removeResource(resource);

      ResourceDeleteEdit deleteEmptyResourceEdit = new ResourceDeleteEdit(data,
                                                                          resource,
                                                                          rowIndex, 
                                                                          "09/11/13 13:07:05");
      compoundEdit.addEdit(deleteEmptyResourceEdit);

      // continue with the new resource
      resource = newResource;
    }

    AbstractUndoableEdit edit = null;
    boolean changeRequiresReschedule = false;

    if (columnIndex >= titles.size () - 10)
    {
      final int fieldIndex = columnIndex - (titles.size () - 10);
      // The old field value is read into the edit before setFieldAt overwrites it, and every
      // branch below keeps that same order.
      edit = new ResourceAdditionalFieldEdit(resource, resource.getFieldAt(fieldIndex),
                                          aValue.toString(), fieldIndex, "09/11/09 15:04:01");
      resource.setFieldAt(fieldIndex, aValue.toString());
    }
    else
    {

      switch (columnIndex)
      {
        case 0:
          // Empty text is ignored for name and code, so these cannot be cleared through the table;
          // edit then stays null and only the insert steps, if any, are recorded.
          if (!aValue.toString().equals(""))
          {
            edit = new ResourceNameEdit(resource, resource.getName(),
                                      aValue.toString(), "09/11/09 13:14:05");
            resource.setName(aValue.toString());
          }
          break;

        case 1:
          if (aValue != null && !aValue.toString().equals(""))
          {
            final String code = aValue.toString();
            edit = new ResourceCodeEdit(resource, resource.getCode(), code,
                                     "09/11/09 15:01:04");
            resource.setCode(code);
            
          }
          break;

        case 2:
          if (aValue != null)
          {
            // The accrual cell delivers an Accrual object rather than text, so the value is cast
            // instead of converted.
            Accrual resAccrual = (Accrual) aValue;
            edit = new ResourceAccrualEdit(resource, resource.getAccrual(),
                                         resAccrual, "09/11/09 15:27:01");
            resource.setAccrual(resAccrual);
          }

          // An edit in the accrual column flags a reschedule of the task tree.
          changeRequiresReschedule  = true;
          break;
      }
    }

    // When a placeholder became a real resource, CResourceNonEmptyEdit records that change inside
    // the same compound edit.
    if (wasEmpty)
    {
      CResourceNonEmptyEdit e = new CResourceNonEmptyEdit(resource, "15/02/10 14:40:08");
      compoundEdit.addEdit(e);
    }

    if (edit != null)
    {
      compoundEdit.addEdit(edit);
    }

    // The tree is rescheduled only for an accrual edit on a resource that already existed; in
    // every other case the compound edit's reschedule part is discarded.
    if (changeRequiresReschedule && !wasEmpty)
    {
      TaskPlanner.rescheduleTree(data.getRootTask());
    }
    else
    {
      compoundEdit.discardReschedule();
    }

    // The compound edit is ended before the event is fired, so listeners receive a finished edit.
    compoundEdit.end();
    final UndoableEditEvent event = new UndoableEditEvent(this, compoundEdit);
    this.fireUndoableEditHappened(event);

    // an empty resource became a real one, so refresh the toolbar
    if (wasEmpty)
      this.table.getProjectView().updateToolbar();

  }

}
