/*
 * Records that a new material resource took the place of an old one, logging it and building a
 * serialized record that holds the new resource's position in its owner's cost-resource list, both
 * resources and the id.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.undo.serial.SerialCResourceEmptySerializableEdit;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

public class CResourceEmptySerializableEdit extends AbstractUndoableEdit implements SerializableEditCreator
{
	private static final long serialVersionUID = 1L;
	
	private Resource oldResource;
	private Resource newResource;
	private String id;
	

	public CResourceEmptySerializableEdit(Resource oldResource, Resource newResource, String id)
	{
		this.oldResource = oldResource;
		this.newResource = newResource;
		this.id = id;
		
		
		LOGGER.log("Action: " + id + " - material resource empty serializable edit - resource: " + newResource.getName());
	}

	/**
	 * The index is read when this is called, not at construction, so it reflects the list at that
	 * moment and the new resource must still have an owner.
	 */
	public SerializableEdit createSerializableEdit() {
		// The new resource stands at the insert place of the old one.
		return new SerialCResourceEmptySerializableEdit(newResource.getOwner().getCostResourceIndex(newResource),
				oldResource, newResource, id);
	}

	public void undo() throws CannotUndoException
	{
	}
	
	
	public void redo() throws CannotUndoException
	{
	}
	
}
