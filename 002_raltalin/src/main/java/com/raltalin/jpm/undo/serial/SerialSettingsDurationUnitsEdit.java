/*
 * Records new lengths for the day, week and month duration units and applies them to the company's
 * root task and to every project. Replay goes through deserializeExecute, which binds the company
 * first and then runs execute, so execute relies on deserialize having set the company field. The
 * edit carries only three numbers and an id, so serialize has nothing to drop.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.DurationManager;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.EditResult;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

public class SerialSettingsDurationUnitsEdit implements SerializableEdit {

    protected int minorVersionId = 1;
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Hours per day, hours per week and days per month; all three are unboxed in execute, so none
     * may be null when it runs.
     */
    private Long dayDuration;
    private Long weekDuration;
    private Long monthDuration;
    private Company company;

    public SerialSettingsDurationUnitsEdit(Long dayDuration, Long weekDuration, Long monthDuration, String id) {
        this.dayDuration = dayDuration;
        this.weekDuration = weekDuration;
        this.monthDuration = monthDuration;
        this.id = id;
    }

    @Override
    public void serialize() {
        // do nothing
    }

    @Override
    public EditResult deserializeExecute(Company company, HashMap<Long, UniqueId> map,
            UniqueIdContainer newObjectsContainer, User user) {
        deserialize(company, map, newObjectsContainer, user);
        return execute(user);
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> map, UniqueIdContainer newObjectsContainer,
            User user) {
        // Only the company is kept; the id map and new-objects container go unused because the
        // edit refers to no individual task.
        this.company = company;
    }

    public EditResult execute(User user) {
        EditResult result = new EditResult();
        result.setFailedEdits(null);
        result.setSuccess(true);
        LOGGER.log("Action: " + id + " - set duration units  edit - : ");
        // Anyone who is not a project manager gets a failed result before any duration manager is
        // touched, so nothing is marked dirty.
        if (!user.isProjectManager()) {
            result.setSuccess(false);
            return result;
        }
        // Durations are given in hours; months in days
        Task rootTask = company.getRootTask();
        DurationManager dm = rootTask.getDurationManager();
        rootTask.setDirty(true);
        dm.setDuration("d", 3600000L * dayDuration);
        dm.setDuration("w", 3600000L * weekDuration);
        // The month unit is derived from the day length, not the week: with 8-hour days and 20
        // days per month it is 3600000 × 8 × 20 = 576000000 ms, or 160 hours.
        dm.setDuration("mo", 3600000L * dayDuration * monthDuration);

        List<Task> projects = company.getProjects();
        // Each project has its own duration manager, so the same three values are written again to
        // every project, and each project is marked dirty.
        for (Task task : projects) {
            dm = task.getDurationManager();
            task.setDirty(true);
            dm.setDuration("d", 3600000L * dayDuration);
            dm.setDuration("w", 3600000L * weekDuration);
            dm.setDuration("mo", 3600000L * dayDuration * monthDuration);
        }
        return result;
    }

    @Override
    public String getEditId() {
        return id;
    }

}
