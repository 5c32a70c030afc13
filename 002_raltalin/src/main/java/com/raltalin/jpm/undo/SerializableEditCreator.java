/*
 * Gives an undoable edit a form that can be serialized and replayed.
 */
package com.raltalin.jpm.undo;

public interface SerializableEditCreator {

	public SerializableEdit createSerializableEdit();
}
