package com.raltalin.jpm.core.field;

import java.util.EventListener;

/**
 * Listens to the renaming of the user defined fields of tasks, resources and clients.
 */
public interface FieldListener extends EventListener {

    /**
     * One callback per kind of field owner, so listeners can ignore the others.
     */
    void resourceNameChanged(FieldEvent event);

    void taskNameChanged(FieldEvent event);

    void clientNameChanged(FieldEvent event);
}
