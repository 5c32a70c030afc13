/*
 * Gives the listener callbacks empty bodies, so a subclass overrides only the field events it
 * handles and ignores the rest.
 */
package com.raltalin.jpm.core.field;

/**
 * Adapter for {@link FieldListener}.
 *
 */
public class FieldAdapter implements FieldListener {

    @Override
    public void resourceNameChanged(FieldEvent event) {

    }

    @Override
    public void taskNameChanged(FieldEvent event) {

    }

    @Override
    public void clientNameChanged(FieldEvent event) {

    }
}
