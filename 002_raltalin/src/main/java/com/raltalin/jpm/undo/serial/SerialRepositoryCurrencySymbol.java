/*
 * Sets a currency symbol on the company's root task and on each project the company lists. The
 * constructor stores only the symbol and the edit id. deserialize binds the company and its root
 * task, and execute reads both, so deserialize must run first, as deserializeExecute does.
 * serialize clears only the root task reference.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * Serial repository currency symbol edit action.
 */
public class SerialRepositoryCurrencySymbol
    implements SerializableEdit
{
    /**
     * Class serial version id.
     */
    private static final long serialVersionUID = 1L;

    /** Minor version id. Used to distinguish minor version changes. */
    protected int minorVersionId = 1;
    /**
     * Currency symbol.
     */
    private String currencySymbol;
    /**
     * Id.
     */
    private String id;
    /**
     * Root task.
     */
    private Task rootTask;
    /**
     * Company object.
     */
    private Company company;

    /**
     * Constructor.
     * @param nCurrencySymbolIn currency symbol
     * @param id edit id
     */
    public SerialRepositoryCurrencySymbol(
        String nCurrencySymbolIn,
        String id)
    {
        this.currencySymbol = nCurrencySymbolIn;
        this.id = id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void serialize()
    {
        // The root task is looked up again from the company by deserialize, so it is not needed
        // while serialized.
        rootTask = null;
    }

    /**
     * Deserialize object.
     * {@inheritDoc}
     */
    @Override
    public EditResult deserializeExecute(
        Company company,
        HashMap<Long,UniqueId>clientIdMap,
        UniqueIdContainer newObjectsContainer,
        User user)
    {
        this.deserialize(company, clientIdMap, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(
        Company company,
        HashMap<Long,UniqueId>clientIdMap,
        UniqueIdContainer newObjectsContainer,
        User user
    )
    {
        this.company = company;
        // The root task is both the target of the permission check and the first object that gets
        // the new symbol.
        rootTask = company.getRootTask();
    }

    public EditResult execute(User user){
        EditResult editResult = new EditResult();

        editResult.setFailedEdits(null);
        editResult.setSuccess(true);
        // Permission is checked once, against the root task only. Projects are updated without
        // checks of their own.
        if (!Permission.canChangeProjectInfo(user, rootTask))
        {
            editResult.setSuccess(false);
            return editResult;
        }
        rootTask.setCurrencyUnit(currencySymbol);
        // The project list is read from the company when execute runs, so every project it returns
        // at that moment gets the same symbol.
        List<Task> projectsList = company.getProjects();
        for (Task project : projectsList)
        {
            project.setCurrencyUnit(currencySymbol);
        }
        return editResult;
    }

  @Override
  public String getEditId()
  {
    return id;
  }
}
