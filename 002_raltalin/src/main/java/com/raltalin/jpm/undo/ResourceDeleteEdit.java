/*
 * Records removing a resource from the company so it can be undone, redone and replayed. The
 * constructor snapshots the resource's assignments into an array and keeps the list position. undo
 * puts the resource back at that index and reattaches each assignment to both its task and the
 * resource. redo and a replayed execute simply remove the resource again, while deserialize keeps
 * the given company and resolves the resource, from the map first.
 */
package com.raltalin.jpm.undo;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.MaterialResource;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.UniqueId;
import com.raltalin.jpm.core.UniqueIdContainer;
import com.raltalin.jpm.undo.serial.SerialResourceDeleteEdit;

import java.util.HashMap;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class ResourceDeleteEdit extends AbstractUndoableEdit implements SerializableEdit, SerializableEditCreator {

	private static final long serialVersionUID = 1L;
	private Company company;
	private Resource resource;
	private long resourceId;
	private Assignment[] assignments;
	private int index;
	private String id;
	
	
	/**
	 * Costruttore di ResourceDeleteEdit
	 *
	 * @param company
	 * @param resource
	 * @param index
	 * @param id
	 */
	public ResourceDeleteEdit (Company company, Resource resource, int index, String id) {
		
		this.company = company;
		this.resource = resource;
		this.index = index;
		this.id = id;
		this.resourceId = resource.getUniqueId ();
		// Copying to an array keeps the assignments as they were at deletion, apart from later
		// changes to the resource's assignment list.
		this.assignments = (Assignment[]) resource.getAssignments ().toArray (new Assignment[0]);
		LOGGER.log ("Action: " + id + " - resource deleted - resource: " + resource.getName ());
	}
	
	public SerializableEdit createSerializableEdit () {
		
		return new SerialResourceDeleteEdit (company, resource, index, id);
	}
	
	@Override
	public void undo () throws CannotUndoException {
	
		super.undo ();
		company.addResource (index, resource);
		// Each assignment is added on both sides, so both its task and the resource list it again.
		for (int i = 0; i < assignments.length; i++) {
			Assignment a = assignments[i];
			a.getTask ().addAssignment (a);
			resource.addAssignment (a);
		}
	}
	
	@Override
	public void redo () throws CannotRedoException {
		
		super.redo ();
		company.removeResource (resource);
	}
	
	public void deserialize (Company company, HashMap<Long, UniqueId> map,
				UniqueIdContainer uniqueIdContainer, User serialId) {
		
		this.company = company;
		resource = (Resource) map.get (resourceId);
		if (resource == null) {
			resource = company.getResourceForUniqueId (resourceId);
		}
	}
	
	public void serialize () {
	
		company = null;
		resource = null;
		// After serialize the assignment snapshot is gone; replay only uses company and resource.
		assignments = null;
	}
	
	public List<FailedSerializableEdit> execute (User serialId) {
	
		// Deletion is gated by a right per resource type rather than a per-resource permission;
		// denial returns null just like success.
		if (resource != null) {
			if (resource instanceof HumanResource) {
				if (!Right.canDeleteHumanResources (serialId)) return null;
			}
			else if (resource instanceof MaterialResource) {
				if (!Right.canDeleteMaterialResources (serialId)) return null;
			}
			company.removeResource (resource);
		}
		return null;
	}
}
