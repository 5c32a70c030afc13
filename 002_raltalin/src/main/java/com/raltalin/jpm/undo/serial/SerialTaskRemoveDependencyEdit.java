/*
 * Replays the removal of a dependency between tasks. The constructor keeps the dependency's unique
 * id, and serialize drops the live reference. deserialize finds the dependency again in the shared
 * map or, failing that, in the company. execute removes it through Task.removeDependency.
 */
package com.raltalin.jpm.undo.serial;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Dependency;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.FailedSerializableEdit;
import com.raltalin.jpm.undo.SerializableEdit;

import java.util.HashMap;
import java.util.List;

/**
 * {@link Dependency} removal serial edit. The dependency is looked up by its unique id and removed.
 */
public class SerialTaskRemoveDependencyEdit implements SerializableEdit {

    private static final long serialVersionUID = 1L;

    private Dependency dependency;

    private long dependencyID;

    private String id;

    public SerialTaskRemoveDependencyEdit(Dependency dep, String actionId) {
        this.dependency = dep;
        this.id = actionId;
        this.dependencyID = dep.getUniqueId();
    }

    public void deserialize(Company company, HashMap<Long, UniqueId> maps, UniqueIdContainer newElements, User user) {
        // Unlike the task edits, a result found in the company is not written back into the map.
        dependency = (Dependency) maps.get(this.dependencyID);
        if (dependency == null) {
            dependency = company.getDependencyForUniqueId(this.dependencyID);
        }
    }

    /**
     * Returns null in every case; a dependency that no longer exists is skipped without a failure
     * entry.
     */
    public List<FailedSerializableEdit> execute(User user) {
        if (dependency != null) {
            Task.removeDependency(dependency);
        }
        return null;
    }

    public void serialize() {
        dependency = null;
    }
}
