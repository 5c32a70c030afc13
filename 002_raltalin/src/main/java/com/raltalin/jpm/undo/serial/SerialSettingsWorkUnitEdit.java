/*
 * An undoable, serializable edit that sets a project task's default work unit in its duration
 * manager. The constructor reduces the requested unit to one of m, h, d, w, mo or y and keeps the
 * task's unique id. serialize drops the task reference, leaving only that id. deserializeExecute
 * finds the task again, then execute checks permission and applies the unit.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Permission;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;

public class SerialSettingsWorkUnitEdit implements SerializableEdit {

    protected int minorVersionId = 1;
    private static final long serialVersionUID = 1L;

    private long taskUniqueId;
    private Task project;
    private String newValue;

    private String id;

    public SerialSettingsWorkUnitEdit(Task project, String newValue, String id) {
        this.project = project;
        this.id = id;
        this.taskUniqueId = project.getUniqueId();
        // Any code outside the six, e.g. "x", stays "d"; a null newValue throws at equals.
        String serialDurationUnit = "d";
        if (newValue.equals("m")) {
            serialDurationUnit = "m";
        } else if (newValue.equals("h")) {
            serialDurationUnit = "h";
        } else if (newValue.equals("d")) {
            serialDurationUnit = "d";
        } else if (newValue.equals("w")) {
            serialDurationUnit = "w";
        } else if (newValue.equals("mo")) {
            serialDurationUnit = "mo";
        } else if (newValue.equals("y")) {
            serialDurationUnit = "y";
        }
        this.newValue = serialDurationUnit;
    }

    @Override
    public void serialize() {
        // After this, execute returns a failed result until deserialize sets the task again.
        project = null;
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map,
            UniqueIdContainer newObjectsContainer, User user) {
        deserialize(company, map, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer,
            User user) {
        // The shared map is checked before the company, and a task found either way is put back in
        // the map under the same id.
        project = (Task) map.get(new Long(taskUniqueId));
        if (project == null) {
            project = company.getTaskForUniqueId(taskUniqueId);
        }
        if (project != null) {
            map.put(new Long(taskUniqueId), project);

        }
    }

    public EditResult execute(User user) {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        // A task that could not be found, or a user without project-info permission, gives a
        // failed result and leaves the duration manager unchanged.
        if (project == null || !Permission.canChangeProjectInfo(user, project)) {
            result.setSuccess(false);
            return result;
        }
        String serialDurationUnit = newValue;
        // Repeats the constructor's mapping, so a value outside the six codes becomes "d" before
        // it reaches setDefaultWorkUnit.
        newValue = "d";
        if (serialDurationUnit.equals("m")) {
            newValue = "m";
        } else if (serialDurationUnit.equals("h")) {
            newValue = "h";
        } else if (serialDurationUnit.equals("d")) {
            newValue = "d";
        } else if (serialDurationUnit.equals("w")) {
            newValue = "w";
        } else if (serialDurationUnit.equals("mo")) {
            newValue = "mo";
        } else if (serialDurationUnit.equals("y")) {
            newValue = "y";
        }

        DurationManager dm = project.getDurationManager();
        dm.setDefaultWorkUnit(newValue);
        return result;
    }

    @Override
    public String getEditId() {
        return id;
    }

}
